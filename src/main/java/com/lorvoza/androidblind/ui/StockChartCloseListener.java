/*
 * Click handler that calls finish() on the StockChartInfo it was given whenever the bound view is
 * clicked.
 */
package com.lorvoza.androidblind.ui;

import android.view.View;

final class StockChartCloseListener implements android.view.View.OnClickListener {

    final StockChartInfo chart;

    StockChartCloseListener(StockChartInfo chart) {
        this.chart = chart;
    }

    @Override
    public final void onClick(View v) {
        chart.finish();
    }
}
