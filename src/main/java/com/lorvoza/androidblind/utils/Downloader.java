/*
 * Starts a new download thread per call and returns at once.
 */
package com.lorvoza.androidblind.utils;

public final class Downloader {
	public static void download(String downloadUrl) {
		ApkDownloadThread thread = new ApkDownloadThread(downloadUrl);
		thread.start();
	}
}
