/*
 * Shows the SelectedStock dialog with id 99 when the bound view is clicked.
 */
package com.lorvoza.androidblind.ui;

import android.view.View;

final class SelectedStockMenuClickListener implements View.OnClickListener {
    final SelectedStock stock;

    SelectedStockMenuClickListener(SelectedStock selectedStock) {
        this.stock = selectedStock;
    }

    @Override
    public final void onClick(View v) {
        this.stock.showDialog(99);
    }
}
