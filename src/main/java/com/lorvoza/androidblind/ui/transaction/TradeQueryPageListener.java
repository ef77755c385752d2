/*
 * Turns list refresh events on a trade query into page moves: index -1 goes back a page, any
 * positive index goes forward.
 */
package com.lorvoza.androidblind.ui.transaction;

import com.lorvoza.androidblind.view.OnRefreshListener;

final class TradeQueryPageListener implements OnRefreshListener {
    final CommonTradeQuery query;

    TradeQueryPageListener(CommonTradeQuery query) {
        this.query = query;
    }

    @Override
    public final void onRefresh(int index) {
        if (index == - 1) {
            if (this.query.pageIndex > 0) {
                this.query.pageStep = -1;
                this.query.requestPage();
            }
            return;
        }

        // Forward only with at least 20 rows loaded, so 12 rows means no next page; index 0 does
        // nothing.
        if (index > 0 && 20 <= this.query.items.size()) {
            this.query.pageStep = 1;
            this.query.requestPage();
        }

    }
}
