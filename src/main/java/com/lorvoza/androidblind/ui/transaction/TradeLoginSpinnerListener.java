/*
 * Keeps the account field's hint and accessibility description of a TradeLogin screen in step with
 * its account-type spinner, reading the spinner directly rather than the callback arguments.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.lorvoza.androidblind.R;

final class TradeLoginSpinnerListener implements OnItemSelectedListener {
	final TradeLogin login;

	TradeLoginSpinnerListener(TradeLogin login) {
		this.login = login;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Item id 0 gets the fixed account_hint; any other id gets the input_hint text followed by
		// the selected item's own text.
		if (login.accountTypeSpinner.getSelectedItemId() == 0) {
			login.accountInput
					.setHint(R.string.account_hint);
			// The content description mirrors the hint, so a screen reader announces the same
			// prompt that is shown.
			login.accountInput.setContentDescription(login.getResources()
					.getString(R.string.account_hint));
		} else {
			login.accountInput.setHint(new StringBuilder(login.getResources()
					.getString(R.string.input_hint)).append(
					login.accountTypeSpinner.getSelectedItem()).toString());
			login.accountInput.setContentDescription(new StringBuilder(login.getResources()
					.getString(R.string.input_hint)).append(
					login.accountTypeSpinner.getSelectedItem()).toString());
		}
	}

	/**
	 * With nothing selected, the hint and description keep whatever they last held.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
