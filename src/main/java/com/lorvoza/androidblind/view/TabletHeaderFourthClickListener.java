/*
 * Handles taps on the fourth header column. It resets the other three orders and titles, toggles
 * its own order and arrow, marks only this column selected and reports column 3 with the new
 * order.
 */
package com.lorvoza.androidblind.view;

import android.view.View;

final class TabletHeaderFourthClickListener implements View.OnClickListener {
	TabletHeaderFourthClickListener(TabletHeaderView tabletheaderview) {
		headerView = tabletheaderview;
	}

	@Override
	public final void onClick(View view) {
		if (headerView.sortListener != null) {
			headerView.firstSortOrder = 0;
			headerView.secondSortOrder = 0;
			headerView.thirdSortOrder = 0;
			headerView.firstColumn.setText(headerView.firstTitle);
			headerView.secondColumn.setText(headerView.secondTitle);
			headerView.thirdColumn.setText(headerView.thirdTitle);
			// Any order other than 1, including the 0 left by another column's tap, becomes 1 with
			// a down arrow. An order of 1 becomes -1 with an up arrow, so taps alternate 1, -1, 1.
			if (headerView.fourthSortOrder != 1) {
				headerView.fourthSortOrder = 1;
				headerView.fourthColumn.setText(headerView.fourthTitle + "\u2193");
			} else {
				headerView.fourthSortOrder = -1;
				headerView.fourthColumn.setText(headerView.fourthTitle + "\u2191");
			}
			headerView.firstColumn.setSelected(false);
			headerView.secondColumn.setSelected(false);
			headerView.thirdColumn.setSelected(false);
			headerView.fourthColumn.setSelected(true);
			headerView.sortListener.onSort(3, headerView.fourthSortOrder);
		}
	}

	final TabletHeaderView headerView;
}
