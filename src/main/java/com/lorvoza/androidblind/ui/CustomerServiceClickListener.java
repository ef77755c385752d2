/*
 * Applies a text-mode choice from a dialog. The chosen index is saved as a setting, recolors the
 * service list background and switches the adapter's text mode.
 */
package com.lorvoza.androidblind.ui;

import android.content.DialogInterface;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.helper.NavHelper;

final class CustomerServiceClickListener implements DialogInterface.OnClickListener {
    final CustomerService service;

    CustomerServiceClickListener(CustomerService service) {
        this.service = service;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LorvozaApplication.getInstance().getSettings().setValue(43, String.valueOf(which));
        this.service.listView.setBackgroundColor(NavHelper.colorForTheme(which));
        this.service.adapter.setTextMode(which);
        // Rows already on screen are rebound only after this, so they pick up the new text mode.
        this.service.adapter.notifyDataSetChanged();
    }
}
