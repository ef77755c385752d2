/*
 * Shows one stock's quote as a four-row list. loadQuote queues a request for stockCode.
 * onDataReceived turns the reply into an error ViewState or posts the parsed records to handler.
 * onMessage then rebuilds items, the list the adapter displays. onCreate reads the code and builds
 * the list, onStart makes the first load while autoLoad is set, and reload calls loadQuote again.
 * resultPending is set true on every reply path, including errors.
 */
package com.lorvoza.androidblind.ui;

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
import com.lorvoza.androidblind.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class StockDetailView extends AutoRefreshActivity {
	
	private String stockCode;
	private List items;
	private ListView listView;
	private ThemedArrayAdapter adapter;
	
	@Override
	protected final void onMessage(int what, Object param) {
		// Set even when the record is null and nothing is redrawn.
		resultPending = true;
		RecordFile m = ((RecordFile[]) param)[0];
		if (m != null) {
			// items is the same list the adapter was built with, so clearing it, refilling it and
			// notifying the adapter replaces the rows in place.
			items.clear();
			m.seek(0);
			ScaledNumber close = m.getAmount(2);
			ScaledNumber open = m.getAmount(3);
			ScaledNumber high = m.getAmount(4);
			ScaledNumber low = m.getAmount(5);
			ScaledNumber current = m.getAmount(6);
			StringBuilder sb = new StringBuilder();
			// Each row joins several fields with ";\r\n", so a single list entry spans several
			// lines.
			sb.append("名称："); sb.append(m.getValueAsString(1).trim()); sb.append(";\r\n");
			sb.append("代码："); sb.append(NetworkUtil.spaceOut(m.getValueAsString(0))); 
			items.add(sb.toString());
			sb.setLength(0);
			sb.append("现价："); 
			// A price of zero or below shows the 无 placeholder instead of a number.
			if (current.value > 0) { sb.append(current.toString()); sb.append("元"); } else { sb.append("无"); }
			sb.append(";\r\n");
			sb.append("涨幅："); sb.append(m.getAmount(9).toString()); sb.append("%"); sb.append(";\r\n");
			sb.append("涨跌："); sb.append(m.getAmount(13).toString()); sb.append("元");
			items.add(sb.toString());
			sb.setLength(0);
			sb.append("总手："); sb.append(m.getAmount(7).toUnitString()); sb.append(";\r\n");
			sb.append("金额："); sb.append(m.getAmount(8).toUnitString()); sb.append(";\r\n");
			sb.append("市盈："); sb.append(m.getAmount(19).toString());
			items.add(sb.toString());
			sb.setLength(0);
			// One test on the open price decides open, high and low together, so all three show
			// values or all three show 无.
			if (open.value > 0) {
				sb.append("今开："); sb.append(open.toString()); sb.append("元"); sb.append(";\r\n");
				sb.append("最高："); sb.append(high.toString()); sb.append("元"); sb.append(";\r\n");
				sb.append("最低："); sb.append(low.toString()); sb.append("元");
			} else {
				sb.append("今开："); sb.append("无"); sb.append(";\r\n");
				sb.append("最高："); sb.append("无"); sb.append(";\r\n");
				sb.append("最低："); sb.append("无");
			}
			items.add(sb.toString());
			adapter.notifyDataSetChanged();
		}
	}
	
	private void loadQuote() {
		// Builds a query of function numbers, a pipe-separated field list and the stock code. It
		// queues the query with this activity, whose onDataReceived handles the reply, then sends
		// handler message 0x05.
		String param = "tc_mfuncno=31000&tc_sfuncno=4"
				+ "&field=3|4|11|13|14|15|16|17|18|21|50|70|1|20|31|22|29|30|27|26"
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
		// Dialog 42 is removed first on every reply, whether it failed or not.
		removeDialog(42);
		// A failed transfer shows the text ByteUtils decodes from the raw data. An error record in
		// the next branch shows its first value instead. Both build the same non-cancellable error
		// ViewState for dispatchResult.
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
				// Records are posted to handler instead of drawn here, so the list changes happen
				// in onMessage. what is 100 + requestId, so requestId 0 gives 100.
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
		// The starting intent must carry extras with a stkcode entry.
		stockCode = extras.getString("stkcode"); 
		
		items = new ArrayList();
		listView = new ListView(this);
		// A cache color hint of 0 lets the themed background show through while the list scrolls.
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(NavHelper.currentThemeColor());
		adapter = new ThemedArrayAdapter(this, R.layout.hq_list_item, items);
		adapter.setTextMode(LorvozaApplication.getInstance().getThemeIndex());
		listView.setAdapter(adapter);
		
		super.initActivity(savedInstanceState, listView);
		
		// Only the right button is used on this screen, and it closes the screen.
		leftButton.setVisibility(View.GONE);
		
		rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            	finish();
            }
		});
		
		titleText.setText("行情数据");
		setTitle("行情数据");
	}
	
	@Override
	protected void onStart() {
		// autoLoad is cleared after the first load, so later onStart calls, such as on returning
		// to this screen, do not fetch again.
		if (autoLoad) {
			loadQuote();
			autoLoad = false;
		}
		super.onStart();
	}

}
