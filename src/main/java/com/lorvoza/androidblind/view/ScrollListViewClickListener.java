package com.lorvoza.androidblind.view;

import android.view.View;

final class ScrollListViewClickListener implements View.OnClickListener {
	ScrollListViewClickListener(ScrollListView scrollListView) {
		scrollView = scrollListView;
	}

	@Override
	public final void onClick(View view) {
		// Sorts by column 0 only when a columnListener is set.
		if (scrollView.columnListener != null) {
			scrollView.sortByColumn(0);
			OnSortListener listener = scrollView.columnListener;
			int[] states = scrollView.sortStates;
			listener.onSort(0, states[0]);
		}
	}

	final ScrollListView scrollView;
}
