/*
 * Dialog button listener whose onClick takes no action of its own.
 */
package com.lorvoza.androidblind;

import android.content.DialogInterface;

final class MainFrameCancelListener implements DialogInterface.OnClickListener {
	
	final LorvozaMainFrame frame;
	
	MainFrameCancelListener(LorvozaMainFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing.
	}
}
