/*
 * Bitmap helpers: one decodes a file at reduced size, the other writes a bitmap to a new JPEG file
 * and returns its path.
 */
package com.fenvovan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** 按 width×height 采样解码，图片不大于请求尺寸的两倍 */
	public static Bitmap decodeScaleImage(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only reads the dimensions into options.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: 2000×3000 requested at 480×800: sample 2 still leaves 1000×1500, but sample 4
		// would give a height of 750, below 800, so sample stays 2.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 压缩保存到本地照片目录，返回文件路径 */
	public static String saveImg(Bitmap bitmap) {
		File dir = new File(Constant.IMAGE_PATH);
		dir.mkdirs();
		// The name comes from the current milliseconds; the JPEG quality is 80.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file.getAbsolutePath();
	}
}
