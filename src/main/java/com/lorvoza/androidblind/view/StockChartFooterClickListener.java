/*
 * Converts a click on a StockChartFooterView into onFooterTap, but only after data was set.
 * Plain-text mode sends 0; otherwise the side holding touchX sends -1 or 1.
 */
package com.lorvoza.androidblind.view;

import android.view.View;

final class StockChartFooterClickListener implements View.OnClickListener {
	StockChartFooterClickListener(StockChartFooterView stockchartfooterview) {
		footerView = stockchartfooterview;
	}

	@Override
	public final void onClick(View view) {
		// The midpoint counts as left: at width 480, x 240 gives -1, and so does a reset touchX of
		// -1.
		if (footerView.hasData && footerView.listener != null)
			if (footerView.plainText)
				footerView.listener.onFooterTap(0);
			else if (footerView.touchX <= footerView.getWidth() >> 1)
				footerView.listener.onFooterTap(-1);
			else
				footerView.listener.onFooterTap(1);
		footerView.touchX = -1;
	}

	final StockChartFooterView footerView;
}
