/*
 * View click listener that runs the static LorvozaActivity.onPreCreate on each click; the held
 * activity is not passed to it.
 */
package com.lorvoza.androidblind;

import android.view.View;
import android.view.View.OnClickListener;

final class PreCreateClickListener implements OnClickListener {
	
	final LorvozaActivity activity;
	
	PreCreateClickListener(LorvozaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		LorvozaActivity.onPreCreate();
	}
}
