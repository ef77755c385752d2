/*
 * Opens the platform SMS composer addressed to a fixed service number, with the configured SMS
 * content filled in.
 */
package com.lorvoza.androidblind.ui.logon;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorvoza.androidblind.helper.NavHelper;

final class SmsClickListener implements View.OnClickListener {
	final Register register;

	SmsClickListener(Register register) {
		this.register = register;
	}

	@Override
	public final void onClick(View view) {
		Uri uri = Uri.parse("smsto:55501");
		Intent intent = new Intent("android.intent.action.SENDTO", uri);
		// The same body is put under two extra keys, and key_exit_on_sent asks the composer to
		// close after sending.
		intent.putExtra("sms_body", NavHelper.loadSmsContent(register));
		intent.putExtra("key_message_body", NavHelper.loadSmsContent(register));
		intent.putExtra("key_exit_on_sent", true);
		// If no app can handle the intent, the exception is caught and a toast says the device has
		// no SMS support.
		try {
			register.startActivity(intent);
		} catch (Exception ex) {
			register.showToast("此设备不支持短信功能");
		}
	}
}
