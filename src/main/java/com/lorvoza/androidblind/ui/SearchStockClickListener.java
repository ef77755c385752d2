/*
 * Runs a stock search with the current text of the search box when the bound view is clicked, then
 * hides the soft keyboard.
 */
package com.lorvoza.androidblind.ui;

import android.view.View;

final class SearchStockClickListener implements View.OnClickListener {
    final SearchStock stock;

    SearchStockClickListener(SearchStock stock) {
        this.stock = stock;
    }

    @Override
    public final void onClick(View v) {
        String input = this.stock.searchInput.getText().toString();
        this.stock.requestSearch(input);
        this.stock.hideInputMethod();
    }
}
