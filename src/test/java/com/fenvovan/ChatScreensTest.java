package com.fenvovan;

import static com.fenvovan.Stage.next;
import static com.fenvovan.Stage.say;
import static com.fenvovan.Stage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.fenvovan.activity.ApplyChatActivity;
import com.fenvovan.activity.ChatActivity;
import com.fenvovan.activity.HelloActivity;
import com.fenvovan.activity.UserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Backend;
import stubserver.User;

/** 聊天界面与打招呼界面，经它们真实的上一屏打开 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
	private static int phones;
	private Backend server;
	private User me, peer;
	private final Stage.Screens screens = new Stage.Screens();

	@Before
	public void signIn() {
		server = Stage.server();
		String tag = System.nanoTime() % 100000 + "" + phones++;
		me = server.addUser("139060" + tag, "123456", "阿明", 1, "1990-01-01");
		peer = server.addUser("139061" + tag, "123456", "小美", 0, "1995-06-01");
		Stage.chatAs(me);
	}

	@After
	public void closeAll() {
		screens.closeAll();
	}

	private static void login(User u) {
		EMChatManager.getInstance().login(u.easemobId, u.password, Stage.MUST_WORK);
	}

	/** 列表里第 row 行显示的文字 */
	private static String row(Activity a, int row) {
		return text(Stage.row((ListView) a.findViewById(R.id.listView), row), R.id.tv_chatcontent);
	}

	@Test
	public void chatOpenedWhenPeerAgrees() {
		Intent request = new Intent("request_private_chat").putExtra("bean", Stage.bean(peer))
				.putExtra("time", System.currentTimeMillis() + "");
		ActivityController<ApplyChatActivity> apply = screens.build(ApplyChatActivity.class, request);
		apply.newIntent(new Intent("advice_to_chat").putExtra("isSuccess", true).putExtra("bean", Stage.bean(peer)));
		final ChatActivity chat = screens.open(ChatActivity.class, next(apply.get(), ChatActivity.class));
		assertSame(chat, ChatActivity.activityInstance);
		assertFalse(chat.isPay);
		assertEquals("小美", text(chat, R.id.top_title));
		Stage.waitUntil("计时显示", () -> text(chat, R.id.top_time).startsWith("00:00:0"));

		say(chat, "你好[):]");
		final ListView list = (ListView) chat.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("你好[):]", row(chat, 0));

		login(peer);
		EMMessage reply = EMMessage.createSendMessage(EMMessage.Type.TXT);
		reply.addBody(new TextMessageBody("在的"));
		reply.setReceipt(me.easemobId);
		EMChatManager.getInstance().sendMessage(reply, Stage.MUST_WORK);
		login(me);
		Stage.waitUntil("收到对方消息", () -> list.getAdapter().getCount() == 2);
		assertEquals("在的", row(chat, 1));
	}

	/** 对方久未登录：同意短信通知后打开打招呼界面，发出招呼时先付费、再短信通知对方 */
	@Test
	public void helloOpenedFromProfile() {
		me.gold = 100;
		Intent profile = new Intent().putExtra("username", peer.easemobId).putExtra("nickname", peer.nikename)
				.putExtra("uuid", peer.id).putExtra("user_url", "");
		final UserActivity user = screens.open(UserActivity.class, profile);
		user.findViewById(R.id.user_ll_chat_hello).performClick();
		Stage.waitUntil("短信通知提示", () -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		Intent next = next(user, HelloActivity.class);
		assertEquals(1, next.getIntExtra("ispay", 0));

		final HelloActivity hello = screens.open(HelloActivity.class, next);
		assertEquals("小美", text(hello, R.id.top_title));
		say(hello, "你好");
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		Stage.waitUntil("短信通知对方", () -> server.lastSms(peer.phone) != null);
		assertEquals("你好", row(hello, 0));
		assertEquals(1, EMChatManager.getInstance().getConversation(peer.easemobId).getMsgCount());
		assertTrue("招呼已扣费", me.gold < 100);
	}
}
