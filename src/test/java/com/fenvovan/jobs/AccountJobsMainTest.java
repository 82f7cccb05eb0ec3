/*
 * Covers what follows sign-in: logging out, an expired session, a removed account, the four main
 * tabs and the location heartbeat, all against the stub backend. The class shares its backend with
 * AccountJobsTest so that class's user and sign-in helpers work here as well. Lists are checked by
 * scanning adapter rows for a text, polling until the asynchronous loads fill them.
 */
package com.fenvovan.jobs;

import static com.fenvovan.Stage.shows;
import static com.fenvovan.Stage.started;
import static com.fenvovan.Stage.text;
import static com.fenvovan.jobs.AccountJobsTest.newUser;
import static com.fenvovan.jobs.AccountJobsTest.signIn;
import static com.fenvovan.jobs.AccountJobsTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.fenvovan.R;
import com.fenvovan.Stage;
import com.fenvovan.activity.LoginActivity;
import com.fenvovan.activity.MainActivity;
import com.fenvovan.utils.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.User;

/** 退出、会话过期与账号冲突、主界面页签、位置心跳 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsMainTest {
	private static Backend server;

	@BeforeClass
	public static void server() {
		// Setting AccountJobsTest.server as well matters: newUser, signedIn and signIn in that
		// class read that field, not this one.
		server = AccountJobsTest.server = Stage.server();
	}

	/** 在线且有位置的另一用户 */
	private static User peer(String nikename, double lon, double lat) {
		// The returned User is the backend's live record (the heartbeat test later reads updates
		// from it), so setting its fields changes what the backend reports for this peer.
		User u = server.user(newUser(nikename));
		u.longitude = lon;
		u.latitude = lat;
		u.online = true;
		return u;
	}

	/** 列表里显示 text 的一行，没有则 null */
	private static View row(MainActivity main, int listId, String text) {
		ListView list = (ListView) main.findViewById(listId);
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// A missing list or an unset adapter gives null instead of throwing, so callers can poll
		// before the tab has loaded.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = Stage.row(list, i);
			if (shows(row, text))
				return row;
		}
		return null;
	}

	private static boolean listShows(MainActivity main, int listId, String text) {
		return row(main, listId, text) != null;
	}

	private static MainActivity signInThroughLogin(String phone) {
		return signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, "123456");
	}

	private static void tab(MainActivity main, int tabId) {
		main.findViewById(tabId).performClick();
	}

	@Test
	public void logOutFromMineClearsAccountAndClosesScreens() {
		String phone = signedIn("小黑");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.tab_button_mine);
		Stage.waitUntil("我的页签资料", () -> main.findViewById(R.id.mine_tv_num) != null
				&& text(main, R.id.mine_tv_num).contains(phone));
		main.findViewById(R.id.mine_tv_logout).performClick();
		Stage.waitUntil("退出后关闭界面", main::isFinishing);
		assertFalse(server.user(phone).online);
		// Sign-out clears the session id, chat id, stored password digest and cookie but keeps the
		// phone, which later fills the login screen.
		for (String key : new String[] { "id", "easemobId", "userd", "cookie" })
			assertEquals(key, "", PreferenceUtil.getString(key));
		assertEquals(phone, PreferenceUtil.getString("phone"));
	}

	@Test
	public void expiredSessionOpensLoginWithMessageAndClosesTheRest() {
		String phone = signedIn("小青");
		// The backend never issued this cookie, so MainActivity's first request meets a session it
		// does not know.
		PreferenceUtil.putCookie("JSESSIONID=EXPIRED");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent login = started(LoginActivity.class);
		assertEquals("账号过期，请重新登录", login.getStringExtra("msg"));
		assertTrue(main.isFinishing());
		// Building LoginActivity from the started intent carries the msg extra over; the login
		// screen shows it as a toast and fills in the stored phone.
		LoginActivity shown = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		assertEquals("账号过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, text(shown, R.id.login_et_phone));
	}

	@Test
	public void removedAccountShowsNoticeThenLogin() {
		signedIn("小棕");
		// This is the same extra the chat helper puts on the MainActivity intent when the chat
		// service reports the user as removed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("account_removed", true)).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("移除通知", shadowOf(dialog).getTitle().toString());
		assertEquals("此帐号已被移除", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("", PreferenceUtil.getString("id"));
	}

	@Test
	public void mainTabsShowNearbyMessagesContactsAndMine() {
		String phone = newUser("小绿");
		User me = server.user(phone);
		User peer = peer("邻居甲", 116.40, 39.90);
		// Friendship is set on both server records, so the peer can appear in this user's contacts
		// tab.
		me.friends.add(peer.id);
		peer.friends.add(me.id);
		// The peer's message is sent before this user signs in, so it is unread when the main
		// screen opens and the message tab badge reads 1.
		EMChatManager.getInstance().login(peer.easemobId, "x", Stage.ANY);
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.addBody(new TextMessageBody("晚上好"));
		msg.setReceipt(me.easemobId);
		EMChatManager.getInstance().sendMessage(msg, Stage.ANY);

		MainActivity main = signInThroughLogin(phone);
		assertEquals("1", text(main.findViewById(R.id.tab_button_message), R.id.tab_unread_notify));
		Stage.waitUntil("附近列表", () -> listShows(main, R.id.nealy_lv, "邻居甲"));
		tab(main, R.id.tab_button_message);
		Stage.waitUntil("消息列表", () -> listShows(main, R.id.listview1, "晚上好"));
		tab(main, R.id.tab_button_contact);
		Stage.waitUntil("联系人列表", () -> listShows(main, R.id.contact_lv, "邻居甲"));
		tab(main, R.id.tab_button_mine);
		Stage.waitUntil("我的资料", () -> main.findViewById(R.id.mine_tv_nikename) != null
				&& text(main, R.id.mine_tv_nikename).equals("小绿") && text(main, R.id.mine_tv_num).contains(phone));
		// This test stores no latitude or longitude in preferences, and the server's longitude for
		// this user is expected to stay at -1.
		assertEquals(-1, me.longitude, 0);
	}

	@Test
	public void heartbeatAfterSignInStoresLocationUsedForDistances() {
		String phone = newUser("小金");
		peer("邻居乙", 116.40, 39.91);
		// The location is saved before sign-in so the first heartbeat after it can carry it to the
		// server.
		PreferenceUtil.putString("latitude", "39.90");
		PreferenceUtil.putString("longitude", "116.40");
		MainActivity main = signInThroughLogin(phone);
		User me = server.user(phone);
		Stage.waitUntil("心跳带上位置", () -> me.latitude == 39.90 && me.longitude == 116.40);
		assertEquals(1, me.state);
		Stage.waitUntil("附近列表按距离", () -> listShows(main, R.id.nealy_lv, "邻居乙"));
		View row = row(main, R.id.nealy_lv, "邻居乙");
		// The peer has the same longitude and lies 0.01 degree further north, about 1.11 km, which
		// the row shows with two decimals.
		assertEquals("1.11km", text(row, R.id.nealy_tv_distance));
	}
}
