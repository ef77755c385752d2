/*
 * Turns refresh gestures on the SelectedStock list into page changes over pages of 20 rows,
 * wrapping at both ends. In repeat mode it then calls speakPage.
 */
package com.lorvoza.androidblind.ui;

import com.lorvoza.androidblind.view.OnRefreshListener;

final class SelectedStockPagerListener implements OnRefreshListener {
    final SelectedStock stock;

    SelectedStockPagerListener(SelectedStock selectedStock) {
        this.stock = selectedStock;
    }

    @Override
    public final void onRefresh(int value) {
        int count = this.stock.rows.size();
        int pages = count / 20;
        // An empty list is one page, so the wrap below never divides by zero.
        if (count % 20 > 0 || count == 0) {
            pages++;
        }
        // A negative value steps back with wrap: 45 rows give 3 pages, and page 0 goes to
        // (0+3-1)%3 = 2. A positive value steps forward, so page 2 goes to 0.
        if (value < 0) {
            this.stock.pageIndex = ((this.stock.pageIndex + pages) - 1) % pages;
            this.stock.refreshPage();
            this.stock.adapter.notifyDataSetChanged();
            this.stock.listView.completeRefresh();
        } else if (value > 0) {
            this.stock.pageIndex = (this.stock.pageIndex + 1) % pages;
            this.stock.refreshPage();
            this.stock.adapter.notifyDataSetChanged();
            this.stock.listView.completeRefresh();
        }
        // This also runs for a value of zero, when the page index is unchanged.
        if (this.stock.repeatMode) {
            this.stock.speakPage();
        }
    }
}
