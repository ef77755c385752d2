package com.lorvoza.androidblind.utils;

public final class Downloader {
	public static void download(String downloadUrl) {
		ApkDownloadThread rest = new ApkDownloadThread(downloadUrl);
		rest.start();
	}
}
