/*
 * Stacks a SimplePriceView above a KXChartView and links the chart back to this group, so each
 * chart draw reports the current price and three averages through updatePrices, which adds the
 * stored stock name and code. setData forwards the list to the chart, and fireChanged notifies the
 * listener when one is set.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

public class KXGroupView extends LinearLayout {
	private Context context;
	private KXChartView chartView;
	private SimplePriceView priceView;
	 

	private MyViewPager viewPager;	 
	 
	 private OnSelectListener listener;
	 private String stockCode;
	 private String stockName;
	 
	private void init(Context ctx) {
		 context = ctx;
		priceView = new SimplePriceView(context);
		chartView = new KXChartView(context);
		
		
		setOrientation(LinearLayout.VERTICAL);
		addView(priceView);
		addView(chartView);
		chartView.setGroupView(this);
	}
	 
	 public final void fireChanged() {
		 if (listener != null) {
			 listener.onSelect();
		 }
	 }
	 
	 public KXGroupView(Context context) {
		super(context);
		init(context);
	}
	 
	public KXGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public final void setViewPager(MyViewPager pager) {
		viewPager = pager;
	}
	
	public final void setListener(OnSelectListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Read on each updatePrices call; until this is called, name and code are null.
	 */
	public final void setStock(String code, String name) {
		stockCode = code;
		stockName = name;
	}
	
	public final void updatePrices(String current,String ma5, String ma10, String ma30) {
		if (priceView != null) {
			priceView.setMovingAverages(stockName, stockCode, current, ma5, ma10, ma30);
		}
	}
	
	
	public final void setData(List list) {
		chartView.setData(list);
	}
}
