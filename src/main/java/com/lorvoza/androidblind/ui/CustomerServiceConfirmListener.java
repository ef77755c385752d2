package com.lorvoza.androidblind.ui;

import android.view.View;

/**
 * Result 1 equals Activity.RESULT_FIRST_USER. This differs from RESULT_OK and RESULT_CANCELED,
 * which a back press returns.
 */
final class CustomerServiceConfirmListener implements android.view.View.OnClickListener {

    final CustomerService service;

    CustomerServiceConfirmListener(CustomerService cs) {
        service = cs;
    }

    @Override
    public final void onClick(View me) {
        service.setResult(1);
        service.finish();
    }
}
