/*
 * LinearLayout header row of three or four single-line, centered column titles that can report
 * sort taps. Column widths come from the shorter display side. Compact mode gives three equal
 * thirds and hides the fourth column; otherwise columns use quarters with fixed pixel offsets and
 * the fourth fills the rest. setTitles stores the titles and, only when given a sort listener,
 * installs one click listener per column. Those listeners keep the four orders, the arrowed titles
 * and the selected state in step.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvoza.androidblind.AttrIds;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;

/**
 * 带三列或四列
 * 
 *
 */
public class TabletHeaderView extends LinearLayout {
	/**
	 * These and the fields below are package-private so the four column click listeners can change
	 * them directly.
	 */
	TextView				firstColumn;
	TextView				secondColumn;
	TextView				thirdColumn;
	TextView				fourthColumn;
	/** 第一列 排序 */
	int						firstSortOrder;
	/** 第二列 排序 */
	int						secondSortOrder;
	/** 第三列 排序 */
	int						thirdSortOrder;
	/** 第四列 排序 */
	int						fourthSortOrder;
	/** 排序 事件 */
	OnSortListener			sortListener;
	/** 第一列 列名 */
	String					firstTitle;
	/** 第二列 列名 */
	String					secondTitle;
	/** 第三列 列名 */
	String					thirdTitle;
	/** 第四列 列名 */
	String					fourthTitle;
	/** 是否使用三列 */
    private boolean compactMode;

    public TabletHeaderView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	
    	// Reads the attributes in AttrIds.searchAttrs and uses only the one at index 0, where the
    	// value 1 turns on compact mode. When that attribute is absent, compactMode stays false.
    	TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.searchAttrs);
    	int count = a.getIndexCount();
    	for(int i = 0; i < count; i++) {
    		int index = a.getIndex(i);
    		switch (index) {
    		case 0:
    			compactMode = a.getInt(0, 0) == 1;
    			break;
    		default:
				break;
    		}
    	}
    	// Recycled once reading is done, as TypedArray requires.
    	a.recycle();
    	
    	setupViews(context);
	}

    /**
     * Code-built variant that takes compact mode directly instead of from attributes.
     */
    public TabletHeaderView(Context context, boolean compactMode) {
		super(context);
		this.compactMode = compactMode;
		setupViews(context);
	}
	
    /**
     * 初始化view
     * @param context
     */
	@SuppressWarnings("deprecation")
	private void setupViews(Context context) {
		int widthPixels = LorvozaApplication.getInstance().getDisplayMetrics(context).widthPixels;
		int heightPixels = LorvozaApplication.getInstance().getDisplayMetrics(context).heightPixels;
		// Using the shorter display side keeps column widths the same in portrait and landscape.
		int width = widthPixels > heightPixels ? heightPixels : widthPixels;
		int w1 = width / 3;
		int w2 = width / 3;
		int w3 = width / 3;
		// For a 480 px short side, compact mode gives 160 each. Otherwise 480 >> 2 = 120 gives
		// 135, 130 and 105, and the fourth column takes the rest.
		if (!compactMode) {
			w1 = (width >> 2) + 15;
			w2 = (width >> 2) + 10;
			w3 = (width >> 2) - 15;
		}
		
		LayoutParams lp1 = new LinearLayout.LayoutParams(w1, LayoutParams.WRAP_CONTENT);
    	LayoutParams lp2 = new LinearLayout.LayoutParams(w2, LayoutParams.WRAP_CONTENT);
    	LayoutParams lp3 = new LinearLayout.LayoutParams(w3, LayoutParams.WRAP_CONTENT);
    	// FILL_PARENT lets the fourth column use whatever width the first three leave in the row.
    	LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		firstColumn = new TextView(context);
		// setTextSize(float) is in scaled pixels, while setPadding values are raw pixels.
		firstColumn.setTextSize(26);
		firstColumn.setPadding(3, 6, 3, 6);
		firstColumn.setGravity(Gravity.CENTER);
		firstColumn.setTextColor(0xffffffff);
		firstColumn.setBackgroundResource(R.drawable.sortedselector);
		firstColumn.setSingleLine();
		addView(firstColumn, lp1);
		
		secondColumn = new TextView(context);
		secondColumn.setTextSize(26);
		secondColumn.setPadding(3, 6, 3, 6);
		secondColumn.setGravity(Gravity.CENTER);
		secondColumn.setTextColor(0xffffffff);
		secondColumn.setBackgroundResource(R.drawable.sortedselector);
		secondColumn.setSingleLine();
		addView(secondColumn, lp2);
		
		thirdColumn = new TextView(context);
		thirdColumn.setTextSize(26);
		// Only the third column gets 15 px of right padding, unlike the 3 px on the other columns.
		thirdColumn.setPadding(3, 6, 15, 6);
		thirdColumn.setGravity(Gravity.CENTER);
		thirdColumn.setTextColor(0xffffffff);
		thirdColumn.setBackgroundResource(R.drawable.sortedselector);
		thirdColumn.setSingleLine();
		addView(thirdColumn, lp3);
		
		fourthColumn = new TextView(context);
		fourthColumn.setTextSize(26);
		fourthColumn.setPadding(3, 6, 3, 6);
		fourthColumn.setGravity(Gravity.CENTER);
		fourthColumn.setTextColor(0xffffffff);
		fourthColumn.setBackgroundResource(R.drawable.sortedselector);
		fourthColumn.setSingleLine();
		addView(fourthColumn, lp4);
		
		if (compactMode) {
			// 如果是三列，则隐藏最后一列
			fourthColumn.setVisibility(View.GONE);
		}
		
		// Titles start empty and every order starts at 0, the same unsorted state that the click
		// listeners reset other columns to.
		firstTitle = "";
		secondTitle = "";
		thirdTitle = "";
		fourthTitle = "";
		firstSortOrder = 0;
		secondSortOrder = 0;
		thirdSortOrder = 0;
		fourthSortOrder = 0;
    }
    
    /**
     * 设置列名及排序事件
     * 
     * @param firstTitle	第一列 名称
     * @param secondTitle	第二列 名称
     * @param thirdTitle	第三列 名称
     * @param fourthTitle	第四列 名称
     * @param listener		点击事件
     */
	public final void setTitles(String firstTitle,
			String secondTitle, String thirdTitle, String fourthTitle,
			OnSortListener listener) {
		// Titles are shown without arrows, but the stored sort orders and selected states are left
		// as they were.
		sortListener = listener;
		
		this.firstTitle = firstTitle;
		firstColumn.setText(this.firstTitle);
		this.secondTitle = secondTitle;
		secondColumn.setText(this.secondTitle);
		this.thirdTitle = thirdTitle;
		thirdColumn.setText(this.thirdTitle);
		this.fourthTitle = fourthTitle;
		fourthColumn.setText(this.fourthTitle);
		// Listeners are installed only for a non-null listener. A later call with null keeps any
		// earlier listeners, but each of them checks sortListener and then does nothing.
		if (sortListener != null) {
			// 有点击事件则设定点击监听
			firstColumn.setClickable(true);
			firstColumn.setOnClickListener(new TabletHeaderFirstClickListener(this));
			secondColumn.setClickable(true);
			secondColumn.setOnClickListener(new TabletHeaderSecondClickListener(this));
			thirdColumn.setClickable(true);
			thirdColumn.setOnClickListener(new TabletHeaderThirdClickListener(this));
			fourthColumn.setClickable(true);
			fourthColumn.setOnClickListener(new TabletHeaderFourthClickListener(this));
		}

	}
}
