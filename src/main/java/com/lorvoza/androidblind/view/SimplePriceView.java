/*
 * Shows six labeled values as three rows of two white text cells, either as a price summary or as
 * a moving-average summary. The constructor calls buildLayout, which creates the cells and keeps
 * them in priceViews in display order. setPriceInfo and setMovingAverages then overwrite all six
 * texts, name and code first, each followed by a comma.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvoza.androidblind.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class SimplePriceView extends LinearLayout {
	/**
	 * Holds the six cells in reading order, left cell then right cell for each row; both setters
	 * rely on this order and on the size being exactly six.
	 */
	private List priceViews = null;
	private void buildLayout(Context c){
		this.setOrientation(LinearLayout.VERTICAL);
		this.setFocusable(true);
		this.removeAllViews();
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if(priceViews == null)
			priceViews = new ArrayList();
		// Cleared along with removeAllViews, so a rebuild never keeps stale cells in the list.
		priceViews.clear();
		// Equal weights make the two cells split each row evenly; one params object is shared by
		// the three left cells and the other by the three right cells.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp1.weight = 1.0f;
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.weight = 1.0f;
		for(int i = 0; i < 6; i ++){
			TextView tv = new TextView(c);
			tv.setTextSize(20);
			tv.setTextColor(Color.WHITE);
			if(i % 2 == 0)
				tv.setLayoutParams(lp1);
			else
				tv.setLayoutParams(lp2);
			priceViews.add(tv);
		}
		LinearLayout row = new LinearLayout(c);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.addView((View)priceViews.get(0));
		row.addView((View)priceViews.get(1));
		LinearLayout row1 = new LinearLayout(c);
		row1.setOrientation(LinearLayout.HORIZONTAL);
		row1.addView((View)priceViews.get(2));
		row1.addView((View)priceViews.get(3));
		LinearLayout row2 = new LinearLayout(c);
		row2.setOrientation(LinearLayout.HORIZONTAL);
		row2.addView((View)priceViews.get(4));
		row2.addView((View)priceViews.get(5));
		this.addView(row);
		this.addView(row1);
		this.addView(row2);
	}
	
	public SimplePriceView(Context c) {
		super(c);
		buildLayout(c);
	}
	
	public final void setPriceInfo(String name, String code, String price, String change, String high, String low){
		// Does nothing unless all six cells exist; the code value is passed through
		// NetworkUtil.spaceOut before display.
		if(priceViews != null && priceViews.size() == 6){
			((TextView)priceViews.get(0)).setText("名称：" + name + ",");
			((TextView)priceViews.get(1)).setText("代码：" + NetworkUtil.spaceOut(code) + ",");
			((TextView)priceViews.get(2)).setText("现价：" + price + ",");
			((TextView)priceViews.get(3)).setText("涨幅：" + change + ",");
			((TextView)priceViews.get(4)).setText("最高：" + high + ",");
			((TextView)priceViews.get(5)).setText("最低：" + low + ",");
		}
	}
	
	public final void setMovingAverages(String name, String code, String price, String ma5, String ma10, String ma30){
		// Uses the same cells as setPriceInfo, with the last three showing the ma5, ma10 and ma30
		// values.
		if(priceViews != null && priceViews.size() == 6){
			((TextView)priceViews.get(0)).setText("名称：" + name + ",");
			((TextView)priceViews.get(1)).setText("代码：" + NetworkUtil.spaceOut(code) + ",");
			((TextView)priceViews.get(2)).setText("现价：" + price + ",");
			((TextView)priceViews.get(3)).setText("5日均价：" + ma5 + ",");
			((TextView)priceViews.get(4)).setText("10日均价：" + ma10 + ",");
			((TextView)priceViews.get(5)).setText("30日均价：" + ma30 + ",");
		}
	}
}
