/*
 * A menu for one stock that opens its detail, trade, news and chart screens and adds it to or
 * removes it from the watch list. The menu has two label sets, and which one shows depends on
 * whether the local watch list holds the stock. A watch-list server reply under id 1 (add) or id 2
 * (remove) updates the local list and swaps the label set to match. Replies pass through
 * `onDataReceived`, which reports errors or posts parsed records to the handler.
 */
package com.lorvoza.androidblind.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.helper.WatchList;

public class StockDetailMenu extends ListMenu {
		
	private String stockCode;
	private String stockName;
    private Intent menuIntent;
    /**
     * Comes from the `market` extra; when true, the trade and news entries show a notice text
     * instead of opening their screens.
     */
    private boolean isMarketClosed;

    private void showText(String string) {
		Intent intent = new Intent();
		intent.setClass(StockDetailMenu.this, TextActivity.class);
		intent.putExtra("extras", string);
		startActivity(intent);
	}    
	
    @Override
    protected final void onMessage(int messageId, Object data) {

    	RecordFile[] result = (RecordFile[]) data;

        // Id 1 answers an add and id 2 a remove, as sent from `launchItem`. Only a `result` of "1"
        // changes the local list; menu 2 follows a successful add and menu 1 a successful remove.
        if(messageId == 1) {
	    	result[0].seek(0);
	        if (!result[0].getValueByName("result").equals("1")) {
	        	String message = result[0].getValueByName("message");
				Toast.makeText(StockDetailMenu.this, message, Toast.LENGTH_SHORT).show();
	        } else {
				Toast.makeText(StockDetailMenu.this,
					getString(R.string.stock_add_success),
					Toast.LENGTH_SHORT).show();
				WatchList watchList = WatchList.getInstance(this);
				watchList.addStock(stockCode);
				loadMenu(R.array.stk_detail_menu_2, R.array.stk_detail_classes);
			}
        } else if(messageId == 2) {
	    	result[0].seek(0);
	        if (!result[0].getValueByName("result").equals("1")) {
	        	String message = result[0].getValueByName("message");
				Toast.makeText(StockDetailMenu.this, message, Toast.LENGTH_SHORT).show();
	        } else {
				Toast.makeText(StockDetailMenu.this,
					getString(R.string.stock_del_success),
					Toast.LENGTH_SHORT).show();
				WatchList watchList = WatchList.getInstance(this);
				watchList.removeStock(stockCode);
				loadMenu(R.array.stk_detail_menu_1, R.array.stk_detail_classes);
			}
        }
    }
        
    @Override
    protected final void launchItem(AdapterView parent, View view, int position, long id) {
    	Bundle bundle = new Bundle();
    	bundle.putString("stkcode", stockCode);
    	bundle.putString("stkname", stockName);

        switch (position) {
        case 0:           
            NavHelper.startPageWithBundle(this, StockDetailView.class, bundle);
            break;
        case 3:
        	menuIntent.setClass(StockDetailMenu.this, StockChartInfo.class);
            startActivity(menuIntent);
            break;
        case 4:
            if(WatchList.getInstance(this).containsStock(stockCode)) {
            	resultPending = false;
        		LorvozaApplication.getInstance().getConnection().addToQueue(
					"tc_mfuncno=3710&tc_sfuncno=4&code=" + stockCode,
        			(byte)0, this, 2,
        			false, false);
        		handler.sendEmptyMessage(5);
            } else {
            	resultPending = false;
        		LorvozaApplication.getInstance().getConnection().addToQueue(
					"tc_mfuncno=3710&tc_sfuncno=3&code=" + stockCode,
        			(byte)0, this, 1,
        			false, false);
        		handler.sendEmptyMessage(5);
            }
            break;

        case 1: 	if (isMarketClosed) {
		        		showText(getResources().getString(R.string.no_wd_notice));
		       	} else {
		            NavHelper.startPageWithBundle(this, TradeDetail.class, bundle);
		       	}
        			break;
        			
        case 2: 	if (isMarketClosed) {
        				showText(getResources().getString(R.string.no_zx_notice));
        			} else {
        				NavHelper.startPageWithBundle(this, F10List.class, bundle);
        			}
        			break;
        }
    }

	@Override
	public final void onDataReceived(byte[] data, boolean isError, int serialNo) {
        removeDialog(42);
		if (isError) {
			ViewState dummy = new ViewState();
			dummy.reset();
			dummy.setCount(0);
			dummy.setMode(0);
			dummy.setStatus(R.string.error);
			String message = ByteUtils.bytesToNulStringUtf16(data);
			dummy.setContent(message);
			dummy.disableCancel();
			dispatchResult(dummy);
			resultPending = true;
		} else {
			RecordFile[] subResults = RecordFile.parseAll(data);
			if (subResults[0].isError()) {
				ViewState dummy = new ViewState();
				dummy.reset();
				dummy.setCount(0);
				dummy.setMode(0);
				dummy.setStatus(R.string.error);
				String message = subResults[0].readFirstValue();
				dummy.setContent(message);
				dummy.disableCancel();
				dispatchResult(dummy);
				resultPending = true;
			} else {
				Message m = new Message();
				m.what = serialNo + 100;
				m.obj = subResults;
				handler.sendMessage(m);
			}
		}
	}

	@Override
	public final void setButtonTexts() {
		leftButton.setText(getResources().getString(R.string.btn_0));
		rightButton.setText(getResources().getString(R.string.btn_1));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Reads the `stkcode`, `stkname`, `market` and `w` extras from the launching intent; the
        // menu label set is chosen from the current watch-list state.
        menuIntent = getIntent();
        stockCode = getIntent().getExtras().getString("stkcode");
        stockName = getIntent().getExtras().getString("stkname");
        isMarketClosed = getIntent().getExtras().getBoolean("market");

		if(WatchList.getInstance(this).containsStock(stockCode)) {
			loadMenu(R.array.stk_detail_menu_2, R.array.stk_detail_classes);
		} else {
			loadMenu(R.array.stk_detail_menu_1, R.array.stk_detail_classes);
		}
        
		setButtonTexts();
        setTitle(menuIntent.getExtras().getString("w"));
        
        leftButton.setVisibility(View.GONE);
	}
}
