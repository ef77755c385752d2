/*
 * Routes footer taps back into StockChartInfo. It reads detailUrls and isHangSeng from the chart
 * and calls its requestDetailData. Only the sign of the tap value matters, not its size.
 */
package com.lorvoza.androidblind.ui;

import com.lorvoza.androidblind.dialog.InfoDialog;
import com.lorvoza.androidblind.view.OnFooterTapListener;

/**
 * Handles footer taps.
 */
final class StockChartIndexListener implements OnFooterTapListener {

    /**
     * Tap 0 opens the detail list dialog. A negative or positive tap loads a fixed code chosen by
     * isHangSeng.
     */
    final StockChartInfo chart;

    StockChartIndexListener(StockChartInfo chart) {
        this.chart = chart;
    }

    @Override
    public final void onFooterTap(int which) {
        if (which == 0) {
            // A null or empty detailUrls makes a zero tap do nothing, so no empty dialog opens.
            if (chart.detailUrls != null && chart.detailUrls.size() > 0) {
                new InfoDialog(chart, chart.detailUrls).show();
            }
        } else {
            if (which < 0) {
                if (chart.isHangSeng) {
                    chart.requestDetailData("100100.3");
                } else {
                    chart.requestDetailData("000001.2");
                }
            } else {
                if (chart.isHangSeng) {
                    // This code is requested by a positive tap when isHangSeng is true and by a
                    // negative tap when it is false.
                    chart.requestDetailData("000001.2");
                } else {
                    chart.requestDetailData("399001.1");
                }
            }
        }
    }
}
