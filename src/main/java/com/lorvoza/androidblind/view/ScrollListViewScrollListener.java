package com.lorvoza.androidblind.view;

import android.widget.AbsListView;

final class ScrollListViewScrollListener implements
		android.widget.AbsListView.OnScrollListener {
	ScrollListViewScrollListener(ScrollListView scrollListView) {
		listView = scrollListView;
	}

	@Override
	public final void onScroll(AbsListView abslistview, int first,
			int visibleItem, int totalItem) {
		listView.firstVisibleItem = first;// 屏幕第一条
		// One past the last visible row. For example, first 10 with 8 visible gives 18.
		// PullListView compares it with totalItemCount-1 to detect the list end.
		listView.lastVisibleItem = first + visibleItem;// 屏幕最后一条之后的位置
		listView.totalItemCount = totalItem;// 记录总共的条目数
	}

	@Override
	public final void onScrollStateChanged(AbsListView abslistview, int i) {
	}

	final ScrollListView listView;
}
