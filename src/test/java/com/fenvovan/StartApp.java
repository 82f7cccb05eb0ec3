/*
 * Starts the stub servers once, then runs SplashActivity under Robolectric with native graphics so
 * its view tree can really be drawn. It waits for the login button, prints every visible text,
 * saves a PNG snapshot under target, and last waits for the licence check's refusal to finish the
 * splash screen.
 */
package com.fenvovan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvovan.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 启动程序（README）：替身服务器，再在 Robolectric 里打开 SplashActivity，打印屏幕文字并截图 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@BeforeClass
	public static void servers() {
		// The two addresses are read from system properties only after Stage.server() has
		// returned.
		Stage.server();
		System.out.println("后端: " + System.getProperty("fenvovan.base_uri"));
		System.out.println("授权检查: " + System.getProperty("fenvovan.monitor_uri"));
	}

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View login = splash.findViewById(R.id.splash_tv_login);
		Stage.waitUntil("登录、注册按钮", () -> login.getVisibility() == View.VISIBLE);
		View root = splash.getWindow().getDecorView();
		System.out.println("屏幕上的文字:");
		print(root);
		// Uses the size the decor view got during setup(); a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "splash.png");
		// Creates the relative target directory when it is missing, so opening the output stream
		// does not fail.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: " + png.getAbsolutePath());
		Stage.waitUntil("授权检查的回答", splash::isFinishing);
		System.out.println("授权检查未通过，应用已自行关闭");
	}

	private static void print(View view) {
		// An invisible or gone view hides its whole subtree, so nothing below it is printed;
		// TextView subclasses such as buttons print their text too.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
