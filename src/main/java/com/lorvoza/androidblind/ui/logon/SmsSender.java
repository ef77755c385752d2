/*
 * Background task that builds the logon SMS from randSeries and the configured SMS content and
 * sends it to the fixed service number.
 */
package com.lorvoza.androidblind.ui.logon;

import android.telephony.SmsManager;

import com.lorvoza.androidblind.helper.NavHelper;

import java.util.ArrayList;

final class SmsSender implements Runnable {
	final Register register;
	SmsSender(Register register) {
		this.register = register;
	}

	@Override
	public final void run() {
		SmsManager smsMgr = SmsManager.getDefault();
		String msg = "db z" + register.randSeries;
		String smsTxt = NavHelper.loadSmsContent(register).trim();
		// Only the text after the first four characters of the trimmed content is appended, so
		// content of four characters or fewer adds nothing.
		if (smsTxt.length() > 4) {
			msg += smsTxt.substring(4);
		}
		// Long text is split into parts; an exception while sending ends the loop and is ignored,
		// so any later parts are not sent.
		ArrayList<String> messages = smsMgr.divideMessage(msg);
		try {
			for (String text : messages) {
				smsMgr.sendTextMessage("55501", null, text, null, null);
			}
		} catch (Exception ex) {
		}
	}
}
