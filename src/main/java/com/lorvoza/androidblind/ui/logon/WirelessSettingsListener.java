/*
 * Dialog button handler that opens the system wireless settings screen without dismissing the
 * dialog itself.
 */
package com.lorvoza.androidblind.ui.logon;

import android.content.DialogInterface;
import android.content.Intent;

final class WirelessSettingsListener implements DialogInterface.OnClickListener {
	final LorvozaLogon logon;

	WirelessSettingsListener(LorvozaLogon logon) {
		this.logon = logon;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
		logon.startActivity(intent);
	}
}
