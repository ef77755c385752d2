/*
 * View click listener for the main frame that asks it, through the managed showDialog call, for
 * the dialog with BasicActivity's exit id.
 */
package com.lorvoza.androidblind;

import android.view.View;
import android.view.View.OnClickListener;

final class MainFrameMenuClickListener implements OnClickListener {
	
	final LorvozaMainFrame frame;
	
	MainFrameMenuClickListener(LorvozaMainFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void onClick(View v) {
        // Any click opens the frame's exit dialog.
        frame.showDialog(BasicActivity.EXIT_DIALOG_ID);
	}
}
