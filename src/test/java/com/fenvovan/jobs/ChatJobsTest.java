/*
 * Drives the chat screen under Robolectric with two users registered on the Backend from
 * Stage.server(), using Stage.chatAs to switch the signed-in side so each message, charge or
 * request one user makes is then checked from the other user's screens. Screens open through one
 * Stage.Screens holder, which the After hook closes. Follow-on screens are built from the intent
 * the previous screen started, and their results are handed back innermost first through back().
 * Billing, gifts and endings are checked against the Backend's record lists and the application's
 * chatTask map, which is keyed by peer id.
 */
package com.fenvovan.jobs;

import static com.fenvovan.Stage.say;
import static com.fenvovan.Stage.text;
import static com.fenvovan.Stage.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.R;
import com.fenvovan.Stage;
import com.fenvovan.activity.AdvicePayActivity;
import com.fenvovan.activity.AdviceReceivceEndChatActivity;
import com.fenvovan.activity.AdviceReceivceToSaveChatActivity;
import com.fenvovan.activity.BackgroundActivity;
import com.fenvovan.activity.BuyColdActivity;
import com.fenvovan.activity.ChatActivity;
import com.fenvovan.activity.ComplainActivity;
import com.fenvovan.activity.GiftDetialActivity;
import com.fenvovan.activity.GiveGiftActivity;
import com.fenvovan.activity.JokeActivity;
import com.fenvovan.activity.JokeDetailActivity;
import com.fenvovan.activity.MusicActivity;
import com.fenvovan.activity.MusicDetailActivity;
import com.fenvovan.activity.RandromMusicActivity;
import com.fenvovan.activity.RevciverCancelChatActivity;
import com.fenvovan.activity.SearchChatWordActivity;
import com.fenvovan.activity.SendCancelChatActivity;
import com.fenvovan.activity.ShowBigBackGround;
import com.fenvovan.utils.ChatTimerTask;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.User;

