/*
 * Shows one scrollable text page for each entry of urls in a ViewPager, loading each page's text
 * on demand through the application connection. onCreate builds a placeholder page for every
 * entry, and onStart queues the first entry with action 0. PageChangeListener queues other pages
 * when they are selected, unless their bit in loadedMask is set. onData extracts a text from the
 * reply and posts it through InfoHandler, which fills the page whose index equals the action, so
 * the action is always a page index.
 */
package com.lorvoza.androidblind.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.client.callback.DataHandler;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.PagerViewAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public final class InfoDialog extends Dialog implements DataHandler {
	private Handler handler;
	List urls;
	/**
	 * Bit i is set once page i has received text; e.g. with pages 0 and 2 loaded the mask is 0b101
	 * = 5.
	 */
	int loadedMask;
	private android.content.Context context;
	List pageViews;

	public InfoDialog(Context context, List urls) {
		super(context);
		handler = new InfoHandler(this);
		this.context = context;
		this.urls = urls;
		loadedMask = 0;
	}

	@Override
	public final void onData(byte[] bytes, boolean isError, int action) {

		String s;
		// A transport error is turned into a string directly; otherwise an error record yields its
		// first value and a normal record yields its "content" field.
		if (isError) {
			s = ByteUtils.bytesToNulStringUtf16(bytes);
		} else {
			RecordFile rf = new RecordFile(bytes);
			if (rf.isError()) {
				s = rf.readFirstValue();
			} else {
				rf.seek(0);
				s = rf.getValueByName("content");
			}
		}
		// The action becomes msg.what so InfoHandler knows which page to fill; posting through the
		// Handler moves the update onto the thread that created the dialog.
		Message msg = new Message();
		msg.what = action;
		msg.obj = s;
		handler.sendMessage(msg);
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater factory = LayoutInflater.from(context);
		View v = factory.inflate(R.layout.dialog_xxld, null);
		this.pageViews = new ArrayList();
		if (null != urls) {
			// The pages are identical placeholders, so filling them in reverse still leaves page i
			// matching entry i of urls.
			for (int i = urls.size() - 1; i >= 0; i--) {
				ScrollView scrollView = new ScrollView(context);
				ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				scrollView.setLayoutParams(layoutparams);
				TextView textView = new TextView(context);
				layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				textView.setLayoutParams(layoutparams);
				textView.setPadding(2, 0, 5, 0);
				textView.setTextSize(15);
				textView.setText("加载中...");
				scrollView.addView(textView);
				pageViews.add(scrollView);
			}
		}

		PagerViewAdapter pagerViewAdapter = new PagerViewAdapter(pageViews);
		ViewPager viewPager = (ViewPager) v.findViewById(R.id.ViewPager01);
		viewPager.setAdapter(pagerViewAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator) v.findViewById(R.id.indicator01);
		indicator.setViewPager(viewPager);
		indicator.setPadding(0, 5, 0, 5);
		indicator.setOnPageChangeListener(new PageChangeListener(this));
		Button close = (Button) v.findViewById(R.id.Button01);
		close.setOnClickListener(new CloseClickListener(this));
		this.setTitle("信息雷达");
		setContentView(v);
	}

	protected final void onStart() {
		// Only the first page is fetched up front; the others load when selected.
		if (null != urls && urls.size() > 0) {
			LorvozaApplication.getInstance().getConnection().addToQueue((String) urls
					.get(0), (byte) 0, this, 0, true, false);
		}
		super.onStart();
	}
}
