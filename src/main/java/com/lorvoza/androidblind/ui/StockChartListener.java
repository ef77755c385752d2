/*
 * ChartMarker implementation tied to a StockChartInfo. It defines no methods of its own beyond
 * storing that reference.
 */
package com.lorvoza.androidblind.ui;

import com.lorvoza.androidblind.view.ChartMarker;

final class StockChartListener implements ChartMarker {
    final StockChartInfo info;

    StockChartListener(StockChartInfo stockChartInfo) {
        this.info = stockChartInfo;
    }
}
