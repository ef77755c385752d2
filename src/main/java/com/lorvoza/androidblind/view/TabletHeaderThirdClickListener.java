/*
 * Handles taps on the third header column. It clears the orders and arrows of columns one, two and
 * four, toggles its own order and arrow, selects only itself and reports index 2.
 */
package com.lorvoza.androidblind.view;

import android.view.View;

final class TabletHeaderThirdClickListener implements View.OnClickListener {
	TabletHeaderThirdClickListener(TabletHeaderView tabletheaderview) {
		headerView = tabletheaderview;
	}

	@Override
	public final void onClick(View view) {
		if (headerView.sortListener != null) {
			headerView.firstSortOrder = 0;
			headerView.secondSortOrder = 0;
			headerView.fourthSortOrder = 0;
			headerView.firstColumn.setText(headerView.firstTitle);
			headerView.secondColumn.setText(headerView.secondTitle);
			headerView.fourthColumn.setText(headerView.fourthTitle);
			// Starting from 0 or -1 the order goes to 1 and shows a down arrow; from 1 it goes to
			// -1 and shows an up arrow. Repeated taps therefore send 1, -1, 1.
			if (headerView.thirdSortOrder != 1) {
				headerView.thirdSortOrder = 1;
				headerView.thirdColumn.setText(headerView.thirdTitle + "\u2193");
			} else {
				headerView.thirdSortOrder = -1;
				headerView.thirdColumn.setText(headerView.thirdTitle + "\u2191");
			}
			headerView.firstColumn.setSelected(false);
			headerView.secondColumn.setSelected(false);
			headerView.thirdColumn.setSelected(true);
			headerView.fourthColumn.setSelected(false);
			headerView.sortListener.onSort(2, headerView.thirdSortOrder);
		}
	}

	final TabletHeaderView headerView;
}
