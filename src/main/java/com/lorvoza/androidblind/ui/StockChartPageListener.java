/*
 * Reacts to page changes in the chart's ViewPager. Each of the first three pages loads its own
 * data unless its bit in chart.loadFlags is already set. Pages 0 and 1 also set the title text and
 * window title and speak that title.
 */
package com.lorvoza.androidblind.ui;

import android.support.v4.view.ViewPager;

import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.utils.TtsSpeaker;

final class StockChartPageListener implements ViewPager.OnPageChangeListener {

    final StockChartInfo chart;

    StockChartPageListener(StockChartInfo chart) {
        this.chart = chart;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int index) {
        // The bounds check guards only the loading, so the title updates below still run for index
        // 0 or 1.
        if (index >= 0 && index < chart.pages.size()) {
            if (index == 0) {
                // Bits 0x01, 0x02 and 0x04 belong to pages 0, 1 and 2. For example, loadFlags 3
                // skips loading for pages 0 and 1 but still requests history on page 2.
                if ((chart.loadFlags & 0x01) != 1) {
                    chart.loadStockInfo();
                }
            } else if (index == 1) {
                if ((chart.loadFlags & 0x02) != 2) {
                    chart.requestChartData(chart);
                }
            } else if (index == 2) {
                if ((chart.loadFlags & 0x04) != 4) {
                    chart.requestHistoryData(chart);
                }
            }
        }
        if (index == 0) {
            chart.titleText.setText(R.string.fs_hint);
            chart.setTitle(R.string.fs_hint);
            TtsSpeaker.speak(chart, chart.getResources().getString(R.string.fs_hint));
        } else if (index == 1) {
            chart.titleText.setText(R.string.kx_hint);
            chart.setTitle(R.string.kx_hint);
            TtsSpeaker.speak(chart, chart.getResources().getString(R.string.kx_hint));
        }
    }

}
