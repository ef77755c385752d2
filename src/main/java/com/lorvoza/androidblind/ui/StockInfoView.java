/*
 * Fetches one stock's quote and renders it into a single scrolling TextView. loadQuote queues the
 * request. onDataReceived either dispatches an error ViewState or posts the parsed records to
 * handler, and onMessage formats the text from them. The left button opens the detail view or
 * refreshes, depending on displayMode. onStart triggers the first load once.
 */
package com.lorvoza.androidblind.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.number.ScaledNumber;
import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.lorvoza.androidblind.AutoRefreshActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.utils.NetworkUtil;
import com.lorvoza.androidblind.utils.TtsSpeaker;

/**
 * Shows a quote as one text block. displayMode comes from the "status" extra. "hq_simple" gives a short
 * text that is also spoken. "hq_detail" adds open, high and low plus four more fields, and is not
 * spoken.
 */
public class StockInfoView extends AutoRefreshActivity implements View.OnClickListener {
	
	private String stockCode;
	private TextView infoView;
	private String displayMode;
	
	@Override
	protected final void onMessage(int what, Object param) {
		resultPending = true;
		RecordFile m = ((RecordFile[]) param)[0];
		// Only what == 0 is rendered. Any other value, or a null record, leaves the previous text,
		// but resultPending is still set.
		if (m != null && what == 0) { // Quote
			StringBuilder sb = new StringBuilder();
			m.seek(0);
			ScaledNumber close = m.getAmount(2);
			ScaledNumber open = m.getAmount(3);
			ScaledNumber high = m.getAmount(4);
			ScaledNumber low = m.getAmount(5);
			ScaledNumber current = m.getAmount(6);
			sb.append("名称："); sb.append(m.getValueAsString(1).trim()); sb.append(";\r\n");
			sb.append("代码："); sb.append(NetworkUtil.spaceOut(m.getValueAsString(0))); sb.append(";\r\n");
			sb.append("现价："); 
			// A price of zero or below prints the 无 placeholder instead of the number.
			if (current.value > 0) { sb.append(current.toString()); sb.append("元"); } else { sb.append("无"); }
			sb.append(";\r\n");
			sb.append("涨幅："); sb.append(m.getAmount(9).toString()); sb.append("%"); sb.append(";\r\n");
			sb.append("涨跌："); sb.append(m.getAmount(13).toString()); sb.append("元"); sb.append(";\r\n");
			sb.append("总手："); sb.append(m.getAmount(7).toUnitString()); sb.append(";\r\n");
			sb.append("金额："); sb.append(m.getAmount(8).toUnitString()); sb.append(";\r\n");
			// displayMode has equals called on it here, in onClick and in onCreate, so the status
			// extra must be present. A status other than the two known values gets only the common
			// fields and is not spoken.
			if (displayMode.equals("hq_detail")) {
				// The open price alone decides whether open, high and low show values or all three
				// show 无.
				if (open.value > 0) {
					sb.append("今开："); sb.append(open.toString()); sb.append("元"); sb.append(";\r\n");
					sb.append("最高："); sb.append(high.toString()); sb.append("元"); sb.append(";\r\n");
					sb.append("最低："); sb.append(low.toString()); sb.append("元"); sb.append(";\r\n");
				} else {
					sb.append("今开："); sb.append("无"); sb.append(";\r\n");
					sb.append("最高："); sb.append("无"); sb.append(";\r\n");
					sb.append("最低："); sb.append("无"); sb.append(";\r\n");
				}
				sb.append("委比："); sb.append(m.getAmount(16).toString()); sb.append("%"); sb.append(";\r\n");
				sb.append("量比："); sb.append(m.getAmount(17).toString()); sb.append(";\r\n");
				sb.append("换手："); sb.append(m.getAmount(18).toString()); sb.append("%"); sb.append(";\r\n");
				sb.append("市盈："); sb.append(m.getAmount(19).toString()); sb.append(";\r\n");	
			}
			String finalText = sb.toString();
			infoView.setText(finalText);
			// The spoken string is exactly the displayed one, including every ";\r\n" separator.
			if (displayMode.equals("hq_simple")) {
				TtsSpeaker.speak(this, finalText);
			}
		}
	}
	
	private void loadQuote() {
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
		removeDialog(42);
		// A failed transfer shows the text ByteUtils decodes from the raw bytes. An error record
		// shows its first value instead. Both produce a non-cancellable error ViewState passed to
		// dispatchResult, after dialog 42 has been removed.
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
				// Drawing is left to onMessage through handler; what carries 100 + requestId, so
				// request 0 arrives as 100.
				Message m = new Message();
				m.what = 100 + requestId;
				m.obj = mgr;
				handler.sendMessage(m);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// In simple mode the button starts a second StockInfoView for the same code in detail mode
		// instead of changing this one. In detail mode it refetches in place. Any other mode does
		// nothing.
		if (displayMode.equals("hq_simple")) {
			Bundle targetExtras = new Bundle();
			targetExtras.putString("stkcode", stockCode);
			targetExtras.putString("status", "hq_detail");
			NavHelper.startPageWithBundle(this, StockInfoView.class, targetExtras);
		} else if (displayMode.equals("hq_detail")) {
			loadQuote();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras(); 
		// Both stkcode and status must be in the extras.
		stockCode = extras.getString("stkcode");
		displayMode = extras.getString("status");
		
		ScrollView vl = new ScrollView(this);
		infoView = new TextView(this);
		// The text color is fixed to black instead of being taken from NavHelper.
		infoView.setTextColor(Color.BLACK);
		infoView.setTextSize(24);
		vl.addView(infoView);
		super.initActivity(savedInstanceState, vl);
		
		rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            	finish();
            }
		});
		
		// With an unknown status neither branch runs, so the left button keeps its default text
		// and no title is set here.
		if (displayMode.equals("hq_simple")) {
			leftButton.setText(getString(R.string.btn_hq_more));
			setTitleText(getResources().getString(R.string.hq_simple));
			setTitle(getResources().getString(R.string.hq_simple));
		} else if (displayMode.equals("hq_detail")) {
			leftButton.setText(getString(R.string.btn_refresh));
			setTitleText(getResources().getString(R.string.hq_detail));
			setTitle(getResources().getString(R.string.hq_detail));
		}
		// Attached in every mode. onClick decides what the button does from displayMode.
		leftButton.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		// autoLoad is cleared after the first fetch, so returning to this screen does not fetch
		// again.
		if (autoLoad) {
			loadQuote();
			autoLoad = false;
		}
		super.onStart();
	}

}
