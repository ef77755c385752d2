/*
 * Dialog button handler that passes the package file at the logon screen's apkFilePath to the
 * system installer.
 */
package com.lorvoza.androidblind.ui.logon;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

final class InstallApkListener implements DialogInterface.OnClickListener {
	final LorvozaLogon logon;

	InstallApkListener(LorvozaLogon logon) {
		this.logon = logon;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			// A view intent with the package-archive type lets the platform choose the installer;
			// any exception, such as no activity handling the intent, ends in a toast saying the
			// upgrade failed.
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(new File(logon.apkFilePath)),
					"application/vnd.android.package-archive");
			logon.startActivity(intent);
		} catch (Exception ex) {
			logon.showToast("升级失败，请从wap.example下载安装包升级");
		}
	}
}
