/*
 * A two-page stock screen: an intraday page and a candlestick chart page fed by the same quote
 * search. Requests go to the application connection queue with a serial number, and
 * `onDataReceived` parses each reply and posts it to the handler. `onMessage` then branches on the
 * id: id 0 fills the intraday view and starts a footer request, ids 1 and 2 fill the footer, and
 * id 3 fills the candlestick data. `loadedStockCode` records which stock the pages hold. When a
 * reply brings a different code, paging, load flags and the page set are reset.
 */
package com.lorvoza.androidblind.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;

import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.client.callback.DataHandler;
import com.client.number.ScaledNumber;
import com.lorvoza.androidblind.AutoRefreshActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.PagerViewAdapter;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.helper.WatchList;
import com.lorvoza.androidblind.data.StockQuote;
import com.lorvoza.androidblind.utils.NetworkUtil;
import com.lorvoza.androidblind.view.FSGroupView;
import com.lorvoza.androidblind.view.KXChartView;
import com.lorvoza.androidblind.view.KXGroupView;
import com.lorvoza.androidblind.view.KXInfoView;
import com.lorvoza.androidblind.view.MyViewPager;
import com.lorvoza.androidblind.view.StockChartFooterView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class StockChartInfo extends AutoRefreshActivity {

	/**
	 * `LOAD_HQ` is both the serial number for quote and search requests and the `onMessage` id
	 * that handles them; `LOAD_FS` and `LOAD_KX` are bits OR-ed into `loadFlags`.
	 */
	private static final int LOAD_HQ = 0;
	private static final int LOAD_FS = (1 << 0);
	private static final int LOAD_KX = (1 << 1);
	private static final int MENU_OPERATION = 41;
	private static final int WAIT_MSG     = 42;
	
	private int pageIndex;
	/**
	 * Added to `pageIndex` to pick the 20-row page asked for by `requestHistoryData`; both are
	 * reset to zero when the loaded stock changes.
	 */
	private int dataOffset;
	/**
	 * Starts empty, so the first quote reply always counts as a new stock and runs the reset block
	 * in `onMessage`.
	 */
	private String loadedStockCode;
	private boolean isSpecialMarket;
	/**
	 * Bit set of `LOAD_FS` and `LOAD_KX`; it is set back to `LOAD_FS` alone when the stock
	 * changes, so chart data from the previous stock no longer counts as loaded.
	 */
	int loadFlags;
	boolean isHangSeng;
	
	private StockChartFooterView footerView;

	private MyViewPager viewPager;
	private CirclePageIndicator pageIndicator;
	
	private FSGroupView fsGroupView;
	private KXGroupView kxGroupView;
	
	List<View> pages;
	
	private PagerViewAdapter pagerAdapter;
	
	private DataHandler dataCallback = new StockChartDataCallback(this);
		
	String stockCode;
	private String stockName;
	private String exchangeId;
	private String tradeDate;
	private List<StockQuote> chartData;
	
	RecordFile selectedRecord;
	private ArrayAdapter<String> menuAdapter;
	private List<String> menuItems;
	/**
	 * Filled during quote handling with one request string per row id from sub-results 3 and 4;
	 * only the last entry is sent.
	 */
	List<String> detailUrls;

	/**
	 * Asks for candlestick rows and gets one bar per chart step across the shorter screen side. On
	 * a 1080x1920 screen, `dlength` stays 1080 and count is 1080 / `KXChartView.totalStep`. The
	 * reply comes back under id 3.
	 */
	void requestChartData(DataHandler handler) {
		resultPending = false;
		int dlength = LorvozaApplication.getInstance().getDisplayMetrics(this).widthPixels;
		int hlength = LorvozaApplication.getInstance().getDisplayMetrics(this).heightPixels;
		if (dlength > hlength) {
			dlength = hlength;
		}
		String requestUrl = "tc_mfuncno=31000&tc_sfuncno=2&code=" + stockCode;
		requestUrl += "&date=0&direct=1";
		requestUrl += "&type=" + KXInfoView.defaultFlags;
		requestUrl += "&count=" + (dlength / KXChartView.totalStep);
		requestUrl += "&techname=" + KXChartView.defaultIndicator;
		LorvozaApplication.getInstance().getConnection().addToQueue(requestUrl,
				(byte)0, handler, 3,
				true, false);
		this.handler.sendEmptyMessage(5);
	}
	
	/**
	 * Asks for 20 rows starting at (`dataOffset` + `pageIndex`) * 20; with offset 0 and page 2
	 * that is offset 40. The reply uses serial 4.
	 */
	void requestHistoryData(DataHandler handler) {
		resultPending = false;
		int pageSize = 20;
		String requestUrl = "tc_mfuncno=31000&tc_sfuncno=9&code=" + stockCode;
		requestUrl += "&direct=1&count=" + pageSize;
		requestUrl += "&offset=" + ((dataOffset + pageIndex) * pageSize);
		LorvozaApplication.getInstance().getConnection().addToQueue(requestUrl,
				(byte)0, handler, 4,
				true, false);
		this.handler.sendEmptyMessage(5);
	}
		
	/**
	 * Rebuilds the launching request URL with the given code and appends the fixed time, frequency
	 * and volume parameters. `addup=1` is added only when the `needDJ` flag is set in setting 20.
	 * The reply uses `LOAD_HQ`, so it goes through the quote branch of `onMessage`.
	 */
	void requestDetailData(String code) {
		resultPending = false;
		String detailUrl = ByteUtils.replaceParam(url, "code", code);
		if (ByteUtils.getBoolParam(LorvozaApplication.getInstance().getSettings().getValue(20), "needDJ")) {
			detailUrl += "&addup=1";
		}
		detailUrl += "&time=0&date=0";
		detailUrl += "&freq=2";
		detailUrl += "&maxvol=999999999";
		LorvozaApplication.getInstance().getConnection().addToQueue(detailUrl, (byte)0, this, LOAD_HQ, true, false);
		handler.sendEmptyMessage(5);
	}
	
	/**
	 * Lets StockChartDataCallback hide the progress bar, which only subclasses can reach.
	 */
	static void hideProgress(StockChartInfo chart) {
		chart.hideProgress();
	}
	
	/**
	 * A non-numeric code is sent as a search pattern under serial 0, so the reply lands in the
	 * same branch as a quote. That branch either reloads with the single match or offers a choice
	 * dialog; a numeric code goes straight to `requestDetailData`.
	 */
	final void loadStockInfo() {
		if (!NetworkUtil.isNumeric(stockCode)) {
			String request = stockCode;
			resultPending = false;
			LorvozaApplication.getInstance().getConnection().addToQueue(
					"tc_mfuncno=31000&tc_sfuncno=10&type=2&pattern=" + request,
					(byte)0, this, 0, true, false);
			handler.sendEmptyMessage(5);
		} else {
			requestDetailData(stockCode);
		}
	}
	
	@Override
	protected final void onMessage(int messageId, Object data) {
		// Every request method clears `resultPending` before queueing, and any reply that reaches
		// here sets it again.
		resultPending = true;
		RecordFile[] result = (RecordFile[])data;
		if(result != null) {
			if (messageId == LOAD_HQ) {
				// The quote path runs unless the status is hq.info, or hq.zx with more than one
				// row. Those two cases are search results: several rows open a choice dialog, and
				// one row reloads with that code; no row loads nothing.
				if(!"hq.info".equals(result[0].getStatus()) && 
					(!"hq.zx".equals(result[0].getStatus()) || result[0].getRowCount() <= 1)) {
					// Fields 6 and 7 hold market codes: 3 in field 6 marks the Hang Seng case, and
					// 2 in field 7 marks the special market. The exchange id is appended after a
					// dot, so code 600000 with exchid 1 becomes 600000.1. That dotted form is what
					// later comparisons and watch-list checks use.
					if (result[0].getRowCount() > 0 && !result[0].isAtEnd()) {
						exchangeId = result[0].getValueByName("exchid");
						stockCode = result[0].getValueByName("code");
						tradeDate = result[0].getValueAsString(0);
						isHangSeng = (result[0].getShortAt(6) == 3);
						isSpecialMarket = (result[0].getShortAt(7) == 2);
						stockCode += "." + exchangeId;
					}
					RecordFile leftFs = null;
					RecordFile rightFs1 = null;
					RecordFile rightFs2 = null;
					RecordFile topQzFs = null;
					int resultsCount = result.length;
					detailUrls.clear();
				    // Failed sub-results are nulled, so the matching intraday slot gets null.
				    // Positions 0 to 2 are the left and two right intraday series. Position 3 is a
				    // top series only when its status is `hq.fs`. Otherwise positions 3 and 4 give
				    // one news-detail request per row id.
				    for (int subResultIndex = 0; subResultIndex < resultsCount; subResultIndex++) {
					    if (result[subResultIndex].isError()) {
							result[subResultIndex] = null;
						} else {
							boolean hasMore = result[subResultIndex].isAtEnd();
							if (subResultIndex == 0) {
								leftFs = result[subResultIndex];
							} else if (subResultIndex == 1) {
								rightFs1 = result[subResultIndex];
							} else if (subResultIndex == 2) {
								rightFs2 = result[subResultIndex];
							} else if (subResultIndex == 3) {
								if ("hq.fs".equals(result[subResultIndex].getStatus())) {
									topQzFs = result[subResultIndex];
								} else if (!hasMore) {
									int rowCount = result[subResultIndex].getRowCount();
									if (rowCount > 0) {
										String ftRequest  = "tc_mfuncno=504&tc_sfuncno=11&lmdm=xxld&stkcode=" + stockCode;
								        ftRequest += "&market=" + exchangeId;
								        ftRequest += "&date=" + tradeDate;
								        ftRequest += "&id=";
								        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
								        	result[subResultIndex].seek(rowIndex);
											detailUrls.add(ftRequest + result[subResultIndex].getValueByName("id"));
								        }
									}
								}
							} else if (subResultIndex == 4) {
								if (!hasMore) {
									int rowCount = result[subResultIndex].getRowCount();
									if (rowCount > 0) {
										String ftRequest  = "tc_mfuncno=504&tc_sfuncno=11&lmdm=xxld&stkcode=" + stockCode;
								        ftRequest += "&market=" + exchangeId;
								        ftRequest += "&date=" + tradeDate;
								        ftRequest += "&id=";
								        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
								        	result[subResultIndex].seek(rowIndex);
											detailUrls.add(ftRequest + result[subResultIndex].getValueByName("id"));
								        }
									}
								}
							}
						}
					}
					// With any detail request built, the last one is sent under id 1 and its text
					// goes to the footer. Otherwise two index rows are requested under id 2. Hang
					// Seng stocks use a different code pair, which sets which row is labelled
					// which in the footer.
					int countUrlsIndex = detailUrls.size();
					int countDetailUrls = detailUrls.size();
					if (countDetailUrls > 0) {
						String topZsRequest = detailUrls.get(countUrlsIndex - 1);
						resultPending = false;
						LorvozaApplication.getInstance().getConnection().addToQueue(topZsRequest, (byte)0, this, 1, true, false);
						handler.sendEmptyMessage(5);
					} else {
						resultPending = false;
						if (isHangSeng) {
							LorvozaApplication.getInstance().getConnection().addToQueue(
									"tc_mfuncno=31000&tc_sfuncno=4&code=100100.3|000001.2&count=2&field=11|16|18", (byte)0, this, 2, true, false);
						} else {
							LorvozaApplication.getInstance().getConnection().addToQueue(
									"tc_mfuncno=31000&tc_sfuncno=4&code=000001.2|399001.1&count=2&field=11|16|18", (byte)0, this, 2, true, false);
						}
						handler.sendEmptyMessage(5);
					}
					fsGroupView.setData(leftFs, rightFs1, rightFs2, topQzFs);
					
					// On a new stock, `loadFlags` is overwritten with `LOAD_FS`, dropping
					// `LOAD_KX` from the earlier stock. For Hang Seng or special-market stocks, a
					// four-page set is cut to its first two pages, and the adapter and indicator
					// are refreshed.
					loadFlags |= LOAD_FS;
					if (!loadedStockCode.equals(stockCode)) {
						loadedStockCode = stockCode;
						dataOffset = 0;
						pageIndex = 0;
						loadFlags = LOAD_FS;
						if (isHangSeng || isSpecialMarket) {
							if (pages.size() == 4) {
								pages.remove(3);
								pages.remove(2);
								pagerAdapter.notifyDataSetChanged();
								pageIndicator.invalidate();
							}
						} else {
							if (pages.size() == 2) {
								pagerAdapter.notifyDataSetChanged();
								pageIndicator.invalidate();
							}
						}
						WatchList watchList = WatchList.getInstance(this);
						if (watchList.getStocks().toString().contains(loadedStockCode)) {
							fsGroupView.updateWatchState();
						} else {
							fsGroupView.updateWatchState();
						}
					}
				} else if (result[0].getRowCount() > 1) {
					// Each menu entry reads code.exchid name. The record is kept in
					// `selectedRecord`, so the chosen position can be read back once the option
					// listener runs.
					menuItems.clear();
					for (int s = 0; s < result[0].getRowCount(); s++) {
						result[0].seek(s);
						String name = result[0].getValueByName("code")
							+ "." + result[0].getShortByName("exchid")
							+ " " + result[0].getValueByName("name");
						menuItems.add(name);
					}
					menuAdapter.notifyDataSetChanged();
					selectedRecord = result[0];
					showDialog(MENU_OPERATION);
				} else if (result[0].getRowCount() == 1) {
					// A single search match is turned into the dotted code, and the load restarts;
					// since the code is numeric, the next reply comes back as a quote.
					result[0].seek(0);
					stockCode = result[0].getValueByName("code")
						+ "." + result[0].getValueByName("exchid");
					loadStockInfo();
				}
			} else if (messageId == 1) {
				result[0].seek(0);
				footerView.showText(result[0].getValueByName("content"));
			} else if (messageId == 2) {
				// Runs only when both index rows arrive, and each row is read the same way. Field
				// 0 is the previous value, 1 the current value and 2 the day change. A current
				// value of zero or below shows "--" with colour -1 instead of a trend colour.
				if (result[0].getRowCount() == 2) {
					ScaledNumber nowIndex;
					ScaledNumber prevIndex1;
					ScaledNumber prevIndex2;
					ScaledNumber nowIndex1;
					ScaledNumber dayDiff1;
					ScaledNumber dayDiff2;
					String indexDesc1;
					int diffPValue1;
					String indexDesc2;
					int diffPValue2;
					result[0].seek(0);
					prevIndex1 = result[0].getAmount(0);
					nowIndex1 = result[0].getAmount(1);
					if (nowIndex1.value > 0) {
						indexDesc1 = nowIndex1.toString();
						diffPValue1 = NavHelper.compareTrendColor(prevIndex1, nowIndex1);
					} else {
						indexDesc1 = "--";
						diffPValue1 = -1;
					}
					dayDiff1 = result[0].getAmount(2);
					String dayDiffDesc1 = dayDiff1.toUnitString();
					int dayDiffValue1 = NavHelper.themeColor(28);
					result[0].seek(1);
					prevIndex2 = result[0].getAmount(0);
					nowIndex = result[0].getAmount(1);
					if (nowIndex.value > 0) {
						indexDesc2 = nowIndex.toString();
						diffPValue2 = NavHelper.compareTrendColor(prevIndex2, nowIndex);
					} else {
						indexDesc2 = "--";
						diffPValue2 = -1;
					}
					dayDiff2 = result[0].getAmount(2);
					String dayDiffDesc2 = dayDiff2.toUnitString();
					int dayDiffValue2 = NavHelper.themeColor(28);
					// The label pair follows the order of codes in the id 2 request, so row 0 gets
					// the first label.
					if (isHangSeng) {
						footerView.setDetailValues("恒生:",
							indexDesc1, diffPValue1,
							dayDiffDesc1, dayDiffValue1,
							"上证:", indexDesc2, diffPValue2,
							dayDiffDesc2, dayDiffValue2);
					} else {
						footerView.setDetailValues("上证:",
							indexDesc1, diffPValue1,
							dayDiffDesc1, dayDiffValue1,
							"深证:", indexDesc2, diffPValue2,
							dayDiffDesc2, dayDiffValue2);
					}
				}
			} else if (messageId == 3) {
				// Bars come from the second sub-result. Fields past 14 become the indicator array,
				// so 17 fields give 3 values from fields 14 to 16. Fields are passed in the order
				// 0, 2 to 8, 13, 12, 11. Any exception stops the loop, and the bars already added
				// are kept.
				chartData.clear();
				try {
					int size = result[1].getRowCount();
					int extraLength = result[1].getFieldCount() - 14;
					for (int s = 0; s < size; s++) {
						result[1].seek(s);
						int[] ma = null;
						if (extraLength > 0) {
							ma = new int[extraLength];
						    for (int k = 0; k < extraLength; k++) {
								ma[k] = result[1].getRawIntAt(k + 14);
						    }
						}
						StockQuote entry = new StockQuote(
							result[1].getRawIntAt(0),
							result[1].getRawIntAt(2),
							result[1].getRawIntAt(3),
							result[1].getRawIntAt(4),
							result[1].getRawIntAt(5),
							result[1].getRawIntAt(6),
							result[1].getRawIntAt(7),
							result[1].getRawIntAt(8),
							result[1].getRawIntAt(13),
							result[1].getRawIntAt(12),
							result[1].getRawIntAt(11),
							ma);
						chartData.add(entry);
					}
				} catch (Exception e) {}
				result[0].rewind();
				kxGroupView.setData(chartData);
				kxGroupView.setStock(NetworkUtil.stripDecimal(stockCode), stockName);
				loadFlags |= LOAD_KX;
			} else if (messageId == 4) {
			} else if (messageId == 5) {
				result[0].seek(0);
				// A `result` of "1" means the server accepted the watch-list change; any other
				// value shows the server's message.
				if (result[0].getValueByName("result").equals("1")) {
					WatchList watchList = WatchList.getInstance(this);
					watchList.addStock(loadedStockCode);
					showResourceToast(R.string.stock_add_success);
					fsGroupView.updateWatchState();
				} else {
					String message = result[0].getValueByName("message");
					showToast(message);
				}
			} else if (messageId == 6) {
				result[0].seek(0);
				if (result[0].getValueByName("result").equals("1")) {
					WatchList watchList = WatchList.getInstance(this);
					watchList.removeStock(loadedStockCode);
					showResourceToast(R.string.stock_del_success);
					fsGroupView.updateWatchState();
				} else {
					String message = result[0].getValueByName("message");
					showToast(message);
				}
			}
		}
		// Runs for every id, including a null result, so the progress bar is always hidden once a
		// message is handled.
		hideProgress();
	}
	
	@Override
	public final void onDataReceived(byte[] data, boolean isError, int serialNo) {
		removeDialog(WAIT_MSG);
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
	public final void reload() {
		if (loadedStockCode.length() > 0) {
			int pageIndex = viewPager.getCurrentItem();
			if (pageIndex == 0) {
				loadStockInfo();
			} else if (pageIndex == 1) {
				requestChartData(this);
			} else if (pageIndex == 2) {
				this.pageIndex = 0;
				requestHistoryData(this);
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupLayout(savedInstanceState, R.layout.stock_chart_info);

	    if (savedInstanceState != null) {
			dialogTitle = savedInstanceState.getString("title");
			dialogMessage = savedInstanceState.getString("message");
	    }

	    Intent intent = getIntent();
	    // The launching URL must be read before `stockCode`, which is taken from its `code`
	    // parameter. `requestDetailData` later reuses this URL as a template.
	    url = intent.getStringExtra("r");
	    uid = intent.getIntExtra("u", 0);
	    savedUid = uid;

	    loadedStockCode = "";
	    stockCode = ByteUtils.getParam(url, "code");
	    stockName = getIntent().getStringExtra("stkname");
	    loadFlags = 0;

	    dataOffset = 0;
	    pageIndex = 0;

	    isHangSeng = false;
	    isSpecialMarket = false;

	    fsGroupView = new FSGroupView(this);
        fsGroupView.setChartMarker(new StockChartListener(this));
	    new StockChartHolder(this);
	    fsGroupView.initHolder();

	    kxGroupView = new KXGroupView(this);
	    kxGroupView.setListener(new StockChartRefreshListener(this));

		// The pager starts with only the intraday and chart pages.
		pages = new ArrayList<View>();
		pages.add(fsGroupView);
		pages.add(kxGroupView);

		pagerAdapter = new PagerViewAdapter(pages);
		viewPager = (MyViewPager)findViewById(R.id.ViewPager);
		viewPager.setAdapter(pagerAdapter);

		fsGroupView.setViewPager(viewPager);
		kxGroupView.setViewPager(viewPager);

		footerView = (StockChartFooterView)findViewById(R.id.FooterView);
		footerView.setListener(new StockChartIndexListener(this));

		menuItems = new ArrayList<String>();
	    detailUrls = new ArrayList<String>();
		chartData = new ArrayList<StockQuote>();
		menuAdapter = new ArrayAdapter<String>(this, R.layout.menu_item, menuItems);
		selectedRecord = null;

		pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setPadding(0, 6, 0, 0);
		pageIndicator.setOnPageChangeListener(new StockChartPageListener(this));

		leftButton.setVisibility(View.GONE);
    	rightButton.setOnClickListener(new StockChartCloseListener(this));
    	
		titleText.setText(R.string.fs_hint);
        setTitle(R.string.fs_hint);
        rightButton.setText(R.string.btn_1);

		resetContentMargins();

		showProgress();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case MENU_OPERATION:
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.choose_oper)
				.setAdapter(menuAdapter, new StockChartOptionListener(this));
			dialog = builder.create();
			break;
		case WAIT_MSG:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage("正在请求数据...请稍候");
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setCancelable(true);	
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onStart() {
	    // `autoLoad` is cleared after the first start, so coming back to the screen does not
	    // request the quote again.
	    if (autoLoad) {
	    	loadStockInfo();
	    	showDialog(WAIT_MSG);
	    	autoLoad = false;
	    }
		super.onStart();
	}
}
