/*
 * Small static checks for strings and files, plus a preference writer that uses its own file next
 * to the library's, and a lookup of an installed package's launch intent.
 */
package com.syberex.tools;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * 常用的判断与应用信息.
 */
public class AppHelper {
	/** AppHelper 自己的缓存文件，与 PREFS_NAME 分开 */
	private static final String HELPER_PREFS_NAME = AdConfigKeys.PREFS_NAME + "_helper";

	public AppHelper(Context context) {
	}

	public static boolean isEmpty(String str) {
		// Only null and length zero count as empty; a string of spaces does not.
		return str == null || str.length() == 0;
	}

	public static boolean fileExists(String dir, String name) {
		return new File(dir, name).exists();
	}

	public static void put(Context context, String key, String value) {
		context.getSharedPreferences(HELPER_PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * 已安装应用的启动Intent，未安装时为null.
	 */
	public Intent getLaunchIntent(Context context, String packageName) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}
}
