/*
 * Sends a fund query built from the intent extra "r" and shows the reply as swipeable pages, one
 * per ~moneytype value. Each page lists every row as "title: value;" lines. onData stores the
 * reply and posts to loadHandler, and onLoad then decides which columns to show from the sign,
 * unlist and position parameters inside requestKey. It groups the rows by currency into
 * rowsByCurrency and rebuilds pageViews, the same list pageAdapter was given, so
 * notifyDataSetChanged refreshes the pager.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.client.callback.DataHandler;
import com.client.callback.Provider;
import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.PagerViewAdapter;
import com.lorvoza.androidblind.helper.NavHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CapitalQueryTabs extends BasicActivity implements Provider, DataHandler {

	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;
	private PagerViewAdapter pageAdapter;
	private List pageViews;
	
	/**
	 * Written by onData and read by onLoad.
	 */
	protected byte[] responseData;
	protected boolean hasError;
	protected String requestKey = null;
	
	public final int mode3 = 0;
	
	/**
	 * titles and keys are parallel, with one entry per visible column. keys also name the values
	 * in each row map.
	 */
	private String[] titles;
	private String[] keys;
	/**
	 * Maps each ~moneytype value to its list of row maps. currencyOrder keeps the currencies in
	 * the order they were first seen and so sets the page order.
	 */
	private HashMap rowsByCurrency = new HashMap();
	private ArrayList currencyOrder = new ArrayList();
	protected Handler loadHandler;
	
	public CapitalQueryTabs(){
		super();
		loadHandler = new CapitalQueryHandler(this);
	}
	
	private ScrollView buildPage(String currencyName){
		ScrollView sv;
		sv = new ScrollView(this);
		sv.setBackgroundColor(NavHelper.currentThemeColor());
		TextView mTextView = new TextView(this);
		
		String msg = "";
		// For example, titles ["Balance"], keys ["bal"] and one row with bal=100 give "\nBalance:
		// 100;\n".
		ArrayList rows = (ArrayList)rowsByCurrency.get(currencyName);
		for(Iterator it=rows.iterator();it.hasNext();){
			HashMap row = (HashMap)it.next();
			msg += "\n";
			for (int i = 0; i < titles.length; i++){
				msg += titles[i] + ": " + row.get(keys[i]) + ";\n";
			}
		}

		mTextView.setTextColor(NavHelper.currentContrastColor());
        mTextView.setTextSize(24);
        mTextView.setText(msg);
        mTextView.setFocusable(true);
        mTextView.setFocusableInTouchMode(true);
        
        sv.addView(mTextView);
        
        return sv;
	}
	
	@Override
	public final Object getRequestParams() {
		String requestString = "";
		
		RecordFile raw = LorvozaApplication.getInstance().getFundAccount();
		// A record already read to its end is rewound before fundid is read.
		if (raw.isAtEnd()) {
			raw.rewind();
		}
		// For example, requestKey "a=1", accountName "n=x" and fundid 9 give "a=1&n=x&fundid=9".
		requestString = "&fundid=" + raw.getValueByName("fundid");
		
		return requestKey + "&" + LorvozaApplication.getInstance().accountName
			+ requestString;
	}
	
	@Override
	public final void onData(final byte[] data, boolean isError, int mode) {
		// The reply is shown by onLoad, which loadHandler runs on the main thread.
		responseData = data;
		hasError = isError;
		loadHandler.sendEmptyMessage(0);
	}
	
	@Override
	protected final void onLoad() {
		RecordFile raw;
        
		// The error paths show the error and return with pageViews untouched.
		if (this.hasError) {
			showAlert(R.string.error, LorvozaApplication.getInstance().getConnection().getErrorMessage());
			return;
		}
		
		raw = new RecordFile(responseData);
		if (raw.isError()) {
			showAlert(R.string.error, raw.readFirstValue());
			return;
		}
		
		String fieldSign;
		String fieldUnlist;
		String fieldPosition;
		
		// All three column choices come from parameters inside requestKey, not from the reply.
		fieldSign = ByteUtils.getParam(this.requestKey, "sign");
		fieldUnlist = ByteUtils.getParam(this.requestKey, "unlist");
		fieldPosition = ByteUtils.getParam(this.requestKey, "position");
		if (fieldPosition == null || "".equals(fieldPosition)) {
			fieldPosition = "poststr";
		}
		
		//Init variables
		int column = -1;
		boolean[] hiddenColumns;
		int signColumn = -1;
		int positionColumn = -1;
		
		int cols = raw.getFieldCount();
		currencyOrder.clear();
		hiddenColumns = new boolean[cols];
		boolean hidden;
		String strColName;
		int fieldCount = 0;
		for (column = 0; column < cols; column++) {
			
			hidden = false;
			strColName = raw.getName(column);
			if (signColumn == -1) {
				if (fieldSign != null && fieldSign.equals(strColName)) {
					signColumn = column;
				}
			}
			
			// Only the first column named by position is hidden this way. unlist matches whole
			// names between pipes, so "|a|b|" hides a and b but not ab.
			if (positionColumn == -1
				&& fieldPosition != null && fieldPosition.equals(strColName)) {
				hidden = true;
				positionColumn = column;
				
			} else if (fieldUnlist != null
					&& fieldUnlist.indexOf("|" + strColName + "|") != -1) {
				hidden = true;
			}
			
			hiddenColumns[column] = hidden;
			
			if (!hidden) {
				fieldCount++;
			}
		}
		
		// The first pass only counted visible columns so these arrays could be sized. This pass
		// fills them in column order.
		int curField = 0;
		titles = new String[fieldCount];
		keys = new String[fieldCount];
		for (int i = 0; i < cols; i++) {
			if (!hiddenColumns[i]) {
				titles[curField] = raw.getDescription(i);
				keys[curField] = raw.getName(i);
				curField++;
			}
		}
		
		//Fill hash map
		while (!raw.isAtEnd()) {
		
			if (signColumn >= 0) {
				raw.getValueAsString(signColumn);
			}
			
			// Moves column to the first visible column of the row.
			for(column = 0; hiddenColumns[column]; column++){
				;
			}
			
			HashMap row = new HashMap();
			for (curField = 0; column < cols; column++) {
				String dispStr = raw.getValueAsString(column);
				// Null or empty values are shown as "-".
				if (dispStr == null || dispStr.equals("")) {
					dispStr = "-";
				}
				if (!hiddenColumns[column]) {
					row.put(keys[curField++], dispStr);
				}
			}
			
			// Read by name, so it works even when ~moneytype is a hidden column.
			String currencyType = raw.getValueByName("~moneytype");
			if (!rowsByCurrency.containsKey(currencyType)){
				currencyOrder.add(currencyType);
				rowsByCurrency.put(currencyType, new ArrayList());
			}
			((ArrayList)rowsByCurrency.get(currencyType)).add(row);
			
			raw.skipRow();
		}
		
		//currencyOrder maps 1-1 to the corresponding view
		pageViews.clear();
		for (int i = 0; i < currencyOrder.size(); i++){
			pageViews.add(buildPage((String)currencyOrder.get(i)));
		}
		pageAdapter.notifyDataSetChanged();
	}
	
	@Override
	public final void requestData() {
		// Nothing is sent without a request key. When one is present, encrypt byte 36 is always
		// used.
		if (this.requestKey != null && !this.requestKey.equals("")) {
			LorvozaApplication.getInstance().getConnection().enqueue(this, this, (byte)36, true);
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.setupLayout(savedInstanceState, R.layout.capital_query);
    	
        viewPager = (ViewPager)findViewById(R.id.ViewPager);
        pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        
        /*
         * Init PagerViewAdapter
         */
        pageViews = new ArrayList();
        pageAdapter = new PagerViewAdapter(pageViews);
        
        viewPager.setAdapter(pageAdapter);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setPadding(0, 6, 0, 0);
        
    	leftButton.setVisibility(View.GONE);

    	Intent intent = this.getIntent();
    	// "r" becomes requestKey and "w" becomes the window title.
    	this.requestKey = intent.getStringExtra("r");
    	this.setTitle(intent.getStringExtra("w"));

		requestData();
		// Sent here once; onStart sends no second request.
		autoLoad = false;
    }

}
