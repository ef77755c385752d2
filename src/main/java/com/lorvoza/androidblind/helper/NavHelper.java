/*
 * Gathers static helpers the screens share: colors for price moves and for the light or dark
 * theme, intents that carry a page name, id, title and URL to the matching activity, a
 * fade-and-slide list animation, a cached text asset, and query strings for trading requests.
 * Theme-dependent colors read the theme index from the application singleton on each call, and the
 * query strings read the current fund account record from it. buildTradeIntent and startTradePage
 * both start from buildIntent, so its extras and its page-to-activity mapping apply to them too.
 */
package com.lorvoza.androidblind.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import com.client.base.common.ColorTheme;
import com.client.base.common.PageColumn;
import com.client.number.ScaledNumber;
import com.tree.TreeNode;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.ui.NewsList;
import com.lorvoza.androidblind.ui.NewsListMenu;
import com.lorvoza.androidblind.ui.NewsView;
import com.lorvoza.androidblind.ui.transaction.CapitalQueryTabs;
import com.lorvoza.androidblind.ui.transaction.TradeLogin;
import com.lorvoza.androidblind.ui.transaction.TradeRequestQuery;
import com.lorvoza.androidblind.ui.transaction.TransferConfirm;
import com.client.data.RecordFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class NavHelper {
	/**
	 * One palette shared by themeColor, upDownColor and compareTrendColor, which look colors up by
	 * numeric id.
	 */
	private static ColorTheme colors = new ColorTheme();

	public static final int themeColor(int colorID) {
		return colors.getColor(colorID);
	}

	/**
	 * A positive compare(curr, prev) picks palette color 15, a negative one color 16, and zero
	 * gives black; compareTrendColor differs only in using white for zero.
	 */
	public static final int upDownColor(ScaledNumber prev, ScaledNumber curr) {
		int diff = ScaledNumber.compare(curr, prev);
		if (diff > 0)
			return colors.getColor(15);
		else if (diff < 0)
			return colors.getColor(16);
		else
			return Color.BLACK;
	}

	public static Intent buildTradeIntent(String destPage, int uid,
			String title, String url, Context c, TreeNode treeNode) {
		Intent i = buildIntent(destPage, uid, title, url, c);

		// treeNode must be non-null and its value a PageColumn or null; a null value skips the
		// page-name checks.
		PageColumn pageCol = ((PageColumn) treeNode.value);
		if (pageCol != null) {
			if ("openfund".equals(pageCol.pageName)) {
				i.putExtra("l", "1");
			} else if ("trademenu".equals(pageCol.pageName)) {
				i.putExtra("l", "1");
			} else if ("sgb".equals(pageCol.pageName)) {
				i.putExtra("l", "1");
			}
		}
		// Checked after the page names, so a "tradeexit" target sets "l" to "-1" even when the
		// page matched above.
		if ("tradeexit".equals(destPage))
			i.putExtra("l", "-1");

		return i;
	}

	/**
	 * Children fade in over 50 ms while sliding down from one own height above over 100 ms; the
	 * 0.5 delay starts each child half the animation's duration after the one before it.
	 */
	public static final LayoutAnimationController createListAnimation() {
		AnimationSet set = new AnimationSet(true);

		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(50);
		set.addAnimation(fadeIn);

		TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideIn.setDuration(100);
		set.addAnimation(slideIn);
		return new LayoutAnimationController(set, 0.5F);
	}

	/**
	 * Serves as the cache for loadSmsContent, where the empty string means not yet loaded.
	 */
	public static String smsContent = "";

	public static String loadSmsContent(Context context) {
		// Reads only while the cache is empty, so an empty asset or a read that fails before any
		// line retries on later calls, while lines read before a failure stay cached. readLine
		// drops line breaks, so the lines are joined with nothing between them.
		if ("".equals(smsContent)) {
			InputStreamReader streamReader = null;
			try {
				streamReader = new InputStreamReader(context.getResources().getAssets().open("smscontent.txt"));
				BufferedReader reader = new BufferedReader(streamReader);
				String line;
				while ((line = reader.readLine()) != null) {
					smsContent += line;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (streamReader != null) {
						// Closing this reader also closes the asset stream that the BufferedReader
						// reads through.
						streamReader.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return smsContent;
	}

	public static void startPage(Context context, Class pageClass) {
		Intent intent = new Intent();
		intent.setClass(context, pageClass);
		context.startActivity(intent);
	}

	/**
	 * Sets the target on the caller's own intent, replacing any component it already had.
	 */
	public static void startPageWithIntent(Context context, Class pageClass, Intent intent) {
		intent.setClass(context, pageClass);
		context.startActivity(intent);
	}

	public static void startPageWithBundle(Context context, Class pageClass, Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(context, pageClass);
		context.startActivity(intent);
	}

	public static void startTradePage(String destPage, int uid, String title, String url, Context c) {
		Intent it = buildIntent(destPage, uid, title, url, c);
		// Puts an explicit null Bundle under "extras"; unlike buildTradeIntent, no "l" extra is
		// set here.
		it.putExtra("extras", (Bundle) null);
		c.startActivity(it);
	}

	public static final int currentThemeColor() {
		// Theme index 0 gives black and any other index white; currentContrastColor returns the
		// opposite color for the same index.
		return colorForTheme(LorvozaApplication.getInstance().getThemeIndex());
	}

	public static final int colorForTheme(int setting) {
		if (setting == 0) {
			return Color.BLACK;
		} else {
			return Color.WHITE;
		}
	}

	public static final int compareTrendColor(ScaledNumber prev, ScaledNumber curr) {
		int diff = ScaledNumber.compare(curr, prev);
		if (diff > 0)
			return colors.getColor(15);
		else if (diff < 0)
			return colors.getColor(16);
		else
			return Color.WHITE;
	}

	/**
	 * The four extras are set for every page name; a name not in the list below leaves the intent
	 * without a target class.
	 */
	public static Intent buildIntent(String destPage, int uid, String title, String url, Context c) {
		Intent i = new Intent();
		i.putExtra("a", destPage);
		i.putExtra("u", uid);
		i.putExtra("r", url);
		i.putExtra("w", title);

		if ("newslist".equals(destPage)) {
			i.setClass(c, NewsList.class);
		} else if ("newscontent".equals(destPage)) {
			i.setClass(c, NewsView.class);
		} else if ("collist".equals(destPage)) {
			i.setClass(c, NewsListMenu.class);
		} else if ("tradelogin".equals(destPage)) {
			i.setClass(c, TradeLogin.class);
		} else if ("transfer_confirm".equals(destPage)) {
			i.setClass(c, TransferConfirm.class);
		} else if ("tradequery".equals(destPage)) {
			i.setClass(c, TradeRequestQuery.class);
		} else if ("trade_zjcx".equals(destPage)) {
			i.setClass(c, CapitalQueryTabs.class);
		}

		return i;
	}

	public static final int currentContrastColor() {
		int setting = LorvozaApplication.getInstance().getThemeIndex();
		if (setting == 0) {
			return Color.WHITE;
		} else {
			return Color.BLACK;
		}
	}

	public static String buildQueryString(int subFunctionNo) {
		RecordFile fundAccount = LorvozaApplication.getInstance().getFundAccount();//获取当前交易账号
		if (fundAccount.isAtEnd()) {
			fundAccount.rewind();
		}

		String fundIDArg = "";
		// Only these sub-function numbers get the fund id appended: 4 yields
		// "tc_mfuncno=500&tc_sfuncno=4&" + accountName + "&fundid=" + the record's fundid, while 5
		// yields the same without the fundid part.
		if (subFunctionNo == 4 || subFunctionNo == 20 || subFunctionNo == 21 || subFunctionNo == 24
				|| subFunctionNo == 39 || subFunctionNo == 44 || subFunctionNo == 56 || subFunctionNo == 58
				|| subFunctionNo == 67 || subFunctionNo == 82 || subFunctionNo == 83 || subFunctionNo == 84
				|| subFunctionNo == 86 || subFunctionNo == 87)
			fundIDArg = "&fundid=" + fundAccount.getValueByName("fundid");
		return "tc_mfuncno=500&tc_sfuncno=" + subFunctionNo + "&" + LorvozaApplication.getInstance().accountName
				+ fundIDArg;
	}

	/**
	 * Same layout as buildQueryString with main function 3500, appending the fund id only for
	 * sub-functions 7, 8 and 9.
	 */
	public static String buildFundQueryString(int subFunctionNo) {
		RecordFile fundAccount = LorvozaApplication.getInstance().getFundAccount();// 获取当前交易账号
		if (fundAccount.isAtEnd()) {
			fundAccount.rewind();
		}

		String fundIDArg = "";
		if (subFunctionNo == 7 || subFunctionNo == 8 || subFunctionNo == 9) {
			fundIDArg = "&fundid=" + fundAccount.getValueByName("fundid");
		}
		return "tc_mfuncno=3500&tc_sfuncno=" + subFunctionNo + "&" + LorvozaApplication.getInstance().accountName
				+ fundIDArg;
	}

}
