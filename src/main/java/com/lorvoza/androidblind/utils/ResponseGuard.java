package com.lorvoza.androidblind.utils;

/**
 * Flags shared by the screens about replies to drop: skipNext drops the next reply and its alerts
 * after a reset, ignoreNext drops the next chart reply, blocked holds back the handler's messages.
 */
public final class ResponseGuard {
	public static boolean blocked;
	public static boolean skipNext;
	public static boolean ignoreNext;
}
