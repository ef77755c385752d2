/*
 * Triggers a reload of the SelectedStock data when the bound view is clicked.
 */
package com.lorvoza.androidblind.ui;

import android.view.View;

final class SelectedStockReloadClickListener implements View.OnClickListener {
    final SelectedStock stock;

    SelectedStockReloadClickListener(SelectedStock selectedStock) {
        this.stock = selectedStock;
    }

    @Override
    public final void onClick(View v) {
        this.stock.reload();
    }
}
