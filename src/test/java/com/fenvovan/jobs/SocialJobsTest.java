/*
 * These Robolectric tests drive the app's own screens for the nearby list, the filter, messages,
 * contacts, other users' profiles and social requests, all against one stub backend shared by the
 * whole class. Each test first shapes users on that backend through their fields or direct calls:
 * location, online state, gold, friends, chats and lovers. It then signs in through the login
 * screen and opens each following screen from the Intent the previous one started. Started intents
 * are drained into a single stash, so an intent started by any screen or by the chat layer is
 * found in one place, in the order it was started. Tests that need two sides sign in as each user
 * in turn. Each such sign-in delivers the chat messages queued for that user. After each test the
 * opened screens are closed and the static device location is reset.
 */
package com.fenvovan.jobs;

import static com.fenvovan.Stage.call;
import static com.fenvovan.Stage.row;
import static com.fenvovan.Stage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.R;
import com.fenvovan.Stage;
import com.fenvovan.activity.ApplyAddActivity;
import com.fenvovan.activity.ApplyChatActivity;
import com.fenvovan.activity.ApplyLoverActivity;
import com.fenvovan.activity.AreaActivity;
import com.fenvovan.activity.ChatActivity;
import com.fenvovan.activity.CityActivity;
import com.fenvovan.activity.ConditionActivity;
import com.fenvovan.activity.HelloActivity;
import com.fenvovan.activity.ImageBrowserActivity;
import com.fenvovan.activity.LoginActivity;
import com.fenvovan.activity.MainActivity;
import com.fenvovan.activity.PayActivity;
import com.fenvovan.activity.ProvinceActivity;
import com.fenvovan.activity.UserActivity;
import com.fenvovan.bean.Area;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.db.MyBaseDb;
import com.fenvovan.utils.PreferenceUtil;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.User;

