/*
 * Exercises the chat helper by logging one user into the chat stub, sending to a second user, then
 * logging in as that second user so the helper receives the messages. Profile commands are checked
 * through the user row in MyBaseDb, text messages through the posted notification, and disconnect
 * reasons through the MainActivity intent the helper starts.
 */
package com.fenvovan.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.fenvovan.Stage;
import com.fenvovan.activity.MainActivity;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.db.MyBaseDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 聊天助手：FenvoVanApplication 启动的 FenvoVanHelper 收到另一用户经聊天中转发来的消息 */
@RunWith(RobolectricTestRunner.class)
public class ChatHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static void login(String user) {
		EMChatManager.getInstance().login(user, "md5pwd", Stage.MUST_WORK);
	}

	/** 以当前登录用户发出一条消息，attrs 为 键,值 对 */
	private static void send(String to, EMMessage.Type type, MessageBody body, Object... attrs) {
		EMMessage msg = EMMessage.createSendMessage(type);
		msg.setReceipt(to);
		for (int i = 0; i < attrs.length; i += 2) {
			// attrs must come in key, value pairs of Strings: an odd count reads past the array
			// end and any other type fails the cast.
			msg.setAttribute((String) attrs[i], (String) attrs[i + 1]);
		}
		msg.addBody(body);
		EMChatManager.getInstance().sendMessage(msg, Stage.MUST_WORK);
	}

	private static String userdata(String id, String hxid, String nickname, String photo) {
		NealyBean bean = new NealyBean();
		bean.setId(id);
		bean.setEasemobId(hxid);
		bean.setNikename(nickname);
		bean.setPhotoUrl(photo);
		return JSON.toJSONString(bean);
	}

	@Test
	public void peerProfileChangesKeepUserCacheFresh() {
		// All three commands go out before the receiver logs in; the first carries the peer's full
		// profile as JSON so a row for "peer" can exist, the next two change only the nickname and
		// then the photo.
		login("peer");
		send("me", EMMessage.Type.CMD, new CmdMessageBody("request_check_state"),
				"userdata", userdata("peer-id", "peer", "小红", "old.jpg"), "time", System.currentTimeMillis() + "");
		send("me", EMMessage.Type.CMD, new CmdMessageBody("on_nickname_changed"), "nickname", "小蓝");
		send("me", EMMessage.Type.CMD, new CmdMessageBody("on_profile_changed"), "photoUrl", "new.jpg");
		login("me");
		final MyBaseDb db = new MyBaseDb(app);
		// Polls until the row exists and shows the photo from the last change; only then is the
		// nickname checked.
		Stage.waitUntil("资料更新", () -> db.getUserById("peer") != null && "new.jpg".equals(db.getUserById("peer").getPhotoUrl()));
		assertEquals("小蓝", db.getUserById("peer").getNikename());
	}

	@Test
	public void newTextMessageRaisesNotification() {
		login("sender");
		send("receiver", EMMessage.Type.TXT, new TextMessageBody("晚上好[):]"));
		login("receiver");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Stage.waitUntil("通知", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The emoticon token [):] is expected to turn into the text placeholder in the ticker,
		// after the sender's name and a colon.
		assertEquals("sender: 晚上好[表情]", n.tickerText.toString());
	}

	@Test
	public void conflictAndRemovalOpenMainActivityWithTheirExtra() {
		EMConnectionListener listener = HXSDKHelper.getInstance().connectionListener;
		listener.onDisconnected(EMConnectionListener.CONNECTION_CONFLICT);
		// getNextStartedActivity hands out intents in start order, so each call must follow its
		// own onDisconnected to pair each intent with its reason.
		Intent conflict = shadowOf(app).getNextStartedActivity();
		listener.onDisconnected(EMConnectionListener.USER_REMOVED);
		Intent removed = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), conflict.getComponent().getClassName());
		assertTrue(conflict.getBooleanExtra("conflict", false));
		assertTrue(removed.getBooleanExtra("account_removed", false));
	}
}
