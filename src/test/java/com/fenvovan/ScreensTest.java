/*
 * Robolectric tests that open the About screen from the Mine tab and the Advice screen from
 * Settings, against the stub backend Stage starts for the class. Each test signs in a new user,
 * builds the starting activity, clicks the real entry, and opens the next activity from the intent
 * it started.
 */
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

import android.webkit.WebView;

import com.fenvovan.activity.AboutActivity;
import com.fenvovan.activity.AdviceActivity;
import com.fenvovan.activity.MainActivity;
import com.fenvovan.activity.SettingActivity;
import com.fenvovan.utils.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** 关于与意见反馈两个界面，各由其真实的入口打开 */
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
		// The counter gives each call a distinct phone number ending in 0001, 0002 and so on, so
		// users never clash on the shared backend.
		String phone = "1357900" + String.format("%04d", ++serial);
		server.addUser(phone, "123456", "用户" + serial, 1, "1990-03-05");
		PreferenceUtil.putString("phone", phone);
		PreferenceUtil.putCookie(server.signIn(phone));
		return phone;
	}

	@Test
	public void aboutFromMineShowsAppNameAndVersion() {
		signedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		mine(main, R.id.mine_ll_about);
		AboutActivity about = open(main, AboutActivity.class);
		assertEquals("关于我们", text(about, R.id.topbar_tv_title));
		String page = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("言趣") && page.contains("版本 1.0"));
	}

	@Test
	public void adviceFromSettingSendsTextAndPicture() throws Exception {
		String phone = signedIn();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_ll_advice).performClick();
		AdviceActivity advice = open(setting, AdviceActivity.class);

		// Submitting with no text must only show the prompt toast.
		advice.findViewById(R.id.topbar_tv_step).performClick();
		assertEquals("请填写反馈建议", ShadowToast.getTextOfLatestToast());

		advice.findViewById(R.id.advice_iv_update).performClick();
		pick(advice, picture(64, 48));
		type(advice, R.id.advice_et_txt, "希望增加夜间模式");
		advice.findViewById(R.id.topbar_tv_step).performClick();
		// Submission finishes asynchronously, so the test waits for the activity to finish before
		// reading what the backend recorded.
		Stage.waitUntil("反馈提交完成", advice::isFinishing);
		// The newest note is this submission; its kind, sender, text and single image are checked.
		Backend.Note note = server.notes.get(server.notes.size() - 1);
		assertEquals("suggestion", note.kind);
		assertEquals(server.user(phone).id, note.userId);
		assertEquals("希望增加夜间模式", note.params.get("content"));
		assertEquals(1, note.images.size());
	}
}