/** 附近、筛选、消息、联系人、他人资料与社交申请，从应用自己的界面走完 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
	/**
	 * Created once per class and never cleared, so users, chats and lovers made by one test are
	 * still there in later tests.
	 */
	private static Backend server;
	/**
	 * Only ever incremented, so every phone number made in this class run ends in different
	 * digits.
	 */
	private static int serial;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Builds and tracks the activity controllers opened here, so that closeAll can shut every one
	 * of them after the test.
	 */
	private final Stage.Screens screens = new Stage.Screens();

	@BeforeClass
	public static void start() {
		server = Stage.server();
	}

	@After
	public void closeAll() {
		screens.closeAll();
		// 本机位置存在静态字段里，不留给下一个测试
		FenvoVanApplication.longitude = FenvoVanApplication.latitude = -1;
	}

	private static User user(String nick, int sex, String birthday) {
		// The phone number is "137", then 4 digits taken from the current microsecond count mod
		// 10000, then the serial padded to 4 digits. For example, serial 7 at microsecond count
		// ...1234 gives 13712340007, which is 11 digits while the serial stays below 10000. The
		// password matches the one signIn types.
		String phone = "137" + String.format("%04d", (System.nanoTime() / 1000) % 10000) + String.format("%04d", ++serial);
		return server.addUser(phone, "123456", nick, sex, birthday);
	}

	private static User near(String nick, int sex, String birthday, double lon, double lat) {
		// Location and online state are set after creation, so the user appears on the nearby list
		// ordered by distance.
		User u = user(nick, sex, birthday);
		u.longitude = lon;
		u.latitude = lat;
		u.online = true;
		return u;
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		return controller(cls, intent).get();
	}

	private <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
		// Guards every open: an intent that targets another screen fails here rather than building
		// the wrong activity.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return screens.build(cls, intent);
	}

	/** 在登录界面以 u 登录（后端会话、聊天登录，聊天替身此时投递排队的消息），返回打开主界面的 Intent */
	private Intent signIn(User u) {
		// The login screen is built fresh on every call, so calling signIn again simply switches
		// the signed-in user without closing the earlier screens.
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		Stage.login(login, u.phone, "123456");
		return started(MainActivity.class, "登录 " + u.nikename);
	}

	private MainActivity main(User u) {
		return open(MainActivity.class, signIn(u));
	}

	/** 已打开而测试尚未看过的界面（各屏与聊天助手打开的都在同一队列里） */
	private final List<Intent> stash = new ArrayList<Intent>();

	private Intent find(Class<?> cls) {
		// shadowOf(app) hands out the most recent intent first, so each one is inserted at the
		// front; the batch then keeps its start order when appended to the stash.
		List<Intent> newest = new ArrayList<Intent>();
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null)
			newest.add(0, i);
		stash.addAll(newest);
		// Returns the oldest stashed intent for cls, which lets two requests of the same kind be
		// claimed one after another in arrival order.
		for (Intent x : stash)
			if (x.getComponent().getClassName().equals(cls.getName()))
				return x;
		return null;
	}

	/** 等 cls 界面被打开，取出其 Intent */
	private Intent started(Class<?> cls, String what) {
		Stage.waitUntil(what, () -> find(cls) != null);
		// A second find returns the same intent the wait saw; removing it claims that intent, so
		// the next started() for the same class waits for a newer one.
		Intent i = find(cls);
		stash.remove(i);
		return i;
	}

	private static void uploadPhoto(User u, int color) throws Exception {
		// Posts a one-part multipart body, with boundary XYZ and field "file", under the cookie
		// the stub backend issues for u's phone.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUri() + "my/uploadPhoto").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", server.signIn(u.phone));
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XYZ");
		// An 8×8 PNG filled with the given color, so two calls with different colors upload two
		// different photos.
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
			// "00000" is the same marker every backend call in these tests is checked for.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("00000"));
		}
	}

	private static ListView nearbyList(MainActivity main) {
		return (ListView) main.findViewById(R.id.nealy_lv);
	}

	private static Set<String> names(ListView list) {
		// A set, so the checks below ask only whether a name is present, not how often or where.
		Set<String> out = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(text(row(list, i), R.id.nealy_tv_name));
		return out;
	}

	/** 列表滚到底，在下拉刷新控件上向上拖过底部再松手 */
	private static void pullUp(MainActivity main) {
		ListView list = nearbyList(main);
		// Selecting the last row first puts the list at its bottom; idling lets that layout finish
		// before the pull starts.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Stage.pull(main.findViewById(R.id.nealy_pr), true);
	}

	@Test
	public void nearbyListPagesByDistanceUntilNoMoreData() {
		// Me sits at (-70, -30); peer i sits i × 0.002 degrees of latitude further north. Each
		// 0.002 degrees is about 222 m, which the rows show as 220m, 440m and so on.
		User me = near("看附近", 1, "1990-01-01", -70.0, -30.0);
		List<User> peers = new ArrayList<User>();
		// Counting down while inserting at index 0 leaves peers.get(0) as 邻居1, the nearest, and
		// peers.get(24) as 邻居25.
		for (int i = 25; i >= 1; i--)
			peers.add(0, near("邻居" + i, i % 2, "1995-05-05", -70.0, -30.0 + i * 0.002));
		int located = 0;
		// Users left by earlier tests are counted too, because the shared server lists every
		// located user. A user whose two coordinates are both -1 is counted as unlocated.
		for (User u : server.users.values())
			if (u != me && !(u.longitude == -1 && u.latitude == -1))
				located++;
		final int total = located;

		MainActivity main = main(me);
		ListView list = nearbyList(main);
		// The first page holds at most 20 rows. With 30 located users it holds 20, and with 15 it
		// holds all 15.
		Stage.waitUntil("附近第 1 页", () -> list.getAdapter() != null && list.getAdapter().getCount() == Math.min(20, total));
		View first = row(list, 0);
		assertEquals("邻居1", text(first, R.id.nealy_tv_name));
		assertEquals("220m", text(first, R.id.nealy_tv_distance));
		assertEquals("440m", text(row(list, 1), R.id.nealy_tv_distance));
		assertEquals("私聊 1", text(first, R.id.nealy_tv_private_chat));
		// Loading the list has stored the nearest peer in the local database under its chat id.
		assertNotNull(new MyBaseDb(app).getUserById(peers.get(0).easemobId));

		// Each pass pulls up once and waits until either rows were added or the end-of-data toast
		// appeared. With total 25, for example, this takes two pages of 20 and 5, then one pull
		// that only shows the toast.
		while (!"无更多数据!".equals(ShadowToast.getTextOfLatestToast())) {
			int before = list.getAdapter().getCount();
			pullUp(main);
			Stage.waitUntil("下一页", () -> list.getAdapter().getCount() > before || "无更多数据!".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(total, list.getAdapter().getCount());
		// All other located users from this class lie at least 10 degrees away, so the 25 peers
		// take the first 25 rows.
		assertEquals("邻居25", text(row(list, 24), R.id.nealy_tv_name));

		// Clicking a row starts the profile screen with the peer's chat id, server id and nickname
		// as extras.
		list.performItemClick(row(list, 2), 2, 0);
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(peers.get(2).easemobId, profile.getStringExtra("username"));
		assertEquals(peers.get(2).id, profile.getStringExtra("uuid"));
		assertEquals("邻居3", profile.getStringExtra("nickname"));
	}

	@Test
	public void nearbyFirstPageFailureBringsListBackAndSaysSo() {
		User me = near("断网者", 1, "1990-01-01", -70.0, -30.0);
		// Names the backend path whose next request the stub fails, here the first nearby page
		// requested right after sign-in.
		server.failNext = "friends/nearbylist";
		MainActivity main = main(me);
		Stage.toast("网络异常，请稍后再试");
		// After the failure the pull-to-refresh list is shown again and the loading block is
		// hidden, so the user can retry by pulling.
		assertEquals(View.VISIBLE, main.findViewById(R.id.nealy_pr).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.nealy_ll_pb).getVisibility());
	}
	private static String yearsAgo(int years) {
		// Subtracting 10 more days puts the birthday safely in the past, so the age is exactly
		// years. For example, yearsAgo(23) gives age 23, which is inside the 21-25 filter.
		return java.time.LocalDate.now().minusYears(years).minusDays(10).toString();
	}

	/** 地区列表里点名为 name 的一行，返回打开的下一屏 */
	private static Intent pickArea(Activity a, String name) {
		// Waits for the list to fill, clicks the row whose Area name matches, and returns the
		// screen that click started. A missing name fails the test.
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
		// Clicking the row opens a popup list; picking an item must also dismiss it.
		a.findViewById(rowId).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView().findViewById(R.id.pop_listview);
		list.performItemClick(row(list, position), position, position);
		assertFalse(pop.isShowing());
	}

	@Test
	public void filterSavedAsConditionJsonReloadsNearbyAndClearResets() {
		// Five candidates stand 0.001 to 0.005 degrees north of me. Only 甲 passes every filter: a
		// girl, aged 23, lover grade 2, hometown Tianhe. 乙 differs in hometown, 丙 in sex, 丁 in age
		// (35), and 戊 keeps its default lover grade.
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
		// 戊 is the farthest of the five, so once it is listed all five are loaded before
		// filtering.
		Stage.waitUntil("附近全部", () -> list.getAdapter() != null && names(list).contains("戊"));
		main.findViewById(R.id.top_left).performClick();
		Intent filter = shadowOf(main).getNextStartedActivity();
		ActivityController<ConditionActivity> conditionCtl = controller(ConditionActivity.class, filter);
		ConditionActivity condition = conditionCtl.get();
		condition.findViewById(R.id.condition_sex_girl).performClick();
		// Position 2 in both popups is the item labelled 21-25岁 and 2级, as the two asserts below
		// check.
		choose(condition, R.id.condition_ll_age, 2);
		choose(condition, R.id.condition_ll_lover_level, 2);
		assertEquals("21-25岁", text(condition.getWindow().getDecorView(), R.id.condition_tv_age));
		assertEquals("2级", text(condition.getWindow().getDecorView(), R.id.condition_tv_lover_level));

		condition.findViewById(R.id.condition_ll_homedown).performClick();
		// The condition screen is paused while the province, city and area screens run, then
		// resumed. Only after that resume is the chosen hometown checked on its label.
		conditionCtl.pause();
		Activity province = open(ProvinceActivity.class, shadowOf(condition).getNextStartedActivity());
		Activity city = open(CityActivity.class, pickArea(province, "广东省"));
		Activity area = open(AreaActivity.class, pickArea(city, "广州市"));
		pickArea(area, "天河区");
		// Picking the district closes the whole chain of three area screens at once.
		assertTrue(province.isFinishing() && city.isFinishing() && area.isFinishing());
		conditionCtl.resume();
		assertEquals(home, text(condition.getWindow().getDecorView(), R.id.condition_tv_homedown));

		condition.findViewById(R.id.top_right).performClick();
		assertTrue(condition.isFinishing());
		// The filter screen answers with result code 200, which main is handed below.
		assertEquals(200, shadowOf(condition).getResultCode());
		com.alibaba.fastjson.JSONObject saved = com.alibaba.fastjson.JSON.parseObject(PreferenceUtil.getString("condition_json"));
		assertEquals(0, saved.getIntValue("sex"));
		// The age item labelled 21-25岁 is stored as age_start 20 and age_end 25.
		assertEquals(20, saved.getIntValue("age_start"));
		assertEquals(25, saved.getIntValue("age_end"));
		assertEquals(2, saved.getIntValue("gradeLover_start"));
		assertEquals(2, saved.getIntValue("gradeLover_end"));
		assertEquals(home, saved.getString("hometown"));
		// Delivers that result to main as the answer to the filter intent, which makes the nearby
		// list reload with the saved condition.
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
		// Clearing the filter shows a toast. Saving afterwards stores an empty condition_json, and
		// the reload lists all five candidates again.
		condition.findViewById(R.id.tv_clear).performClick();
		assertEquals("已清空筛选数据", ShadowToast.getTextOfLatestToast());
		condition.findViewById(R.id.top_right).performClick();
		assertEquals("", PreferenceUtil.getString("condition_json"));
		shadowOf(main).receiveResult(filter, 200, null);
		Stage.waitUntil("清空后全部重现", () -> names(list).containsAll(java.util.Arrays.asList("甲", "乙", "丙", "丁", "戊")));
	}

	@Test
	public void levelWheelConfirmedUntouchedGivesNoLimit() {
		ConditionActivity condition = open(ConditionActivity.class, new Intent(app, ConditionActivity.class));
		// A one-element array, so the anonymous callback can write the level back. Starting at -1
		// proves the callback ran when 0 is read.
		int[] got = { -1 };
		new com.fenvovan.widget.SelectedLevelDialog(condition) {
			public void doData(int level) {
				got[0] = level;
			}
		}.show();
		// 滚轮不动，停在第一项“不限”
		ShadowDialog.getLatestDialog().findViewById(R.id.bottom_btn_bar_tv_rightbtn).performClick();
		assertEquals(0, got[0]);
	}
	private static void befriend(User a, User b) {
		// Friendship is stored on both users, as the contacts list of either side reads it.
		a.friends.add(b.id);
		b.friends.add(a.id);
	}

	@Test
	public void contactsShowLoverThenFriendsAndOpenProfile() throws Exception {
		User me = user("通讯录", 1, "1990-01-01");
		User lover = user("恋人甲", 0, "1994-02-02");
		User f1 = user("好友乙", 0, "1993-03-03");
		User f2 = user("好友丙", 1, "1992-04-04");
		befriend(me, f1);
		befriend(me, f2);
		// The gold pays for the two-day lover request made next, which makes 恋人甲 my lover on the
		// server.
		me.gold = 1000;
		assertTrue(call(me, "friends/addlover?target_id=" + lover.id + "&day=2").contains("00000"));
		// 好友丙在本机正北约 570 米；本机位置来自系统定位
		me.longitude = f2.longitude = 116.4;
		me.latitude = 39.9;
		// 0.00512 degrees of latitude is about 569 m, which is shown as 570m.
		f2.latitude = 39.90512;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(me.longitude);
		here.setLatitude(me.latitude);
		// The device position is fed through the shadowed LocationManager. The test sets it on
		// both the server user and the system, so both hold the same point.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		MainActivity main = main(me);
		main.findViewById(R.id.tab_button_contact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.contact_lv);
		Stage.waitUntil("联系人", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Each entry gives the expected section title and name. The lover comes first under 恋人,
		// then friends under one 好友 title that only the first friend row shows. null means the
		// title block must be GONE.
		String[][] expect = { { "恋人", "恋人甲" }, { "好友", "好友乙" }, { null, "好友丙" } };
		for (int i = 0; i < 3; i++) {
			View r = row(list, i);
			assertEquals(expect[i][1], text(r, R.id.listview_contact_item_tv_name));
			View title = r.findViewById(R.id.listview_contact_item_ll_title);
			assertEquals(expect[i][0] == null ? View.GONE : View.VISIBLE, title.getVisibility());
			if (expect[i][0] != null)
				assertEquals(expect[i][0], text(r, R.id.listview_contact_item_tv_title));
		}
		// Loading contacts has stored the lover locally under the server id.
		assertNotNull(new MyBaseDb(app).getUserByUid(lover.id));

		list.performItemClick(row(list, 2), 2, 2);
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(f2.id, profile.getStringExtra("uuid"));
		assertEquals(f2.easemobId, profile.getStringExtra("username"));
		String distance = text(row(list, 2), R.id.nealy_tv_distance);
		View v = open(UserActivity.class, profile).getWindow().getDecorView();
		Stage.waitUntil("资料", () -> text(v, R.id.person_tv_nikename).equals("好友丙"));
		assertEquals("570m", text(v, R.id.person_tv_distance));
		// The distance shown on the contact row must equal the one on the profile.
		assertEquals(text(v, R.id.person_tv_distance), distance);
	}

	@Test
	public void profileFromNearbyShowsPhotosGiftsEvaluationsAndChatState() throws Exception {
		User me = near("访客", 1, "1990-01-01", -50.0, -10.0);
		// 0.01 degrees south of me is about 1.11 km, matched below.
		User peer = near("被看的人", 0, "1996-06-06", -50.0, -10.01);
		peer.hobbyBooks = "围城";
		peer.hobbyGame = "围棋";
		peer.signature = "你好呀";
		// Two photos in different colors give the photo wall two pages for the browser check.
		uploadPhoto(peer, 0xFFFF0000);
		uploadPhoto(peer, 0xFF00FF00);
		User fan = user("送礼人", 1, "1991-01-01"), rater = user("评价人", 1, "1991-01-01"), talker = user("聊天人", 1, "1991-01-01");
		fan.gold = talker.gold = 1000;
		// Three of gift 2 appear on the profile as 巧克力 ×3 in the first gift slot, with the second
		// slot hidden.
		assertTrue(call(fan, "friends/gift_giving?target_id=" + peer.id + "&giftId=2&giftNumber=3").contains("00000"));
		// 俏皮可爱 is given by both raters, so it ranks first with +2. 大方果敢 is given once and comes
		// second, and the third slot stays invisible.
		assertTrue(call(me, "friends/evaluation?target_id=" + peer.id + "&score=5&evas=" + java.net.URLEncoder.encode("大方果敢,俏皮可爱", "UTF-8")).contains("00000"));
		assertTrue(call(rater, "friends/evaluation?target_id=" + peer.id + "&score=4&evas=" + java.net.URLEncoder.encode("俏皮可爱", "UTF-8")).contains("00000"));
		// talker starts a billed chat with peer, so the profile shows the peer as 私聊中.
		assertTrue(call(talker, "friends/chat_billing?target_id=" + peer.id).contains("\"startChat\":true"));

		MainActivity main = main(me);
		ListView list = nearbyList(main);
		Stage.waitUntil("附近", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("被看的人", text(row(list, 0), R.id.nealy_tv_name));
		list.performItemClick(row(list, 0), 0, 0);
		UserActivity user = open(UserActivity.class, shadowOf(main).getNextStartedActivity());
		View v = user.getWindow().getDecorView();
		Stage.waitUntil("资料", () -> text(v, R.id.person_tv_nikename).equals("被看的人"));
		assertEquals("私聊中", text(v, R.id.user_tv_chat_private));
		assertEquals("1.11km", text(v, R.id.person_tv_distance));
		assertEquals("围城", text(v, R.id.person_tv_book));
		assertEquals("围棋", text(v, R.id.person_tv_game));
		assertEquals("你好呀", text(v, R.id.person_tv_signature));
		assertEquals("俏皮可爱", text(v, R.id.person_tv_evaluation1));
		assertEquals("+2", text(v, R.id.person_tv_evaluation1_num));
		assertEquals("大方果敢", text(v, R.id.person_tv_evaluation2));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.person_ll_evaluation3).getVisibility());
		assertEquals("巧克力", text(v, R.id.person_tv_gift1_name));
		assertEquals("3", text(v, R.id.person_tv_gift1_num));
		assertEquals(View.GONE, v.findViewById(R.id.person_ll_gift2).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.top_right).getVisibility());
		assertEquals("被看的人", new MyBaseDb(app).getUserByUid(peer.id).getNikename());

		// The photo wall fills in after the profile data, so the second block is waited for before
		// it is clicked.
		Stage.waitUntil("照片墙", () -> v.findViewById(R.id.userphoto_avatar_layout_photo_block2) != null);
		v.findViewById(R.id.userphoto_avatar_layout_photo_block2).performClick();
		Intent browse = shadowOf(user).getNextStartedActivity();
		assertEquals("image_others", browse.getStringExtra("image_type"));
		// Opening the second of another user's photos starts the browser on page 2/2 with the
		// own-photo controls hidden. Moving the pager to item 0 changes the label to 1/2.
		ImageBrowserActivity browser = open(ImageBrowserActivity.class, browse);
		TextView page = (TextView) browser.findViewById(R.id.imagebrowser_ptv_page);
		assertEquals("2/2", page.getText().toString());
		assertEquals(View.GONE, browser.findViewById(R.id.imagebrowser_ll_my).getVisibility());
		((android.support.v4.view.ViewPager) browser.findViewById(R.id.imagebrowser_svp_pager)).setCurrentItem(0);
		assertEquals("1/2", page.getText().toString());
	}
	private static void sendText(User from, User to, String words) throws Exception {
		// Signs the chat layer in as the sender, so the message goes out from that user and waits
		// for the recipient's next sign-in.
		EMChatManager.getInstance().login(from.easemobId, from.password, Stage.MUST_WORK);
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.addBody(new TextMessageBody(words));
		msg.setReceipt(to.easemobId);
		EMChatManager.getInstance().sendMessage(msg, Stage.MUST_WORK);
		// Sleeps after each send, so messages sent in a row are at least 5 ms apart.
		Thread.sleep(5);
	}

	@Test
	public void messagesListNewestFirstWithUnreadAndRestoredChat() throws Exception {
		// early sends two texts and late sends one after them; payer sends nothing but has a
		// billed chat with me running on the server.
		User me = near("收消息", 1, "1990-01-01", -40.0, 0.0);
		User early = near("早到", 0, "1995-01-01", -40.0, 0.001);
		User late = near("晚到", 0, "1995-01-01", -40.0, 0.002);
		User payer = near("付费者", 1, "1992-01-01", -40.0, 0.003);
		payer.gold = 100;
		assertTrue(call(payer, "friends/chat_billing?target_id=" + me.id).contains("\"startChat\":true"));
		sendText(early, me, "早上好");
		sendText(early, me, "在吗");
		sendText(late, me, "晚上好[):]");

		MainActivity main = main(me);
		ListView nearby = nearbyList(main);
		Stage.waitUntil("附近", () -> nearby.getAdapter() != null && names(nearby).contains("付费者"));
		main.findViewById(R.id.tab_button_message).performClick();
		// Switching to the messages tab restores the running chat with payer by starting a chat
		// screen that is not the paying side.
		Stage.waitUntil("恢复进行中的私聊", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent restored = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), restored.getComponent().getClassName());
		assertFalse(restored.getBooleanExtra("isPay", true));
		assertEquals(payer.id, ((NealyBean) restored.getSerializableExtra("bean")).getId());
		assertNotNull(FenvoVanApplication.getInstance().chatTask.get(payer.id));

		ListView list = (ListView) main.findViewById(R.id.listview1);
		Stage.waitUntil("会话列表", () -> list.getAdapter().getCount() == 3);
		// Expected rows in order: the payer with its 私聊中 state, then late with 1 unread, then
		// early with 2 unread. null means that column is not checked, except that rows without a
		// state must hide the state block.
		String[][] expect = { { "付费者", "[私聊中]", null }, { "晚到", null, "1" }, { "早到", null, "2" } };
		for (int i = 0; i < 3; i++) {
			View r = row(list, i);
			assertEquals(expect[i][0], text(r, R.id.nealy_tv_name));
			if (expect[i][1] != null)
				assertEquals(expect[i][1], text(r, R.id.nealy_tv_state_chart));
			else
				assertEquals(View.GONE, r.findViewById(R.id.nealy_ll_state).getVisibility());
			if (expect[i][2] != null)
				assertEquals(expect[i][2], text(r, R.id.unread_msg_number));
		}
		// early's row shows the last of its two texts.
		assertEquals("在吗", text(row(list, 2), R.id.nealy_tv_sign));

		// The row with a running chat opens the chat screen; an ordinary row opens the hello
		// screen for that user.
		list.performItemClick(row(list, 0), 0, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(payer.id, ((NealyBean) chat.getSerializableExtra("bean")).getId());
		list.performItemClick(row(list, 1), 1, 1);
		Intent hello = shadowOf(main).getNextStartedActivity();
		assertEquals(HelloActivity.class.getName(), hello.getComponent().getClassName());
		assertEquals(late.easemobId, hello.getStringExtra("username"));
		assertEquals(late.id, hello.getStringExtra("uuid"));
	}

	@Test
	public void messageRowOfAUserNotStoredLocallyKeepsNothingOfTheRowBefore() throws Exception {
		// known is near me and so is stored locally by the nearby load. stranger has no location,
		// so nothing about it is stored.
		User me = near("看消息", 1, "1990-01-01", -42.0, 0.0), known = near("认识的", 0, "1995-01-01", -42.0, 0.001);
		User stranger = user("不认识", 0, "1995-01-01");
		sendText(known, me, "你好");
		sendText(stranger, me, "在吗");
		MainActivity main = main(me);
		ListView nearby = nearbyList(main);
		Stage.waitUntil("附近", () -> nearby.getAdapter() != null && names(nearby).contains("认识的"));
		main.findViewById(R.id.tab_button_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.listview1);
		assertEquals("认识的", text(row(list, 1), R.id.nealy_tv_name));
		// 滚动时“认识的”那一行的视图拿来显示本机没有资料的“不认识”
		View reused = list.getAdapter().getView(0, row(list, 1), list);
		// With no local data the name falls back to the chat id, and the private chat label set
		// for known must not remain.
		assertEquals(stranger.easemobId, text(reused, R.id.nealy_tv_name));
		assertEquals(View.GONE, reused.findViewById(R.id.nealy_tv_private_chat).getVisibility());
	}

	@Test
	public void restoreAnswerAfterMainScreenClosedOpensNothing() throws Exception {
		User me = near("先走了", 1, "1990-01-01", -41.0, 0.0), payer = near("还在付", 1, "1992-01-01", -41.0, 0.001);
		payer.gold = 100;
		assertTrue(call(payer, "friends/chat_billing?target_id=" + me.id).contains("\"startChat\":true"));
		MainActivity main = main(me);
		ListView nearby = nearbyList(main);
		Stage.waitUntil("附近", () -> nearby.getAdapter() != null && names(nearby).contains("还在付"));
		main.findViewById(R.id.tab_button_message).performClick();
		// Runs the tab switch now, so its restore request has been sent before main is closed.
		main.getSupportFragmentManager().executePendingTransactions();
		screens.close(main);
		settle();
		// The restore answer arrives after main is gone and must start nothing.
		assertNull(find(ChatActivity.class));
	}
	/** 让已发出的请求有时间回来，其回调在主线程跑完 */
	private static void settle() {
		// Waits 600 ms of wall time through waitUntil, so answers to requests already sent can
		// arrive before the test checks what they started.
		long end = System.currentTimeMillis() + 600;
		Stage.waitUntil("请求完成", () -> System.currentTimeMillis() > end);
	}

	/** 以当前登录用户打开 peer 的资料页，等资料到达 */
	private UserActivity profile(User peer) {
		// Builds the same four extras the nearby and contact rows put on a profile intent.
		Intent i = new Intent(app, UserActivity.class).putExtra("username", peer.easemobId).putExtra("nickname", peer.nikename)
				.putExtra("uuid", peer.id).putExtra("user_url", peer.photoUrl);
		UserActivity user = open(UserActivity.class, i);
		Stage.waitUntil("资料", () -> text(user.getWindow().getDecorView(), R.id.person_tv_nikename).equals(peer.nikename));
		return user;
	}

	private static void tapRow(Activity a, int position, int buttonId) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// getChildAt counts visible children, so position matches the adapter position only while
		// the list shows its first row at the top.
		list.getChildAt(position).findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String rowText(Activity a, int position, int id) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		return text(row(list, position), id);
	}

	private Set<String> contacts(User u) {
		// Signs in as u afresh, so calling this also switches the signed-in user for whatever
		// follows.
		MainActivity main = main(u);
		main.findViewById(R.id.tab_button_contact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.contact_lv);
		Stage.waitUntil("联系人", () -> list.getAdapter() != null);
		Set<String> out = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(text(row(list, i), R.id.listview_contact_item_tv_name));
		return out;
	}

	@Test
	public void addFriendRequestAcceptedByOneDeclinedForAnother() {
		User a = user("想加好友", 1, "1990-01-01"), c = user("也想加", 1, "1991-01-01"), b = user("被加的人", 0, "1995-01-01");
		// a and c each ask to befriend b from b's profile. Both requests wait in the chat layer
		// until b signs in.
		signIn(a);
		profile(b).findViewById(R.id.top_right).performClick();
		assertEquals("申请添加好友!", ShadowToast.getTextOfLatestToast());
		signIn(c);
		profile(b).findViewById(R.id.top_right).performClick();

		signIn(b);
		ActivityController<ApplyAddActivity> apply = controller(ApplyAddActivity.class, started(ApplyAddActivity.class, "好友申请"));
		// The second request reaches the already open screen as a new intent, so one screen lists
		// both requesters in arrival order.
		apply.newIntent(started(ApplyAddActivity.class, "第二个好友申请"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("想加好友", rowText(apply.get(), 0, R.id.nealy_tv_name));
		assertEquals("也想加", rowText(apply.get(), 1, R.id.nealy_tv_name));
		// Declining c leaves one row. Accepting a then closes the screen and adds the friendship
		// on the server.
		tapRow(apply.get(), 1, R.id.cancel);
		assertEquals(1, ((ListView) apply.get().findViewById(R.id.listview)).getAdapter().getCount());
		tapRow(apply.get(), 0, R.id.sure);
		assertTrue(apply.get().isFinishing());
		Stage.waitUntil("加为好友", () -> b.friends.contains(a.id));
		assertFalse(b.friends.contains(c.id));
		// Each contacts call signs in as that user and checks their list: b and a now list each
		// other, and c does not list b.
		assertTrue(contacts(b).contains("想加好友"));
		assertTrue(contacts(a).contains("被加的人"));
		assertFalse(contacts(c).contains("被加的人"));
	}

	@Test
	public void sayHelloAsksBeforeNotifyingInactiveUser() {
		User me = user("打招呼", 1, "1990-01-01"), active = user("在线的", 0, "1995-01-01"), away = user("不在的", 0, "1995-01-01");
		active.online = true;
		me.gold = 100;
		signIn(me);
		UserActivity user = profile(active);
		user.findViewById(R.id.user_ll_chat_hello).performClick();
		// For an online user the hello screen opens at once with ispay 0.
		Intent hello = started(HelloActivity.class, "打开打招呼");
		assertEquals(0, hello.getIntExtra("ispay", -1));
		assertEquals(active.easemobId, hello.getStringExtra("username"));

		away.online = false;
		UserActivity other = profile(away);
		other.findViewById(R.id.user_ll_chat_hello).performClick();
		// For an offline user a notice dialog appears first, and no hello screen is started until
		// it is confirmed.
		Stage.waitUntil("短信通知提示", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertNull(find(HelloActivity.class));
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		hello = started(HelloActivity.class, "打开打招呼");
		// After confirming, the hello screen opens with ispay 1. Sending a greeting and confirming
		// the next dialog charges me, sends the SMS and leaves one message in the conversation.
		assertEquals(1, hello.getIntExtra("ispay", -1));
		Stage.say(open(HelloActivity.class, hello), "你好");
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		Stage.waitUntil("付费后短信通知对方", () -> server.lastSms(away.phone) != null);
		assertTrue("招呼已扣费", me.gold < 100);
		assertEquals(1, EMChatManager.getInstance().getConversation(away.easemobId).getMsgCount());
	}

	@Test
	public void privateChatRequestAcceptedOpensChatOnBothSides() {
		User a = user("付费方", 1, "1990-01-01"), b = user("收费方", 0, "1995-01-01");
		a.gold = 100;
		signIn(a);
		profile(b).findViewById(R.id.user_ll_chat_private).performClick();
		// The request goes out as a chat command; settle gives it time to be sent before b signs
		// in.
		assertEquals("正在申请,请稍后..", ShadowToast.getTextOfLatestToast());
		settle();

		signIn(b);
		// b's sign-in delivers the request as an ApplyChatActivity intent whose action names its
		// kind.
		Intent request = started(ApplyChatActivity.class, "私聊申请");
		assertEquals("request_private_chat", request.getAction());
		ActivityController<ApplyChatActivity> apply = controller(ApplyChatActivity.class, request);
		assertEquals("付费方", rowText(apply.get(), 0, R.id.nealy_tv_name));
		tapRow(apply.get(), 0, R.id.sure);
		settle();

		signIn(a);
		Intent payer = started(ChatActivity.class, "付费方的聊天");
		assertTrue(payer.getBooleanExtra("isPay", false));
		assertEquals(b.id, ((NealyBean) payer.getSerializableExtra("bean")).getId());
		ChatActivity chat = open(ChatActivity.class, payer);
		assertEquals("收费方", text(chat.getWindow().getDecorView(), R.id.top_title));
		// Opening the chat on the paying side starts billing: a goes from 100 to 90 and b from 0
		// to 8.
		Stage.waitUntil("开始计费", () -> a.gold == 90 && b.gold == 8);
		settle();

		signIn(b);
		Intent answer = started(ApplyChatActivity.class, "对方同意的通知");
		assertEquals("advice_to_chat", answer.getAction());
		assertTrue(answer.getBooleanExtra("isSuccess", false));
		// The acceptance notice is fed to the open request screen, which closes and starts b's
		// side of the chat as the non-paying side.
		apply.newIntent(answer);
		assertTrue(apply.get().isFinishing());
		Intent payee = started(ChatActivity.class, "收费方的聊天");
		assertFalse(payee.getBooleanExtra("isPay", true));
		assertEquals(a.id, ((NealyBean) payee.getSerializableExtra("bean")).getId());
		ChatActivity other = open(ChatActivity.class, payee);
		assertEquals("付费方", text(other.getWindow().getDecorView(), R.id.top_title));
	}

	@Test
	public void declineNoticeForARemovedRowLeavesTheRequestList() {
		User a = user("先申请", 1, "1990-01-01"), c = user("后申请", 1, "1991-01-01");
		String now = System.currentTimeMillis() + "";
		String[][] kinds = { { "request_private_chat", "对方已放弃聊天!" }, { "request_private_lover", "对方已放弃恋人添加!" } };
		// Runs the same steps on the chat request screen and on the lover request screen, each
		// with its own decline toast.
		for (String[] k : kinds) {
			Class<? extends Activity> cls = k[0].endsWith("chat") ? ApplyChatActivity.class : ApplyLoverActivity.class;
			ActivityController<? extends Activity> apply = controller(cls, new Intent(app, cls).setAction(k[0]).putExtra("bean", Stage.bean(a)).putExtra("time", now));
			apply.newIntent(new Intent(app, cls).setAction(k[0]).putExtra("bean", Stage.bean(c)).putExtra("time", now));
			shadowOf(Looper.getMainLooper()).idle();
			// Declining the first row leaves only c, now in row 0.
			tapRow(apply.get(), 0, R.id.cancel);
			// 后申请的一位在第 2 行时被答复，拒绝的通知带回的位置 1 已超出剩下的一行
			apply.newIntent(new Intent(app, cls).setAction("advice_to_chat").putExtra("position", 1).putExtra("bean", Stage.bean(c)));
			assertEquals(k[1], ShadowToast.getTextOfLatestToast());
			assertEquals("后申请", rowText(apply.get(), 0, R.id.nealy_tv_name));
		}
	}

	/** 当前登录用户发出的私聊申请，时间戳为 ageMillis 之前（即对方在那之后才看到） */
	private static void requestChat(User to, long ageMillis) {
		// Sends the command the app sends for a private chat request, with the current user's
		// stored userdata. Back-dating time makes it look ageMillis old when b sees it.
		EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
		cmd.addBody(new CmdMessageBody("request_private_chat"));
		cmd.setReceipt(to.easemobId);
		cmd.setAttribute("time", System.currentTimeMillis() - ageMillis + "");
		cmd.setAttribute("userdata", PreferenceUtil.getString("userdata"));
		EMChatManager.getInstance().sendMessage(cmd, Stage.MUST_WORK);
	}

	@Test
	public void privateChatRequestOlderThanThreeMinutesIsRefused() {
		User a = user("迟到申请", 1, "1990-01-01"), b = user("晚点看", 0, "1995-01-01");
		a.gold = 100;
		signIn(a);
		// 181000 ms is 3 minutes 1 second, so b's screen ignores it and no request screen opens.
		requestChat(b, 181000);
		signIn(b);
		settle();
		assertNull(find(ApplyChatActivity.class));

		signIn(a);
		// 179000 ms is 2 minutes 59 seconds, so the request is shown. Waiting 1.5 s then pushes it
		// past 3 minutes before b accepts.
		requestChat(b, 179000);
		signIn(b);
		ActivityController<ApplyChatActivity> apply = controller(ApplyChatActivity.class, started(ApplyChatActivity.class, "私聊申请"));
		long end = System.currentTimeMillis() + 1500;
		Stage.waitUntil("过了三分钟", () -> System.currentTimeMillis() > end);
		tapRow(apply.get(), 0, R.id.sure);
		assertEquals("该申请已超时", ShadowToast.getTextOfLatestToast());
		assertTrue(apply.get().isFinishing());
		settle();
		signIn(a);
		settle();
		assertNull(find(ChatActivity.class));
		// The late acceptance must not open a chat for a or record any chat paid by a on the
		// server.
		assertTrue(server.chats.stream().noneMatch(x -> x.payerId.equals(a.id)));
	}

	@Test
	public void privateChatBlockedWhenPeerHasLoverOrGoldIsShort() throws Exception {
		User a = user("钱不够", 1, "1990-01-01"), b = user("贵的人", 0, "1995-01-01"), c = user("有恋人", 0, "1995-01-01"), d = user("恋人", 1, "1990-01-01");
		// b's chat grade is raised and a has only 49 gold, so asking b leads to the recharge
		// dialog instead of a request.
		b.gradeChat = 5;
		a.gold = 49;
		d.gold = 1000;
		// d takes c as lover, so asking c is refused at once with a toast.
		assertTrue(call(d, "friends/addlover?target_id=" + c.id + "&day=1").contains("00000"));
		signIn(a);
		profile(c).findViewById(R.id.user_ll_chat_private).performClick();
		assertEquals("对方处于热恋聊天中", ShadowToast.getTextOfLatestToast());
		profile(b).findViewById(R.id.user_ll_chat_private).performClick();
		Stage.waitUntil("充值提示", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sure) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		started(PayActivity.class, "充值界面");
		settle();
		signIn(b);
		settle();
		// Neither refused attempt may reach b as a request.
		assertNull(find(ApplyChatActivity.class));
	}
	/** 在滚轮上慢慢向上拖几个条目再松手，等它对齐 */
	private static void dragUp(View wheel) {
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Starts 5 px above the wheel's bottom edge, at its horizontal center.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() - 5;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves 200 ms apart, each rising by 1/40 of the height, carry the finger up half
		// the wheel. The slow pace keeps it a drag rather than a fling.
		for (int i = 1; i <= 20; i++)
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, x, y - i * wheel.getHeight() / 40f, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, x, y - wheel.getHeight() / 2f, 0));
		// Two seconds of looper time let the wheel settle on an item before the confirm button is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	@Test
	public void loverRequestForChosenDaysAcceptedOpensLoverChatOnBothSides() {
		User a = user("求恋人", 1, "1990-01-01"), b = user("被追求", 0, "1995-01-01");
		a.gold = 1000;
		signIn(a);
		profile(b).findViewById(R.id.user_ll_chat_lover).performClick();
		android.app.Dialog days = ShadowDialog.getLatestDialog();
		// Dragging moves the day wheel off its first item, so the request is for more than one
		// day.
		dragUp(days.findViewById(R.id.dialog_selected_days_wv_days));
		days.findViewById(R.id.bottom_btn_bar_tv_rightbtn).performClick();
		assertEquals("正在申请对方同意,请稍后!", ShadowToast.getTextOfLatestToast());
		settle();

		signIn(b);
		ActivityController<ApplyLoverActivity> apply = controller(ApplyLoverActivity.class, started(ApplyLoverActivity.class, "恋人申请"));
		String line = rowText(apply.get(), 0, R.id.description);
		assertTrue(line, line.matches("申请与你成为\\d+天的恋人"));
		// Reads the chosen day count out of b's request line; it must lie between 2 and 15.
		int day = Integer.parseInt(line.replaceAll("\\D", ""));
		assertTrue(line, day > 1 && day <= 15);
		tapRow(apply.get(), 0, R.id.sure);
		settle();

		signIn(a);
		Intent payer = started(ChatActivity.class, "恋人聊天（付费方）");
		assertTrue(payer.getBooleanExtra("isPay", false) && payer.getBooleanExtra("isLover", false));
		assertEquals(day, payer.getIntExtra("day", 0));
		open(ChatActivity.class, payer);
		Stage.waitUntil("成为恋人", () -> server.lovers.stream().anyMatch(l -> l.payerId.equals(a.id) && l.payeeId.equals(b.id) && l.days == day));
		// a is charged 50 gold per day. For example, day 3 leaves 1000 - 150 = 850.
		assertEquals(1000 - day * 50, a.gold);
		settle();

		signIn(b);
		Intent answer = started(ApplyLoverActivity.class, "对方同意的通知");
		assertTrue(answer.getBooleanExtra("isLover", false) && answer.getBooleanExtra("isSuccess", false));
		// The success notice, fed to the open lover request screen, starts b's lover chat as the
		// non-paying side and closes the screen.
		apply.newIntent(answer);
		Intent payee = started(ChatActivity.class, "恋人聊天（收费方）");
		assertTrue(payee.getBooleanExtra("isLover", false));
		assertFalse(payee.getBooleanExtra("isPay", true));
		assertEquals(a.id, ((NealyBean) payee.getSerializableExtra("bean")).getId());
		assertTrue(apply.get().isFinishing());
	}

	@Test
	public void loverRequestBlockedWhenChattingAlreadyLoversOrTaken() throws Exception {
		User me = user("想恋爱", 1, "1990-01-01"), busy = user("聊着呢", 0, "1995-01-01"), taken = user("名花有主", 0, "1995-01-01"),
				other = user("别人", 1, "1990-01-01"), mine = user("我的恋人", 0, "1995-01-01"), free = user("单身", 0, "1995-01-01");
		other.gold = me.gold = 1000;
		// busy gets a running chat with other, and taken becomes other's lover, which sets up the
		// first two refusal cases.
		assertTrue(call(other, "friends/chat_billing?target_id=" + busy.id).contains("\"startChat\":true"));
		assertTrue(call(other, "friends/addlover?target_id=" + taken.id + "&day=1").contains("00000"));
		signIn(me);
		String[][] cases = { { null, "对方正在私聊" }, { null, "对方热恋中.." }, { "lover", "已是恋人关系" }, { null, "您已经有恋人了,只能有一个哦!" } };
		User[] peers = { busy, taken, mine, free };
		for (int i = 0; i < cases.length; i++) {
			if (cases[i][0] != null)
				assertTrue(call(me, "friends/addlover?target_id=" + mine.id + "&day=1").contains("00000"));
			profile(peers[i]).findViewById(R.id.user_ll_chat_lover).performClick();
			assertEquals(cases[i][1], ShadowToast.getTextOfLatestToast());
			// A refused lover request shows only the toast and never opens the day dialog.
			assertNull(ShadowDialog.getLatestDialog());
		}
	}
}
