/*
 * Builds a table whose first column stays fixed while the other columns scroll sideways together,
 * above a list whose rows scroll with them, plus hidden pull-down and pull-up panels for the
 * previous or next page. initViews assembles the title rows, the list and both panels once.
 * setColumnTitles then fills the titles, and setListAdapter supplies a ScrollTableAdapter whose
 * row views are moved along with the title strip. Sideways drags are caught in
 * onInterceptTouchEvent, followed in onTouchEvent and bounded by clampScrollPosition, with the
 * offset kept in scrollX and pushed to the adapter. Pull state lives in package-private fields
 * that changeViewByState turns into panel visuals.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.ScrollTableAdapter;
import com.lorvoza.androidblind.helper.NavHelper;

import java.util.List;

public class ScrollListView extends RelativeLayout{

	/**
	 * Measured heights of the header and footer panels; a top padding of minus this height hides a
	 * panel, and a padding of zero shows it.
	 */
	int headerHeight, footerHeight;
	private ListView listView;
	private LinearLayout titleRow;
	private LinearLayout fixedColumnRow;
	/**
	 * Parallel arrays with one entry per column, all rebuilt by setColumnTitles; index 0 is the
	 * fixed column, and sortByColumn gives up unless all three have the same length.
	 */
	private String[] columnTitles;
	private TextView[] columnViews;
	/**
	 * Per-column sort state: 0 unsorted, 1 shown with a down arrow, -1 with an up arrow; after
	 * sortByColumn at most one entry is nonzero.
	 */
	int[] sortStates;
	/**
	 * Width of each column; clampScrollPosition and onSizeChanged sum these to get the scroll
	 * limit.
	 */
	private LinearLayout.LayoutParams[] columnParams;
	/**
	 * X of the last ACTION_DOWN, recorded in onInterceptTouchEvent, which the framework calls for
	 * each down event, and used by onTouchEvent to measure the drag.
	 */
	private float downX = 0f;
	/**
	 * Committed horizontal offset of the scrolling columns; it changes only when a drag ends, on
	 * clamping or on resize, while moves in between scroll relative to it without storing.
	 */
	private int scrollX = 0;
	
	private Context context;
	
	private OnLoadListener loadListener;
	/**
	 * A quarter of the shorter screen side; it is the width of every column and, times four, the
	 * width of the header and footer panels.
	 */
	private int columnWidth;
	/**
	 * Told of every title tap once the arrows are set; titles get click listeners only when it is
	 * set before setColumnTitles.
	 */
	OnSortListener columnListener;
    /**
	 * enable first column sort
	 */
	private boolean firstColumnSortable = false;
	int firstVisibleItem, startY; 
	
	OnPullListener pullListener;
	/**
	 * pull direction: -1 header, 1 footer, 0 none
	 */
	int pullDirection;
	
	int totalItemCount;
	
	/**
	 * pull state: 0 release to refresh, 1 pulling, 2 loading, 3 done
	 */
	int refreshState;
	
	int lastVisibleItem;
	
	/**
	 * true if the arrow has to be flipped back when returning to the pulling state
	 */
	boolean arrowAnimationPending;
	
	/* Header View Content */
	LinearLayout headerView;
	ImageView headerArrow;
	ProgressBar headerProgress;
	TextView headerHintText;
	String headerLastUpdate;
	TextView headerTimeText;
	boolean headerReady;
	
	/* Footer View */
	LinearLayout footerView;
	ImageView footerArrow;
	ProgressBar footerProgress;
	TextView footerHintText;
	String footerLastUpdate;
	TextView footerTimeText;
	boolean footerReady;
	/**
	 * animation: arrow flips when the release-to-refresh state is reached
	 */
	RotateAnimation flipUpAnimation;
	/**
	 * animation: arrow flips back to its original direction
	 */
	RotateAnimation flipDownAnimation;	

    /**
     * Used when inflated from XML; both constructors build the whole view tree at once.
     */
    public ScrollListView(Context context, AttributeSet attrs){
        super(context,attrs);
        initViews(context);
    }

    public ScrollListView(Context context){
        super(context);
        initViews(context);
    }
    
    private void initViews(Context c){
    	int screenWidth = LorvozaApplication.getInstance().getDisplayMetrics(c).widthPixels;
		int screenHeight = LorvozaApplication.getInstance().getDisplayMetrics(c).heightPixels;
		// For a 1080 x 1920 screen the shorter side is 1080, so columnWidth is 1080 >> 2 = 270 and
		// the panels are 270 << 2 = 1080 wide.
		if(screenWidth > screenHeight)
			columnWidth =screenHeight >> 2;
		else
			columnWidth =screenWidth >> 2;
		this.context = c;
		this.loadListener = null;
		setBackgroundColor(NavHelper.currentThemeColor());
    	columnParams = null;
    	LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    	// Two stacked rows: the first holds the fixed title cell beside the scrolling title strip,
    	// the second holds the list, so the strip sits directly above the rows it scrolls with.
    	LinearLayout table = new LinearLayout(context);
		table.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = new LinearLayout(context);
		if(fixedColumnRow == null)
			fixedColumnRow = new LinearLayout(context);
		row.addView(fixedColumnRow);
		if(titleRow == null){
			titleRow = new LinearLayout(context);
		}
		row.addView(titleRow);
		table.addView(row);
		row = new LinearLayout(context);
		listView = new PullListView(this,context);
		// A cache color hint of 0 stops the list painting a solid color behind rows while
		// scrolling, so the themed background shows through.
		listView.setCacheColorHint(0);
		row.addView(listView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
		table.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		addView(table, fillParams);
		
		headerLastUpdate = "上次更新";
		footerLastUpdate = "上次更新";
		// initialize arrow-header view
		headerView = new LinearLayout(context);
		// AbsListView params are needed because the panel becomes a list header view.
		AbsListView.LayoutParams absParamForHeader = new AbsListView.LayoutParams(columnWidth<<2, LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(absParamForHeader);
		headerView.setBackgroundColor(Color.WHITE);
		RelativeLayout header = new RelativeLayout(context);
		header.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		headerArrow = new ImageView(context);
		RelativeLayout.LayoutParams rlparm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Arrow and spinner sit left of the text block with id 1; the id is looked up within this
		// RelativeLayout, so the footer can reuse it.
		rlparm.addRule(RelativeLayout.LEFT_OF,1);
		rlparm.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		headerArrow.setLayoutParams(rlparm);
		headerArrow.setImageResource(R.drawable.arrow_down);
		header.addView(headerArrow);
		
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		rlparm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlparm.addRule(RelativeLayout.LEFT_OF,1);
		rlparm.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		headerProgress.setLayoutParams(rlparm);
		headerProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.myprogressdrawable));
		// The spinner stays gone until refreshState 2 shows it in place of the arrow.
		headerProgress.setVisibility(View.GONE);
		header.addView(headerProgress);
		
		LinearLayout content = new LinearLayout(context);
		content.setId(1);
		content.setPadding(20, 0, 0, 0);
		rlparm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlparm.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		content.setLayoutParams(rlparm);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		
		headerHintText = new TextView(context);
		headerHintText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		headerHintText.setText("下拉显示上一页...");
		headerHintText.setTextSize(15);
		headerHintText.setTextColor(0xff575757);
		
		content.addView(headerHintText);
		headerTimeText = new TextView(context);
		headerTimeText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		headerTimeText.setText(headerLastUpdate);
		headerTimeText.setTextSize(12);
		headerTimeText.setTextColor(0xffa5a5a5);
		
		content.addView(headerTimeText);
		header.addView(content);
		
		headerView.addView(header);
		// Measuring before layout gives the panel's real height, and a top padding of minus that
		// height pulls it out of sight.
		measureAndCenter(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, headerHeight * -1, 0, 0);

		// initialize arrow-footer view
		footerView = new LinearLayout(context);
		// Same structure as the header, but with an up arrow and the time line above the hint.
		AbsListView.LayoutParams absParamForFooter = new AbsListView.LayoutParams(columnWidth<<2, LayoutParams.WRAP_CONTENT);
		footerView.setLayoutParams(absParamForFooter);
		footerView.setBackgroundColor(Color.WHITE);
		RelativeLayout footer = new RelativeLayout(context);
		footer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		footerArrow = new ImageView(context);
		RelativeLayout.LayoutParams rlparm1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlparm1.addRule(RelativeLayout.LEFT_OF,1);
		rlparm1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		footerArrow.setLayoutParams(rlparm1);
		footerArrow.setImageResource(R.drawable.arrow_up);
		footer.addView(footerArrow);
		
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		rlparm1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlparm1.addRule(RelativeLayout.LEFT_OF,1);
		rlparm1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		footerProgress.setLayoutParams(rlparm1);
		footerProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.myprogressdrawable));
		footerProgress.setVisibility(View.GONE);
		footer.addView(footerProgress);
		
		LinearLayout content1 = new LinearLayout(c);
		content1.setId(1);
		content1.setPadding(20, 0, 0, 0);
		rlparm1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlparm1.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		content1.setLayoutParams(rlparm1);
		content1.setOrientation(LinearLayout.VERTICAL);
		content1.setGravity(Gravity.CENTER_HORIZONTAL);
		
		footerTimeText = new TextView(context);
		footerTimeText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		footerTimeText.setText(footerLastUpdate);
		footerTimeText.setTextSize(12);
		footerTimeText.setTextColor(0xffa5a5a5);
		content1.addView(footerTimeText);
		
		footerHintText = new TextView(context);
		footerHintText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		footerHintText.setText("上拉显示下一页...");
		footerHintText.setTextSize(15);
		footerHintText.setTextColor(0xff575757);
		content1.addView(footerHintText);
		footer.addView(content1);
		
		footerView.addView(footer);
		measureAndCenter(footerView);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, footerHeight * -1, 0, 0);
		
		// Passing false keeps the panels from being selectable as items; once they are added,
		// getAdapter returns a HeaderViewListAdapter, which getSortAdapter unwraps.
		listView.addHeaderView(headerView, null,false);
		listView.addFooterView(footerView, null,false);
		listView.setOnScrollListener(new ScrollListViewScrollListener(this));
		
		// Rotates the arrow half a turn about its own center in 250 ms; fill-after keeps it turned
		// once the animation ends, since the image itself is not changed.
		flipUpAnimation = new RotateAnimation(0, -180,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		
		// Undoes flipUpAnimation, from -180 back to 0 degrees, in 200 ms.
		flipDownAnimation = new RotateAnimation(-180, 0,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true); 
		
		// Starts idle, in state 3 with no direction, so both panels stay hidden until a pull
		// begins.
		refreshState = 3;
		pullDirection = 0;
		headerReady = false;
		footerReady = false;
    }
    
    /** 
	 * place the header / footer  in the center of list horizontally 
	 */ 
	private void measureAndCenter(View arrowLayout){
		// Measures the panel at its fixed width with unbounded height, so getMeasuredHeight can be
		// read before layout. When this view is already wider than the panel, half the surplus
		// becomes left padding; for example, 1200 - 1080 = 120 gives 60.
		android.view.ViewGroup.LayoutParams p = arrowLayout.getLayoutParams();  
        if (p == null) { 
            // just make one
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }  
        // A positive width in the params yields an EXACTLY spec of that width, because a parent
        // spec of 0 means size 0 with UNSPECIFIED mode.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0, p.width);  
        int lpHeight = p.height;  
        int childHeightSpec;  
        // WRAP_CONTENT is negative, so the panels take the UNSPECIFIED branch and measure to their
        // content height.
        if (lpHeight > 0) {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,MeasureSpec.EXACTLY);  
        } else {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
        }  
        int paddingW = this.getWidth() - p.width;
        if(paddingW > 0)
        	arrowLayout.setPadding(paddingW>>1, 0, 0, 0);
        arrowLayout.measure(childWidthSpec, childHeightSpec);  
	}
	
	/*
	 * 根据下拉/上拉状态更新表头、表尾的箭头、进度条和提示文字
	 */
	static void changeViewByState(ScrollListView view){
		// Takes the view as an argument and changes only the panel chosen by pullDirection (-1
		// header, 1 footer); with any other direction no panel changes, but state 3 still clears
		// pullDirection.
		switch(view.refreshState){
			case 0:
				// The break inside each header branch skips the footer check, so at most one panel
				// is updated.
				if(view.pullDirection == -1){
					view.headerArrow.setVisibility(View.VISIBLE);
					view.headerProgress.setVisibility(View.GONE);
					view.headerHintText.setVisibility(View.VISIBLE);
					view.headerTimeText.setVisibility(View.VISIBLE);
					view.headerArrow.clearAnimation();
					// clearAnimation first, so any running flip is dropped before the new one
					// starts.
					view.headerArrow.startAnimation(view.flipUpAnimation);
					view.headerHintText.setText("松开立刻刷新...");
					view.headerTimeText.setText(view.headerLastUpdate);
					break;
				}
				if(view.pullDirection == 1){
					view.footerArrow.setVisibility(View.VISIBLE);
					view.footerProgress.setVisibility(View.GONE);
					view.footerHintText.setVisibility(View.VISIBLE);
					view.footerTimeText.setVisibility(View.VISIBLE);
					view.footerArrow.clearAnimation();
					view.footerArrow.startAnimation(view.flipUpAnimation);
					view.footerHintText.setText("松开立刻刷新...");
					view.footerTimeText.setText(view.footerLastUpdate);
				}
				break;
			case 1:
				if(view.pullDirection == -1){
					view.headerProgress.setVisibility(View.GONE);
					view.headerHintText.setVisibility(View.VISIBLE);
					view.headerTimeText.setVisibility(View.VISIBLE);
					view.headerArrow.clearAnimation();
					view.headerArrow.setVisibility(View.VISIBLE);
					// The flip back plays only while arrowAnimationPending is set, and the flag is
					// cleared here so the flip plays once.
					if(view.arrowAnimationPending){
						view.arrowAnimationPending = false;
						view.headerArrow.clearAnimation();
						view.headerArrow.startAnimation(view.flipDownAnimation);
					}
					view.headerHintText.setText("下拉显示上一页...");
					view.headerTimeText.setText(view.headerLastUpdate);
					break;
				}
				if(view.pullDirection == 1){
					view.footerProgress.setVisibility(View.GONE);
					view.footerHintText.setVisibility(View.VISIBLE);
					view.footerTimeText.setVisibility(View.VISIBLE);
					view.footerArrow.clearAnimation();
					view.footerArrow.setVisibility(View.VISIBLE);
					if(view.arrowAnimationPending){
						view.arrowAnimationPending = false;
						view.footerArrow.clearAnimation();
						view.footerArrow.startAnimation(view.flipDownAnimation);
					}
					view.footerHintText.setText("上拉显示下一页...");
					view.footerTimeText.setText(view.footerLastUpdate);
				}
				break;
			case 2:
				if(view.pullDirection == -1){
					// Zero top padding shows the whole panel while loading, with the spinner in
					// place of the arrow.
					view.headerView.setPadding(0, 0, 0, 0);
					view.headerProgress.setVisibility(View.VISIBLE);
					view.headerArrow.clearAnimation();
					view.headerArrow.setVisibility(View.GONE);
					view.headerHintText.setText("正在下载数据...");
					view.headerTimeText.setVisibility(View.VISIBLE);
					break;
				}
				if(view.pullDirection == 1){
					view.footerView.setPadding(0, 0, 0, 0);
					view.footerProgress.setVisibility(View.VISIBLE);
					view.footerArrow.clearAnimation();
					view.footerArrow.setVisibility(View.GONE);
					view.footerHintText.setText("正在下载数据...");
					view.footerTimeText.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if(view.pullDirection == -1){
					// Hides the panel again; the arrow image is reset, and clearAnimation has
					// already dropped the fill-after rotation.
					view.headerView.setPadding(0, view.headerHeight * -1, 0, 0);
					view.headerProgress.setVisibility(View.GONE);
					view.headerArrow.clearAnimation();
					view.headerArrow.setImageResource(R.drawable.arrow_down);
					view.headerHintText.setText("下拉显示上一页...");
					view.headerTimeText.setText(view.headerLastUpdate);
					view.headerTimeText.setVisibility(View.VISIBLE);
				}else if(view.pullDirection == 1){
					view.footerView.setPadding(0, view.footerHeight * -1, 0, 0);
					view.footerProgress.setVisibility(View.GONE);
					view.footerArrow.clearAnimation();
					view.footerArrow.setImageResource(R.drawable.arrow_up);
					view.footerHintText.setText("上拉显示下一页...");
					view.footerTimeText.setText(view.footerLastUpdate);
					view.footerTimeText.setVisibility(View.VISIBLE);
				}
				// With the direction cleared, later state changes affect no panel until
				// pullDirection is set again.
				view.pullDirection = 0;
				break;
			default:
				break;
		}
	}
	
	/**
	 * Decides whether a gesture is a sideways table scroll. Once titles exist, a move more than 30
	 * px from the down point is taken from the children and handed to onTouchEvent, while smaller
	 * moves go on to the list. Without titles the default handling applies.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) { 
        if(titleRow != null && titleRow.getChildCount() > 0){
			switch(ev.getAction()){
				case MotionEvent.ACTION_DOWN:
					downX = ev.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					int temp = (int) Math.abs(ev.getX() - downX);
					return temp > 30;
				// A gesture that ends without being intercepted still has its offset clamped.
				case MotionEvent.ACTION_UP:
					clampScrollPosition();
					break;
				default:
					break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	/*
	 * 修正横向滚动位置，使其保持在有效滚动范围之内
	 */
    private void clampScrollPosition(){
    	// Needs setColumnTitles and an adapter to have been set, since it reads columnTitles and
    	// the adapter's row views. A negative offset snaps the strip and every row back to the
    	// left edge.
    	final ScrollTableAdapter sza = getSortAdapter();
		final List<View> tempList = (List<View>) sza.getRowViews();
		if(scrollX < 0){
			titleRow.scrollTo(0, 0);
			for(View v : tempList){
				v.scrollTo(0, 0);
			}
			scrollX = 0;
			sza.setScrollX(scrollX);
			return;
		}
		// The limit covers only the scrolling columns, so the fixed first width is subtracted.
		// Example: five columns of 270 sum to 1350, less 270 gives 1080; with an 810 px title
		// strip and scrollX 400, 400 + 810 > 1080, so everything moves to 1080 - 810 = 270.
		int currentTitleWidth = this.titleRow.getWidth();
		// Fallback when no widths are stored: columnWidth times the number of scrolling columns.
		int totalScrollWidth = columnWidth * (this.columnTitles.length - 1);
		if(this.columnParams != null){
			totalScrollWidth = 0;
			for(LinearLayout.LayoutParams lp : this.columnParams){
				totalScrollWidth += lp.width;
			}
			totalScrollWidth -= this.columnParams[0].width; 
		}
		if(Math.abs(scrollX) + currentTitleWidth > totalScrollWidth) {//有效滚动范围之外，不再允许滚动
			titleRow.scrollTo(totalScrollWidth - currentTitleWidth, 0);
			for(View v : tempList){
				v.scrollTo(totalScrollWidth - currentTitleWidth, 0);
			}
			scrollX = totalScrollWidth - currentTitleWidth;
			sza.setScrollX(scrollX);
			return;
		}
    }
    
    /**
     * Returns the adapter given to setListAdapter, unwrapping the HeaderViewListAdapter that
     * ListView puts around it once header or footer views exist; an adapter of another type throws
     * ClassCastException.
     */
    private ScrollTableAdapter getSortAdapter(){
    	ScrollTableAdapter sz = null;
		final ListAdapter la = listView.getAdapter();
		if(la instanceof HeaderViewListAdapter){
			sz = (ScrollTableAdapter)((HeaderViewListAdapter)la).getWrappedAdapter();
		}else{
			sz = (ScrollTableAdapter)la;
		}
		return sz;
    }
    
    /**
     * Lets sortByColumn toggle column 0 as well; without it, a tap on column 0 only selects it and
     * leaves every column unsorted.
     */
    public final void enableFirstColumnSort(){
    	this.firstColumnSortable = true;
    }
    
    /**
     * Makes index the only sorted column. Each call clears every state and title arrow and selects
     * only the tapped title. The tapped column is then set to 1 with a down arrow, or to -1 with
     * an up arrow if it was already 1, so repeated taps go 0, 1, -1, 1. A negative or out-of-range
     * index, missing arrays or arrays of unequal length change nothing.
     */
    public final void sortByColumn(int index){
    	if(index < 0)
    		return;
    	if(sortStates == null || columnViews == null || columnTitles == null)
    		return;
    	int len = sortStates.length;
    	if(index >= len || len != columnViews.length || len != columnTitles.length)
    		return;
    	// Read before the reset loop clears it, because the toggle depends on it.
    	int previousState = sortStates[index];
    	for(int i = 0; i < len; i ++){
    		sortStates[i] = 0;
    		if(columnViews[i] != null){
    			columnViews[i].setText(this.columnTitles[i]);
    			if(i != index)
    				columnViews[i].setSelected(false);
    			else
    				columnViews[i].setSelected(true);
    		}
    	}
    	if(index > 0){
	    	if(previousState != 1){
				sortStates[index] = 1;
				if(columnViews[index] != null){
					columnViews[index].setText(this.columnTitles[index] + "↓");
				}
			} else {
				sortStates[index] = -1;
				if(columnViews[index] != null){
					columnViews[index].setText(this.columnTitles[index] + "↑");
				}
			}
    	}else{
    		if(this.firstColumnSortable){
	    		if(previousState != 1){
					sortStates[index] = 1;
					if(columnViews[index] != null){
						columnViews[index].setText(this.columnTitles[index] + "↓");
					}
				} else {
					sortStates[index] = -1;
					if(columnViews[index] != null){
						columnViews[index].setText(this.columnTitles[index] + "↑");
					}
				}
    		}
    	}
    }
    
    public final void setItemClickListener(AdapterView.OnItemClickListener oc){
    	this.listView.setOnItemClickListener(oc);
    }
    
    public final void setColumnListener(OnSortListener listener){
    	this.columnListener = listener;
    }
    
    /**
     * The list wraps this adapter because of the header and footer panels; getSortAdapter recovers
     * it for the scroll code.
     */
    public final void setListAdapter(ScrollTableAdapter ad){
    	this.listView.setAdapter(ad);
    }
    
    /**
     * Rebuilds all titles from ts: column 0 goes into the fixed row and the rest into the
     * scrolling strip, each columnWidth wide, and every sort state starts at 0. A null or empty
     * array returns before anything changes. The array is kept rather than copied, so sortByColumn
     * reads later edits to it as title text.
     */
    public final void setColumnTitles(String[] ts){
    	if(ts == null || ts.length <= 0 || titleRow == null || fixedColumnRow == null)
    		return;
    	this.columnTitles = ts;
    	int len = this.columnTitles.length;
    	this.sortStates = new int[len];
    	this.columnViews = new TextView[len];
    	this.columnParams = new LinearLayout.LayoutParams[len];
    	boolean noSort = (this.columnListener == null);
    	fixedColumnRow.removeAllViews();
		int i = 0;
		this.sortStates[i] = 0;
		this.columnViews[i] = new TextView(context);
    	this.columnViews[i].setText(this.columnTitles[i]);
		this.columnViews[i].setTextSize(26);
		this.columnParams[i] = new LinearLayout.LayoutParams(this.columnWidth, LayoutParams.WRAP_CONTENT);
		this.columnViews[i].setLayoutParams(this.columnParams[i]);
		this.columnViews[i].setPadding(3, 10, 3, 10);
		this.columnViews[i].setGravity(Gravity.CENTER);
		this.columnViews[i].setTextColor(Color.WHITE);
		this.columnViews[i].setBackgroundResource(R.drawable.sortedselector);
		this.columnViews[i].setSingleLine();
		if(!noSort){
			this.columnViews[i].setClickable(true);
			// Column 0 gets its own listener type and starts selected as the current column; the
			// other columns get a listener that carries their index.
			this.columnViews[i].setOnClickListener(new ScrollListViewClickListener(this));
			this.columnViews[i].setSelected(true);
		}
		fixedColumnRow.addView(this.columnViews[i]);
		titleRow.removeAllViews();
    	for(i = 1; i < len; i++){
    		this.sortStates[i] = 0;
    		this.columnViews[i] = new TextView(context);
    		this.columnViews[i].setText(this.columnTitles[i]);
    		this.columnViews[i].setTextSize(26);
    		this.columnParams[i] = new LinearLayout.LayoutParams(this.columnWidth, LayoutParams.WRAP_CONTENT);
    		this.columnViews[i].setLayoutParams(this.columnParams[i]);
    		// Columns after the third get a wider right padding, 13 px instead of 3.
    		if(i <= 2)
    			this.columnViews[i].setPadding(3, 10, 3, 10);
    		else
    			this.columnViews[i].setPadding(3, 10, 13, 10);
    		this.columnViews[i].setGravity(Gravity.CENTER);
    		this.columnViews[i].setTextColor(Color.WHITE);
    		this.columnViews[i].setBackgroundResource(R.drawable.sortedselector);
    		this.columnViews[i].setSingleLine();
    		if(!noSort){
    			this.columnViews[i].setClickable(true);
    			this.columnViews[i].setOnClickListener(new ScrollListViewIndexClickListener(this, i));
    			if(i == 0)
    				this.columnViews[i].setSelected(true);
    		}
    		titleRow.addView(this.columnViews[i]);
    	}
    }
    
    /**
     * Returns the same array the view uses, so widths changed through it feed the scroll limit in
     * clampScrollPosition and onSizeChanged.
     */
    public final LinearLayout.LayoutParams[] getColumnParams() {
		return columnParams;
	}
    
    public final TextView[] getColumnViews() {
		return columnViews;
	}
    
    public final LinearLayout getTitleRow() {
		return titleRow;
	}
    
    /**
     * When the view grows while the columns are scrolled, the delta is added to the title strip's
     * current width and the offset is clamped against that. Example: scrollX 270, an 810 px strip,
     * a limit of 1080 and a 200 px gain give 270 + 1010 > 1080, so scrollX becomes 1080 - 1010 =
     * 70.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	int delta = w - oldw;
    	if(delta > 0 && this.scrollX > 0){
    		int currentTitleWidth = this.titleRow.getWidth();
    		currentTitleWidth += delta;
    		int totalScrollWidth = columnWidth * (this.columnTitles.length - 1);
    		if(this.columnParams != null){
    			totalScrollWidth = 0;
    			for(LinearLayout.LayoutParams lp : this.columnParams){
    				totalScrollWidth += lp.width;
    			}
    			totalScrollWidth -= this.columnParams[0].width; 
    		}
    		if(Math.abs(scrollX) + currentTitleWidth > totalScrollWidth) {//有效滚动范围之外，不再允许滚动
    			titleRow.scrollTo(totalScrollWidth - currentTitleWidth, 0);
    			final ScrollTableAdapter sza = getSortAdapter();
    			final List<View> tempList = (List<View>) sza.getRowViews();
    			for(View v : tempList){
    				v.scrollTo(totalScrollWidth - currentTitleWidth, 0);
    			}
    			scrollX = totalScrollWidth - currentTitleWidth;
    			sza.setScrollX(scrollX);
    			return;
    		}
    	}
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(titleRow != null && titleRow.getChildCount() > 0){
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Claiming the down event keeps the following moves coming to this view.
					return true;
				case MotionEvent.ACTION_MOVE:
					int deltaX1 = (int) (downX - event.getX());
					// The offset during a drag is the committed scrollX plus finger travel, so
					// dragging left by 100 px from 270 gives 370; offsets within 30 px of zero are
					// ignored.
					int tempX1 = scrollX + deltaX1;
					if(Math.abs(tempX1) > 30){
						if(this.loadListener != null) {
							// no horizontal scrolling while a load listener is set
						} else {
							titleRow.scrollTo(tempX1, 0);
							//横向滑动，列表内的所有行也需要相应的滑动
							final ScrollTableAdapter sza = getSortAdapter();
							final List<View> tempList = (List<View>) sza.getRowViews();
							for(View v : tempList){
								v.scrollTo(tempX1, 0);
							}
							sza.setScrollX(tempX1);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					int deltaX2 = (int) (downX - event.getX());
					// Only here is the drag committed to scrollX, which is then clamped to the
					// valid range.
					scrollX = scrollX + deltaX2;
					clampScrollPosition();
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(event);
	}

}
