package com.lorvoza.androidblind.ui;

import android.view.View;

/**
 * Closes the chart activity on click.
 */
final class StockChartCloseListener implements android.view.View.OnClickListener {

    final StockChartInfo chart;

    StockChartCloseListener(StockChartInfo m) {
        chart = m;
    }

    @Override
    public final void onClick(View me) {
        chart.finish();
    }
}
