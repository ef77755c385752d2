package com.lorvoza.androidblind.utils;

import com.lorvoza.androidblind.R;

/**
 * Flags shared by the screens about replies to drop: skipNext drops the next reply and its alerts
 * after a reset, ignoreNext drops the next chart reply, blocked holds back the handler's messages.
 * labelIds are the label views of the trade forms, recoloured by theme.
 */
public final class ResponseGuard {
	public static boolean blocked;
	public static boolean skipNext;
	public static boolean ignoreNext;
	public static int[] labelIds = { R.id.TextView01, R.id.TextView02, R.id.TextView03, R.id.TextView04,
			R.id.TextView05, R.id.TextView06 };
}
