/*
 * Shows toasts, short by default; the resource overload first resolves the string through the
 * given context.
 */
package com.fenvovan.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
