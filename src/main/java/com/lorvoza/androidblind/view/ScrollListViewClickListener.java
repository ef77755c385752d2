/*
 * Handles a click on the first title column when a column listener is set. It sorts by column 0
 * first, so onSort receives the already updated sortStates[0].
 */
package com.lorvoza.androidblind.view;

import android.view.View;

final class ScrollListViewClickListener implements View.OnClickListener {
	ScrollListViewClickListener(ScrollListView scrollListView) {
		scrollView = scrollListView;
	}

	@Override
	public final void onClick(View view) {
		if (scrollView.columnListener != null) {
			scrollView.sortByColumn(0);
			scrollView.columnListener.onSort(0, scrollView.sortStates[0]);
		}
	}

	final ScrollListView scrollView;
}