/** 聊天里的事：两个用户轮流登录，各自在聊天界面里操作 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * Counter mixed into the phone-number tag so two tests that start in the same microsecond
	 * still get different numbers.
	 */
	private static int serial;
	private final Stage.Screens screens = new Stage.Screens();
	private Backend server;
	private User me, peer;

	@Before
	public void users() {
		server = Stage.server();
		// Microseconds from nanoTime plus the counter, kept to five digits and zero-padded:
		// 1234567 µs with serial 0 gives "34567", and 42 gives "00042". Both users share the tag
		// and differ only in the 137080/137081 prefix.
		String tag = String.format("%05d", (System.nanoTime() / 1000 + serial++) % 100000);
		me = server.addUser("137080" + tag, "123456", "阿明", 1, "1990-01-01");
		peer = server.addUser("137081" + tag, "123456", "小美", 0, "1995-06-01");
		// Baseline balance; billing and gift tests overwrite it before opening a chat.
		me.gold = 100;
		// Every test starts signed in as me; tests switch to peer and back with chatAs.
		Stage.chatAs(me);
	}

	@After
	public void closeAll() {
		// Closes every screen the test opened, so timers and listeners do not carry into the next
		// test.
		screens.closeAll();
		// Tests that make the payment SDK report success must not leave it that way for later
		// tests.
		PayTask.answerPaidForTest(false);
	}

	private ChatActivity chat(User with, boolean isPay) {
		// The peer is passed as the "bean" extra; isPay selects a paid private chat, which starts
		// billing on open.
		return screens.open(ChatActivity.class, new Intent().putExtra("bean", Stage.bean(with)).putExtra("isPay", isPay));
	}

	/** from 刚打开的下一屏，须是 screen */
	private <T extends Activity> T next(Activity from, Class<T> screen) {
		return screens.open(screen, Stage.next(from, screen));
	}

	/** 应用（聊天助手、计时器）打开的下一屏 */
	private <T extends Activity> T appNext(Class<T> screen) {
		return screens.open(screen, Stage.started(screen));
	}

	/** child 结束时的结果交回打开它的 parent */
	private static void back(Activity parent, Activity child) {
		// A result is only meaningful once the child has called finish; the child's own start
		// intent serves as the request passed back to the parent.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static View row(Activity a, int listId, int position) {
		// Adapters fill asynchronously, so this waits until the list has an adapter holding more
		// than position items; row 0 needs at least one.
		Stage.waitUntil("列表第 " + position + " 行", () -> ((AbsListView) a.findViewById(listId)).getAdapter() != null
				&& ((AbsListView) a.findViewById(listId)).getAdapter().getCount() > position);
		return Stage.row((AbsListView) a.findViewById(listId), position);
	}

	private static void clickRow(Activity a, int listId, int position) {
		AbsListView list = (AbsListView) a.findViewById(listId);
		// The position doubles as the item id.
		list.performItemClick(row(a, listId, position), position, position);
	}

	private static EMConversation conversation(User with) {
		// Conversations are keyed by the other user's easemobId, not by the backend id.
		return EMChatManager.getInstance().getConversation(with.easemobId);
	}

	private static View menuItem(ChatActivity chat, int id) {
		// The menu is a popup shown by the top-right button, so each lookup reopens it and reads
		// the latest popup from the application shadow.
		chat.findViewById(R.id.top_right).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu.getContentView().findViewById(id);
	}

	private static File picture(String name) throws Exception {
		// Writes a 40×30 single-colour JPEG at quality 90 into the screenshot folder; mkdirs
		// covers a fresh run where the folder does not exist yet.
		File f = new File(Constant.PIC_SCREENSHOT, name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** 最后一条消息（等它进入会话） */
	private static EMMessage last(User with, int count) {
		// Sending is asynchronous, so this waits for at least count messages before reading the
		// newest one.
		Stage.waitUntil("会话里有 " + count + " 条", () -> conversation(with).getMsgCount() >= count);
		return conversation(with).getLastMessage();
	}

	@Test
	public void textWithEmoticonReachesBothSides() {
		ChatActivity chat = chat(peer, false);
		// Opens the emoticon panel; its pager fills its pages later, hence the wait below.
		chat.findViewById(R.id.chat_expression_uncheck).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_ll_expression).getVisibility());
		EditText edit = (EditText) chat.findViewById(R.id.chat_editText);
		edit.setText("你好");
		// Puts the cursor after the two typed characters so the emoticon is inserted at the end.
		edit.setSelection(2);
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.chat_viewPage);
		Stage.waitUntil("表情页", () -> pager.getChildCount() > 0);
		GridView page = (GridView) pager.getChildAt(0);
		// Clicking the first cell of the first page inserts a bracketed code. The check only
		// requires "你好[" at the start and "]" at the end, so it holds for whichever code that cell
		// carries.
		page.performItemClick(null, 0, 0);
		String sent = ((EditText) chat.findViewById(R.id.chat_editText)).getText().toString();
		assertTrue(sent, sent.startsWith("你好[") && sent.endsWith("]"));
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals(sent, text(row(chat, R.id.listView, 0), R.id.tv_chatcontent));

		Stage.chatAs(peer);
		ChatActivity other = chat(me, false);
		View received = row(other, R.id.listView, 0);
		assertEquals(sent, text(received, R.id.tv_chatcontent));
		// Received rows use an odd view type; the sender's own row at position 0 is the even type.
		assertEquals(1, ((ListView) other.findViewById(R.id.listView)).getAdapter().getItemViewType(0) % 2);

		say(other, "在的");
		Stage.chatAs(me);
		// The chat screen opened as me is still alive, so the reply must reach it while it stays
		// open, as row 1 after the sent message.
		assertEquals("打开着的聊天收到回复", "在的", text(row(chat, R.id.listView, 1), R.id.tv_chatcontent));
	}

	/** 按住 view 的时长，主线程时钟随之走 */
	private static void hold(View view, long millis) {
		// Both events share this down time; the up event takes the clock after idling, so the
		// gesture spans millis.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Advances the main looper clock, running any recorder timers that fall due during the
		// press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void voiceHeldTwoSecondsIsPlayedByPeer() throws Exception {
		// Recording requires mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatActivity chat = chat(peer, false);
		chat.findViewById(R.id.chat_speak).performClick();
		View talk = chat.findViewById(R.id.chat_recording);
		// Voice mode swaps the text box for the hold-to-talk button.
		assertEquals(View.GONE, chat.findViewById(R.id.chat_editText).getVisibility());
		hold(talk, 500);
		// A 500 ms press is rejected as too short, and nothing reaches the conversation.
		assertEquals(chat.getString(R.string.The_recording_time_is_too_short), ShadowToast.getTextOfLatestToast());
		assertEquals(0, conversation(peer).getMsgCount());
		hold(talk, 2000);
		EMMessage sent = last(peer, 1);
		VoiceMessageBody body = (VoiceMessageBody) sent.getBody();
		// A 2000 ms hold is recorded as a length of 2 seconds.
		assertEquals(2, body.getLength());
		// 替话筒和扬声器：写下录音机替身本该写的文件，登记给播放器替身
		Files.write(new File(body.getLocalUrl()).toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		// Registers a 2000 ms duration for that path, so playback ends two seconds after it
		// starts.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(body.getLocalUrl()), new ShadowMediaPlayer.MediaInfo(2000, 0));

		Stage.chatAs(peer);
		ChatActivity other = chat(me, false);
		View received = row(other, R.id.listView, 0);
		// The received voice row shows its length as 2" and an unread dot until it is played.
		assertEquals("2\"", text(received, R.id.tv_length));
		assertEquals(View.VISIBLE, received.findViewById(R.id.iv_unread_voice).getVisibility());
		received.findViewById(R.id.iv_voice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Rows are fetched again after playback because the list may rebuild its views when the
		// read state changes.
		received = row(other, R.id.listView, 0);
		assertEquals(View.GONE, received.findViewById(R.id.iv_unread_voice).getVisibility());
		assertTrue(((ImageView) received.findViewById(R.id.iv_voice)).getDrawable() instanceof AnimationDrawable);
		// 放完两秒后图标停下
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertFalse(((ImageView) row(other, R.id.listView, 0).findViewById(R.id.iv_voice)).getDrawable() instanceof AnimationDrawable);
	}

	@Test
	public void payerIsBilledAndChatEndsWhenGoldRunsOut() {
		// Ten gold covers exactly one charge of 10, leaving nothing for the next period.
		me.gold = 10;
		ChatActivity chat = chat(peer, true);
		appNext(AdvicePayActivity.class);
		// The first charge takes all 10 from the payer, and the peer's balance reads 8 afterwards.
		assertEquals(0, me.gold);
		assertEquals(8, peer.gold);
		Stage.waitUntil("计时显示", () -> text(chat, R.id.top_time).startsWith("00:00:0"));
		// The chat record the Backend created for this session is the newest one.
		Backend.Chat billed = server.chats.get(server.chats.size() - 1);
		assertTrue(billed.open);

		// 宽限期（两分钟）过去：后端的扣费时间前移，计时器的宽限倒数到 0
		billed.nextCall -= 120000;
		// The timer task is kept under the peer's id; zeroing its cancel time ends the grace
		// countdown at once.
		FenvoVanApplication.getInstance().chatTask.get(peer.id).setCancelTime(0);
		Stage.waitUntil("余额不足结束私聊", () -> ShadowDialog.getLatestDialog() != null);
		// With no gold left the Backend closes the chat, and the total billed stays 10 because no
		// second charge succeeded.
		assertFalse(billed.open);
		assertEquals(10, billed.cost);
		assertTrue(FenvoVanApplication.getInstance().chatTask.isEmpty());
		assertEquals(0, me.gold);

		Stage.chatAs(peer);
		chat(me, false);
		// On the peer's side, reopening the chat shows the cancellation notice with the cost row
		// hidden, and no timer task is kept for me.
		RevciverCancelChatActivity notice = appNext(RevciverCancelChatActivity.class);
		assertEquals(View.GONE, notice.findViewById(R.id.cost).getVisibility());
		assertFalse(FenvoVanApplication.getInstance().chatTask.containsKey(me.id));
	}

	@Test
	public void rechargedInGraceKeepsChatAndNextPeriodIsBilled() {
		me.gold = 10;
		ChatActivity chat = chat(peer, true);
		appNext(AdvicePayActivity.class);
		Backend.Chat billed = server.chats.get(server.chats.size() - 1);
		ChatTimerTask task = FenvoVanApplication.getInstance().chatTask.get(peer.id);
		// Raising the balance to 15 during grace simulates a recharge; no charge is taken yet, so
		// it stays 15 below.
		me.gold = 15;
		billed.nextCall -= 120000;
		task.setCost(0);
		task.setCancelTime(0);
		// With cost and cancel time zeroed, the task reads the charge again and reports 10 instead
		// of ending the chat.
		Stage.waitUntil("宽限期内充值后仍在私聊", () -> task.getCost() == 10);
		assertTrue(billed.open);
		assertEquals(15, me.gold);
		// Makes the next period due now on the Backend; setHasTime(0) makes the timer bill
		// immediately.
		billed.nextCall = System.currentTimeMillis();
		task.setHasTime(0);
		// The second period brings the chat total to 20 and takes 15 − 10 = 5 from the payer.
		Stage.waitUntil("下一期扣费", () -> billed.cost == 20);
		assertEquals(5, me.gold);
		assertTrue(billed.open);
		assertFalse(chat.isFinishing());
	}

	@Test
	public void receivedPictureIsBlurredUntilLongPressed() throws Exception {
		Stage.chatAs(peer);
		ChatActivity sender = chat(me, false);
		// The photo button opens a chooser dialog; its gallery item starts ACTION_PICK.
		sender.findViewById(R.id.chat_ll_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_choose_img).performClick();
		Intent pick = shadowOf(sender).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers a file URI for a freshly written picture as the gallery's answer.
		shadowOf(sender).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.jpg"))));
		// The peer is signed in here, so the message sits in the conversation with me.
		EMMessage sent = last(me, 1);
		assertEquals(EMMessage.Type.IMAGE, sent.getType());

		Stage.chatAs(me);
		ChatActivity chat = chat(peer, false);
		ImageView shown = (ImageView) row(chat, R.id.listView, 0).findViewById(R.id.iv_sendPicture);
		// The row becomes long-clickable once the blurred preview is in place.
		Stage.waitUntil("模糊图", () -> shown.isLongClickable());
		assertFalse(sent.isAcked);
		// A long press acknowledges the message and opens the detail overlay.
		shown.performLongClick();
		assertTrue(sent.isAcked);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.image_ll_detail).getVisibility());
	}

	@Test
	public void pictureFromCameraIsSent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the scanner provider under the media authority so the camera flow's media
		// queries resolve.
		Robolectric.setupContentProvider(Stage.MediaScanner.class, MediaStore.AUTHORITY);
		ChatActivity chat = chat(peer, false);
		chat.findViewById(R.id.chat_ll_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_choose_phone).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names the output file; the picture is moved there before the result
		// comes back.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture("camera.jpg").renameTo(shot);
		// Camera results carry no data; the screen reads the file it named in EXTRA_OUTPUT.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		EMMessage sent = last(peer, 1);
		assertEquals(EMMessage.Type.IMAGE, sent.getType());
		// View type 2 is the sent-image row.
		assertEquals(2, ((ListView) chat.findViewById(R.id.listView)).getAdapter().getItemViewType(0));

		Stage.chatAs(peer);
		assertEquals(EMMessage.Type.IMAGE, last(me, 1).getType());
	}

	@Test
	public void longPressedWordIsLookedUp() {
		ChatActivity chat = chat(peer, false);
		say(chat, "海豚");
		ListView list = (ListView) chat.findViewById(R.id.listView);
		Stage.waitUntil("显示的行", () -> list.getChildCount() > 0);
		// Long-pressing the message text opens a popup whose search item starts the lookup screen.
		list.getChildAt(0).findViewById(R.id.tv_chatcontent).performLongClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.search).performClick();
		SearchChatWordActivity search = next(chat, SearchChatWordActivity.class);
		WebView web = (WebView) search.findViewById(R.id.webview);
		// The word goes into the encyclopedia query URL percent-encoded by Uri.encode.
		assertEquals("http://wapbaike.baidu.com/search/?word=" + Uri.encode("海豚"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void wallpaperChosenIsShownOnBothSides() {
		ChatActivity chat = chat(peer, false);
		menuItem(chat, R.id.chat_menu_changebk).performClick();
		BackgroundActivity wallpapers = next(chat, BackgroundActivity.class);
		// Cell 1 is chosen; it opens a full-size preview whose change button finishes with a
		// result.
		row(wallpapers, R.id.gridview, 1).findViewById(R.id.child_image).performClick();
		ShowBigBackGround big = next(wallpapers, ShowBigBackGround.class);
		big.findViewById(R.id.change).performClick();
		// Results go back innermost first: preview to the wallpaper grid, then the grid to the
		// chat.
		back(wallpapers, big);
		back(chat, wallpapers);
		// The choice is stored under a key derived from the peer's easemobId.
		assertEquals("wallpaper/grass.png", PreferenceUtil.getString(StringUtil.getBkKey(peer.easemobId)));
		View middle = chat.findViewById(R.id.middle);
		Stage.waitUntil("我方背景", () -> middle.getBackground() instanceof BitmapDrawable);

		Stage.chatAs(peer);
		ChatActivity other = chat(me, false);
		// The peer receives the same wallpaper and stores it under a key derived from my
		// easemobId, so both sides show it.
		Stage.waitUntil("对方收到背景", () -> "wallpaper/grass.png".equals(PreferenceUtil.getString(StringUtil.getBkKey(me.easemobId))));
		View otherMiddle = other.findViewById(R.id.middle);
		Stage.waitUntil("对方背景", () -> otherMiddle.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void chosenWallpaperOnAReusedCellOpensNoPreview() {
		// Marks cell 1's wallpaper as the one in use before the grid opens.
		PreferenceUtil.putString(StringUtil.getBkKey(peer.easemobId), "wallpaper/grass.png");
		ChatActivity chat = chat(peer, false);
		menuItem(chat, R.id.chat_menu_changebk).performClick();
		BackgroundActivity wallpapers = next(chat, BackgroundActivity.class);
		GridView grid = (GridView) wallpapers.findViewById(R.id.gridview);
		// 滚动时第 0 格的视图拿来显示第 1 格，即正在用的背景
		View cell = row(wallpapers, R.id.gridview, 0);
		// Binding position 1 into the view first used for position 0 checks that a recycled cell
		// follows its new position.
		grid.getAdapter().getView(1, cell, grid).findViewById(R.id.child_image).performClick();
		// Clicking the wallpaper already in use starts no preview.
		assertTrue(shadowOf(wallpapers).getNextStartedActivity() == null);
	}

	@Test
	public void privateChatEndsWhenPeerAgrees() {
		ChatActivity chat = chat(peer, true);
		// The first period is billed as soon as the paid chat opens: 100 − 10 = 90.
		Stage.waitUntil("首期扣费", () -> me.gold == 90);
		menuItem(chat, R.id.chat_menu_down).performClick();
		// Asking to end a private chat shows a waiting dialog to the requester.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Stage.chatAs(peer);
		ChatActivity other = chat(me, false);
		AdviceReceivceEndChatActivity ask = appNext(AdviceReceivceEndChatActivity.class);
		assertEquals("阿明申请结束私聊", text(ask, R.id.name));
		ask.findViewById(R.id.sure).performClick();
		// The settlement screen starts only after the Backend has closed the chat.
		Stage.waitUntil("结算", () -> shadowOf(ask).peekNextStartedActivity() != null);
		next(ask, SendCancelChatActivity.class);
		assertFalse(server.chats.get(server.chats.size() - 1).open);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Stage.chatAs(me);
		Stage.waitUntil("结算提示", () -> shadowOf(chat).peekNextStartedActivity() != null);
		SendCancelChatActivity paid = next(chat, SendCancelChatActivity.class);
		assertEquals("您结束了与小美的私聊", text(paid, R.id.name));
		// The cost is printed as a decimal, hence 10.0 for a 10-gold period.
		assertEquals("花费了10.0个金币", text(paid, R.id.cost));
		// Settlement removes every timer task.
		assertTrue(FenvoVanApplication.getInstance().chatTask.isEmpty());
	}

	@Test
	public void loverRelationEndsOrIsKept() {
		// The isLover and day extras open the chat as a one-day lover relationship.
		ChatActivity chat = screens.open(ChatActivity.class, new Intent().putExtra("bean", Stage.bean(peer)).putExtra("isPay", true)
				.putExtra("isLover", true).putExtra("day", 1));
		// Waits for the newest lover record to name the peer as payee; opening it took 50 of the
		// 100 gold.
		Stage.waitUntil("成为恋人", () -> !server.lovers.isEmpty() && server.lovers.get(server.lovers.size() - 1).payeeId.equals(peer.id));
		assertEquals(50, me.gold);
		// Lover chats hide the end-private-chat item; they end through the lover item instead.
		assertEquals(View.GONE, menuItem(chat, R.id.chat_menu_down).getVisibility());
		menuItem(chat, R.id.chat_menu_lover).performClick();

		Stage.chatAs(peer);
		AdviceReceivceEndChatActivity ask = appNext(AdviceReceivceEndChatActivity.class);
		ask.findViewById(R.id.cancel).performClick();
		assertTrue(ask.isFinishing());
		// The declined request screen is closed by hand so the next request opens a fresh one.
		screens.close(ask);
		Stage.chatAs(me);
		Stage.waitUntil("对方不同意", () -> "对方不同意结束".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal only shows a toast; the chat stays open.
		assertFalse(chat.isFinishing());

		menuItem(chat, R.id.chat_menu_lover).performClick();
		Stage.chatAs(peer);
		AdviceReceivceEndChatActivity agree = appNext(AdviceReceivceEndChatActivity.class);
		agree.findViewById(R.id.sure).performClick();
		Backend.Lover lover = server.lovers.get(server.lovers.size() - 1);
		// Agreeing closes the lover record, and the peer then gets its own settlement screen.
		Stage.waitUntil("解除恋人", () -> !lover.open && shadowOf(agree).peekNextStartedActivity() != null);
		assertEquals("您结束了与阿明的恋人关系", text(next(agree, SendCancelChatActivity.class), R.id.name));
		Stage.chatAs(me);
		Stage.waitUntil("结算提示", () -> shadowOf(chat).peekNextStartedActivity() != null);
		SendCancelChatActivity ended = next(chat, SendCancelChatActivity.class);
		assertEquals("您结束了与小美的恋人关系", text(ended, R.id.name));
		// Settlement charges the 50 paid for the relationship.
		assertEquals("花费了50.0个金币", text(ended, R.id.cost));
	}

	@Test
	public void keptHistorySurvivesChatEnd() {
		ChatActivity chat = chat(peer, false);
		say(chat, "留个纪念");
		// Asks the peer to keep the history; the peer's side shows the request.
		menuItem(chat, R.id.chat_menu_save).performClick();

		Stage.chatAs(peer);
		AdviceReceivceToSaveChatActivity ask = appNext(AdviceReceivceToSaveChatActivity.class);
		ask.findViewById(R.id.sure).performClick();
		// Agreeing stores my easemobId in the peer's chatHistory under my id.
		assertEquals(me.easemobId, FenvoVanApplication.getInstance().chatHistory.get(me.id));

		Stage.chatAs(me);
		Stage.waitUntil("对方同意", () -> "对方同意保存聊天记录".equals(ShadowToast.getTextOfLatestToast()));
		// Drops and cancels the timer task kept for the peer; remove returns null when no entry
		// exists, so a task must be present here.
		FenvoVanApplication.getInstance().chatTask.remove(peer.id).cancel();
		// The one sent message is still in the conversation afterwards.
		assertEquals(1, conversation(peer).getMsgCount());
	}

	@Test
	public void ratingReachesPeersProfile() {
		// A paid chat opened with no gold shows the rating dialog.
		me.gold = 0;
		chat(peer, true);
		Stage.waitUntil("评价框", () -> ShadowDialog.getLatestDialog() != null);
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.star_4).performClick();
		rate.findViewById(R.id.evaluate1).performClick();
		// Reads the label from the dialog's decor view to check which trait was ticked.
		assertEquals("俏皮可爱", text(rate.getWindow().getDecorView(), R.id.evaluate1));
		rate.findViewById(R.id.evluction_sure).performClick();
		Stage.waitUntil("评价已提交", () -> !rate.isShowing());
		Backend.Evaluation e = server.evaluations.get(server.evaluations.size() - 1);
		assertEquals(peer.id, e.targetId);
		assertEquals(4, e.score);
		// The Backend records the rating against the peer: 4 stars and the one chosen trait.
		assertEquals("[俏皮可爱]", e.traits.toString());
	}

	@Test
	public void menuOpensEachChatAction() {
		ChatActivity chat = chat(peer, true);
		// The lover item is hidden for a plain paid chat.
		assertEquals(View.GONE, menuItem(chat, R.id.chat_menu_lover).getVisibility());
		menuItem(chat, R.id.chat_menu_buy_gold).performClick();
		// Each item starts its screen; getNextStartedActivity consumes the intent, so each check
		// sees only the latest click.
		assertEquals(BuyColdActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		menuItem(chat, R.id.chat_menu_complain).performClick();
		Intent complain = shadowOf(chat).getNextStartedActivity();
		assertEquals(ComplainActivity.class.getName(), complain.getComponent().getClassName());
		// The complaint screen receives the peer's backend id as "uuid".
		assertEquals(peer.id, complain.getStringExtra("uuid"));
		menuItem(chat, R.id.chat_menu_changebk).performClick();
		assertEquals(BackgroundActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void giftIsPaidAndShownToReceiver() {
		ChatActivity chat = chat(peer, false);
		chat.findViewById(R.id.chat_ll_gift).performClick();
		GiveGiftActivity gifts = next(chat, GiveGiftActivity.class);
		// Gift row 1 opens its detail screen, where the count is typed.
		row(gifts, R.id.listview, 1).findViewById(R.id.give).performClick();
		GiftDetialActivity detail = next(gifts, GiftDetialActivity.class);
		type(detail, R.id.gift_number, "2");
		detail.findViewById(R.id.gift_sure).performClick();
		Stage.waitUntil("送出礼物", detail::isFinishing);
		// Two gifts take 40 from the payer, and the receiver's balance ends at 32.
		assertEquals(60, me.gold);
		assertEquals(32, peer.gold);
		back(gifts, detail);
		back(chat, gifts);
		EMMessage sent = last(peer, 1);
		// The gift is sent as a chat message flagged with the "gift" attribute.
		assertTrue(sent.getBooleanAttribute("gift", false));

		Stage.chatAs(peer);
		ChatActivity other = chat(me, false);
		// The receiver's row shows the count as "x2".
		assertEquals("x2", text(row(other, R.id.listView, 0), R.id.iv_gift_number));
		Backend.Donation d = server.donations.get(server.donations.size() - 1);
		// The donation record is joined into one string so donor, receiver and count are checked
		// together.
		assertEquals(me.id + ">" + peer.id + ":2", d.donorId + ">" + d.receiverId + ":" + d.number);
	}

	@Test
	public void shortOfGoldOffersPayment() {
		// Five gold is not enough for gift row 0, so confirming shows the recharge dialog instead
		// of paying.
		me.gold = 5;
		ChatActivity chat = chat(peer, false);
		chat.findViewById(R.id.chat_ll_gift).performClick();
		GiveGiftActivity gifts = next(chat, GiveGiftActivity.class);
		row(gifts, R.id.listview, 0).findViewById(R.id.give).performClick();
		GiftDetialActivity detail = next(gifts, GiftDetialActivity.class);
		detail.findViewById(R.id.gift_sure).performClick();
		Stage.waitUntil("充值提示", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertFalse(detail.isFinishing());
		assertEquals(5, me.gold);
		// No donation from me may exist on the Backend.
		assertTrue(server.donations.stream().noneMatch(d -> d.donorId.equals(me.id)));
	}

	@Test
	public void goldBoughtFromChatThroughAlipay() {
		ChatActivity chat = chat(peer, false);
		menuItem(chat, R.id.chat_menu_buy_gold).performClick();
		BuyColdActivity buy = next(chat, BuyColdActivity.class);
		TextView balance = (TextView) buy.findViewById(R.id.has_price);
		// Waits for the balance fetched from the Backend: the 100 set in users().
		Stage.waitUntil("余额", () -> "100".equals(balance.getText().toString()));
		PayTask.answerPaidForTest(true);
		type(buy, R.id.price, "200");
		// Order count before buying, so the new order is the one at this index.
		int orders = server.orders.size();
		buy.findViewById(R.id.buy).performClick();
		// payOrder settles the new order on the Backend; the wait retries until the order exists
		// and settling succeeds.
		Stage.waitUntil("支付宝通知入账", () -> server.orders.size() > orders && server.payOrder(server.orders.get(orders).orderId));
		// 200 gold is ordered for an amount of 20.0.
		assertEquals(20.0, server.orders.get(orders).amount, 0);
		// After settlement the balance reloads to 100 + 200.
		Stage.waitUntil("新余额", () -> "300".equals(balance.getText().toString()));
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void jokePickedIsSent() {
		ChatActivity chat = chat(peer, false);
		chat.findViewById(R.id.chat_ll_funy).performClick();
		JokeActivity jokes = next(chat, JokeActivity.class);
		clickRow(jokes, R.id.listview, 0);
		JokeDetailActivity detail = next(jokes, JokeDetailActivity.class);
		clickRow(detail, R.id.listview, 1);
		back(jokes, detail);
		back(chat, jokes);
		EMMessage sent = last(peer, 1);
		// The sent text is the joke's title, a newline, then the body from detail row 1.
		assertEquals("作业\n妈妈：作业写完了吗？儿子：写完了，就差写了。",
				((com.easemob.chat.TextMessageBody) sent.getBody()).getMessage());
	}

	/** 列表排好后，在 a 的下拉刷新控件上向下（up 为假）或向上拖 */
	private static void pull(Activity a, boolean up) {
		// Waits until the list has laid out rows, so the drag has something to act on.
		Stage.waitUntil("列表排好", () -> ((AbsListView) a.findViewById(R.id.listview)).getChildCount() > 0);
		Stage.pull(a.findViewById(R.id.pr), up);
	}

	/** 每页 1 条：下拉、上拉失败都收起指示 */
	private void failedPullsEnd(Activity a, String path) {
		// Waits for the first page before pulling.
		row(a, R.id.listview, 0);
		for (boolean up : new boolean[] { false, true }) {
			ShadowToast.reset();
			// Makes the Backend fail the next request to path.
			server.failNext = path;
			pull(a, up);
			Stage.toast("获取音乐数据失败!");
			// Pulling up loads more and pulling down refreshes; each failure must hide its own
			// progress indicator.
			assertEquals(View.GONE, a.findViewById(up ? R.id.pull_to_load_progress : R.id.pull_to_refresh_progress).getVisibility());
		}
	}

	@Test
	public void jokePullsThatFailEndTheirIndicators() {
		// With one item per page a first page leaves more to load, so pulling up still sends a
		// request.
		Backend.PAGE = 1;
		try {
			failedPullsEnd(screens.open(JokeDetailActivity.class, new Intent().putExtra("id", "1")), "sys/get_jokes");
		} finally {
			// PAGE and failNext are static, so they are restored even when an assertion fails.
			Backend.PAGE = 20;
			server.failNext = null;
		}
	}

	@Test
	public void randomSongPickedIsSent() {
		ChatActivity chat = chat(peer, false);
		chat.findViewById(R.id.chat_ll_music).performClick();
		MusicActivity music = next(chat, MusicActivity.class);
		// The random button on music row 0 opens a screen that draws one song to send.
		row(music, R.id.listview, 0).findViewById(R.id.random).performClick();
		RandromMusicActivity random = next(music, RandromMusicActivity.class);
		TextView song = (TextView) random.findViewById(R.id.mucic_chage_name);
		// The song name arrives asynchronously.
		Stage.waitUntil("随机歌曲", () -> song.getText().length() > 0);
		String name = song.getText().toString();
		random.findViewById(R.id.mucic_chage_sure).performClick();
		back(music, random);
		back(chat, music);
		EMMessage sent = last(peer, 1);
		// The song is sent as a message flagged "music", carrying a "musicurl" attribute.
		assertTrue(sent.getBooleanAttribute("music", false));
		// The sender's own row shows the drawn song name.
		assertEquals(name, text(row(chat, R.id.listView, 0), R.id.songname));
		assertNotNull(sent.getStringAttribute("musicurl", null));
	}

	@Test
	public void musicPullsThatFailEndTheirIndicators() {
		Backend.PAGE = 1;
		try {
			// Browsing by id and searching by word use different Backend paths, so each gets its
			// own failed-pull check.
			failedPullsEnd(screens.open(MusicDetailActivity.class, new Intent().putExtra("id", "1")), "sys/get_musics");
			failedPullsEnd(screens.open(MusicDetailActivity.class, new Intent().putExtra("word", "林小夏")), "sys/get_musics_keyword");
		} finally {
			Backend.PAGE = 20;
			server.failNext = null;
		}
	}
}
