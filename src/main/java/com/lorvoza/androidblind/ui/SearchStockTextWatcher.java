/*
 * Starts a search automatically as the user types in the stock search box. Only onTextChanged
 * acts; the other two callbacks are empty.
 */
package com.lorvoza.androidblind.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchStockTextWatcher implements TextWatcher {
    final SearchStock stock;

    SearchStockTextWatcher(SearchStock stock) {
        this.stock = stock;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires only when the cursor ends at position 6, e.g. right after the sixth character has
        // been typed.
        if (this.stock.searchInput.getSelectionEnd() == 6) {
            String input = this.stock.searchInput.getText().toString();
            this.stock.requestSearch(input);
        }
    }
}
