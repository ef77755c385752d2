/*
 * Handler that, on any message, decides whether to download the app package again by comparing the
 * archive already at apkFilePath with the running version.
 */
package com.lorvoza.androidblind.ui.logon;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.lorvoza.androidblind.utils.Downloader;
import com.lorvoza.androidblind.utils.NetworkUtil;

final class VersionCheckHandler extends Handler {
	final LorvozaLogon logon;

	VersionCheckHandler(LorvozaLogon _logon) {
		logon = _logon;
	}

	@Override
	public final void handleMessage(Message message) {
		PackageInfo apkPackageInfo = logon.getPackageManager()
				.getPackageArchiveInfo(logon.apkFilePath, 4096);
		// When no readable archive is found at the path, for example because none has been
		// downloaded yet, a download starts.
		if (apkPackageInfo == null) {
			Downloader.download("http://downloads.example/app/reader.apk");
		} else {
			if (logon.currentVersion != null) {
				int compareResult = NetworkUtil.compareVersionParts(logon.currentVersion,
						apkPackageInfo.versionName, ".", new int[]{0, 1, 2, 5});
				// With a known current version, a comparison over parts 0, 1, 2 and 5 that gives
				// zero or a positive result also starts a download; a null current version skips
				// the check.
				if (compareResult >= 0) {
					Downloader.download("http://downloads.example/app/reader.apk");
				}
			}
		}
	}
}
