/*
 * Shows trade query results as a paged list. requestPage builds the request from url, the
 * application's accountName, the fund account's fundid and, when a position key is configured, the
 * paging key of the target page. onDataReceived parses the reply and posts it to the handler.
 * onMessage, for what 0, turns each record into "description：value" strings in rows, calls the
 * fillRows hook so a subclass can fill the displayed items, and advances the paging state.
 * pageIndex, pageStep and pageKeys are shared between requestPage and onMessage, and pageStep is
 * back to 0 after each page arrives.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.ListItemAdapter;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.ui.DetailListActivity;
import com.lorvoza.androidblind.utils.NetworkUtil;
import com.lorvoza.androidblind.view.MeasureListView;
import com.lorvoza.androidblind.view.TabletHeaderView;
import com.client.data.ByteUtils;
import com.client.data.RecordFile;

import java.util.ArrayList;
import java.util.List;

public class CommonTradeQuery extends BasicActivity implements android.widget.AdapterView.OnItemClickListener {
	protected MeasureListView listView;
	protected TabletHeaderView headerView;
	protected Button cancelButton;
	/**
	 * Entries shown by adapter. This class only clears it; fillRows in a subclass fills it.
	 */
	protected List items;
	/**
	 * One list of "description：value" strings per record, in reply order; openDetail indexes it.
	 */
	protected List rows;
	protected ListItemAdapter adapter;
	protected RecordFile pageData;
	/**
	 * Index of the page on screen, starting at 0. onMessage adds pageStep to it once that page's
	 * reply arrives.
	 */
	protected int pageIndex;
	protected int pageStep;
	protected boolean headerBuilt;
	protected String signKey;
	/**
	 * Name of the paging column. It is hidden from display, and its value in the last record
	 * becomes the key for the next page.
	 */
	protected String positionKey;
	protected String positionValue;
	/**
	 * Column names between "|" bars, such as "|market|"; a column is hidden only when its name
	 * appears with a bar on each side.
	 */
	protected String unlistFilter;
	/**
	 * One paging key per page: entry 0 is "" for the first page, and entry i is sent to fetch page
	 * i. Example: after page 0 arrives with last key v1, the list is ["", v1]; stepping forward
	 * sends v1 and, on reply, adds v2.
	 */
	protected List pageKeys;

	protected void openDetail(int index) {
		Intent intent = new Intent();
		intent.setClass(this, DetailListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("item", (ArrayList) rows.get(index));
		intent.putExtra("extras", bundle);
		startActivity(intent);
	}

	/**
	 * Hook that does nothing here. It is called after the rows loop, with the cursor at the end,
	 * so an override must rewind first.
	 */
	protected void fillRows(RecordFile result) {
	}

	@Override
	protected void onMessage(int what, Object obj) {
		RecordFile result = (RecordFile) obj;
		if (result != null) {
			switch (what) {
			case 0:
				rows.clear();
				int recordCount = result.getFieldCount();
				int signCol = -1;
				int posCol = -1;
				// First pass over the columns: the first column named positionKey and any column
				// listed in unlistFilter are hidden, and the visible ones are counted.
				boolean[] hiddenCols = new boolean[recordCount];
				int displayCount = 0;
				for (int col = 0; col < recordCount; col++) {
					String colName = result.getName(col);
					if (signCol == -1 && signKey != null && signKey.equals(colName)) {
						signCol = col;
					}
					boolean hide = false;
					// Only the first matching column becomes the position column. It is hidden
					// even when unlistFilter does not list it.
					if (posCol == -1 && positionKey != null && positionKey.equals(colName)) {
						posCol = col;
						hide = true;
					} else {
						if (unlistFilter != null && unlistFilter.indexOf("|" + colName + "|") != -1) {
							hide = true;
						}
					}
					hiddenCols[col] = hide;
					if (!hide) {
						displayCount++;
					}
				}

				if (!headerBuilt) {
					String[] headerTitles = new String[displayCount];
					int idx = 0;
					for (int col = 0; col < recordCount; col++) {
						if (!hiddenCols[col]) {
							headerTitles[idx++] = result.getDescription(col);
						}
					}
					headerBuilt = true;
				}
				
				int rowCount = result.getRowCount();
				String signValue;
				items.clear();
				while (!result.isAtEnd()) {
					if (signCol >= 0) {
						signValue = result.getValueAsString(signCol);
					}
					// A position column at index 0 is hidden and skipped by the loop below, so its
					// value is read here instead.
					if (posCol == 0) {
						positionValue = result.getValueAsString(0);
					}
					List rowList = new ArrayList();
					int actualCol = 0;
					// Moves to the first visible column. This needs at least one visible column,
					// or the index runs past hiddenCols.
					while (hiddenCols[actualCol]) {
						actualCol++;
					}
					
					// The first visible value is added as received, without the stkcode spacing or
					// the "无" (none) substitution applied to the later columns.
					String colValue = result.getValueAsString(actualCol);
					String cellText = result.getDescription(actualCol);
					cellText = cellText + "：";
					cellText = cellText + colValue;
					rowList.add(cellText);
					actualCol++;
					if (colValue != null && colValue.equals("")) {
					}
					// For the remaining columns, stkcode values are spaced out, null or empty
					// values become "无", and hidden columns add nothing. The position value is
					// still captured here, after that substitution.
					while (actualCol < recordCount) {
						colValue = result.getValueAsString(actualCol);
						cellText = "";
						if (result.getName(actualCol).equals("stkcode")) {
							colValue = NetworkUtil.spaceOut(colValue);
						}
						if (colValue != null) {
							if (colValue.equals("")) {
								colValue = "无";
							}
						} else {
							colValue = "无";
						}
						if (actualCol == posCol) {
							positionValue = colValue;
						}
						if (!hiddenCols[actualCol]) {
							cellText = result.getDescription(actualCol);
							cellText = cellText + "：";
							cellText = cellText + colValue;
						}
						if (!"".equals(cellText)) {
							rowList.add(cellText);
						}
						actualCol++;
					}
					rows.add(rowList);
					result.skipRow();
				}
				fillRows(result);
				// rowCount comes from the reply; when it is 0, "无相关数据" (no related data) is shown.
				if (rowCount <= 0) {
					showToast("无相关数据");
				}
				
				if (positionKey != null && positionKey.length() > 0) {
					// The last record's key is stored as the key of the next page. A null value
					// clears every stored key.
					if (positionValue != null) {
						pageKeys.add(positionValue);
					} else {
						pageKeys.clear();
					}
					pageIndex += pageStep;
					
					// Pages hold 20 records. With pageIndex 1, begin is 0 and end is 40, giving
					// the labels "查看1 ~ 20条" and "查看41 ~ 60条": the pages either side of records 21
					// to 40.
					int beginRecord = (pageIndex - 1) * 20;
					int endRecord = (pageIndex + 1) * 20;
					String prevLabel = "查看" + (beginRecord + 1) + " ~ " + (beginRecord + 20) + "条";
					String nextLabel = "查看" + (endRecord + 1) + " ~ " + (endRecord + 20) + "条";
					listView.setTimeLabels(prevLabel, nextLabel);
					// Going back is possible only after the first page, and going forward only
					// when this page came back full with 20 records.
					listView.setHeaderEnabled(pageIndex > 0);
					listView.setFooterEnabled(20 <= rowCount);
					if (pageStep == 1) {
						listView.refreshFooter();
					} else if (pageStep == -1) {
						listView.refreshHeader();
					}
					pageStep = 0;
				}
				break;
			}
		}
		hideProgress();
	}

	/**
	 * Errors are shown in a dialog. A good response is forwarded to the handler with the tag
	 * offset by 100.
	 */
	@Override
	public final void onDataReceived(byte[] resData, boolean error, int tag) {
		if (error) {
			ViewState viewState = new ViewState();
			viewState.reset();
			viewState.setCount(0);
			viewState.setMode(0);
			viewState.setStatus(R.string.error);
			viewState.setContent(LorvozaApplication.getInstance().getConnection().getErrorMessage());
			viewState.disableCancel();
			dispatchResult(viewState);
		} else {
			// Kept so that onItemClick can bound a tap by the reply's row count.
			pageData = new RecordFile(resData);
			if (pageData.isError()){
				ViewState viewState = new ViewState();
				viewState.reset();
				viewState.setCount(0);
				viewState.setMode(0);
				viewState.setStatus(R.string.error);
				viewState.setContent(pageData.readFirstValue());
				viewState.disableCancel();
				dispatchResult(viewState);
				handler.sendEmptyMessage(7);
			} else {
				Message msg = new Message();
				msg.what = tag + 100;
				msg.obj = pageData;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * url must already be set, since all three keys are read from it; ShareQuery sets url and then
	 * calls this.
	 */
	protected void readParams() {
		signKey = ByteUtils.getParam(url, "sign");
		positionKey = ByteUtils.getParam(url, "position");
		unlistFilter = ByteUtils.getParam(url, "unlist");
	}

	/**
	 * Example of going back from page 1 with pageStep -1: the key at index 0 is sent, then indices
	 * 2 and 1 are removed, the higher one first so that index 1 still names the right entry. When
	 * the reply arrives, its last key is added again as index 1.
	 */
	protected void requestPage() {
		String selectedToken = LorvozaApplication.getInstance().accountName;
		StringBuffer requestUrl = new StringBuffer(url);
		requestUrl.append("&");
		requestUrl.append(selectedToken);
		requestUrl.append("&fundid=");
		String fundId = LorvozaApplication.getInstance().getFundAccount().getValueByName("fundid");
		requestUrl.append(fundId);
		if (positionKey != null && positionKey.length() > 0) {
			requestUrl.append("&");
			requestUrl.append(positionKey);
			requestUrl.append("=");
			positionValue = (String) pageKeys.get(pageIndex + pageStep);
			requestUrl.append(positionValue);
			if (pageStep == -1) {
				pageKeys.remove(pageIndex + pageStep + 2);
				pageKeys.remove(pageIndex + pageStep + 1);
			}
			requestUrl.append("&qryflag=1&count=");
			// 20 matches the page size that onMessage uses for its labels and for the full-page
			// test.
			requestUrl.append(20);
		}
		selectedToken = requestUrl.toString();
		LorvozaApplication.getInstance().getConnection().addToQueue(selectedToken, (byte) 36, this, 0, true, false);
		handler.sendEmptyMessage(5);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupLayout(savedInstanceState, R.layout.transaction_query);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setVisibility(View.GONE);
		listView = (MeasureListView) findViewById(R.id.measureListView);
		items = new ArrayList();
		rows = new ArrayList();
		adapter = new ListItemAdapter(this, items, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setCacheColorHint(Color.TRANSPARENT);
		headerView = (TabletHeaderView) findViewById(R.id.headerView);
		listView.setOnRefreshListener(new TradeQueryPageListener(this));
		pageData = null;
		pageIndex = 0;
		pageStep = 0;
		headerBuilt = false;
		signKey = null;
		positionKey = null;
		positionValue = null;
		unlistFilter = null;
		pageKeys = new ArrayList();
		// Seeds the first page's key, so the first request sends the position parameter with an
		// empty value.
		pageKeys.add("");
		leftButton.setVisibility(View.GONE);
		resetContentMargins();
		showProgress();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted down by one before indexing rows; taps that land below 0 or
		// beyond the loaded records are ignored.
		int index = position - 1;
		if (pageData != null && index >= 0 && index < pageData.getRowCount() && index < items.size()) {
			openDetail(index);
		}
	}

	@Override
	protected void onStart() {
		// Requests the first page on the first start only; clearing autoLoad stops a reload when
		// the activity starts again.
		if (autoLoad) {
			requestPage();
			autoLoad = false;
		}
		super.onStart();
	}

}
