/*
 * Sends text to an external speech service through an implicit service intent tagged with the
 * caller's package and type 0.
 */
package com.lorvoza.androidblind.utils;

import android.content.Context;
import android.content.Intent;

public final class TtsSpeaker {
	public static void speak(Context ctx, String text) {
		Intent in = new Intent("com.bjbyhd.service.tts");
		in.putExtra("byhd_tts_source", ctx.getPackageName());
		in.putExtra("byhd_tts_type", 0);
		in.putExtra("byhd_tts_text", text);
		ctx.startService(in);
	}
}
