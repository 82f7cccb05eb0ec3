/*
 * Shared test helpers. server() starts a stub backend and a stub monitor and publishes their
 * addresses as system properties for Constant to read, so it must run before any app class reads
 * Constant. waitUntil drives the main looper until a condition holds, and other helpers build on
 * it. The remaining helpers cover user actions (typing, clicking, pulling, picking pictures),
 * checks on which activity opened next, a Screens tracker that destroys activities in reverse,
 * stopTimers, and a media provider stub.
 */
package com.fenvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.fenvovan.activity.LoginActivity;
import com.fenvovan.activity.MainActivity;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.utils.ChatTimerTask;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.Monitor;
import stubserver.User;

/** 测试舞台：后端替身与授权检查替身（空闲端口），等待主线程消息，以及各测试共用的用户操作 */
public final class Stage {
	/** JVM 内当前替身的停止器；各 Robolectric 沙箱各有一份 Stage，靠它共用同样的端口 */
	private static final String OWNER = "stubserver.stop";
	/**
	 * Backend started by this copy of the class; null until server() runs in it.
	 */
	private static Backend backend;
	/**
	 * Stopper this copy put into system properties. Comparing the property with it shows whether
	 * another sandbox has since replaced the stubs.
	 */
	private static Runnable owner;

	private Stage() {
	}

	/**
	 * 启动两个替身并设好 fenvovan.base_uri / fenvovan.monitor_uri，返回后端（可读其状态）。
	 * 须在任何应用类读 Constant 之前调用，例如在 @BeforeClass 里。
	 */
	public static synchronized Backend server() {
		// System properties are shared across the JVM, unlike this class's static fields.
		Object current = System.getProperties().get(OWNER);
		// Restarts when this copy has not started stubs, or when another copy has started its own
		// since.
		if (backend == null || current != owner) {
			// 另一个沙箱起的替身：停掉它，在同样的端口上重起，已读过的 Constant 仍然有效
			boolean reuse = current instanceof Runnable;
			if (reuse)
				((Runnable) current).run();
			try {
				// On a restart the ports are read back from the published URIs. On the first
				// start, 0 lets the stub pick a free port.
				Monitor monitor = new Monitor(reuse ? port("fenvovan.monitor_uri") : 0);
				Backend started = new Backend(reuse ? port("fenvovan.base_uri") : 0);
				System.setProperty("fenvovan.base_uri", started.baseUri());
				System.setProperty("fenvovan.monitor_uri", monitor.uri());
				owner = () -> {
					started.stop();
					monitor.stop();
				};
				System.getProperties().put(OWNER, owner);
				backend = started;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// A mismatch means Constant read its base URI before the property was set; this fails fast
		// with the fix in the message.
		if (!Constant.BASE_URI.equals(backend.baseUri()))
			throw new IllegalStateException("Constant 在 Stage.server() 之前就读了设置，请在 @BeforeClass 里调用 Stage.server()");
		return backend;
	}

	private static int port(String key) {
		// Port part of the URI stored under key.
		return URI.create(System.getProperty(key)).getPort();
	}

	/** 反复处理主线程消息（间隔短睡），直到 cond 成立；20 秒不成立则失败 */
	public static void waitUntil(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs every due main-thread message on each pass, so posted callbacks and UI updates
			// happen between checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			// The condition is checked before the deadline, so it is tried once more after the
			// last idle before the call fails after 20 seconds.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("等待超时: " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** 聊天替身的回调：MUST_WORK 出错即失败，ANY 不管结果 */
	public static final EMCallBack MUST_WORK = callback(true), ANY = callback(false);

	/**
	 * strict decides whether onError throws. The AssertionError is raised on whichever thread
	 * delivers the callback.
	 */
	private static EMCallBack callback(boolean strict) {
		return new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
				if (strict)
					throw new AssertionError(message);
			}

			public void onProgress(int progress, String status) {
			}
		};
	}

	/** 以 u 登录：后端会话、本地资料、聊天 */
	public static void chatAs(User u) {
		// Sets the backend session cookie, then the local id and nickname, then logs into chat,
		// which must succeed.
		PreferenceUtil.putCookie(server().signIn(u.phone));
		PreferenceUtil.putString("id", u.id);
		PreferenceUtil.putString("nickname", u.nikename);
		EMChatManager.getInstance().login(u.easemobId, u.password, MUST_WORK);
	}

	/** 以 u 的身份直接请求后端（别的用户做的事，不经本机界面），返回答复 */
	public static String call(User u, String path) throws IOException {
		// Each call signs in again to get a cookie, and the whole body is read as UTF-8. An HTTP
		// error status surfaces as an IOException from getInputStream.
		HttpURLConnection c = (HttpURLConnection) new URL(server().baseUri() + path).openConnection();
		c.setRequestProperty("Cookie", server().signIn(u.phone));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** 聊天对象 u 的资料，如列表里带给聊天界面的那样 */
	public static NealyBean bean(User u) {
		NealyBean bean = new NealyBean();
		bean.setId(u.id);
		bean.setEasemobId(u.easemobId);
		bean.setNikename(u.nikename);
		bean.setSex(u.sex);
		return bean;
	}

	/** 在登录页填手机号与密码，点登录 */
	public static void login(LoginActivity login, String phone, String pwd) {
		type(login, R.id.login_et_phone, phone);
		type(login, R.id.login_et_pwd, pwd);
		login.findViewById(R.id.topbar_tv_step).performClick();
	}

	/** 打开“我的”页签，等资料到了再点 row（0 为不点） */
	public static void mine(MainActivity main, int row) {
		main.findViewById(R.id.tab_button_mine).performClick();
		// The phone field must exist and show the saved phone, which means the profile data has
		// arrived.
		waitUntil("我的页签资料", () -> main.findViewById(R.id.mine_tv_num) != null
				&& text(main, R.id.mine_tv_num).contains(PreferenceUtil.getString("phone")));
		if (row != 0)
			main.findViewById(row).performClick();
	}

	/** from 刚打开的下一屏，须是 cls */
	public static Intent next(Activity from, Class<? extends Activity> cls) {
		// Takes the next recorded start, so successive calls check starts in order. It fails if
		// nothing was started or another class was.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " 未打开", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	public static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Builds the checked activity from that intent and runs it through setup.
		return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
	}

	/** 等到应用打开 cls（其间打开的别的界面算错），返回其 Intent */
	public static Intent started(Class<? extends Activity> cls) {
		Intent[] found = new Intent[1];
		// Every start seen while waiting must be cls. The lambda stores the match in the
		// one-element array, because it cannot assign a local variable.
		waitUntil("打开" + cls.getSimpleName(), () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null)
				assertEquals(cls.getName(), i.getComponent().getClassName());
			found[0] = i;
			return i != null;
		});
		return found[0];
	}

