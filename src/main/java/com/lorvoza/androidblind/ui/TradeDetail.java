/*
 * Shows five rows of bid and ask levels for one stock. loadQuote requests twenty-one fields.
 * onDataReceived dispatches an error ViewState or posts the parsed records to handler. onMessage
 * reads columns 1 to 20 and formats each level pair through formatDepthRow. The row labels come
 * from the buy_titles and sell_titles arrays, which onCreate loads before onStart makes the first
 * request.
 */
package com.lorvoza.androidblind.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.client.number.ScaledNumber;
import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.lorvoza.androidblind.AutoRefreshActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.ThemedArrayAdapter;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.NavHelper;

import java.util.ArrayList;
import java.util.List;

public class TradeDetail extends AutoRefreshActivity {
	
	private String stockCode;
	private List items;
	private ListView listView;
	private ThemedArrayAdapter adapter;
	private String[] buyTitles;
	private String[] sellTitles;
	
	/**
	 * idx picks one label from each array, so both arrays need at least five entries for indexes 0
	 * to 4. The buy level and the sell level go on two lines split by ";\r\n".
	 */
	private String formatDepthRow(int idx, ScaledNumber bidPrice, int bidQty, ScaledNumber askPrice, int askQty) {
		return buyTitles[idx] + "，价格：" + bidPrice.toString() + "元，数量：" + bidQty + "手" + ";\r\n" +
		       sellTitles[idx] + "，价格：" + askPrice.toString() + "元，数量：" + askQty + "手";
	}
	
	@Override
	protected final void onMessage(int what, Object param) {
		resultPending = true;
		// items is cleared on every message before the record is read.
		items.clear();
		RecordFile[] objData = (RecordFile[]) param;
		RecordFile m = objData[0];
		if (objData != null) {
			m.seek(0);
			// Columns alternate between price and quantity: bids fill 1 to 10, asks fill 11 to 20,
			// and column 0 is not read.
			ScaledNumber b1 = m.getAmount(1);
			// Quantities use integer division by 100, so a raw 12345 becomes 123 and anything
			// under 100 shows as 0.
			int s1 = m.getRawIntAt(2) / 100;
			ScaledNumber b2 = m.getAmount(3);
			int s2 = m.getRawIntAt(4) / 100;
			ScaledNumber b3 = m.getAmount(5);
			int s3 = m.getRawIntAt(6) / 100;
			ScaledNumber b4 = m.getAmount(7);
			int s4 = m.getRawIntAt(8) / 100;
			ScaledNumber b5 = m.getAmount(9);
			int s5 = m.getRawIntAt(10) / 100;
			ScaledNumber a1 = m.getAmount(11);
			int t1 = m.getRawIntAt(12) / 100;
			ScaledNumber a2 = m.getAmount(13);
			int t2 = m.getRawIntAt(14) / 100;
			ScaledNumber a3 = m.getAmount(15);
			int t3 = m.getRawIntAt(16) / 100;
			ScaledNumber a4 = m.getAmount(17);
			int t4 = m.getRawIntAt(18) / 100;
			ScaledNumber a5 = m.getAmount(19);
			int t5 = m.getRawIntAt(20) / 100;
			// Row n pairs bid level n with ask level n; row 0 uses b1, s1, a1 and t1.
			items.add(formatDepthRow(0, b1, s1, a1, t1));
			items.add(formatDepthRow(1, b2, s2, a2, t2));
			items.add(formatDepthRow(2, b3, s3, a3, t3));
			items.add(formatDepthRow(3, b4, s4, a4, t4));
			items.add(formatDepthRow(4, b5, s5, a5, t5));
			// items is the adapter's own list, so this one notify after all five rows redraws them
			// together.
			adapter.notifyDataSetChanged();
		}
	}
	
	private void loadQuote() {
		// The list holds 11, then 50 to 59, then 70 to 79, twenty-one codes in all. The reply is
		// handled in this activity's onDataReceived, and 0x05 is then sent to handler.
		String param = "tc_mfuncno=31000&tc_sfuncno=4"
			+ "&field=11|50|51|52|53|54|55|56|57|58|59|70|71|72|73|74|75|76|77|78|79"
			+ "&code=" + stockCode;
		LorvozaApplication.getInstance().getConnection().addToQueue(param, (byte) 0, this, 0, true, false);
		handler.sendEmptyMessage(0x05);
	}
	
	@Override
	public final void reload() {
		loadQuote();
	}
	
	@Override
	public final void onDataReceived(byte[] data, boolean failed, int requestId) {
		// Dialog 42 is removed on every reply. A failed transfer shows the text ByteUtils decodes
		// from data, and an error record shows its first value. Both end in a non-cancellable
		// error ViewState and set resultPending.
		removeDialog(42);
		if (failed) {
    		ViewState progress = new ViewState();
    		progress.reset();
    		progress.setCount(0);
    		progress.setMode(0);
    		progress.setStatus(R.string.error);
    		progress.setContent(ByteUtils.bytesToNulStringUtf16(data));
    		progress.disableCancel();
    		dispatchResult(progress);
    		resultPending = true; 
		} else {
			RecordFile[] mgr = RecordFile.parseAll(data);
			if (mgr[0].isError()) {
	    		ViewState progress = new ViewState();
	    		progress.reset();
	    		progress.setCount(0);
	    		progress.setMode(0);
	    		progress.setStatus(R.string.error);
	    		progress.setContent(mgr[0].readFirstValue());
	    		progress.disableCancel();
	    		dispatchResult(progress);
	    		resultPending = true; 
			} else {
				// Records are handed to handler so the list is rebuilt in onMessage; what is 100 +
				// requestId.
				Message m = new Message();
				m.what = 100 + requestId;
				m.obj = mgr;
				handler.sendMessage(m);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with a stkcode entry.
		stockCode = extras.getString("stkcode");
		
		items = new ArrayList();
		listView = new ListView(this);
		// A cache color hint of 0 keeps the themed background visible while scrolling.
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(NavHelper.currentThemeColor());
		adapter = new ThemedArrayAdapter(this, R.layout.hq_list_item, items);
		adapter.setTextMode(LorvozaApplication.getInstance().getThemeIndex());
		
		listView.setAdapter(adapter);
		super.initActivity(savedInstanceState, listView);
		
		Resources res = getResources();
		// These are loaded in onCreate, before onStart's first loadQuote, so they are set before
		// the first request goes out.
		buyTitles = res.getStringArray(R.array.buy_titles);
		sellTitles = res.getStringArray(R.array.sell_titles);
		
		leftButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            	finish();
            }
		});
		
		titleText.setText("五档报价");
		setTitle("五档报价");
	}
	
	@Override
	protected void onStart() {
		// autoLoad is cleared after the first fetch, so later onStart calls do not fetch again.
		if (autoLoad) {
			loadQuote();
			autoLoad = false;
		}
		super.onStart();
	}

}
