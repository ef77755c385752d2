/*
 * Click listener that keeps a reference to an FSChartView; its onClick takes no action.
 */
package com.lorvoza.androidblind.view;

import android.view.View;

final class FSChartClickListener implements View.OnClickListener {
    FSChartClickListener(FSChartView fschartview)
    {
        chartView = fschartview;
    }

    @Override
    public final void onClick(View view)
    {
    }

    final FSChartView chartView;
}
