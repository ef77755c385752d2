/*
 * Finishes the SelectedStock activity when the bound view is clicked.
 */
package com.lorvoza.androidblind.ui;

import android.view.View;

final class SelectedStockCloseClickListener implements View.OnClickListener {
    final SelectedStock stock;

    SelectedStockCloseClickListener(SelectedStock selectedStock) {
        this.stock = selectedStock;
    }

    @Override
    public final void onClick(View v) {
        this.stock.finish();
    }
}
