/*
 * Holds a reference to a StockChartInfo and defines no behavior of its own.
 */
package com.lorvoza.androidblind.ui;

final class StockChartHolder {
    final StockChartInfo info;

    StockChartHolder(StockChartInfo stockChartInfo) {
        this.info = stockChartInfo;
    }
}
