/*
 * Lets the user look up stocks by text or code and open one of the matches. onLeftButton turns the
 * input into a query through requestSearch and queues it with request id 1. onData parses the
 * reply, then either shows an error state or posts the parsed records to the handler. onMessage
 * then refills three parallel lists in step: displayTexts backs the list adapter, while codes and
 * names hold the same row's values so onItemClick can read them by position.
 */
package com.lorvoza.androidblind.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.ThemedArrayAdapter;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索股票界面
 */
public class SearchStock extends BasicActivity implements AdapterView.OnItemClickListener {
	/**
	 * 匹配结果的适配器
	 */
	private ThemedArrayAdapter adapter;
	
	/**
	 * 代码列表
	 */
	private List codes;
	
	/**
	 * 名称列表
	 */
	private List names;
	
	/**
	 * 确定按钮
	 */	
	private Button confirmButton;
	
	/**
	 * 匹配的股票列表
	 */
	private List displayTexts;
	
	/**
	 * 股票列表
	 */
	private ListView matchList;
	
	/**
	 * 搜索输入框
	 */
	EditText searchInput;
	
	/**
	 * 查询串（不含日期等参数）
	 */
	private String requestUrl;
	
	/**
	 * 隐藏输入法
	 */
	final void hideInputMethod()
	{
		((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}
	
	/**
	 * 处理传来的消息
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected final void onMessage(int what, Object obj)
	{
		RecordFile[] t = (RecordFile[])obj;
		RecordFile content = t[0];
		if (what == 1)
		{
			// response is the same record as content; an error record shows its first value as a
			// toast and leaves the previous matches in place.
			RecordFile response = t[0];
			if (!response.isError()) {
				int i;
				// All three lists are cleared and refilled together so index i in each describes
				// the same stock, which onItemClick depends on.
				displayTexts.clear();
				codes.clear();
				names.clear();				
				for (i = 0; i < content.getRowCount(); i++) {
					content.seek(i);
					// The shown row uses the spaced-out code, while codes keeps the plain
					// "code.exchid" form used in later queries; a row with code 600000 and exchid
					// 1 stores "600000.1".
					displayTexts.add(NetworkUtil.spaceOut(content.getValueByName("code")) + "." + content.getShortByName("exchid") + " " + content.getValueByName("name"));
					codes.add(content.getValueByName("code") + "." + content.getShortByName("exchid"));
					names.add(content.getValueByName("name"));
				}
				// The adapter wraps displayTexts itself, so this call is what makes the refilled
				// list appear.
				adapter.notifyDataSetChanged();
			} else
				Toast.makeText(this, response.readFirstValue(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 处理收到的数据
	 */
	@Override
	public final synchronized void onData(byte[] data, boolean isError, int what)
	{
		// Transport errors and error records both end in a ViewState with count 0, mode 0 and
		// cancel disabled; only a good reply reaches the handler.
		if (isError)
		{
			ViewState viewState = new ViewState();
			viewState.reset();
			viewState.setCount(0);
			viewState.setMode(0);
			viewState.setStatus(R.string.error);
			// On error the payload is shown as the message text, decoded as NUL-terminated
			// UTF-16.
			viewState.setContent(ByteUtils.bytesToNulStringUtf16(data));
			viewState.disableCancel();
			dispatchResult(viewState);
		}
		else
		{
			RecordFile[] t = RecordFile.parseAll(data);
            if (t[0].isError())
            {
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
				// Good records go to onMessage through the activity's handler, with the request id
				// offset by 100.
				Message msg = new Message();
				msg.what = what + 100;
				msg.obj = t;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 根据输入请求服务器
	 */
	public final void requestSearch(String s) {
		String url = "";
		synchronized (s)	//这里同步锁
		{
			//判断是否包含小数点，且检查小数点之前的字母，是否为6位代码
			String temp = s;
			// temp keeps only the part before the first dot, so the six-digit test looks at the
			// code without its suffix, while isNumeric still checks the whole input.
			if (s.contains("."))
				temp = s.substring(0, s.indexOf("."));
			// Non-numeric input becomes a type 2 pattern search in upper case, so "abc" is sent as
			// pattern=ABC; numeric input whose code part is not six digits, such as "6000",
			// becomes a type 1 pattern search.
			if (!NetworkUtil.isNumeric(s))
				url = "tc_mfuncno=31000&tc_sfuncno=10&type=2&pattern=" + s.toUpperCase();
			else
			{
				if (temp.length() != 6)
					url = "tc_mfuncno=31000&tc_sfuncno=10&type=1&pattern=" + s;
				else
				{
					// A six-digit code such as "600000" skips the pattern search: requestUrl keeps
					// the bare query with the code, and the sent url adds date 0, type 0x201,
					// direct 1, count 30 and an empty techname.
					requestUrl = "tc_mfuncno=31000&tc_sfuncno=2&code=" + s;
					url = requestUrl;
					url += "&date=0&";
					url += "type=0x201&";
					url += "direct=1&";
					url += "count=30&";
					url += "techname=";
				}
			}
		}
		if (!url.equals("")) {
			// Request id 1 is the value onMessage checks when the reply comes back.
			LorvozaApplication.getInstance().getConnection().addToQueue(url, (byte)0, this, 1, false, false);
		}
	}

	/**
	 * 开始调用服务器
	 */
	@Override
	protected final void onLeftButton()
	{
		// The search uses the input's current text before the keyboard is hidden.
		requestSearch(searchInput.getText().toString());
		this.hideInputMethod();
	}

	/**
	 * 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.setupLayout(savedInstanceState, R.layout.search_stock);
		
		searchInput = (EditText)findViewById(R.id.searchText);
		confirmButton = (Button)findViewById(R.id.confirmButton);
		matchList = (ListView)findViewById(R.id.matchList);
		displayTexts = new ArrayList();
		codes = new ArrayList();
		names = new ArrayList();
		// The adapter holds displayTexts directly, which is why onMessage edits that list in place
		// rather than replacing it.
		adapter = new ThemedArrayAdapter(this, R.layout.simple_list_item, displayTexts);
	    matchList.setAdapter(adapter);
	    // A zero cache colour hint keeps the list transparent while scrolling, so the theme
	    // background set below shows through.
	    matchList.setCacheColorHint(0);
	    matchList.setOnItemClickListener(this);
	    setTitle(getResources().getString(R.string.search_stock));
	    setTitleText(getResources().getString(R.string.search_stock));
	    // The text is cleared before the watcher is attached, so this call does not trigger it.
	    searchInput.setText("");
	    searchInput.addTextChangedListener(new SearchStockTextWatcher(this));
	    confirmButton.setOnClickListener(new SearchStockClickListener(this));
	    LinearLayout frame = (LinearLayout)findViewById(R.id.MainFrame);
	    TextView searchNotice = (TextView)findViewById(R.id.searchNotice);
	    frame.setBackgroundColor(NavHelper.currentThemeColor());
	    searchNotice.setTextColor(NavHelper.currentContrastColor());
	}

	
	/**
	 * 点击选中
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	    Intent intent = new Intent();
	    // position indexes codes and names the same way as the shown row, since all three lists
	    // are filled together.
	    intent.putExtra("stkcode", (String)codes.get(position));
	    intent.putExtra("stkname", (String)names.get(position));
	    intent.putExtra("a", "fschart");
	    intent.putExtra("u", -1);
	    // r carries a query for the chosen code with sub-function 1, and w a label made of the
	    // name and the spaced-out code in brackets, for StockDetailMenu to use.
	    intent.putExtra("r",  "tc_mfuncno=31000&tc_sfuncno=1&code=" + (String)codes.get(position));
	    intent.putExtra("w",  (String)names.get(position) + "(" + NetworkUtil.spaceOut((String)codes.get(position)) + ")");
	    intent.setClass(this, StockDetailMenu.class);
	    intent.putExtra("l", "0");
	    startActivity(intent);
	}
}
