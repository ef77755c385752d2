package com.lorvoza.androidblind.ui;

import com.lorvoza.androidblind.view.OnRefreshListener;

/**
 * Moves the list one page of 20 items forward or back, wrapping at either end.
 */
final class CommonListPageListener implements OnRefreshListener {

    final CommonListView listView;

    CommonListPageListener(CommonListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onRefresh(int delta) {
        int size = listView.stockList.size();
        // Rounds up to whole pages. For example, 45 items give 2 full pages plus 1 partial page,
        // so 3 pages. An empty list is one page, so the wrap below never divides by zero.
        int pages = (size / 20) + ((size % 20 > 0 || size == 0) ? 1 : 0);
        // Only the sign of delta counts. A delta of 0 changes nothing.
        if (delta < 0) {
            // Adding pages - 1 keeps the value non-negative before %. With 3 pages, page 0 goes
            // back to page 2.
            listView.selectedIndex = (listView.selectedIndex + pages - 1) % pages;
            listView.adapter.notifyDataSetChanged();
            listView.listView.completeRefresh();
        } else if (delta > 0) {
            listView.selectedIndex = (listView.selectedIndex + 1) % pages;
            listView.adapter.notifyDataSetChanged();
            listView.listView.completeRefresh();
        }
    }
}
