/*
 * Reports whether external storage is mounted with read and write access.
 */
package com.fenvovan.utils;

import android.os.Environment;

public class Mobile {

	/** SD 卡是否可用 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
