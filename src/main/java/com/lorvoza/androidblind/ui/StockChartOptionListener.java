/*
 * Switches the chart to the stock chosen in a dialog. The item index seeks selectedRecord, its
 * code and exchid fields form the new stockCode, and loadStockInfo then reloads.
 */
package com.lorvoza.androidblind.ui;

import android.content.DialogInterface;

final class StockChartOptionListener implements android.content.DialogInterface.OnClickListener {
    
    final StockChartInfo chart;
    
    StockChartOptionListener(StockChartInfo chart) {
        this.chart = chart;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (chart.selectedRecord != null) {
            chart.selectedRecord.seek(which);
            // For example, code 123456 with exchid 2 gives "123456.2".
            chart.stockCode = new StringBuilder(String.valueOf(chart.selectedRecord.getValueByName("code"))).append(".")
                    .append(chart.selectedRecord.getValueByName("exchid")).toString();
            chart.loadStockInfo();
        }
    }
}
