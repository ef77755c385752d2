/*
 * Click handler on the logon screen's dialog. It first sets setting 31 to "1", then either starts
 * fetching the configuration or, when none is pending, moves on to the main frame.
 */
package com.lorvoza.androidblind.ui.logon;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.client.base.common.DelayedCallback;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.LorvozaMainFrame;

final class LogonClickListener implements View.OnClickListener {
	final LorvozaLogon logon;

	LogonClickListener(LorvozaLogon logon, Dialog dialog) {
		this.logon = logon;
		this.dialog = dialog;
	}

	private final Dialog dialog;

	@Override
	public final void onClick(View view) {
		LorvozaApplication.getInstance().getSettings().setValue(31, "1");
		if (logon.configPending) {
			// While configuration is still pending, the logon activity stays open: it records the
			// config step, schedules a delayed callback after 200 ms and tells the user that the
			// parameters are being fetched.
			LorvozaLogon.setConfigStep(this.logon);
			DelayedCallback.start(this.logon, -1, 200L);
			this.logon.showToast("正在获取配置参数");
			this.dialog.dismiss();
		} else {
			LorvozaLogon.showLoginSuccess(this.logon);
			// Otherwise the main frame is started and marked as launched before the dialog closes
			// and the logon activity finishes.
			Intent intent = new Intent(this.logon, LorvozaMainFrame.class);
			this.logon.startActivity(intent);
			LorvozaLogon.markLaunched(this.logon);
			this.dialog.dismiss();
			this.logon.finish();
		}
	}
}
