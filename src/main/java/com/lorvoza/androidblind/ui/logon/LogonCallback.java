/*
 * Reacts to the choice made in Register's loading dialog. Status 0 sets setting 31 to "1", reports
 * a successful login, marks the activity logged in and finishes it. Status 1 only closes the
 * dialog and finishes, and any other value is ignored.
 */
package com.lorvoza.androidblind.ui.logon;

import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.dialog.StatusListener;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.Settings;
import com.lorvoza.androidblind.utils.NetworkUtil;

final class LogonCallback implements StatusListener {
	final Register register;

	LogonCallback(Register _register) {
		register = _register;
	}

	@Override
	public final void onStatusSelected(int status) {
		LorvozaApplication _application = null;
		if (status == 0) {
			LorvozaApplication.getInstance().getSettings().setValue(31, "1");
			_application = LorvozaApplication.getInstance();
			Settings settings = _application.getSettings();
			String versionSetting = settings.getValue(12);
			// Compares the account number with the value stored under setting 12, using parts 3
			// and 4; a positive result, or no primary data, takes the first branch.
			int compareResult = NetworkUtil.compareVersionParts(LorvozaApplication.getInstance().accountNo, versionSetting, ".", new int[] {3, 4});
			if ((compareResult > 0) || (_application.getDataStore().readPrimaryData() == null)) {
				// loggedIn is set before finish so that Register's onDestroy does not reset the
				// application.
				register.loggedIn = true;
				ViewState vs = new ViewState();
				vs.reset();
				vs.setCount(1);
				vs.setMode(1);
				vs.setPage(R.string.login_success);
				vs.disableCancel();
				this.register.dispatchMessage(vs);
				this.register.finish();
				// The two branches give the same visible result and differ only in the order of
				// steps and in this null check.
				if (register.loadingDialog != null) {
					this.register.loadingDialog.dismiss();
				}
			} else {
				ViewState vs = new ViewState();
				vs.reset();
				vs.setCount(1);
				vs.setMode(1);
				vs.setPage(R.string.login_success);
				vs.disableCancel();
				this.register.dispatchMessage(vs);
				this.register.loadingDialog.dismiss();
				this.register.loggedIn = true;
				this.register.finish();
			}
		} else if (status == 1) {
			register.loadingDialog.dismiss();
			register.finish();
		}
	}
}
