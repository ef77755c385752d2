/*
 * On selection, asks the StockChartInfo it holds to request its chart data again, passing that
 * same instance as the argument.
 */
package com.lorvoza.androidblind.ui;

import com.lorvoza.androidblind.view.OnSelectListener;

final class StockChartRefreshListener implements OnSelectListener {
    final StockChartInfo info;

    StockChartRefreshListener(StockChartInfo stockChartInfo) {
        this.info = stockChartInfo;
    }

    @Override
    public final void onSelect() {
        this.info.requestChartData(this.info);
    }
}
