package com.fenvovan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvovan.FenvoVanApplication;
import com.fenvovan.R;
import com.fenvovan.Stage;
import com.fenvovan.activity.AreaActivity;
import com.fenvovan.activity.ChatActivity;
import com.fenvovan.activity.CityActivity;
import com.fenvovan.activity.ConditionActivity;
import com.fenvovan.activity.LoginActivity;
import com.fenvovan.activity.MainActivity;
import com.fenvovan.activity.ProvinceActivity;
import com.fenvovan.activity.UserActivity;
import com.fenvovan.bean.Area;
import com.fenvovan.db.MyBaseDb;
import com.fenvovan.utils.ChatTimerTask;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.widget.PullToRefreshViewNew;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.User;

/** 附近、筛选、消息、联系人、他人资料与社交申请（J12-J21），从应用自己的界面走完 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
	private static Backend server;
	private static int serial;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void start() {
		server = Stage.server();
	}

	@After
	public void closeAll() {
		for (int i = opened.size() - 1; i >= 0; i--)
			opened.get(i).pause().stop().destroy();
		for (ChatTimerTask task : FenvoVanApplication.getInstance().chatTask.values())
			task.cancel();
		FenvoVanApplication.getInstance().chatTask.clear();
	}

	private static User user(String nick, int sex, String birthday) {
		String phone = "137" + String.format("%04d", (System.nanoTime() / 1000) % 10000) + String.format("%04d", ++serial);
		return server.addUser(phone, "123456", nick, sex, birthday);
	}

	private static User near(String nick, int sex, String birthday, double lon, double lat) {
		User u = user(nick, sex, birthday);
		u.longitude = lon;
		u.latitude = lat;
		u.online = true;
		return u;
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	private <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c;
	}

	/** 在登录界面以 u 登录（后端会话、聊天登录，聊天替身此时投递排队的消息），返回打开主界面的 Intent */
	private Intent signIn(User u) {
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		((EditText) login.findViewById(R.id.login_et_phone)).setText(u.phone);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.topbar_tv_step).performClick();
		Stage.waitUntil("登录 " + u.nikename, () -> shadowOf(login).peekNextStartedActivity() != null);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(login).getNextStartedActivity();
	}

	private MainActivity main(User u) {
		return open(MainActivity.class, signIn(u));
	}

	/** 应用从聊天助手（NEW_TASK）打开的下一个界面 */
	private Intent appStarted(String what) {
		Stage.waitUntil(what, () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** 以 u 的身份直接请求后端（准备别的用户的状态，不经本机界面） */
	private static String call(User u, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUri() + path).openConnection();
		c.setRequestProperty("Cookie", server.signIn(u.phone));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void uploadPhoto(User u, int color) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUri() + "my/uploadPhoto").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", server.signIn(u.phone));
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XYZ");
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--XYZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(png.toByteArray());
			out.write("\r\n--XYZ--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("00000"));
		}
	}

	private static ListView nearbyList(MainActivity main) {
		return (ListView) main.findViewById(R.id.nealy_lv);
	}

	private static Set<String> names(ListView list) {
		Set<String> out = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(text(row(list, i), R.id.nealy_tv_name));
		return out;
	}

	/** 列表滚到底，在下拉刷新控件上向上拖过底部再松手 */
	private static void pullUp(MainActivity main) {
		ListView list = nearbyList(main);
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshViewNew pr = (PullToRefreshViewNew) main.findViewById(R.id.nealy_pr);
		long t = SystemClock.uptimeMillis();
		float x = pr.getWidth() / 2f, y = pr.getHeight() - 10;
		pr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			pr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		pr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	@Test
	public void nearbyListPagesByDistanceUntilNoMoreData() {
		User me = near("看附近", 1, "1990-01-01", -70.0, -30.0);
		List<User> peers = new ArrayList<User>();
		for (int i = 25; i >= 1; i--)
			peers.add(0, near("邻居" + i, i % 2, "1995-05-05", -70.0, -30.0 + i * 0.002));
		int located = 0;
		for (User u : server.users.values())
			if (u != me && !(u.longitude == -1 && u.latitude == -1))
				located++;
		final int total = located;

		MainActivity main = main(me);
		ListView list = nearbyList(main);
		Stage.waitUntil("附近第 1 页", () -> list.getAdapter() != null && list.getAdapter().getCount() == Math.min(20, total));
		View first = row(list, 0);
		assertEquals("邻居1", text(first, R.id.nealy_tv_name));
		assertEquals("220m", text(first, R.id.nealy_tv_distance));
		assertEquals("440m", text(row(list, 1), R.id.nealy_tv_distance));
		assertEquals("私聊 1", text(first, R.id.nealy_tv_private_chat));
		assertNotNull(new MyBaseDb(app).getUserById(peers.get(0).easemobId));

		while (!"无更多数据!".equals(ShadowToast.getTextOfLatestToast())) {
			int before = list.getAdapter().getCount();
			pullUp(main);
			Stage.waitUntil("下一页", () -> list.getAdapter().getCount() > before || "无更多数据!".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(total, list.getAdapter().getCount());
		assertEquals("邻居25", text(row(list, 24), R.id.nealy_tv_name));

		list.performItemClick(row(list, 2), 2, 0);
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(peers.get(2).easemobId, profile.getStringExtra("username"));
		assertEquals(peers.get(2).id, profile.getStringExtra("uuid"));
		assertEquals("邻居3", profile.getStringExtra("nickname"));
	}
	private static String yearsAgo(int years) {
		return java.time.LocalDate.now().minusYears(years).minusDays(10).toString();
	}

	/** 地区列表里点名为 name 的一行，返回打开的下一屏 */
	private static Intent pickArea(Activity a, String name) {
		ListView list = (ListView) a.findViewById(R.id.province_lv);
		Stage.waitUntil("地区列表 " + name, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Area) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(row(list, i), i, i);
				return shadowOf(a).getNextStartedActivity();
			}
		throw new AssertionError("没有 " + name);
	}

	private static void choose(Activity a, int rowId, int position) {
		a.findViewById(rowId).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView().findViewById(R.id.pop_listview);
		list.performItemClick(row(list, position), position, position);
		assertFalse(pop.isShowing());
	}

	@Test
	public void filterSavedAsConditionJsonReloadsNearbyAndClearResets() {
		User me = near("筛选者", 1, "1990-01-01", -60.0, -20.0);
		String home = "广东省-广州市-天河区";
		User match = near("甲", 0, yearsAgo(23), -60.0, -20.001);
		User elsewhere = near("乙", 0, yearsAgo(23), -60.0, -20.002);
		User boy = near("丙", 1, yearsAgo(23), -60.0, -20.003);
		User older = near("丁", 0, yearsAgo(35), -60.0, -20.004);
		User level1 = near("戊", 0, yearsAgo(24), -60.0, -20.005);
		for (User u : new User[] { match, boy, older, level1 })
			u.hometown = home;
		elsewhere.hometown = "广东省-深圳市-南山区";
		match.gradeLover = 2;
		elsewhere.gradeLover = 2;
		boy.gradeLover = 2;
		older.gradeLover = 2;

		MainActivity main = main(me);
		ListView list = nearbyList(main);
		Stage.waitUntil("附近全部", () -> list.getAdapter() != null && names(list).contains("戊"));
		main.findViewById(R.id.top_left).performClick();
		Intent filter = shadowOf(main).getNextStartedActivity();
		ActivityController<ConditionActivity> cc = controller(ConditionActivity.class, filter);
		ConditionActivity condition = cc.get();
		condition.findViewById(R.id.condition_sex_girl).performClick();
		choose(condition, R.id.condition_ll_age, 2);
		choose(condition, R.id.condition_ll_lover_level, 2);
		assertEquals("21-25岁", text(condition.getWindow().getDecorView(), R.id.condition_tv_age));
		assertEquals("2级", text(condition.getWindow().getDecorView(), R.id.condition_tv_lover_level));

		condition.findViewById(R.id.condition_ll_homedown).performClick();
		cc.pause();
		Activity province = open(ProvinceActivity.class, shadowOf(condition).getNextStartedActivity());
		Activity city = open(CityActivity.class, pickArea(province, "广东省"));
		Activity area = open(AreaActivity.class, pickArea(city, "广州市"));
		pickArea(area, "天河区");
		assertTrue(province.isFinishing() && city.isFinishing() && area.isFinishing());
		cc.resume();
		assertEquals(home, text(condition.getWindow().getDecorView(), R.id.condition_tv_homedown));

		condition.findViewById(R.id.top_right).performClick();
		assertTrue(condition.isFinishing());
		assertEquals(200, shadowOf(condition).getResultCode());
		com.alibaba.fastjson.JSONObject saved = com.alibaba.fastjson.JSON.parseObject(PreferenceUtil.getString("condition_json"));
		assertEquals(0, saved.getIntValue("sex"));
		assertEquals(20, saved.getIntValue("age_start"));
		assertEquals(25, saved.getIntValue("age_end"));
		assertEquals(2, saved.getIntValue("gradeLover_start"));
		assertEquals(2, saved.getIntValue("gradeLover_end"));
		assertEquals(home, saved.getString("hometown"));
		shadowOf(main).receiveResult(filter, 200, null);
		Stage.waitUntil("按条件重载", () -> !names(list).contains("戊"));
		Set<String> shown = names(list);
		assertTrue(shown.contains("甲"));
		for (String n : new String[] { "乙", "丙", "丁" })
			assertFalse(n, shown.contains(n));

		main.findViewById(R.id.top_left).performClick();
		filter = shadowOf(main).getNextStartedActivity();
		condition = open(ConditionActivity.class, filter);
		assertEquals(home, text(condition.getWindow().getDecorView(), R.id.condition_tv_homedown));
		assertEquals("21-25岁", text(condition.getWindow().getDecorView(), R.id.condition_tv_age));
		condition.findViewById(R.id.tv_clear).performClick();
		assertEquals("已清空筛选数据", ShadowToast.getTextOfLatestToast());
		condition.findViewById(R.id.top_right).performClick();
		assertEquals("", PreferenceUtil.getString("condition_json"));
		shadowOf(main).receiveResult(filter, 200, null);
		Stage.waitUntil("清空后全部重现", () -> names(list).containsAll(java.util.Arrays.asList("甲", "乙", "丙", "丁", "戊")));
	}
}
