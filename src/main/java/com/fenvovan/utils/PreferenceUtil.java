/*
 * Static wrapper over one private SharedPreferences file. init must run before any getter or
 * setter, since they all use the static sp.
 */
package com.fenvovan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地偏好存储，Context 由 FenvoVanApplication 在 onCreate 中给出。
 */
public class PreferenceUtil {

	private static final String NAME = "fenvovan";
	private static final String COOKIE = "cookie";
	private static SharedPreferences sp;

	public static void init(Context context) {
		// The application context is used, so the stored reference does not hold on to an
		// activity.
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 没有该键时返回 "" */
	public static String getString(String key) {
		return sp.getString(key, "");
	}

	public static void putString(String key, String value) {
		// commit writes synchronously and blocks the caller until the value is saved.
		sp.edit().putString(key, value).commit();
	}

	public static void removeString(String key) {
		sp.edit().remove(key).commit();
	}

	public static int getInt(String key) {
		// A missing key yields 0.
		return sp.getInt(key, 0);
	}

	public static void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public static void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * The cookie is a single string entry under its own key; when absent it reads as "".
	 */
	public static String getCookie() {
		return getString(COOKIE);
	}

	public static void putCookie(String cookie) {
		putString(COOKIE, cookie);
	}
}
