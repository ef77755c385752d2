/*
 * Collects stateless helpers: a numeric-text check, per-segment version comparison, small string
 * and list conversions, and classification of the current connection from the telephony and
 * connectivity services. buildNetworkParams combines getConnectionType's result with cell and
 * operator details into a query fragment.
 */
package com.lorvoza.androidblind.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NetworkUtil {
	public static boolean isNumeric(String text) {
		// The whole string must match and every part is optional, so "", "." and "12." pass while
		// "-1" and "1e5" fail.
		Pattern pattern = Pattern.compile("\\d*\\.{0,1}\\d*");

		Matcher isNum = pattern.matcher(text);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	public static int compareVersionParts(String thisVer, String thatVer, String separator, int[] segments) {
		// split takes a regex, so a bare dot would match every character; any other separator is
		// used as a regex just as given.
		if (".".equals(separator)) {
			separator = "\\.";
		}
		String[] thisArray = thisVer.split(separator);
		String[] thatArray = thatVer.split(separator);
		// Only the listed indexes are compared, in order; a missing or non-numeric part counts as
		// 0, so "1.2.10" vs "1.2.9" over {0,1,2} gives 1 and "1.2" vs "1.2.0" gives 0.
		for (int i : segments) {
			int thisV = 0;
			try {
				thisV = Integer.valueOf(thisArray[i]);
			} catch (Exception e) {
			}

			int thatV = 0;
			try {
				thatV = Integer.valueOf(thatArray[i]);
			} catch (Exception e) {
			}

			if (thisV > thatV) {
				return 1;
			} else if (thisV < thatV) {
				return -1;
			}
		}

		return 0;
	}

	public static String stripDecimal(String strValue) {
		if (strValue != null) {
			// Cuts at the first dot without rounding: "12.7" becomes "12" and ".5" becomes "".
			if (strValue.contains(".")) {
				int idx = strValue.indexOf(".");
				strValue = strValue.substring(0, idx);
			}
		}
		return strValue;
	}

	public static String[] toArray(List list) {
		String[] arrayList = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arrayList[i] = (String) list.get(i);
		}
		return arrayList;
	}

	public static List toList(String[] array) {
		List arrayList = new ArrayList();

		for (int i = 0; i < array.length; i++) {
			arrayList.add(array[i]);
		}
		return arrayList;
	}

	public static String spaceOut(String str) {
		// \B matches each position that is not a word boundary, so "abc" becomes "a b c".
		if (str != null)
			str = str.replaceAll("\\B", " ");
		return str;
	}

	public static int getCarrierType(Context ctx) {
		TelephonyManager mTelephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = mTelephony.getNetworkOperator();
		int carrierType;
		if (networkOperator != null) {
			// The digits after the first three (mnc) pick a code from 0 to 3; a string of three or
			// fewer characters or an unmatched mnc leaves -1.
			if (networkOperator.length() > 3) {
				String mnc = networkOperator.substring(3);
				carrierType = -1;
				if (mnc.startsWith("00")) {
					carrierType = 0;
				} else if (mnc.startsWith("01")) {
					carrierType = 1;
				} else if (mnc.startsWith("02")) {
					carrierType = 2;
				} else if (mnc.startsWith("03")) {
					carrierType = 3;
				}
			} else {
				carrierType = -1;
			}
		} else
			carrierType = -1;

		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			// An active Wi-Fi network overrides the operator and maps to 0 below.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				carrierType = -1;
			}
		}

		// For example operator "12302" gives mnc "02", code 2 and result 1, while code -1 gives 0.
		switch (carrierType) {
		case -1:
			return 0;
		case 0:
		case 2:
			return 1;
		case 1:
			return 2;
		case 3:
			return 4;
		}

		return 8;
	}

	public static String buildNetworkParams(Context ctx) {
		// getConnectionType's value leads the conn_style list, so having no network gives "-1.".
		String connTypeArg = getConnectionType(ctx) + ".";

		int cid = 0;
		int lac = 0;
		int mcc = 0;
		String operatorSign = "03";
		try {
			TelephonyManager mTelephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// A CDMA network keeps cid, lac and mcc at 0 with sign "03", giving
			// "&conn_style=2.0.03.0.0" on Wi-Fi.
			if (mTelephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA) {
				operatorSign = "03";
			} else {
				// any failure from here on keeps the values read so far and the default operator sign
				GsmCellLocation cellLocation = (GsmCellLocation) mTelephony.getCellLocation();
				cid = cellLocation.getCid();

				lac = cellLocation.getLac();

				String networkOperator = mTelephony.getNetworkOperator();

				if (networkOperator != null) {
					try {
						mcc = Integer.parseInt(networkOperator.substring(0, 3));
					} catch (Exception e) {
					}

					String mnc = networkOperator.substring(3);

					if (mnc.startsWith("00")) {
						operatorSign = "00";
					} else if (mnc.startsWith("01")) {
						operatorSign = "01";
					} else if (mnc.startsWith("02")) {
						operatorSign = "00";
					} else if (mnc.startsWith("03")) {
						operatorSign = "02";
					}
				}
			}
		} catch (Exception e2) {
		}

		String connArgs = "&conn_style=" + connTypeArg + mcc + "." + operatorSign + "." + lac + "." + cid;

		try {
			connArgs = connArgs + "&device_vers=" + android.os.Build.VERSION.SDK + "|"
					+ android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
		}

		return connArgs;
	}

	public static int getConnectionType(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active or no connected network gives -1; Wi-Fi and any other non-mobile type give 2.
		if (info != null && (info == null || info.isConnected())) {
			int networkType = info.getType();
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				return 2;
			} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
				String mobileType = null;
				try {
					mobileType = info.getExtraInfo();
				} catch (Exception e) {
				}

				if (mobileType == null || mobileType.length() <= 0) {
					return 2;
				}

				// The "net" test runs first, so an extra-info string containing both "net" and
				// "wap" gives 1; a null or empty one gives 2.
				if (mobileType.contains("net")) {
					return 1;
				}

				if (mobileType.contains("wap")) {
					return 0;
				}

				return 2;
			} else {
				return 2;
			}
		} else {
			return -1;
		}
	}
}
