/*
 * Makes any spinner selection on a bank transfer screen refresh its password hints; clearing the
 * selection does nothing.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.view.View;
import android.widget.AdapterView;

final class BankTransferSpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * The screen whose password hints are refreshed on every selection change.
     */
    final BankTransfer transfer;

    BankTransferSpinnerListener(BankTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.transfer.refreshPwdHints();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapter) {

    }
}
