/*
 * Logout button listener: resets the application singleton, clears its keyBytes, then finishes the
 * frame.
 */
package com.lorvoza.androidblind;

import android.content.DialogInterface;

final class MainFrameLogoutListener implements DialogInterface.OnClickListener {
	
	final LorvozaMainFrame frame;
	
	MainFrameLogoutListener(LorvozaMainFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		LorvozaApplication.getInstance().reset();
		LorvozaApplication.getInstance().keyBytes = null;
		frame.finish();
	}
}
