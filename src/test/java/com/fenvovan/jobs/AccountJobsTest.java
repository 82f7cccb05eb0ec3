/*
 * Drives the account flows through the app's own screens against a stub backend started once for
 * the class. Helpers create users under fresh phone numbers from a counter and store credentials
 * the way an earlier sign-in would. Each later screen is built from the intent the previous screen
 * started, so extras pass along as they would on a device. Activities opened that way are
 * collected and their timers stopped after each test. Some tests hold the backend's lock so that a
 * backend reply arrives only after the licence check has refused. Backend state such as users, the
 * version and failNext is shared between tests.
 */
package com.fenvovan.jobs;

import static com.fenvovan.Stage.shows;
import static com.fenvovan.Stage.started;
import static com.fenvovan.Stage.text;
import static com.fenvovan.Stage.toast;
import static com.fenvovan.Stage.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fenvovan.R;
import com.fenvovan.Stage;
import com.fenvovan.activity.AccountActivity;
import com.fenvovan.activity.ChangePhoneActivity;
import com.fenvovan.activity.ChangePwdActivity;
import com.fenvovan.activity.CodeActivity;
import com.fenvovan.activity.FindPwdActivity;
import com.fenvovan.activity.LoginActivity;
import com.fenvovan.activity.MainActivity;
import com.fenvovan.activity.RegActivity;
import com.fenvovan.activity.RegBasePersonActivity;
import com.fenvovan.activity.RegBirthdayActivity;
import com.fenvovan.activity.RegUserActivity;
import com.fenvovan.activity.SetPwdActivity;
import com.fenvovan.activity.SplashActivity;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.User;

