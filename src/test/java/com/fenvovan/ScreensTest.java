package com.fenvovan;

import static com.fenvovan.Stage.mine;
import static com.fenvovan.Stage.open;
import static com.fenvovan.Stage.pick;
import static com.fenvovan.Stage.picture;
import static com.fenvovan.Stage.text;
import static com.fenvovan.Stage.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.fenvovan.activity.AboutActivity;
import com.fenvovan.activity.AccountActivity;
import com.fenvovan.activity.AdviceActivity;
import com.fenvovan.activity.BackgroundActivity;
import com.fenvovan.activity.ChangePhoneActivity;
import com.fenvovan.activity.ChangePwdActivity;
import com.fenvovan.activity.LoginActivity;
import com.fenvovan.activity.MainActivity;
import com.fenvovan.activity.PersonActivity;
import com.fenvovan.activity.ProfessionActivity;
import com.fenvovan.activity.SettingActivity;
import com.fenvovan.activity.ShowBigBackGround;
import com.fenvovan.activity.ShowTakePicActivity;
import com.fenvovan.photochoose.CropImageActivity;
import com.fenvovan.utils.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** 补写的界面：各由其真实的入口打开，检查显示的内容与返回的结果 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private static Backend server;
	private static int serial;

	@BeforeClass
	public static void server() {
		server = Stage.server();
	}

	/** 新注册一个用户，并像登录后那样保存手机号与会话 */
	private static String signedIn() {
		String phone = "1357900" + String.format("%04d", ++serial);
		server.addUser(phone, "123456", "用户" + serial, 1, "1990-03-05");
		PreferenceUtil.putString("phone", phone);
		PreferenceUtil.putCookie(server.signIn(phone));
		return phone;
	}

	private static Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	private static View tab(MainActivity main, int tabId, int viewId) {
		return main.findViewById(tabId).findViewById(viewId);
	}

	private static MainActivity mainSignedIn() {
		signedIn();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void mainOpensAfterLoginWithTabsAndUnreadBadge() {
		String phone = "1357901" + String.format("%04d", ++serial);
		String me = server.addUser(phone, "123456", "小明", 1, "1990-03-05").easemobId;
		EMChatManager.getInstance().login("peer" + serial, "x", Stage.ANY);
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.addBody(new TextMessageBody("你好"));
		msg.setReceipt(me);
		EMChatManager.getInstance().sendMessage(msg, Stage.ANY);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Stage.login(login, phone, "123456");
		Stage.waitUntil("登录后打开主界面", () -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = open(login, MainActivity.class);

		assertTrue(login.isFinishing());
		assertEquals("附近", ((TextView) tab(main, R.id.tab_button_nearby, R.id.tab_btn_title)).getText().toString());
		assertEquals(R.drawable.tab_internal_select,
				shadowOf(((ImageView) tab(main, R.id.tab_button_nearby, R.id.tab_btn_default)).getDrawable()).getCreatedFromResId());
		TextView badge = (TextView) tab(main, R.id.tab_button_message, R.id.tab_unread_notify);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		main.findViewById(R.id.tab_button_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment nearly = main.getSupportFragmentManager().findFragmentById(R.id.fragment_nealy);
		Fragment message = main.getSupportFragmentManager().findFragmentById(R.id.fragment_message);
		assertTrue(nearly.isHidden());
		assertTrue(message.isVisible());
		assertEquals(R.drawable.tab_chat_sel,
				shadowOf(((ImageView) tab(main, R.id.tab_button_message, R.id.tab_btn_default)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void mainOnConflictShowsNoticeThenGoesBackToLogin() {
		signedIn();
		PreferenceUtil.putString("userd", "e10adc3949ba59abbe56e057f20f883e");
		Intent conflict = new Intent().putExtra("conflict", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, conflict).setup().get();
		assertTrue(main.isConflict);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("帐号在其他设备登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("", PreferenceUtil.getString("userd"));
	}

	@Test
	public void aboutFromMineShowsAppNameAndVersion() {
		MainActivity main = mainSignedIn();
		mine(main, R.id.mine_ll_about);
		AboutActivity about = open(main, AboutActivity.class);
		assertEquals("关于我们", text(about, R.id.topbar_tv_title));
		String page = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("言趣") && page.contains("版本 1.0"));
	}

	@Test
	public void accountFromMineOpensPasswordAndPhoneScreens() {
		MainActivity main = mainSignedIn();
		mine(main, R.id.mine_ll_account);
		AccountActivity account = open(main, AccountActivity.class);
		account.findViewById(R.id.account_ll_change_password).performClick();
		assertEquals(ChangePwdActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		account.findViewById(R.id.account_ll_change_phone).performClick();
		assertEquals(ChangePhoneActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adviceFromSettingSendsTextAndPicture() throws Exception {
		String phone = signedIn();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_ll_advice).performClick();
		AdviceActivity advice = open(setting, AdviceActivity.class);

		advice.findViewById(R.id.topbar_tv_step).performClick();
		assertEquals("请填写反馈建议", ShadowToast.getTextOfLatestToast());

		advice.findViewById(R.id.advice_iv_update).performClick();
		pick(advice, picture(64, 48));
		type(advice, R.id.advice_et_txt, "希望增加夜间模式");
		advice.findViewById(R.id.topbar_tv_step).performClick();
		Stage.waitUntil("反馈提交完成", advice::isFinishing);
		Backend.Note note = server.notes.get(server.notes.size() - 1);
		assertEquals("suggestion", note.kind);
		assertEquals(server.user(phone).id, note.userId);
		assertEquals("希望增加夜间模式", note.params.get("content"));
		assertEquals(1, note.images.size());
	}

	@Test
	public void bigBackgroundFromWallpaperGridReturnsChosenUrl() {
		signedIn();
		BackgroundActivity backgrounds = Robolectric.buildActivity(BackgroundActivity.class,
				new Intent().putExtra("name", "peer")).setup().get();
		GridView grid = (GridView) backgrounds.findViewById(R.id.gridview);
		Stage.waitUntil("壁纸列表", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		Stage.row(grid, 0).findViewById(R.id.child_image).performClick();
		Intent started = shadowOf(backgrounds).peekNextStartedActivity();
		ShowBigBackGround big = open(backgrounds, ShowBigBackGround.class);
		String url = started.getStringExtra("url");
		ImageView background = (ImageView) big.findViewById(R.id.background);
		Stage.waitUntil("壁纸大图", () -> background.getDrawable() != null);
		assertEquals(200, ((BitmapDrawable) background.getDrawable()).getBitmap().getHeight());
		big.findViewById(R.id.change).performClick();
		assertEquals(2, shadowOf(big).getResultCode());
		assertEquals(url, shadowOf(big).getResultIntent().getStringExtra("url"));
		shadowOf(backgrounds).receiveResult(started, 2, shadowOf(big).getResultIntent());
		assertEquals(30, shadowOf(backgrounds).getResultCode());
	}

	@Test
	public void takePicFromProfessionShowsAndReturnsScaledCopy() throws Exception {
		signedIn();
		ProfessionActivity profession = Robolectric.buildActivity(ProfessionActivity.class).setup().get();
		GridView grid = (GridView) profession.findViewById(R.id.profession_gridView);
		grid.performItemClick(Stage.row(grid, 0), 0, 0);
		pick(profession, picture(60, 40));
		Intent started = shadowOf(profession).peekNextStartedActivity();
		ShowTakePicActivity show = open(profession, ShowTakePicActivity.class);
		assertEquals(60, shown(show, R.id.show_take_pic_iv_image).getWidth());

		show.findViewById(R.id.show_take_pic_btn_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
		String path = shadowOf(show).getResultIntent().getStringExtra("path");
		assertEquals(60, BitmapFactory.decodeFile(path).getWidth());
		int before = grid.getAdapter().getCount();
		shadowOf(profession).receiveResult(started, Activity.RESULT_OK, shadowOf(show).getResultIntent());
		assertEquals(before + 1, grid.getAdapter().getCount());
	}

	@Test
	public void cropFromPersonRotatesSavesAndUploads() throws Exception {
		String phone = signedIn();
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		Stage.waitUntil("个人资料", () -> ((TextView) person.findViewById(R.id.person_tv_nikename)).getText().length() > 0);
		Stage.waitUntil("添加照片格", () -> person.findViewById(R.id.userphoto_avatar_layout_photo_block1) != null);
		person.findViewById(R.id.userphoto_avatar_layout_photo_block1).performClick();
		pick(person, picture(60, 40));
		Intent started = shadowOf(person).peekNextStartedActivity();
		CropImageActivity crop = open(person, CropImageActivity.class);
		assertEquals(60, shown(crop, R.id.gl_modify_avatar_image).getWidth());

		crop.findViewById(R.id.gl_modify_avatar_rotate_right).performClick();
		assertEquals(40, shown(crop, R.id.gl_modify_avatar_image).getWidth());
		crop.findViewById(R.id.gl_modify_avatar_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("path"));
		assertEquals(40, saved.getWidth());
		assertEquals(60, saved.getHeight());
		shadowOf(person).receiveResult(started, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		Stage.waitUntil("头像上传", () -> server.user(phone).photos.size() == 1);
	}
}
