package com.lorvoza.androidblind.ui.logon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvoza.androidblind.utils.NetworkUtil;

/**
 * Connectivity receiver of the logon: with no network it shows the no-network dialog (1).
 */
final class NetworkReceiver extends BroadcastReceiver {
	final LorvozaLogon logon;

	NetworkReceiver(LorvozaLogon logon) {
		this.logon = logon;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (NetworkUtil.getConnectionType(context) == -1) {
			logon.showDialog(1);
		}
	}
}
