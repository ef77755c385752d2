/*
 * Dialog button handler bound to a CustomerService that takes no action of its own when its button
 * is pressed.
 */
package com.lorvoza.androidblind.ui;

import android.content.DialogInterface;

final class CustomerServiceCancelListener implements android.content.DialogInterface.OnClickListener {

    final CustomerService service;

    CustomerServiceCancelListener(CustomerService service) {
        this.service = service;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
