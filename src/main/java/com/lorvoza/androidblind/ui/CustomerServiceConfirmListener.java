/*
 * On click, sets result code 1 on the CustomerService and then finishes it; setResult runs first
 * so the code is in place when it closes.
 */
package com.lorvoza.androidblind.ui;

import android.view.View;

final class CustomerServiceConfirmListener implements android.view.View.OnClickListener {

    final CustomerService service;

    CustomerServiceConfirmListener(CustomerService service) {
        this.service = service;
    }

    @Override
    public final void onClick(View v) {
        service.setResult(1);
        service.finish();
    }
}
