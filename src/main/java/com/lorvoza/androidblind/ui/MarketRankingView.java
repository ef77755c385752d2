/*
 * Shows a ten-row market ranking in a scrolling table and lets the user sort it or open a stock.
 * requestRanking queues a request tagged with message id 1. onDataReceived either shows an error
 * ViewState or parses the reply and posts it to the handler as message+100. onMessage, for message
 * 1, rebuilds the shared rows list that the ScrollTableAdapter displays. onCreate must run first,
 * because it reads classCode, rankType and direction from the intent and builds the adapter and
 * column titles; onSort and reload only re-request, and sorting is applied when the next reply is
 * turned into rows.
 */
package com.lorvoza.androidblind.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.client.data.ByteUtils;
import com.lorvoza.androidblind.AutoRefreshActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.ScrollTableAdapter;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.utils.NetworkUtil;
import com.lorvoza.androidblind.utils.NumericStrings;
import com.lorvoza.androidblind.view.OnSortListener;
import com.lorvoza.androidblind.view.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketRankingView extends AutoRefreshActivity implements AdapterView.OnItemClickListener, OnSortListener {

    private ScrollListView listView;
    private ScrollTableAdapter rankingAdapter;
    /**
     * Table rows. Each row is a List of HashMaps with "text" and "color", and the first map also
     * carries "code". The adapter holds this same list, so it is only cleared and refilled, never
     * replaced.
     */
    private List rows;
    private String classCode;
    /**
     * Ranking type from the intent. It is sent both as the type and as the last requested field,
     * and it decides the optional last column and its title.
     */
    private String rankType;
    private String title;
    private int direction;
    /**
     * Column last tapped and its sort state, both set by onSort; sortOrder 0 keeps the rows in the
     * order the server returns them.
     */
    private int sortColumn;
    private int sortOrder;

    /**
     * Builds the request from the current fields and queues it with message id 1, the id onMessage
     * checks for. Only offset 0 and count 10 are asked for. For rankType "18" the field list
     * becomes "3|4|16|20|21|11|1|18".
     */
    private void requestRanking() {
        String fields = "3|4|16|20|21|11|1|";
        fields += rankType;
        String strPostParam = "tc_mfuncno=31000&tc_sfuncno=3&field="+fields+"&market=1|2&class="+classCode+"&type="+rankType+"&direct="+direction+"&offset=0&count=10";
        LorvozaApplication.getInstance().getConnection().addToQueue(strPostParam, (byte) 0, this, 1, true, false);
    }

    @Override
    protected final void onMessage(int message, Object obj) {
        resultPending = true;
        com.client.data.RecordFile[] outRecord = (com.client.data.RecordFile[]) obj;
        com.client.data.RecordFile fieldRecord = outRecord[0];

        if (fieldRecord != null) {
            if (message == 1) {
                // Zero reference, so the change and percent columns are coloured by the sign of
                // the change.
                com.client.number.ScaledNumber zeroNumber = new com.client.number.ScaledNumber();
                // Cleared before the loop, so each reply replaces the previous table instead of
                // adding to it.
                rows.clear();
                int recordCount = fieldRecord.getRowCount();
                List list = new java.util.ArrayList();
                for (int rec=0; rec<recordCount; rec++) {
                    // Moves the record to row rec; the getters below read from that row.
                    fieldRecord.seek(rec);

                    // stock symbol is field code + "." + field exchid
                    list.add(fieldRecord.getValueByName("code") + "." + fieldRecord.getShortByName("exchid"));

                    //两个颜色对比的字段
                    com.client.number.ScaledNumber newsPrice = fieldRecord.getAmount(5);
                    // Column 2 is the value shown in the third cell; column 5 is used only to pick
                    // its colour.
                    com.client.number.ScaledNumber last = fieldRecord.getAmount(2);
                    com.client.number.ScaledNumber chg = fieldRecord.getAmount(3);
                    com.client.number.ScaledNumber chgPct = fieldRecord.getAmount(4);

                    List row = new ArrayList();

                    // name
                    HashMap map = new HashMap();
                    map.put("text",fieldRecord.getValueAsString(1).trim());
                    map.put("code", fieldRecord.getValueByName("code") + "." + fieldRecord.getShortByName("exchid"));
                    map.put("color", Color.BLACK);
                    row.add(map);

                    map = new HashMap();
                    map.put("text", NetworkUtil.spaceOut(fieldRecord.getValueAsString(0)) + "," );
                    map.put("color", Color.BLACK);
                    row.add(map);

                    map = new HashMap();
                    // A value of zero or below is shown as "--" in black instead of a coloured
                    // number.
                    if (last.value > 0) {
                        map.put("text", last.toString() + ",");
                        map.put("color", new Integer(NavHelper.upDownColor(newsPrice, last)));
                    } else {
                        map.put("text", "--");
                        map.put("color", Color.BLACK);
                    }
                    row.add(map);

                    map = new HashMap();
                    map.put("text", chg.toString() + ",");
                    map.put("color", new Integer(NavHelper.upDownColor(zeroNumber, chg)));
                    row.add(map);

                    map = new HashMap();
                    // The percent cell takes its colour from chg, not chgPct, so both change cells
                    // always share one colour.
                    map.put("text", chgPct.toString() + ",");
                    map.put("color", new Integer(NavHelper.upDownColor(zeroNumber, chg)));
                    row.add(map);

                    // extra column that depends on the ranking type
                    if( !rankType.equals("21") ){
                        map = new HashMap();
                        // Type "18" formats column 7 with toUnitString and other types print it
                        // plainly. Type "21" gets no extra cell, so its rows have five cells.
                        if( rankType.equals("18") ){
                            map.put("text", fieldRecord.getAmount(7).toUnitString() + ",");
                        } else {
                            map.put("text", fieldRecord.getAmount(7).toString() + ",");
                        }
                        map.put("color", Color.BLACK);
                        row.add(map);
                    }
                    rows.add(row);
                }
                list.clear();
                // A column chosen by a title tap orders the rows down (1) or up (-1).
                if (sortOrder != 0) {
                    // Sorted into a fresh list and copied back, so the adapter keeps its reference
                    // to rows.
                    List sorted = new ArrayList();
                    NumericStrings.sortByText(rows, null, sorted, null, 0, rows.size(), rows.size(), sortColumn, sortOrder);
                    rows.clear();
                    rows.addAll(sorted);
                }
                rankingAdapter.notifyDataSetChanged();
            }
        }
        // Runs for every message, even with no record or an id other than 1, so the progress shown
        // in onCreate always ends.
        hideProgress();
    }


    @Override
    public final void onDataReceived(byte[] data, boolean isError, int message) {
        removeDialog(42);
        if (isError) {
            ViewState viewState = new ViewState();
            viewState.reset();
            viewState.setCount(0);
            viewState.setMode(0);
            viewState.setStatus(R.string.error);
            // Transport error: the bytes are read as a NUL-terminated UTF-16 message for the error
            // state.
            viewState.setContent(ByteUtils.bytesToNulStringUtf16(data));
            viewState.disableCancel();
            dispatchResult(viewState);
            resultPending = true;
        }
        else {
            // parseAll yields an array and only its first record is checked for an error. The
            // whole array goes to onMessage, which casts obj back to RecordFile[].
            com.client.data.RecordFile[] outRecord = com.client.data.RecordFile.parseAll(data);
            com.client.data.RecordFile fileNode = outRecord[0];
            if(fileNode.isError()){
                ViewState viewState = new ViewState();
                viewState.reset();
                viewState.setCount(0);
                viewState.setMode(0);
                viewState.setStatus(R.string.error);
                viewState.setContent(fileNode.readFirstValue());
                viewState.disableCancel();
                dispatchResult(viewState);
                resultPending = true;
            } else {
                Message msg = new Message();
                // The what value is the request's message id plus 100, e.g. 1 becomes 101.
                msg.what = message + 100;
                msg.obj = outRecord;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public final void reload() {
        // A refresh re-runs the same request with the current sort state.
        requestRanking();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.setupLayout(savedState, R.layout.scrolllisttable);

        Intent intent = getIntent();
        String extra = intent.getStringExtra("extra");
        // Extras are read only when "extra" is "ranking"; direction falls back to 1.
        if (extra != null && "ranking".equals(extra)) {
            classCode = intent.getStringExtra("class");
            rankType = intent.getStringExtra("type");
            title = intent.getStringExtra("title");
            direction = intent.getIntExtra("direction", 1);
        }

        listView = (ScrollListView) findViewById(R.id.scrollListView);
        rows = new ArrayList();

        rankingAdapter = new ScrollTableAdapter(this, rows, listView);

        listView.setListAdapter(rankingAdapter);
        ScrollListView scrollListView = listView;
        String[] arrays = getResources().getStringArray(R.array.ranking_fields);
        List fields = NetworkUtil.toList(arrays);
        // One extra title is appended for types 31, 27 and 18 to head the extra value column.
        if(rankType.equals("31")){
            fields.add("涨速");
        } else if(rankType.equals("27")){
            fields.add("换手");
        } else if(rankType.equals("18")){
            fields.add("金额");
        }
        String[] titles = NetworkUtil.toArray(fields);
        // Set before the titles, so that they get click listeners.
        scrollListView.setColumnListener(this);
        scrollListView.setColumnTitles(titles);
        listView.sortByColumn(0);
        listView.enableFirstColumnSort();

        listView.setItemClickListener(this);
        resetContentMargins();
        // Progress stays up until onMessage calls hideProgress.
        showProgress();

        leftButton.setVisibility(View.GONE);
        if(title != null){
            titleText.setText(title);
        }
        setTitle(title);
    }


    /**
     * A title tap: the number columns (2 and up) order the reloaded rows by their text; the name and
     * code columns bring back the ranking's own order.
     */
    @Override
    public final void onSort(int index, int sortState) {
        sortColumn = index;
        sortOrder = index > 1 ? sortState : 0;
        // Sorting waits for the new reply. For example, tapping column 3 with state -1 stores
        // sortColumn 3 and sortOrder -1, and the next onMessage sorts rows by that column.
        requestRanking();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The list position is one ahead of rows, so position 0 and anything past the last row are
        // ignored; position 1 opens row 0.
        int index = position - 1;
        if (index < 0 || index >= rows.size()) {
            return;
        }

        // Code and name come from the first cell of the row, where onMessage put them.
        String code = ((Map)((List) rows.get(index)).get(0)).get("code").toString();
        String name = ((Map)((List) rows.get(index)).get(0)).get("text").toString();

        if (code == null || code.equals("") || code.equals("-")) {
            // An empty or "-" code falls back to this fixed code.
            code = "000001.2";
        }

        Intent intent = new Intent();
        intent.putExtra("stkcode", code);
        intent.putExtra("stkname", name);
        intent.putExtra("a", "fschart");
        intent.putExtra("u", -1);

        // Detail request for the stock. For example, code "600000.1" gives
        // "tc_mfuncno=31000&tc_sfuncno=1&code=600000.1".
        String parameters = "tc_mfuncno=31000&tc_sfuncno=1&code=" + code;
        intent.putExtra("r", parameters);
        intent.putExtra("w", name + "(" + NetworkUtil.spaceOut(code) + ")");

        intent.setClass(this, StockDetailMenu.class);
        intent.putExtra("l", "0");

        startActivity(intent);
    }

    @Override
    protected void onStart() {
        // autoLoad makes the first request happen once. It is cleared afterwards, so later onStart
        // calls do not reload.
        if (autoLoad)
            requestRanking();
        autoLoad = false;
        super.onStart();
    }



}
