/*
 * Handles taps on the second header column. It resets the first, third and fourth orders and
 * titles, then flips its own order and arrow. It marks only the second column selected and reports
 * index 1.
 */
package com.lorvoza.androidblind.view;

import android.view.View;

final class TabletHeaderSecondClickListener implements View.OnClickListener {
	TabletHeaderSecondClickListener(TabletHeaderView tabletheaderview) {
		headerView = tabletheaderview;
	}

	@Override
	public final void onClick(View view) {
		if (headerView.sortListener != null) {
			headerView.firstSortOrder = 0;
			headerView.thirdSortOrder = 0;
			headerView.fourthSortOrder = 0;
			headerView.firstColumn.setText(headerView.firstTitle);
			headerView.thirdColumn.setText(headerView.thirdTitle);
			headerView.fourthColumn.setText(headerView.fourthTitle);
			// An order that is not 1 (0 or -1) becomes 1 with a down arrow, and 1 becomes -1 with
			// an up arrow, so the first tap after another column's tap always sends 1.
			if (headerView.secondSortOrder != 1) {
				headerView.secondSortOrder = 1;
				headerView.secondColumn.setText(headerView.secondTitle + "\u2193");
			} else {
				headerView.secondSortOrder = -1;
				headerView.secondColumn.setText(headerView.secondTitle + "\u2191");
			}
			headerView.firstColumn.setSelected(false);
			headerView.secondColumn.setSelected(true);
			headerView.thirdColumn.setSelected(false);
			headerView.fourthColumn.setSelected(false);
			headerView.sortListener.onSort(1, headerView.secondSortOrder);
		}
	}

	final TabletHeaderView headerView;
}
