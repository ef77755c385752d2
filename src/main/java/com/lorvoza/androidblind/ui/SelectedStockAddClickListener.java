/*
 * On click, opens another SelectedStock screen with the extra "extras" set to "repeat" and waits
 * for its result under request code 3.
 */
package com.lorvoza.androidblind.ui;

import android.content.Intent;
import android.view.View;

final class SelectedStockAddClickListener implements View.OnClickListener {
    final SelectedStock stock;

    SelectedStockAddClickListener(SelectedStock selectedStock) {
        this.stock = selectedStock;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this.stock, SelectedStock.class);
        intent.putExtra("extras", "repeat");
        this.stock.startActivityForResult(intent, 3);
    }
}
