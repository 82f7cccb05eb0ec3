/*
 * blur2 shrinks the bitmap by SCALE, blurs its pixels with a horizontal and then a vertical
 * boxBlur pass through a scratch array, and shows the small result in the view.
 */
package com.fenvovan.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * 模糊处理：先缩小再做两遍盒式模糊，显示到 ImageView。
 */
public class FastBlur {

	private static final int SCALE = 4;
	private static final int RADIUS = 3;

	public static void blur2(Bitmap src, ImageView view, Activity activity) {
		// At least 1 pixel per side, so very small sources still give a valid bitmap.
		int w = Math.max(1, src.getWidth() / SCALE);
		int h = Math.max(1, src.getHeight() / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
		int[] pix = new int[w * h];
		small.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		boxBlur(pix, tmp, w, h, 1, w);
		// The second pass swaps the roles: len is the height and step is the row width, so it runs
		// down columns and writes back into pix.
		boxBlur(tmp, pix, h, w, w, 1);
		Bitmap out = Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
		view.setImageDrawable(new BitmapDrawable(activity.getResources(), out));
	}

	/** 沿一个方向求半径 RADIUS 的均值；step 为行内步长，line 为行间步长 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int line) {
		for (int l = 0; l < lines; l++) {
			int base = l * line;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clamped to the line; at i = 0 it covers indices 0 to 3, so n is 4
				// instead of 7.
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
					int c = in[base + k * step];
					// The unsigned shift keeps alpha in 0 to 255.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
	}
}
