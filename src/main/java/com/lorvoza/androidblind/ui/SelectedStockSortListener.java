/*
 * Turns a column-sort event from the list header into a new sort of the SelectedStock screen. The
 * column index is mapped to a sort field, and only when field or order differ from the screen's
 * current ones are they stored on the screen, the page index reset, the page reloaded and the list
 * redrawn and scrolled to the top.
 */
package com.lorvoza.androidblind.ui;

import com.lorvoza.androidblind.view.OnSortListener;

final class SelectedStockSortListener implements OnSortListener {
    final SelectedStock stock;

    SelectedStockSortListener(SelectedStock selectedStock) {
        this.stock = selectedStock;
    }

    @Override
    public final void onSort(int index, int order) {
        int field = 0;
        // Column 0 keeps field 0 and any other column i becomes field i+1, so column 1 gives field
        // 2 and field 1 is never produced here.
        switch (index) {
            case 0:
                break;
            default:
                field = index + 1;
                break;
        }
        // Repeating the current field and order does nothing, so a second identical sort causes no
        // reload.
        if (field != this.stock.sortField || order != this.stock.sortOrder) {
            this.stock.sortField = field;
            this.stock.sortOrder = order;
            // The page index is reset before refreshPage so the new order loads from its first
            // page.
            this.stock.pageIndex = 0;
            this.stock.refreshPage();
            this.stock.adapter.notifyDataSetChanged();
            // setSelection is only called when the list has rows.
            if (this.stock.rows.size() > 0) {
                this.stock.listView.setSelection(0);
            }
        }
    }
}
