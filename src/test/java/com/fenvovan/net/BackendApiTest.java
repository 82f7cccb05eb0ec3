package com.fenvovan.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.Stage;
import com.fenvovan.bean.GiftsBean;
import com.fenvovan.bean.LoginResultBean;
import com.fenvovan.bean.ModifyPersonInfoBean;
import com.fenvovan.bean.MoneyDetailsBean;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.bean.PersonInfoBean;
import com.fenvovan.bean.RegUserBean;
import com.fenvovan.parser.GiftResultParser;
import com.fenvovan.parser.GrateParser;
import com.fenvovan.parser.LoginResultParser;
import com.fenvovan.parser.MoneyDetailsParser;
import com.fenvovan.parser.NealyResultParser;
import com.fenvovan.parser.PersonInfoParser;
import com.fenvovan.parser.VersionParser;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.UrlUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.Backend;
import stubserver.User;

/** 后端替身的各组接口，经应用自己的 FenvoVanRestClient、UrlUtil 和解析器调用 */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {
	private static Backend server;
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void start() {
		server = Stage.server();
	}

	@Test
	public void sysCodesCataloguesAndFiles() throws Exception {
		// 从没有会话开始：客户端的连接可能还带着前一个测试的登录 Cookie
		get(UrlUtil.signout(app));
		server.addUser("13904000001", "123456", "老用户", 1, "1990-01-01");
		assertEquals("E1004", get(UrlUtil.getCodeReg("13904000001", app)).getString("code"));

		assertEquals("00000", get(UrlUtil.getCodeReg("13904000002", app)).getString("code"));
		assertTrue(PreferenceUtil.getCookie().startsWith("JSESSIONID="));
		String code = server.lastCode("13904000002");
		assertFalse(get(UrlUtil.validatever(code.equals("111111") ? "222222" : "111111", app)).getBooleanValue("body"));
		assertTrue(get(UrlUtil.validatever(code, app)).getBooleanValue("body"));

		String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals(versionName, new VersionParser().parseJSON(get(UrlUtil.checkForUpdates(app)).getString("body")).getVersion());

		List<GiftsBean> gifts = new GiftResultParser().parseJSON(get(UrlUtil.getGiveGiftInfo(app)).getString("body"));
		byte[] png = raw(UrlUtil.download_photo(app, gifts.get(0).getPicUrl()));
		assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
		assertEquals("404", new String(raw(UrlUtil.download_photo(app, "null")), StandardCharsets.US_ASCII));
	}

	@Test
	public void profileRegisterSigninAndSession() throws Exception {
		String phone = "13904000011";
		get(UrlUtil.getCodeReg(phone, app));
		String code = server.lastCode(phone);
		assertEquals("E1000", post(UrlUtil.register(app), registration(phone, code.equals("111111") ? "222222" : "111111")).getString("code"));
		assertEquals("00000", post(UrlUtil.register(app), registration(phone, code)).getString("code"));
		assertEquals("双鱼座", server.user(phone).constellation);

		assertEquals("E1001", get(UrlUtil.signin(phone, StringUtil.getPwd("654321"), app)).getString("code"));
		assertEquals("E1005", get(UrlUtil.signin("13904000019", StringUtil.getPwd("123456"), app)).getString("code"));
		JSONObject reply = get(UrlUtil.signin(phone, StringUtil.getPwd("123456"), app));
		LoginResultBean login = new LoginResultParser().parseJSON(reply.getString("body"));
		assertEquals(server.user(phone).id, login.getId());
		assertEquals("1990-03-05", login.getBirthday());

		assertEquals("00000", get(UrlUtil.getPersonInfo1(app)).getString("code"));
		get(UrlUtil.signout(app));
		assertEquals("E1002", get(UrlUtil.getPersonInfo1(app)).getString("code"));
	}

	@Test
	public void myPhotosPartialUpdateAndGrades() throws Exception {
		User me = signIn("13904000021");
		File photo = File.createTempFile("photo", ".jpg");
		byte[] bytes = { 1, 2, 3, 4, 5 };
		Files.write(photo.toPath(), bytes);
		RequestParams upload = new RequestParams();
		upload.put("file", photo);
		assertEquals("00000", post(UrlUtil.uploadPhoto(app), upload).getString("code"));
		PersonInfoBean info = new PersonInfoParser().parseJSON(get(UrlUtil.getPersonInfo2(app)).getString("body"));
		assertEquals(1, info.getPhotos().size());
		assertEquals(info.getPhotos().get(0).getUrl(), info.getPhotoUrl());
		assertArrayEquals(bytes, raw(UrlUtil.download_photo(app, info.getPhotoUrl())));

		ModifyPersonInfoBean change = new ModifyPersonInfoBean();
		change.setSignature("今天天气不错");
		RequestParams modify = new RequestParams();
		modify.put("user_json", JSON.toJSONString(change));
		post(UrlUtil.modifyPersonInfo(app), modify);
		assertEquals("今天天气不错", me.signature);
		assertEquals("用户13904000021", me.nikename);

		me.gradeChat = 2;
		me.gold = 50;
		assertEquals("E4000", get(UrlUtil.reduceGrade(app, 2)).getString("code"));
		assertEquals(2, me.gradeChat);
		me.gold = 150;
		assertEquals("00000", get(UrlUtil.reduceGrade(app, 2)).getString("code"));
		assertEquals(1, me.gradeChat);
		assertEquals(50, me.gold);
		assertEquals(-1, new GrateParser().parseJSON(get(UrlUtil.getGradeList(app, 2, false)).getString("body"))
				.getHistory().get(0).getGradeClasses());
	}

	@Test
	public void friendsNearbyPagingFilterAndBilling() throws Exception {
		User me = signIn("13904000031");
		FenvoVanApplication.longitude = 100.0;
		FenvoVanApplication.latitude = 30.0;
		try {
			nearbyInOrder();
		} finally {
			FenvoVanApplication.longitude = -1;
			FenvoVanApplication.latitude = -1;
		}
		billing(me);
	}

	private void nearbyInOrder() throws Exception {
		for (int i = 25; i >= 1; i--) {
			User u = server.addUser("139040001" + (10 + i), "123456", "邻居" + i, i % 2, "1995-06-15");
			u.hobbyGame = "星际4号";
			u.longitude = 100.0 + i * 0.01;
			u.latitude = 30.0;
			u.online = true;
		}
		String cond = "{\"hobbyGame\":\"星际4号\"}";
		List<NealyBean> first = nearby(1, cond), second = nearby(2, cond);
		assertEquals(20, first.size());
		assertEquals(5, second.size());
		assertEquals("邻居1", first.get(0).getNikename());
		assertEquals("邻居25", second.get(4).getNikename());
		for (int i = 1; i < first.size(); i++)
			assertTrue(Double.parseDouble(first.get(i - 1).getDistance()) < Double.parseDouble(first.get(i).getDistance()));
		assertNull(get(UrlUtil.getNealyContact(app, 3, cond)).get("body"));
		for (NealyBean n : nearby(1, "{\"hobbyGame\":\"星际4号\",\"sex\":0}"))
			assertEquals(0, n.getSex());
	}

	private void billing(User me) throws Exception {
		User peer = server.user("13904000111");
		assertFalse(get(UrlUtil.checkChatstate(app, peer.id)).getJSONObject("body").getBooleanValue("flag"));
		me.gold = 25;
		JSONObject bill = get(UrlUtil.addChat(app, peer.id)).getJSONObject("body");
		assertTrue(bill.getBooleanValue("startChat"));
		assertEquals(15, me.gold);
		assertEquals(8, peer.gold);
		assertEquals(10, get(UrlUtil.addChat(app, peer.id)).getJSONObject("body").getIntValue("cost"));
		JSONObject end = get(UrlUtil.endChat(app, peer.id)).getJSONObject("body");
		assertEquals(10, end.getIntValue("cost"));
		assertEquals(8, end.getIntValue("profit"));

		assertEquals("E4000", get(UrlUtil.givegift(app, peer.id, "2", "1")).getString("code"));
		assertEquals("00000", get(UrlUtil.givegift(app, peer.id, "1", "1")).getString("code"));
		assertEquals(5, me.gold);
		PersonInfoBean details = new PersonInfoParser().parseJSON(get(UrlUtil.getPersonInfo2(app, peer.id)).getString("body"));
		assertEquals("1", details.getGifts().get(0).getGift_count());
	}

	@Test
	public void walletOrdersWithdrawalsAndLedger() throws Exception {
		signIn("13904000041");
		String order = get(UrlUtil.pay(app, "200.0")).getString("body");
		assertEquals(0, get(UrlUtil.goldbalance(app)).getIntValue("body"));
		assertTrue(server.payOrder(order));
		assertEquals(2000, get(UrlUtil.goldbalance(app)).getIntValue("body"));

		assertEquals("E4000", get(UrlUtil.withdrawals(app, 3000, "pay@example.com")).getString("code"));
		assertEquals("00000", get(UrlUtil.withdrawals(app, 1000, "pay@example.com")).getString("code"));
		assertEquals(1000, get(UrlUtil.goldbalance(app)).getIntValue("body"));
		List<MoneyDetailsBean> ledger = new MoneyDetailsParser().parseJSON(get(UrlUtil.goldlist(app)).getString("body"));
		assertEquals(2, ledger.size());
		assertEquals("提现", ledger.get(0).getConsType());
		assertEquals(-1000, ledger.get(0).getAmount(), 0);
		assertEquals(2000, ledger.get(1).getAmount(), 0);
	}

	private List<NealyBean> nearby(int page, String cond) throws Exception {
		return new NealyResultParser().parseJSON(get(UrlUtil.getNealyContact(app, page, cond)).getString("body"));
	}

	/** 建一个用户，并像应用那样登录 */
	private User signIn(String phone) {
		User u = server.addUser(phone, "123456", "用户" + phone, 1, "1992-05-20");
		assertEquals("00000", get(UrlUtil.signin(phone, StringUtil.getPwd("123456"), app)).getString("code"));
		return u;
	}

	private static RequestParams registration(String phone, String code) {
		RegUserBean user = new RegUserBean();
		user.setAcceptVirtualLovers(1);
		user.setBirthday("1990-03-5");
		user.setNikename("小雨");
		user.setSex(0);
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("vercode", code);
		params.put("password", StringUtil.getPwd("123456"));
		params.put("user_json", JSON.toJSONString(user));
		return params;
	}

	private JSONObject get(String url) {
		return JSON.parseObject(new String(raw(url), StandardCharsets.UTF_8));
	}

	private JSONObject post(String url, RequestParams params) {
		return JSON.parseObject(new String(call(url, params), StandardCharsets.UTF_8));
	}

	private byte[] raw(String url) {
		return call(url, null);
	}

	/** 像应用那样请求：成功时存下 Cookie；HTTP 出错时得到状态码文字 */
	private byte[] call(String url, RequestParams params) {
		AtomicReference<byte[]> reply = new AtomicReference<>();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] body) {
				StringUtil.getCookie(headers);
				reply.set(body == null ? new byte[0] : body);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
				reply.set(String.valueOf(status).getBytes(StandardCharsets.US_ASCII));
			}
		};
		if (params == null)
			FenvoVanRestClient.get(url, app, handler);
		else
			FenvoVanRestClient.post(url, params, app, handler);
		Stage.waitUntil(url, () -> reply.get() != null);
		return reply.get();
	}
}
