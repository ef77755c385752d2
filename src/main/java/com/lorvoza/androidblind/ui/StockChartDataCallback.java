/*
 * Receives chart data for StockChartInfo. Unless ResponseGuard asks for a reply to be dropped, it
 * posts message 4, hides the progress indicator and passes the bytes on.
 */
package com.lorvoza.androidblind.ui;

import com.client.callback.DataHandler;
import com.lorvoza.androidblind.utils.ResponseGuard;

final class StockChartDataCallback implements DataHandler {
    final StockChartInfo stockChart;

    StockChartDataCallback(StockChartInfo stockChartInfo) {
        this.stockChart = stockChartInfo;
    }

    @Override
    public final void onData(byte[] data, boolean isError, int index) {
        // The flag is cleared here, so setting it swallows only the next reply.
        if (ResponseGuard.ignoreNext) {
            ResponseGuard.ignoreNext = false;
            return;
        }
        this.stockChart.handler.sendEmptyMessage(4);
        StockChartInfo.hideProgress(this.stockChart);
        this.stockChart.onDataReceived(data, isError, index);
    }
}
