package com.lorvoza.androidblind.ui;

import android.content.DialogInterface;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.helper.WatchList;

/**
 * Logs out by clearing the watch list, blanking settings 18, 19 and 9, and dropping keyBytes.
 * exitAndClearRegistration runs only after all of these.
 */
final class CustomerServiceLogoutListener implements android.content.DialogInterface.OnClickListener {

    final CustomerService service;

    CustomerServiceLogoutListener(CustomerService service) {
        this.service = service;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WatchList.getInstance(service).clearAll();
        LorvozaApplication.getInstance().getSettings().setValue(18, "");
        LorvozaApplication.getInstance().getSettings().setValue(19, "");
        LorvozaApplication.getInstance().getSettings().setValue(9, "");
        LorvozaApplication.getInstance().keyBytes = null;
        CustomerService.exitAndClearRegistration(service);
    }
}
