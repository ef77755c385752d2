/*
 * Click listener that keeps a reference to a KXChartView; its onClick takes no action.
 */
package com.lorvoza.androidblind.view;

import android.view.View;

final class KXChartClickListener implements View.OnClickListener {
    KXChartClickListener(KXChartView kxchartview)
    {
        chartView = kxchartview;
    }

    @Override
    public final void onClick(View view)
    {
    }

    final KXChartView chartView;
}
