/*
 * Stores fetched tip text in the shared StatusDialog.tipText and shows it after the fixed
 * greeting, on the handler's thread.
 */
package com.lorvoza.androidblind.dialog;

import android.os.Handler;
import android.os.Message;

final class StatusHandler extends Handler {
	final StatusDialog dialog;

	StatusHandler(StatusDialog statusdialog) {
		super();
		dialog = statusdialog;
	}

	public final void handleMessage(Message msg) {
		StatusDialog.tipText =(String) msg.obj;
		dialog.warningText.setText("您好，下面是温馨提示，如果您同意提示中的内容，请在验证成功后点击屏幕任意位置，进入金太阳；如果您不同意，请点击屏幕下方退出按钮退出金太阳。\r\n"+ StatusDialog.tipText);
	}
}
