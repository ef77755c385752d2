/*
 * View click listener that forwards every click on its view to the held LorvozaActivity's exit
 * method.
 */
package com.lorvoza.androidblind;

import android.view.View;
import android.view.View.OnClickListener;

final class LorvozaActivityExitClickListener implements OnClickListener {
	
	final LorvozaActivity activity;
	
	LorvozaActivityExitClickListener(LorvozaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.exit();
	}
}
