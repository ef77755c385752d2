/*
 * Shows the user's watch list as pages of twenty quote rows, refreshed on a timer and, in repeat
 * mode, read aloud. onResume picks the first request: the stock list (id 0), the stored field list
 * (id 1) or quotes directly (id 2). onDataReceived parses each reply and hands good records to
 * onMessage through the handler, which stores the codes in WatchList and then asks for quotes.
 * loadQuotes rebuilds rows in WatchList order and refreshPage cuts the visible page from them, so
 * index i in rows and in WatchList must describe the same stock. reload, the refresh callback,
 * requests quotes with id 3 or posts message 4.
 */
package com.lorvoza.androidblind.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.client.base.common.DelayedCallback;
import com.client.base.common.ValueListener;
import com.client.number.ScaledNumber;
import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.ListItemAdapter;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.helper.WatchList;
import com.lorvoza.androidblind.utils.NetworkUtil;
import com.lorvoza.androidblind.utils.NumericStrings;
import com.lorvoza.androidblind.utils.TtsSpeaker;
import com.lorvoza.androidblind.view.MeasureListView;
import com.lorvoza.androidblind.view.TabletHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 自选股列表
 */
public class SelectedStock extends BasicActivity implements ValueListener {
    /**
     * Each entry is a list of six cell maps built by loadQuotes, in the same order as the
     * WatchList stocks.
     */
    List rows;										//每行股票
    /**
     * visibleRows backs the adapter and holds at most 20 rows of the current page; visibleCodes
     * holds their codes in the same order.
     */
    List visibleRows;								//可见股票行
	/**
	 * Each entry maps "text" to a "code.market" key and "color" to that stock's info count, so
	 * loadQuotes can carry counts into rebuilt rows.
	 */
	private List quoteTexts;						//雷达个数列表
	ArrayList visibleCodes;		            		//可见股票代码
	/**
	 * Zero-based page of 20 rows; refreshPage pulls it back to the last page when the list
	 * shrinks.
	 */
	int pageIndex;									//页的索引
	int sortField;									//排序的列
	/**
	 * 0 keeps WatchList order; any other value makes refreshPage sort through NumericStrings by
	 * sortField.
	 */
	int sortOrder;									//排序的方向
	/**
	 * Period of the refresh timer in seconds, read only when the timer is created.
	 */
	int refreshSeconds;				 				//刷新的秒数
	/**
	 * Once set, onResume skips the list requests and asks for quotes directly.
	 */
	private boolean codeLoadFailed;					//代码列表请求失败
	private boolean listLoadFailed;					//状态加载失败
	private boolean pollEnabled;					//是否采用查询方式更新数据
	boolean repeatMode; 							//循环播放模式
	/**
	 * Counts quote replies; repeat mode speaks only from the second one, the first reading coming
	 * from the delayed callback started in onCreate.
	 */
	private int refreshCount;						//刷新计数器
	private TabletHeaderView headerView;    		//画面顶部控件
	MeasureListView listView;					    //列表视图
	ListItemAdapter adapter;						//列表的对应
	private RecordFile stockData;    		   		//数据缓存
	/**
	 * Null whenever no refresh is running; startRefresh and stopRefresh rely on this to avoid a
	 * second timer.
	 */
	private Timer quoteTimer = null;      		//计时器
	
