/*
 * Handles taps on the first header column. It clears every sort order to 0 and restores all four
 * titles without arrows. It then marks only the first column selected and reports onSort(0, 0).
 * Unlike the other columns, it never toggles its order or shows an arrow.
 */
package com.lorvoza.androidblind.view;

import android.view.View;

final class TabletHeaderFirstClickListener implements View.OnClickListener {
	TabletHeaderFirstClickListener(TabletHeaderView tabletheaderview) {
		headerView = tabletheaderview;
	}

	@Override
	public final void onClick(View view) {
		if (headerView.sortListener != null) {
			headerView.firstSortOrder = 0;
			headerView.secondSortOrder = 0;
			headerView.thirdSortOrder = 0;
			headerView.fourthSortOrder = 0;
			headerView.firstColumn.setText(headerView.firstTitle);
			headerView.secondColumn.setText(headerView.secondTitle);
			headerView.thirdColumn.setText(headerView.thirdTitle);
			headerView.fourthColumn.setText(headerView.fourthTitle);
			headerView.firstColumn.setSelected(true);
			headerView.secondColumn.setSelected(false);
			headerView.thirdColumn.setSelected(false);
			headerView.fourthColumn.setSelected(false);
			headerView.sortListener.onSort(0, headerView.firstSortOrder);
		}
	}

	final TabletHeaderView headerView;
}
