/*
 * Handles a click on the title column at a fixed index when a column listener is set. It sorts by
 * that column first, so onSort gets the updated sortStates entry.
 */
package com.lorvoza.androidblind.view;

import android.view.View;

final class ScrollListViewIndexClickListener implements View.OnClickListener {
	ScrollListViewIndexClickListener(ScrollListView scrollListView,
			int columnIndex) {
		scrollView = scrollListView;
		index = columnIndex;
	}

	@Override
	public final void onClick(View view) {
		if (scrollView.columnListener != null) {
			scrollView.sortByColumn(index);
			scrollView.columnListener.onSort(index, scrollView.sortStates[index]);
		}
	}

	private final int index;
	final ScrollListView scrollView;
}