    /**
	 * 根据行情数据重建列表行
	 */
	private void loadQuotes(RecordFile content)
	{
		int i, count;
	    Map text;
		List cells;
		ScaledNumber zero, changePrice, changePercent, currentPrice, preClosePrice;
		List codes;
		Map quoteText;
		// The reply is kept so that speakPage can read the same rows aloud later.
		stockData = content;
		zero = new ScaledNumber();
		rows.clear();
		count = content.getRowCount();
		codes = new ArrayList();
		for (i = 0; i < count; i++)
		{
			content.seek(i);
			// Codes are gathered in reply order and written back to WatchList at the end, which
			// keeps the watch list in the same order as rows.
			codes.add(content.getValueByName("code") + "." + content.getShortByName("exchid"));
			preClosePrice = content.getAmount(5);
			currentPrice = content.getAmount(2);
			changePrice = content.getAmount(3);
			changePercent = content.getAmount(4);
			cells = new ArrayList();
			cells.add(text = new HashMap());
			text.put("text", content.getValueAsString(1).trim() + ",");
			text.put("color", Color.BLACK);
            text.put("classid", content.getValueByName("classid"));			
			cells.add(text = new HashMap());
			text.put("text", content.getValueAsString(0) + ",");
			text.put("color", Color.BLACK);
			cells.add(text = new HashMap());
			// A price not above zero is shown as "无" in black; otherwise its colour comes from
			// comparing it with the previous close.
			if (currentPrice.value > 0) {
				text.put("text", currentPrice.toString() + ",");
				text.put("color", new Integer(NavHelper.upDownColor(preClosePrice, currentPrice)));
			} else {
				text.put("text", "无,");
				text.put("color", Color.BLACK);
			}

			cells.add(text = new HashMap());
			text.put("text", changePrice.toString() + ",");
			// Change and change percent are coloured by their sign against a zero ScaledNumber.
			text.put("color", new Integer(NavHelper.upDownColor(zero, changePrice)));
			cells.add(text = new HashMap());
			text.put("text", changePercent.toString() );		
			text.put("color", new Integer(NavHelper.upDownColor(zero, changePercent)));
			// The sixth cell's "color" holds the info count stored by the last updateCounts for
			// this "code.exchid", or 0 when none matched; its text is fixed.
			Integer color = new Integer(0);
			for (Iterator j = quoteTexts.iterator(); j.hasNext();) {
				quoteText = (Map)j.next();
				if (quoteText.get("text").equals(content.getValueByName("code") + "." + content.getShortByName("exchid"))) {
					color = (Integer)quoteText.get("color");
					break;
				}
			}
			cells.add(text = new HashMap());
			text.put("text", "雷达个数");
			text.put("color", color);
			rows.add(cells);
		}
		// Replacing the WatchList stocks before refreshPage lets the page slice pair rows and
		// codes by the same index.
		WatchList.getInstance(this).replaceStocks(codes);
		codes.clear();
		refreshPage();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 设置雷达个数的颜色
	 */
	private void updateCounts(RecordFile content)
	{
		int i, count, j, size;
		String s;
		List codes;
		Map quoteText;
		Integer infoCount;
		count = content.getRowCount();
		// quoteTexts is rebuilt from this reply alone, so codes missing from it lose their stored
		// count for the next loadQuotes.
		quoteTexts.clear();
		codes = WatchList.getInstance(this).getStocks();
		size = codes.size();
		for (i = 0; i < count; i++)
		{
			content.seek(i);
			s = content.getValueByName("code") + "." + content.getValueByName("market");
			infoCount = new Integer(content.getRawIntByName("infocount"));
			for (j = 0; j < size; j++) {
				// Rows are found by WatchList index, which relies on loadQuotes having built rows
				// in WatchList order; the count goes into cell 5 of each matching row.
				if (((String)codes.get(j)).equals(s)) {
					((Map)((List)rows.get(j)).get(5)).put("color", infoCount);
				}
			}
			quoteText = new HashMap();
			quoteText.put("text", s);
			quoteText.put("color", infoCount);
			quoteTexts.add(quoteText);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 请求数据
	 */
	final void requestQuotes(int type) {
		List codes;
		String url;
	    Iterator i;
	    boolean first;
		codes = WatchList.getInstance(this).getStocks();
		// The codes are joined by '|' into one query; for "600000.1" and "000001.2" this sends
		// code=600000.1|000001.2&count=2 with the fixed field list.
		if (codes.size() > 0) {
			StringBuffer codeBuffer;
			codeBuffer = new StringBuffer();
			first = true;
			for (i = codes.iterator(); i.hasNext();) {
			    if (!first)
			        codeBuffer.append("|");
			    else
			        first = false;
				codeBuffer.append((String)i.next());
			}
	        url = "tc_mfuncno=31000&tc_sfuncno=4&code=" + codeBuffer.toString() + "&count=" + codes.size() + "&field=3|4|16|20|21|11|1|2";	
	        // type becomes the request id that selects the onMessage branch for the reply: 2 on
	        // first load, 3 on refresh.
	        LorvozaApplication.getInstance().getConnection().addToQueue(url, (byte)0, this, type, true, false);
			handler.sendEmptyMessage(5);
		} else {
			// An empty watch list sends nothing, hides the progress indicator and posts message 6
			// instead of 5.
			hideProgress();
			handler.sendEmptyMessage(6);
		}
	}
	
	/**
	 * 刷新当前页
	 */
	final void refreshPage(){
		int count, code_count, size, i;
		List codes = null;
		count = rows.size();
		if (count > 0) {
			codes = WatchList.getInstance(this).getStocks();
			size = codes.size();
			// Only as many rows as both rows and WatchList hold are paged, so the two lists can be
			// indexed together.
			code_count = size >= count ? count : size; 
			// A page that starts past the end moves to the last page. With 45 items and pageIndex
			// 3, 45/20 is 2, the remainder raises it to 3 and the decrement gives page 2, rows 40
			// to 44. With exactly 40 items and pageIndex 2, the result is page 1.
			if (code_count <= pageIndex * 20) {
			    pageIndex = code_count / 20;
			    if ((code_count % 20) > 0) pageIndex++;						    
				if (pageIndex > 0) pageIndex--;
			}
			if (sortOrder == 0){
				visibleRows.clear();
				visibleCodes.clear();
				for (i = pageIndex * 20; i < (pageIndex + 1) * 20 && i < code_count; i++) {
					visibleRows.add((List)rows.get(i));
					visibleCodes.add((String)codes.get(i));
				}
			}
			else{
				int pageCount;
				// pageCount is the number of rows on this page, 20 or fewer on the last one, e.g.
				// 5 for page 2 of 45.
				pageCount = 20 > (code_count - pageIndex * 20) ? (code_count - pageIndex * 20) : 20;
				NumericStrings.sortByText(rows, codes, visibleRows, visibleCodes, pageIndex * 20, pageCount, code_count, sortField, sortOrder);
			}
			// count becomes the number of pages, rounded up.
			count = code_count / 20; 
			if (code_count % 20 > 0) count++;
			// The header names the previous page and the footer the next one, both wrapping
			// around; with 45 items on page 0 the header reads 41 ~ 45 and the footer 21 ~ 40.
			String headerText = "查看" + ((pageIndex + count - 1) % count * 20 + 1) + 
				" ~ " + (((pageIndex + count - 1) % count + 1) * 20 > code_count ? code_count : ((pageIndex + count - 1) % count + 1) * 20) +
				"条（共" + code_count + "条）";
			String footerText = "查看" + ((pageIndex + 1) % count * 20 + 1) +  
			" ~ " + (((pageIndex + 1) % count + 1) * 20 > code_count ? code_count : ((pageIndex + 1) % count + 1) * 20) +
			"条（共" + code_count + "条）";
			listView.setTimeLabels(headerText, footerText);
			// Header paging is offered only past the first page, footer paging whenever there is
			// more than one page.
			listView.setHeaderEnabled(pageIndex > 0);
			listView.setFooterEnabled(20 < code_count);
		}
	}
	
	/**
	 * 朗读当前页
	 */
	final void speakPage() {
		int i;
		StringBuilder result;
		result = new StringBuilder();
		if (stockData != null) {
			// Rows are read from the stored reply by page slice in reply order, skipping indexes
			// past its row count, so a missing reply speaks an empty string.
			for (i = pageIndex * 20; i < (pageIndex + 1) * 20; i++) {
				if (i < stockData.getRowCount()) {
					stockData.seek(i);
					result.append(",名称：");
					result.append(stockData.getValueAsString(1).trim());
					result.append(",代码：");
					result.append(NetworkUtil.spaceOut(stockData.getValueAsString(0)));
					result.append(",现价：");
					// A price not above zero is spoken as "无" without the unit, as in the list
					// cell.
					if (stockData.getAmount(2).value > 0) {
						result.append(stockData.getAmount(2).toString());
						result.append("元");
					} else
						result.append("无");
					result.append(",涨跌：");
					result.append(stockData.getAmount(3).toString());
					result.append("元");
					result.append(",涨幅：");
					result.append(stockData.getAmount(4).toString());
					result.append("%");
				}
			}
		}
		TtsSpeaker.speak(this, result.toString());
	}
	
	/**
     * 获取间隔时间标题
     */
    private static String getIntervalTitle() {
    	String title = "请选择间隔时间，默认为一分钟，您设定的时间为", setting;
    	int value;
        // Setting 39 holds the interval in seconds: 30 appends "30秒", and other values append
        // whole minutes, so 120 gives "2分钟" and 90 gives "1分钟". A missing or non-numeric value
        // leaves only the base title.
        setting = LorvozaApplication.getInstance().getSettings().getValue(39);
        try {
	        if (setting != null) {
	        	value = Integer.valueOf(setting);
	        	if (value == 30)
	        		title += "30秒";
	        	else {
	        		title += value / 60;
	        		title += "分钟";
	        	}
	        }
        } catch (Exception e) {}
		return title;
    }
	
	/**
     * 延时回调：-1 朗读当前页，-2 朗读间隔时间
     */
	@Override
	public final void onValueChanged(int value) {
		// The values match the delays started in onCreate (-1 after 5 seconds) and onCreateDialog
		// (-2 after 4 seconds).
		if (value == -1)
			speakPage();
		else if (value == -2)
			TtsSpeaker.speak(this, getIntervalTitle());
	}
	
	/**
	 * 按照所收到的消息分发
	 */
	@Override
	protected final void onMessage(int what, Object obj)
	{
		int i, count;
		List codes;
		String s;
		RecordFile[] data = (RecordFile[])obj;
		if (what == 0)
		{
	        // Reply to the stock-list request; result "1" marks success.
	        data[0].seek(0);
	        if (!data[0].getValueByName("result").equals("1"))
				codeLoadFailed = true;
	        else {    	
	        	// On success, setting 36 is set to "1" and WatchList is marked ready. The
	        	// '|'-separated codes then replace its stocks, dropping empty pieces.
	        	LorvozaApplication.getInstance().getSettings().setValue(36, "1");
	        	WatchList.getInstance(this).setReady();
	        	codes = new ArrayList();
		        s = data[0].getValueByName("code");
				if (s.length() > 0) {
					String[] stocks = ByteUtils.split(s, "|");
					for (i = 0, count = stocks.length; i < count; i++) {
						s = stocks[i];
						if (s.length() > 0)
							codes.add(s);
					}
				}	
				WatchList.getInstance(this).replaceStocks(codes);
				codes.clear();
	        }
	        // Quotes are requested whether or not the list loaded, using whatever codes WatchList
	        // now holds.
	        requestQuotes(2);
		}
		else if (what == 1)
		{
	        data[0].seek(0);
	        if (!data[0].getValueByName("result").equals("1")) {
				listLoadFailed = true;
		        // A failed field-list reply falls back to quotes for the current WatchList.
		        requestQuotes(2);
	        } else {
	        	WatchList.getInstance(this).setReady();
	        	// A second record means quotes came with the list and are loaded directly;
	        	// otherwise only codes arrived, and an empty list clears the page and posts
	        	// message 6.
	        	if (data.length > 1) {
	        		loadQuotes(data[1]);
	        	} else {
			        codes = new ArrayList();
			        s = data[0].getValueByName("code");
					if (s.length() > 0) {
						String[] stocks = ByteUtils.split(s, "|");
						for (i = 0, count = stocks.length; i < count; i++) {
							s = stocks[i];
							if (s.length() > 0)
								codes.add(s);
						}
					}
					WatchList.getInstance(this).replaceStocks(codes);
					codes.clear();
		            if (WatchList.getInstance(this).getStocks().size() <= 0) {
		            	pageIndex = 0;
		    			visibleRows.clear();
		    			adapter.notifyDataSetChanged();
		            	handler.sendEmptyMessage(6);
		            }
	        	}
	        }
		} else if (what == 2) {
			loadQuotes(data[0]);
			// Repeat mode speaks each refreshed page except for the first reply.
			if (repeatMode && refreshCount > 0) {
				speakPage();
			}
			refreshCount += 1;
		} else if (what == 3) {
			loadQuotes(data[0]);
			if (repeatMode && refreshCount > 0) {
				speakPage();
			}
			refreshCount += 1;
		} else if (what == 4)
			updateCounts(data[0]);
		// Progress is hidden after every message, including ones no branch handles.
		hideProgress();
	}
	/**
	 * 清空列表并提示没有自选股
	 */
	@Override
	protected final void onLoad() {
		pageIndex = 0;
		visibleRows.clear();
		adapter.notifyDataSetChanged();
		showToast("没有自选股");
	}
	
    /**
	 * 处理接收到的数据
	 */
    @Override
    public final void onDataReceived(byte[] data, boolean isError, int what) {
		if (isError)
		{
			// Flagging a failure for id 0 or 1 changes the next onResume: codeLoadFailed sends it
			// straight to quotes, and listLoadFailed takes the quote branch instead of the field
			// list.
			if (what == 0) codeLoadFailed = true;
			else if (what == 1) listLoadFailed = true;
			ViewState viewState = new ViewState();
			viewState.reset();
			viewState.setCount(0);
			viewState.setMode(0);
			viewState.setStatus(R.string.error);
			viewState.setContent(ByteUtils.bytesToNulStringUtf16(data));
			viewState.disableCancel();
			dispatchResult(viewState);
		}
		else
		{
			RecordFile[] t = RecordFile.parseAll(data);
            if (t[0].isError())
            {
    			if (what == 0) codeLoadFailed = true;
    			else if (what == 1) listLoadFailed = true;
    			ViewState viewState = new ViewState();
    			viewState.reset();
    			viewState.setCount(0);
    			viewState.setMode(0);
    			viewState.setStatus(R.string.error);
    			viewState.setContent(t[0].readFirstValue());
    			viewState.disableCancel();
    			dispatchResult(viewState);
            }
			else
			{
				// Good records go to onMessage through the handler with the id offset by 100.
				Message msg = new Message();
				msg.what = what + 100;
				msg.obj = t;
				handler.sendMessage(msg);
			}
		}
	}

    /**
     * 以10秒的间隔开始刷新
     */
    @Override
    protected final void finishOnResult(int result) {
		// The 10-second period applies only if no timer is running, because startRefresh keeps an
		// existing one.
		refreshSeconds = 10;
		startRefresh();
    }
    
    /**
     * 开始刷新
     */
    @Override
    protected final void startRefresh() {
		if (quoteTimer == null) {
			quoteTimer = new Timer();
			// The first run comes after 500 ms, then one every refreshSeconds; the int product is
			// the period in milliseconds, e.g. 60 gives 60000.
			quoteTimer.scheduleAtFixedRate(new SelectedStockRefreshTask(this), 500L, refreshSeconds * 1000);
		}    	
    }
    
    /**
     * 停止刷新
     */
    @Override
    protected final void stopRefresh() {
		if (quoteTimer != null) {
			// Clearing the field lets startRefresh in onResume build a new timer, since a
			// cancelled Timer cannot be scheduled again.
			quoteTimer.cancel();
			quoteTimer = null;
		}    	
    }
    
    /**
     * 回调刷新
     */
    @Override
    public final void reload() {
    	// pollEnabled chooses between a quote request with id 3 and posting message 4.
    	if (pollEnabled)
        	requestQuotes(3);
        else
        	handler.sendEmptyMessage(4);
    }
	
	/**
     * 初始化界面
     */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.setupLayout(savedInstanceState, R.layout.select_stock);
		// dialogTitle and dialogMessage are restored from the saved state when the activity is
		// recreated.
		if (savedInstanceState != null) {
			dialogTitle = savedInstanceState.getString("title");
			dialogMessage = savedInstanceState.getString("message");			
		}
		autoLoad = false;
		headerView = (TabletHeaderView)findViewById(R.id.headerView);
		headerView.setTitles("证券", "现价", "涨跌", "涨幅%", new SelectedStockSortListener(this));
		listView = (MeasureListView)findViewById(R.id.measureListView);
		rows = new ArrayList();
		visibleRows = new ArrayList();
		quoteTexts = new ArrayList();
		visibleCodes = new ArrayList();
		adapter = new ListItemAdapter(this, visibleRows, false);
	    pageIndex = 0;
	    refreshSeconds = 10;
	    refreshCount = 0;
	    sortField = 0;
	    sortOrder = 0;
	    codeLoadFailed = false;
	    listLoadFailed = false;
	    pollEnabled = true;
	    resultPending = true;
	    listView.setDivider(new ColorDrawable(NavHelper.currentContrastColor()));
	    listView.setAdapter(adapter);
	    listView.setOnRefreshListener(new SelectedStockPagerListener(this));
	    String extras = getIntent().getStringExtra("extras");
	    // The "repeat" extra turns on read-aloud mode: the left button reloads, the page is spoken
	    // after 5 seconds, and the interval comes from setting 39, or 60 seconds if unset.
	    // Otherwise the list refreshes every 10 seconds and items are clickable.
	    if (extras != null && extras.equals("repeat")) {
		    repeatMode = true;
		    listView.setAccessibilityDelegate(new SelectedStockAccessibilityDelegate(this));
		    leftButton.setOnClickListener(new SelectedStockReloadClickListener(this));
			extraButton.setVisibility(View.GONE);
			DelayedCallback.start(this, -1, 5000L);
			setTitle("循环播放");
			leftButton.setText("刷新");
			extraButton.setVisibility(View.VISIBLE);
		    String setting = LorvozaApplication.getInstance().getSettings().getValue(39);
	        if (setting != null)
	        	refreshSeconds = Integer.valueOf(setting);
	    	else
	    		refreshSeconds = 60;
	    } else {
	    	refreshSeconds = 10;
	    	repeatMode = false;
			setTitle("我的股票");
			extraButton.setVisibility(View.GONE);
			leftButton.setText(R.string.repeat);
			listView.setOnItemClickListener(new SelectedStockItemClickListener(this));
			leftButton.setOnClickListener(new SelectedStockAddClickListener(this));
	    }
	    rightButton.setOnClickListener(new SelectedStockCloseClickListener(this));
		extraButton.setOnClickListener(new SelectedStockMenuClickListener(this));
		titleText.setText("我的股票");
		rightButton.setText(R.string.btn_1);
		extraButton.setText(R.string.btn_setting);
		resetContentMargins();
	    // Progress stays shown until a reply or an empty watch list hides it.
	    showProgress();
	}

    /**
     * 创建对话框
     */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog result;
		switch (id) {
		// Dialog 99 picks the refresh interval; its title is spoken after 4 seconds.
		case 99:
			DelayedCallback.start(this, -2, 4000L);
			result = new AlertDialog.Builder(this).setTitle(getIntervalTitle())
				.setItems(R.array.interval_setting, new SelectedStockIntervalDialogListener(this)).create();
			break;	
		default:
			result = null;
			break;
		}
		return result;
	}

	/**
	 * 暂停事件
	 */
	@Override
	protected void onPause() {
		// The timer is stopped before the activity pauses, so no refresh runs until onResume
		// starts it again.
		stopRefresh();
		super.onPause();
	}
	
    /**
     * 预备对话框
     */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 99:
			// Managed dialogs are reused, so the title is rebuilt to show the current setting.
			dialog.setTitle(getIntervalTitle());
			break;   
		}
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * 继续事件
	 */
	@Override
	protected void onResume() {
		// Without an earlier failure, a disabled WatchList fetches the stock list (id 0). An
		// enabled one goes straight to quotes if it is ready or the field list failed, and
		// otherwise fetches the field list (id 1).
		if (!codeLoadFailed) {	//如果代码列表请求没失败
	        if (!WatchList.getInstance(this).isEnabled()) {
                LorvozaApplication.getInstance().getConnection().addToQueue(WatchList.getInstance(this).buildStockQuery(),
                    (byte)0,
                    this,
    	            0, 
    	            false,
    	            false);
    			handler.sendEmptyMessage(5);	        		
	        } else {
				if (listLoadFailed || WatchList.getInstance(this).isReady()) {
					requestQuotes(2);
				} else {
					LorvozaApplication.getInstance().getConnection().addToQueue(WatchList.getInstance(this).getFieldQuery(), 
						(byte)0, 
						this, 
						1, 
						false, 
						false);
					handler.sendEmptyMessage(5);
				}
	        }	
		} else
			requestQuotes(2);
		// The timer starts after the first request is queued, whichever path was taken.
		startRefresh();
		super.onResume();
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}
}
