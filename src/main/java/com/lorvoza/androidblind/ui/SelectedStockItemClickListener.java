/*
 * Opens StockDetailMenu for a tapped row of the SelectedStock list. The intent carries the row's
 * code, its cleaned name, chart request parameters, a market flag and the whole list of visible
 * codes.
 */
package com.lorvoza.androidblind.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorvoza.androidblind.utils.NetworkUtil;

import java.util.List;
import java.util.Map;

final class SelectedStockItemClickListener implements AdapterView.OnItemClickListener {
    final SelectedStock stock;

    SelectedStockItemClickListener(SelectedStock selectedStock) {
        this.stock = selectedStock;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        // The list position is one ahead of the data index, so position 0 maps to no row. It is
        // ignored along with any position past either visible list.
        int index = position - 1;
        if (index >= 0 && index < this.stock.visibleCodes.size() && index < this.stock.visibleRows.size()) {
            String stockCode = (String) this.stock.visibleCodes.get(index);
            // The name is the text of the row's first cell with commas removed.
            String stockName = ((Map) ((List) this.stock.visibleRows.get(index)).get(0)).get("text").toString().replace(",", "");
            // A null, empty or "-" code is replaced by a fixed default code before it is used.
            if (stockCode == null || stockCode.equals("") || stockCode.equals("-")) {
                stockCode = "000001.2";
            }
            Intent intent = new Intent();
            intent.putExtra("stkcode", stockCode);
            intent.putExtra("stkname", stockName);
            intent.putExtra("a", "fschart");
            intent.putExtra("u", -1);
            intent.putExtra("r", "tc_mfuncno=31000&tc_sfuncno=1&code=" + stockCode);
            // The heading is the name followed, in brackets, by the code as NetworkUtil.spaceOut
            // returns it.
            intent.putExtra("w", stockName + "(" + NetworkUtil.spaceOut(stockCode) + ")");
            intent.setClass(this.stock, StockDetailMenu.class);
            intent.putExtra("l", "0");
            // market is true only when the first cell's classid is the string "2".
            intent.putExtra("market", ((Map) ((List) this.stock.visibleRows.get(index)).get(0)).get("classid").toString().equals("2"));
            intent.putStringArrayListExtra("list", this.stock.visibleCodes);
            this.stock.startActivity(intent);
        }
    }
}
