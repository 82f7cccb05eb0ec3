// Small in-process stand-in for the chat service's SDK (see README): only the members the app calls.
package com.easemob.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
	private static final PathUtil instance = new PathUtil();
	private File imagePath;
	private File voicePath;

	public static PathUtil getInstance() {
		return instance;
	}

	public void init(Context context) {
		File base = context.getExternalFilesDir(null);
		imagePath = new File(base != null ? base : context.getFilesDir(), "image");
		imagePath.mkdirs();
		voicePath = new File(imagePath.getParentFile(), "voice");
		voicePath.mkdirs();
	}

	/** 图片目录，已存在且可写 */
	public File getImagePath() {
		imagePath.mkdirs();
		return imagePath;
	}

	/** 语音目录，已存在且可写 */
	public File getVoicePath() {
		voicePath.mkdirs();
		return voicePath;
	}
}
