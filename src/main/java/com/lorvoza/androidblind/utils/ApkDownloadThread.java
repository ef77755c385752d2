/*
 * Downloads one URL over HTTP on a thread of its own and writes the response body to a fixed file
 * name in the external storage root, replacing any file already there.
 */
package com.lorvoza.androidblind.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ApkDownloadThread extends Thread {
	private final String url;

	ApkDownloadThread(String downloadUrl) {
		this.url = downloadUrl;
	}

	@Override
	public final void run() {
		// 实现http文件下载
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(url);
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			// A protocol or I/O failure ends the run with nothing reported to the starter, and a
			// file written partway stays as it is.
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				// No file is created when the response gives no content stream; bytes are copied 1
				// KB at a time until read returns -1.
				outputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "gsAndroidRead.apk"));
				byte[] b = new byte[1024];
				int j = 0;
				while ((j = inputStream.read(b)) != -1) {
					outputStream.write(b, 0, j);
				}
			}
			if (outputStream != null) {
				outputStream.flush();
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			// both streams are closed on success and on error
			try {
				if (outputStream != null)
					outputStream.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
		}
	}
}
