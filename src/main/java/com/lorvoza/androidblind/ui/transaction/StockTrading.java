/*
 * Order entry form for buying or selling a stock. tradeType comes from the intent's "extras" int:
 * 1 means buy, and any other value means sell. getRequestParams builds the lookup query from the
 * typed code and price. onData checks that the reply matches the code now typed, records the name,
 * holding, default price and market, and posts message 6. onLoad narrows the shareholder accounts
 * to that market and fills the form. validateAndConfirm checks the fields and opens TradeConfirm
 * for a result, and finishOnResult closes the form on code 1. The package-private helpers give
 * same-package listeners access to the lookup state.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.utils.NetworkUtil;
import com.client.data.RecordFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StockTrading extends BasicActivity {
	private TextView priceTitle;
	private TextView numberTitle;
	EditText stockCodeEdit;
	private EditText stockNameEdit;
	EditText priceEdit;
	private EditText numberEdit;
	private EditText availableNumEdit;
	private Button tradeBtn;
	private int tradeType;
	private TextView availableNum;
	private String stockName;
	/**
	 * The reply's num field, shown in availableNumEdit with "股" (shares) appended.
	 */
	private String holdingNum;
	/**
	 * The reply's price. It is replaced only while it is null or after priceDirty has been set.
	 */
	private String defaultPrice;
	private String market;
	/**
	 * Parallel to paramList: a display string of market name plus secuid for each account. Both
	 * lists hold every account after initTradeMode, and only the looked-up market's accounts after
	 * onLoad.
	 */
	private List codes = new ArrayList();
	private List paramList = new ArrayList();
	String lastInput;
	InputMethodManager inputMethod;
	/**
	 * A single flag, "0B" for buy or "0S" for sell, passed to TradeConfirm.
	 */
	protected String[] sideFlags;
	/**
	 * Set by resetLookup and never cleared in this class, so after the first new code every reply
	 * replaces defaultPrice.
	 */
	boolean priceDirty = false;
	protected boolean ready = false;
	/**
	 * True only after a reply whose stkcode equals the typed code; validateAndConfirm requires it.
	 */
	boolean stockFound = false;
	protected LinearLayout priceLayout;
	protected FrameLayout contentFrame;

	/**
	 * Loads every shareholder account, then labels the form for buying or selling. It always
	 * returns true.
	 */
	private boolean initTradeMode() {
		// 处理初始化操作
		RecordFile result = LorvozaApplication.getInstance().getShareholderAccounts();
		result.rewind();
		while (!result.isAtEnd()) {
			String marketCode = result.getValueByName("market");
			String marketName = result.getValueByName("~market");
			String secuid = result.getValueByName("secuid");
			codes.add(marketName + secuid);
			paramList.add("market=" + marketCode + "&secuid=" + secuid);
			result.skipRow(); // 记录各个市场的代码
		}
		// Leaves the shared account record at its start for the next reader, such as onLoad.
		result.rewind(); // 重置记录游标
		// Buy gets a red button and sell gets a green one; the price, quantity and available
		// labels switch with it.
		if (tradeType == 1) {
			sideFlags = new String[] { "0B" };
			priceTitle.setText(R.string.buy_price);
			numberTitle.setText(R.string.buy_number);
			tradeBtn.setText("买入");
			titleText.setText("买入");
			setTitle("买入");
			tradeBtn.setBackgroundResource(R.drawable.red_zdf_btn);
			availableNum.setText(R.string.available_buy_number);
		} else {
			sideFlags = new String[] { "0S" };
			priceTitle.setText(R.string.sell_price);
			numberTitle.setText(R.string.sell_number);
			tradeBtn.setText("卖出");
			titleText.setText("卖出");
			setTitle("卖出");
			tradeBtn.setBackgroundResource(R.drawable.green_zdf_btn);
			availableNum.setText(R.string.available_sell_number);
		}
		availableNumEdit.setText("");
		return true;
	}

	/**
	 * Drops the previous lookup when a new code is typed: the form is not valid until the new
	 * stock's reply arrives, and that reply's price replaces defaultPrice.
	 */
	final void resetLookup() {
		stockFound = false;
		priceDirty = true;
	}

	/**
	 * Clears the previous stock's available quantity.
	 */
	final void clearAvailableNum() {
		availableNumEdit.setText("");
	}

	/**
	 * Looks the stock up again, so the available quantity follows the new price.
	 */
	final void queryStock() {
		requestData();
	}

	/**
	 * Only the first failure is shown. The lookup must have matched, the code must be exactly 6
	 * characters, the price must be non-empty and numeric, the quantity must be non-empty digits
	 * only, and the user must hold a shareholder account in the stock's market.
	 */
	final void validateAndConfirm() {
		if (!stockFound) {
			showResourceToast(R.string.wrong_trade_data);
			return;
		}
		if (stockCodeEdit.getText().length() != 6) {
			showResourceToast(R.string.wrong_code_error);
			return;
		}
		if (priceEdit.getText().length() == 0 || !NetworkUtil.isNumeric(priceEdit.getText().toString())) {
			showResourceToast(R.string.wrong_price_error);
			return;
		}
		if (numberEdit.getText().length() == 0
				|| !Pattern.compile("\\d*").matcher(numberEdit.getText().toString()).matches()) {
			showResourceToast(R.string.wrong_num_error);
			return;
		}
		// Before any lookup this list holds every account. After onLoad it is empty when the user
		// has no account in the stock's market.
		if (paramList.isEmpty()) {
			showToast("您没有该市场的股东帐号");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(TradeConfirm.EXTRA_CODE, stockCodeEdit.getText().toString());
		intent.putExtra(TradeConfirm.EXTRA_NAME, stockNameEdit.getText().toString());
		intent.putExtra(TradeConfirm.EXTRA_TYPE, tradeType);
		// The price is sent only while the price row is visible.
		if (priceLayout.getVisibility() == View.VISIBLE) {
			intent.putExtra(TradeConfirm.EXTRA_PRICE, priceEdit.getText().toString());
		}
		intent.putExtra(TradeConfirm.EXTRA_QUANTITY, numberEdit.getText().toString());
		// After onLoad, only accounts in the looked-up stock's market remain.
		intent.putExtra(TradeConfirm.EXTRA_SECUID, (String) paramList.get(0));
		intent.putExtra(TradeConfirm.EXTRA_BS_FLAG, sideFlags[0]);
		intent.putExtra(TradeConfirm.EXTRA_PRICE_MODE, "限价委托");
		intent.setClass(this, TradeConfirm.class);
		startActivityForResult(intent, 3);
	}

	@Override
	public final Object getRequestParams() {
		// Buy uses fund function 7 and sell uses 8. Example: buying code 123456 at 10.5 appends
		// "&bsflag=0B&stkcode=123456&price=10.5". Code and price are appended as typed.
		String query = null;
		if (tradeType == 1)
			query = NavHelper.buildFundQueryString(7) + "&bsflag=0B&stkcode=" + stockCodeEdit.getText() + "&price="
					+ priceEdit.getText().toString();
		else
			query = NavHelper.buildFundQueryString(8) + "&bsflag=0S&stkcode=" + stockCodeEdit.getText() + "&price="
					+ priceEdit.getText().toString();
		return query;
	}

	@Override
	public final void onData(byte[] resData, boolean error) {
		ViewState viewState;
		super.onData(resData, error);
		if (error) {
			viewState = new ViewState();
			viewState.reset();
			viewState.setCount(0);
			viewState.setMode(0);
			viewState.setStatus(R.string.error);
			viewState.setContent(LorvozaApplication.getInstance().getConnection().getErrorMessage());
			viewState.disableCancel();
			dispatchResult(viewState);
			return;
		}
		RecordFile result = new RecordFile(resData);
		if (result.isError()){
			viewState = new ViewState();
			viewState.reset();
			viewState.setCount(0);
			viewState.setMode(0);
			viewState.setStatus(R.string.error);
			viewState.setContent(result.readFirstValue());
			viewState.disableCancel();
			dispatchResult(viewState);
			return;
		} 
		
		// A response with no rows is reported as no data for this stock.
		if (result.isAtEnd()) {
			viewState = new ViewState();
			viewState.reset();
			viewState.setCount(0);
			viewState.setMode(0);
			viewState.setStatus(R.string.error);
			viewState.setContent("无此股票数据");
			viewState.disableCancel();
			dispatchResult(viewState);
		} else {
			// A reply for a code that no longer matches the field is dropped without posting
			// message 6, so an older lookup cannot overwrite the newer one.
			if (!result.getValueByName("stkcode").equals(stockCodeEdit.getText().toString())) {
				return;
			}
			stockFound = true;
			stockName = result.getValueByName("stkname");
			holdingNum = result.getValueByName("num");
			// The first lookup sets the default price. Later replies change it only after
			// resetLookup has marked it dirty.
			if (priceDirty || defaultPrice == null) {
				defaultPrice = result.getValueByName("price");
			}
		    market = result.getValueByName("market");
		}
		handler.sendEmptyMessage(6);
	}

	@Override
	protected final void onLoad() {
		RecordFile result = LorvozaApplication.getInstance().getShareholderAccounts();
		result.rewind();
		codes.clear();
		paramList.clear();
		while (!result.isAtEnd()) {
			String marketCode = result.getValueByName("market");
			String marketName = result.getValueByName("~market");
			String secuid = result.getValueByName("secuid");
			// Keeps only accounts whose market equals the looked-up market. When market is null,
			// none match and paramList ends up empty.
			if (marketCode.equals(market)) {
				codes.add(marketName + secuid);
				paramList.add("market=" + marketCode + "&secuid=" + secuid);
			}
			result.skipRow();
		}
		result.rewind();
		String str = stockNameEdit.getText().toString();
		// The price field takes the default price when the name field shows a different stock's
		// name or when the price is empty; otherwise the user's price is kept.
		if (str.length() > 0 && !str.equals(stockName)) {
			priceEdit.setText(defaultPrice);
		} else if (priceEdit.getText().toString().length() <= 0) {
			priceEdit.setText(defaultPrice);
		}
		stockNameEdit.setText(stockName);
		availableNumEdit.setText(new StringBuilder(String.valueOf(holdingNum)).append("股").toString());
		// Focus moves to the first field still incomplete: a code that is not 6 characters, then
		// an empty price, then an empty quantity.
		if (stockCodeEdit.getText().length() != 6) {
			stockCodeEdit.requestFocus();
		} else if (priceEdit.getText().length() == 0) {
			priceEdit.requestFocus();
		} else if (numberEdit.getText().length() == 0) {
			numberEdit.requestFocus();
		}
	}

	@Override
	protected final void finishOnResult(int code) {
		// Only result code 1 closes the form; any other code leaves it open for another order.
		if (code == 1) {
			finish();
		}
	}

	@Override
	protected final void onLeftButton() {
		validateAndConfirm();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	      super.setupLayout(savedInstanceState, R.layout.stocktrading);
          encryptRequest = true;
          priceTitle = (TextView) findViewById(R.id.PriceTtitle);
          numberTitle = (TextView) findViewById(R.id.NumberTitle);
          stockCodeEdit = (EditText) findViewById(R.id.StockCode);
          stockNameEdit = (EditText) findViewById(R.id.StockName);
          priceEdit = (EditText) findViewById(R.id.Price);
          numberEdit = (EditText) findViewById(R.id.Number);
          availableNumEdit = (EditText) findViewById(R.id.AvailableNumValue);
          tradeBtn = (Button) findViewById(R.id.TradeBtn);
          priceLayout = (LinearLayout) findViewById(R.id.LinearLayout05);
          contentFrame = (FrameLayout) findViewById(R.id.FrameLayout05);
          availableNum = (TextView) findViewById(R.id.AvailableNum);
          // defaultPrice is still null here, so the tag set is null.
          priceEdit.setTag(defaultPrice);
		  Bundle bundle = getIntent().getExtras();
		  tradeType = bundle.getInt("extras");
          // tradeType becomes the MMLB parameter; the url ends in "code=".
          url = "MMLB=" + tradeType + "&code=";
          initTradeMode();
          inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		  autoLoad = false;
		  stockCodeEdit.addTextChangedListener(new StockTradingTextWatcher(this));
		  tradeBtn.setOnClickListener(new TradingClickListener(this));
		  lastInput = "";
		  priceEdit.setOnFocusChangeListener(new TradingFocusListener(this));
		  TextView textView1 = (TextView)findViewById(R.id.TextView01);
		  TextView textView2 = (TextView)findViewById(R.id.TextView02);
		  ScrollView scrollView = (ScrollView)findViewById(R.id.MainScroll);
		  int c = NavHelper.currentContrastColor();
		  textView1.setTextColor(c);
		  textView2.setTextColor(c);
		  priceTitle.setTextColor(c);
		  numberTitle.setTextColor(c);
		  availableNum.setTextColor(c);
		  stockNameEdit.setTextColor(c);
		  stockCodeEdit.setTextColor(c);
		  stockCodeEdit.setHintTextColor(c);
		  priceEdit.setTextColor(c);
		  priceEdit.setHintTextColor(c);
		  availableNumEdit.setTextColor(c);
		  availableNumEdit.setHintTextColor(c);
		  numberEdit.setTextColor(c);
		  numberEdit.setHintTextColor(c);
		  scrollView.setBackgroundColor(NavHelper.currentThemeColor());
	}

    @Override
    protected void onStart() {
    	super.onStart();
    	// Runs on every start, including a return from TradeConfirm, so the quantity of an earlier
    	// order is not offered again.
    	numberEdit.setText("");
    }
}
