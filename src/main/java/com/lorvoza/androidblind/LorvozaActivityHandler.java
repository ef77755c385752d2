/*
 * Handler for a LorvozaActivity: what 0 re-enables the left button before handling the response,
 * what 1 shows progress, and other codes are ignored.
 */
package com.lorvoza.androidblind;

import android.os.Handler;
import android.os.Message;

final class LorvozaActivityHandler extends Handler {
	
	final LorvozaActivity activity;
	
	LorvozaActivityHandler(LorvozaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message)
    {
		// Exceptions are printed and swallowed, so they never leave handleMessage.
		try {
			switch (message.what) {
			case 0:
				activity.leftButton.setEnabled(true);
				activity.handleResponse();
				break;
			case 1:
				activity.showProgress();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