	/** 测试里建起的界面：closeAll() 倒序走完销毁，并停掉计时器 */
	public static final class Screens {
		private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

		public <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			opened.add(c);
			return c;
		}

		public <T extends Activity> T open(Class<T> cls, Intent intent) {
			return build(cls, intent).get();
		}

		/** 已 finish 的界面走完销毁 */
		public void close(Activity a) {
			// Runs pause, stop and destroy on the controller that built a; it does not finish a
			// itself.
			for (ActivityController<?> c : opened)
				if (c.get() == a)
					c.pause().stop().destroy();
		}

		public void closeAll() {
			Activity[] screens = new Activity[opened.size()];
			// Destroys the latest screen first. Screens already destroyed, for example by close,
			// are skipped but still collected for stopTimers.
			for (int i = opened.size() - 1; i >= 0; i--) {
				screens[i] = opened.get(i).get();
				if (!screens[i].isDestroyed())
					opened.get(i).pause().stop().destroy();
			}
			opened.clear();
			stopTimers(screens);
		}
	}

	/**
	 * 停下测试留下的计时器：聊天计时器（每秒广播）与这些界面里的倒计时（每秒往主线程发消息）；
	 * 测试结束后才送到主线程的消息会落进下一个测试的启动里。
	 */
	public static void stopTimers(Activity... screens) {
		// Chat timers live in the application's chatTask map; they are cancelled and the map
		// cleared, so the next test starts with none.
		for (ChatTimerTask task : FenvoVanApplication.getInstance().chatTask.values())
			task.cancel();
		FenvoVanApplication.getInstance().chatTask.clear();
		// Only fields declared by each screen's own class are inspected; null Timer fields are
		// skipped.
		for (Activity a : screens)
			for (Field f : a.getClass().getDeclaredFields())
				if (Timer.class.isAssignableFrom(f.getType()))
					try {
						f.setAccessible(true);
						if (f.get(a) != null)
							((Timer) f.get(a)).cancel();
					} catch (IllegalAccessException e) {
						throw new AssertionError(e);
					}
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 在聊天输入框里写 words 并发送 */
	public static void say(Activity chat, String words) {
		type(chat, R.id.chat_editText, words);
		chat.findViewById(R.id.chat_send).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static View row(AbsListView list, int position) {
		// Builds a new row view from the adapter, not the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** v 或其中某个文字视图显示着 text */
	public static boolean shows(View v, String text) {
		// Recursive search; a match is a substring of any TextView's text.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString().contains(text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** 在下拉刷新控件 pr 上向上（up）或向下拖过头再松手 */
	public static void pull(View pr, boolean up) {
		long t = SystemClock.uptimeMillis();
		// Pulling up starts 10px from the bottom edge and moves 60px upward per step; pulling down
		// starts 10px from the top and moves 60px downward.
		float x = pr.getWidth() / 2f, y = up ? pr.getHeight() - 10 : 10, step = up ? -60 : 60;
		pr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 10 ms apart cover 600px. The release comes at the last point 200 ms after the
		// down.
		for (int i = 1; i <= 10; i++)
			pr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		pr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
	}

	public static void toast(String what) {
		waitUntil("提示 " + what, () -> what.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 一张宽 w 高 h 的图片文件，当作相册里选中的图片 */
	public static File picture(int w, int h) throws IOException {
		// The file goes in the app's screenshot directory, created if missing; nanoTime keeps
		// names apart.
		File dir = new File(Constant.PIC_SCREENSHOT);
		dir.mkdirs();
		return picture(new File(dir, "pick" + System.nanoTime() + ".png"), w, h);
	}

	public static File picture(File f, int w, int h) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A blank bitmap compressed as PNG; only its size matters.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** 在选图对话框里点“相册”，把 f 作为相册的选择结果交回 */
	public static void pick(Activity a, File f) {
		// The chooser must be the latest dialog. Its album option starts a pick activity, and that
		// intent is answered with f's file URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_choose_img).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** 设备的媒体库：系统给相机的 file:// 输出地址登记时调用，原样交回 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Returns arg as a file URI under EXTRA_STREAM; the other provider methods do nothing.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