/** 启动、登录、注册、协议、找回/修改密码、换手机号，都从应用自己的界面走 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Package-visible so AccountJobsMainTest can point it at the backend it starts; every helper
	 * here goes through it.
	 */
	static Backend server;
	/**
	 * Counter behind newPhone; it only grows, so each call yields a phone not used before in this
	 * class.
	 */
	private static int serial;
	private static final List<Activity> opened = new ArrayList<Activity>();

	@BeforeClass
	public static void server() {
		server = Stage.server();
	}

	@After
	public void stopTimers() {
		// Passes each activity opened through open() to Stage.stopTimers, then clears the list so
		// the next test starts with none.
		Stage.stopTimers(opened.toArray(new Activity[0]));
		opened.clear();
	}

	static String newPhone() {
		// Pads the counter to five digits after a fixed six-digit prefix: the first call gives
		// 13866000001 and the second gives 13866000002.
		return String.format("138660%05d", ++serial);
	}

	/** 服务器上新建用户（密码 123456），返回手机号 */
	static String newUser(String nikename) {
		String phone = newPhone();
		// Every user created here has the password 123456; stored() and most sign-ins depend on
		// that.
		server.addUser(phone, "123456", nikename, 1, "1990-03-05");
		return phone;
	}

	/** 像上次登录过那样保存手机号与密码 md5 */
	static void stored(String phone) {
		PreferenceUtil.putString("phone", phone);
		// userd gets the same digest that the backend keeps as the user's password, as the
		// registration test checks.
		PreferenceUtil.putString("userd", StringUtil.getPwd("123456"));
	}

	/** 已登录：另有服务器会话 */
	static String signedIn(String nikename) {
		String phone = newUser(nikename);
		stored(phone);
		// The backend opens the session directly, so a test can begin on a signed-in screen
		// without going through sign-in.
		PreferenceUtil.putCookie(server.signIn(phone));
		return phone;
	}

	static <T extends Activity> T open(Class<T> cls) {
		// Builds the activity from the intent the app itself started for cls, so its extras reach
		// the new screen.
		T a = Robolectric.buildActivity(cls, started(cls)).setup().get();
		opened.add(a);
		return a;
	}

	static void next(Activity a) {
		// On each screen, the top bar step button submits the form or moves on to the next step.
		a.findViewById(R.id.topbar_tv_step).performClick();
	}

	/** 在登录页用手机号与密码登录，直到主界面打开 */
	static MainActivity signIn(LoginActivity login, String phone, String pwd) {
		Stage.login(login, phone, pwd);
		// MainActivity is built from the intent the login screen started after a successful
		// sign-in.
		return open(MainActivity.class);
	}

	private static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** 密码（md5）只在 POST 表单里：后端收到过 POST path，任何请求的地址里都没有它 */
	static void postedNotInUrl(String path, String pwd) {
		// Reads the request log under the backend's lock, the same lock it handles requests in, so
		// the log cannot change during the loop.
		synchronized (server) {
			// Each entry is searched for the digest of pwd, so a password sent in a query string
			// fails with that request as the message.
			assertTrue(server.requests.contains("POST /fenvovan/" + path));
			for (String r : server.requests)
				assertFalse(r, r.contains(StringUtil.getPwd(pwd)));
		}
	}

	@Test
	public void licenceRefusalOpensNothingAndLeavesStoredAccountSignedOut() {
		String phone = newUser("小白");
		stored(phone);
		// A stale cookie is set so the later wait can see the sign-in decision clear it.
		PreferenceUtil.putCookie("JSESSIONID=old");
		SplashActivity splash;
		LoginActivity login;
		// 后端替身在它的锁里处理请求：拿着锁，版本检查的答复就晚于授权检查的拒绝
		synchronized (server) {
			// 不处理主线程消息地建起启动页，授权答复到达之前就点“登录”
			splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();
			splash.findViewById(R.id.splash_tv_login).performClick();
			login = Stage.open(splash, LoginActivity.class);
			// The licence check goes to its own address and can answer while backend requests wait
			// for this lock.
			Stage.waitUntil("授权检查拒绝，应用自行关闭", () -> splash.isFinishing() && login.isFinishing());
		}
		// Once the lock is released, the version check gets its answer and the sign-in decision
		// clears the cookie.
		Stage.waitUntil("版本检查答复后的登录判断", () -> PreferenceUtil.getCookie().isEmpty());
		// Waits one second of wall time so that a sign-in reply, had one been sent, has also
		// arrived before the asserts.
		long answered = System.currentTimeMillis() + 1000;
		Stage.waitUntil("登录若发出，其答复也已到达", () -> System.currentTimeMillis() > answered);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals("", PreferenceUtil.getString("id"));
		assertFalse(server.user(phone).online);
	}

	@Test
	public void signInAnsweredAfterLicenceRefusalOpensNothing() {
		String phone = newUser("小灰");
		stored(phone);
		SplashActivity splash;
		synchronized (server) {
			splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();
			// 如同版本检查先答：登录请求在拒绝之前发出，答复在拒绝之后
			splash.login();
			Stage.waitUntil("授权检查拒绝", splash::isFinishing);
		}
		// After the lock is released, the backend completes the sign-in that was sent before the
		// refusal; the app must still open nothing and store no id.
		Stage.waitUntil("后端处理了登录", () -> server.user(phone).online);
		long answered = System.currentTimeMillis() + 1000;
		Stage.waitUntil("登录的答复到达", () -> System.currentTimeMillis() > answered);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals("", PreferenceUtil.getString("id"));
	}

	@Test
	public void startWithoutStoredAccountOffersLoginAndRegister() {
		PreferenceUtil.putCookie("JSESSIONID=old");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waits for both: the sign-in decision finds no stored phone and clears the cookie, and
		// the licence refusal finishes the splash.
		Stage.waitUntil("版本检查后登录判断", () -> PreferenceUtil.getCookie().isEmpty() && splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Without a stored account the splash shows the login and register buttons and hides its
		// progress bar instead of signing in.
		assertTrue(shown(splash.findViewById(R.id.splash_tv_login)) && shown(splash.findViewById(R.id.splash_tv_reg)));
		assertFalse(shown(splash.findViewById(R.id.splash_myProgressBar)));
		splash.findViewById(R.id.splash_tv_login).performClick();
		// With no stored phone the login screen gets an empty num extra rather than none.
		assertEquals("", started(LoginActivity.class).getStringExtra("num"));
		splash.findViewById(R.id.splash_tv_reg).performClick();
		started(RegActivity.class);
	}

	@Test
	public void storedAccountSignsInBehindLicenceCheck() {
		String phone = newUser("小褐");
		PreferenceUtil.putString("phone", phone);
		// Stores the digest of 000000 while the server expects 123456, so the first login() below
		// fails.
		PreferenceUtil.putString("userd", StringUtil.getPwd("000000"));
		// 从授权检查之后开始：建起启动页时没有网络，检查与版本检查都没发出，再由登录判断接着走
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The network comes back right after setup, so only the login() calls below reach the
		// backend.
		shadowOf(cm).setActiveNetworkInfo(network);
		splash.login();
		// A failed stored sign-in sends the user to the login screen with the phone filled in and
		// a timeout toast.
		assertEquals(phone, started(LoginActivity.class).getStringExtra("num"));
		assertEquals("登陆超时，请重新登陆", ShadowToast.getTextOfLatestToast());
		// Swapping in the right digest lets the second login() succeed.
		stored(phone);
		splash.login();
		started(MainActivity.class);
		assertEquals(server.user(phone).easemobId, PreferenceUtil.getString("easemobId"));
		assertTrue(server.user(phone).online);
		postedNotInUrl("profile/signin", "123456");
	}

	@Test
	public void newerVersionOnServerOffersUpgradeAndEnqueuesDownload() {
		// version() returns the previous value; the finally block puts it back because later tests
		// share the backend.
		String old = server.version("2.0");
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Stage.waitUntil("升级提示", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("升级提示", shadowOf(dialog).getTitle().toString());
			assertEquals("当前版本", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			toast("正在下载，请到通知栏查看下载中");
			ShadowDownloadManager downloads = shadowOf((DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE));
			assertEquals(1, downloads.getRequestCount());
			// The download id the app saved in its fenvovan preferences picks out the single
			// enqueued request.
			long id = splash.getSharedPreferences("fenvovan", Context.MODE_PRIVATE).getLong("downloadId", -1);
			DownloadManager.Request request = downloads.getRequest(id);
			assertEquals(server.baseUri() + "sys/download/fenvovan.apk", shadowOf(request).getUri().toString());
			assertEquals("fenvovan.apk", shadowOf(request).getTitle().toString());
			assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/fenvovan/download/fenvovan.apk"));
		} finally {
			server.version(old);
		}
	}

	@Test
	public void signInStoresAccountAndOpensMain() {
		String phone = newUser("小红");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_phone, phone);
		type(login, R.id.login_et_pwd, "654321");
		// A wrong password only shows a toast; nothing is started and the same login screen is
		// reused below.
		next(login);
		toast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());

		signIn(login, phone, "123456");
		assertTrue(login.isFinishing());
		assertEquals(server.user(phone).id, PreferenceUtil.getString("id"));
		assertEquals(server.user(phone).easemobId, PreferenceUtil.getString("easemobId"));
		assertEquals(StringUtil.getPwd("123456"), PreferenceUtil.getString("userd"));
		assertEquals("小红", PreferenceUtil.getString("nickname"));
		assertTrue(PreferenceUtil.getString("userdata").contains(server.user(phone).easemobId));
		assertTrue(PreferenceUtil.getCookie().startsWith("JSESSIONID="));
		postedNotInUrl("profile/signin", "123456");
	}

	@Test
	public void reloginWithOutdatedPasswordSaysSoAndHidesProgress() {
		String phone = newUser("小绿");
		PreferenceUtil.putString("phone", phone);
		PreferenceUtil.putString("userd", StringUtil.getPwd("000000"));
		// relogin=1 makes the login screen sign in at once with the stored phone and digest, which
		// here belong to 000000 and are rejected; the progress bar must then be hidden again.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("relogin", "1")).setup().get();
		toast("用户名或密码错误");
		assertFalse(shown(login.findViewById(R.id.login_myProgressBar)));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerInFiveStepsThenSignIn() {
		String phone = newPhone();
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		assertEquals("注册(1/5)", text(reg, R.id.topbar_tv_title));
		type(reg, R.id.reg_et_num, phone);
		next(reg);
		CodeActivity code = open(CodeActivity.class);
		assertEquals(phone, text(code, R.id.code_tv_num));
		// The resend link stays disabled while the countdown runs; the pattern accepts 50 to 59
		// seconds left, so a slow run still passes.
		assertFalse(code.findViewById(R.id.code_tv_recode).isClickable());
		Stage.waitUntil("60秒倒计时", () -> text(code, R.id.code_tv_recode).matches("5\\d秒后重新获取验证码"));
		// Picks a code that surely differs from the one sent: 111111 if the server sent 000000,
		// otherwise 000000.
		type(code, R.id.code_et_code, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
		next(code);
		toast("验证码不正确");
		type(code, R.id.code_et_code, server.lastCode(phone));
		next(code);

		SetPwdActivity setPwd = open(SetPwdActivity.class);
		// abc12 has five characters, so the length rule fires first even though both fields match.
		type(setPwd, R.id.set_pwd_et_pwd, "abc12");
		type(setPwd, R.id.set_pwd_et_repwd, "abc12");
		next(setPwd);
		assertEquals("密码至少为6位", ShadowToast.getTextOfLatestToast());
		// The repeat is now long enough but differs from abc12, so the match rule fires;
		// correcting the first field then passes both rules.
		type(setPwd, R.id.set_pwd_et_repwd, "abc123");
		next(setPwd);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(setPwd, R.id.set_pwd_et_pwd, "abc123");
		next(setPwd);

		RegBasePersonActivity person = open(RegBasePersonActivity.class);
		next(person);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(person, R.id.reg_et_nikename, "新人");
		next(person);
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		// Choosing female opens a notice that gender cannot change after registration; its first
		// button dismisses it before the step.
		person.findViewById(R.id.reg_rb_female).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(shows(notice.getWindow().getDecorView(), "注册成功后性别将不可更改"));
		notice.findViewById(R.id.dialog_generic_btn_button1).performClick();
		next(person);

		RegBirthdayActivity birthday = open(RegBirthdayActivity.class);
		DatePicker picker = (DatePicker) birthday.findViewById(R.id.reg_birthday_dp_birthday);
		// A year only five years back does not stick; the picker is expected to report 1988
		// instead.
		picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 5, 0, 1);
		assertEquals(1988, picker.getYear());
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.YEAR, -20);
		soon.add(Calendar.DATE, 1);
		// One day short of twenty years ago: the age counts whole years, so 19 is shown until the
		// birthday arrives.
		picker.updateDate(soon.get(Calendar.YEAR), soon.get(Calendar.MONTH), soon.get(Calendar.DAY_OF_MONTH));
		assertEquals("明天满20岁", "19", text(birthday, R.id.reg_birthday_htv_age));
		// Month 5 is June because DatePicker months start at 0, so this becomes 1995-06-20, the
		// birthday later checked on the server.
		picker.updateDate(1995, 5, 20);
		assertEquals("双子座", text(birthday, R.id.reg_birthday_htv_constellation));
		next(birthday);
		LoginActivity login = open(LoginActivity.class);

		User user = server.user(phone);
		assertEquals("新人", user.nikename);
		// The female choice is stored as sex 0.
		assertEquals(0, user.sex);
		assertEquals("1995-06-20", user.birthday);
		assertEquals(StringUtil.getPwd("abc123"), user.password);
		signIn(login, phone, "abc123");
	}

	@Test
	public void registrationRefusesBadOrRegisteredPhone() {
		String phone = newUser("老用户");
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		// The number has eleven digits but is still refused, so the check is about more than the
		// length.
		type(reg, R.id.reg_et_num, "12345678901");
		next(reg);
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.reg_et_num, phone);
		next(reg);
		// A phone that is already on the server stops registration with a toast and starts
		// nothing.
		toast("手机号已注册，可以直接登录");
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void agreementOpensFromRegistration() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		reg.findViewById(R.id.reg_tv_user_txt).performClick();
		RegUserActivity agreement = open(RegUserActivity.class);
		assertEquals("言趣用户协议", text(agreement, R.id.topbar_tv_title));
		// Finds the agreement body by searching the whole window for the first agreement string
		// resource.
		assertTrue(shows(agreement.getWindow().getDecorView(), agreement.getString(R.string.user_txt_1)));
	}

	@Test
	public void findPasswordResetsItAndReturnsToLogin() {
		String phone = newUser("小蓝");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_tv_find_pwd).performClick();
		FindPwdActivity find = open(FindPwdActivity.class);
		type(find, R.id.find_pwd_et_num, phone);
		find.findViewById(R.id.find_pwd_tv_recode).performClick();
		Stage.waitUntil("验证码已发", () -> !find.findViewById(R.id.find_pwd_tv_recode).isClickable());
		String sent = server.lastCode(phone);
		type(find, R.id.find_pwd_et_code, sent);
		// Makes the next findup request fail, so the first submit with the right code gets the
		// server error toast and must hide the progress bar.
		server.failNext = "profile/findup";
		next(find);
		toast("服务器异常,请稍后再试");
		assertFalse("请求失败后收起进度", shown(find.findViewById(R.id.find_pwd_myProgressBar)));
		type(find, R.id.find_pwd_et_code, "000000".equals(sent) ? "111111" : "000000");
		next(find);
		toast("验证码错误");
		type(find, R.id.find_pwd_et_code, sent);
		next(find);
		Stage.waitUntil("找回成功的提示", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("稍后将密码发送至" + phone + ",请耐心等待", ((TextView) dialog.findViewById(R.id.dialog_find_pwd_tv_txt)).getText().toString());
		dialog.findViewById(R.id.dialog_find_pwd_tv_ok).performClick();
		// Confirming the dialog closes the find screen and starts a login screen with the phone
		// filled in.
		assertTrue(find.isFinishing());
		LoginActivity again = open(LoginActivity.class);
		assertEquals(phone, text(again, R.id.login_et_phone));
		// The new password is taken from the last text message sent to the phone by dropping its
		// fixed prefix.
		String pwd = server.lastSms(phone).replace("新密码 ", "");
		signIn(again, phone, pwd);
	}

	@Test
	public void changePasswordFromAccountThenSignInWithIt() {
		String phone = signedIn("小紫");
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		account.findViewById(R.id.account_ll_change_password).performClick();
		ChangePwdActivity change = open(ChangePwdActivity.class);
		assertEquals(phone, text(change, R.id.change_pwd_tv_account));
		// 111111 is not the user's password 123456, so the old-password check fails first.
		type(change, R.id.change_pwd_et_old_pwd, "111111");
		next(change);
		assertEquals("原密码不正确，请输入正确原密码", ShadowToast.getTextOfLatestToast());
		type(change, R.id.change_pwd_et_old_pwd, "123456");
		// Five characters fail the length rule even though the repeat matches.
		type(change, R.id.change_pwd_et_newpwd, "12345");
		type(change, R.id.change_pwd_et_repwd, "12345");
		next(change);
		assertEquals("密码至少为6位", ShadowToast.getTextOfLatestToast());
		type(change, R.id.change_pwd_et_newpwd, "qwerty");
		type(change, R.id.change_pwd_et_repwd, "qwerty");
		next(change);
		Intent back = started(LoginActivity.class);
		assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(StringUtil.getPwd("qwerty"), server.user(phone).password);
		postedNotInUrl("profile/changePassword", "qwerty");
		// The stored digest is cleared, so the next sign-in has to use the password typed on the
		// login screen.
		assertEquals("", PreferenceUtil.getString("userd"));
		assertEquals(phone, back.getStringExtra("num"));
		signIn(Robolectric.buildActivity(LoginActivity.class, back).setup().get(), phone, "qwerty");
	}

	@Test
	public void changePhoneFromAccount() {
		String phone = signedIn("小橙");
		String id = server.user(phone).id;
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		account.findViewById(R.id.account_ll_change_phone).performClick();
		ChangePhoneActivity change = open(ChangePhoneActivity.class);
		assertEquals("当前手机号：" + phone, text(change, R.id.change_phone_tv_txt));
		// The next getver request fails, so the first tap only shows a toast and the button must
		// become clickable again.
		server.failNext = "sys/getver";
		change.findViewById(R.id.change_phone_tv_get_code).performClick();
		toast("服务器异常,请稍后再试");
		Stage.waitUntil("请求失败后可再取验证码", () -> change.findViewById(R.id.change_phone_tv_get_code).isClickable());
		change.findViewById(R.id.change_phone_tv_get_code).performClick();
		// The second tap sends a code to the current phone, not to the new one.
		Stage.waitUntil("验证码发到当前手机", () -> server.lastCode(phone) != null);
		String newPhone = newPhone();
		type(change, R.id.change_phone_et_new_phone, newPhone);
		type(change, R.id.change_phone_et_code, server.lastCode(phone));
		next(change);
		Intent back = started(LoginActivity.class);
		assertEquals(newPhone, back.getStringExtra("num"));
		assertEquals(newPhone, PreferenceUtil.getString("phone"));
		// The server record moves to the new phone and keeps its id; the old phone no longer finds
		// a user.
		assertEquals(id, server.user(newPhone).id);
		assertNull(server.user(phone));
	}
}
