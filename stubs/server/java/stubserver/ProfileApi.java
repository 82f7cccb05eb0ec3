/*
 * 应用后端替身（stand-in for the app's backend）的 profile/ 接口：注册、登录、找回与修改密码、换手机号、
 * 退出、心跳、反馈。
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

class ProfileApi {
	static void register(Backend b) {
		b.on("profile/register", false, r -> {
			String phone = r.str("phone");
			checkCode(r, phone);
			if (b.user(phone) != null)
				throw Backend.err("E1004", "手机号已注册");
			JSONObject json = JSON.parseObject(r.str("user_json"));
			if (json == null || r.str("password").isEmpty() || json.getString("nikename") == null || json.getString("nikename").trim().isEmpty()
					|| json.getInteger("sex") == null || json.getString("birthday") == null)
				throw Backend.err("E1003", "资料不完整");
			User u = new User(b.newId(), phone, r.str("password"));
			u.nikename = json.getString("nikename").trim();
			u.sex = json.getIntValue("sex");
			u.setBirthday(json.getString("birthday"));
			if (json.containsKey("acceptVirtualLovers"))
				u.acceptVirtualLovers = json.getIntValue("acceptVirtualLovers");
			b.users.put(u.id, u);
			r.session.code = null;
			return null;
		});
		b.on("profile/signin", false, r -> {
			User u = b.user(r.str("phone"));
			if (u == null)
				throw Backend.err("E1005", "用户尚未注册");
			if (!u.password.equalsIgnoreCase(r.str("password")))
				throw Backend.err("E1001", "用户名或密码错误");
			r.fresh().userId = u.id;
			u.online = true;
			u.state = 1;
			u.lastactive = System.currentTimeMillis();
			JSONObject card = u.card(b, u.longitude, u.latitude);
			card.put("phone", u.phone);
			return card;
		});
		b.on("profile/findup", false, r -> {
			User u = b.user(r.str("phone"));
			if (u == null)
				throw Backend.err("E1005", "用户尚未注册");
			checkCode(r, u.phone);
			String pwd = String.format("%06d", b.random.nextInt(1000000));
			u.password = Backend.md5(pwd);
			r.session.code = null;
			b.sendSms(u.phone, "新密码 " + pwd, null);
			return null;
		});
		b.on("profile/changePassword", true, r -> {
			User u = r.user();
			if (!u.password.equalsIgnoreCase(r.str("password")))
				throw Backend.err("E1001", "原密码错误");
			if (r.str("password_new").isEmpty())
				throw Backend.err("E1003", "新密码为空");
			u.password = r.str("password_new");
			return null;
		});
		b.on("profile/changePhone", true, r -> {
			User u = r.user();
			checkCode(r, u.phone);
			String phone = r.str("phone");
			if (b.user(phone) != null)
				throw Backend.err("E1004", "手机号已注册");
			if (!phone.matches("1\\d{10}"))
				throw Backend.err("E1003", "手机号不正确");
			u.phone = phone;
			r.session.code = null;
			return null;
		});
		b.on("profile/signout", true, r -> {
			r.user().online = false;
			b.sessions.remove(r.session.id);
			return null;
		});
		b.on("profile/heartbeat", true, r -> {
			User u = r.user();
			double lon = r.dbl("longitude", -1), lat = r.dbl("latitude", -1);
			if (lon != -1 || lat != -1) {
				u.longitude = lon;
				u.latitude = lat;
			}
			u.state = r.str("state").equals("2") ? 2 : 1;
			u.online = true;
			u.lastactive = System.currentTimeMillis();
			return null;
		});
		b.on("profile/suggestion", true, r -> {
			b.notes.add(new Backend.Note("suggestion", r.user().id, r.params, b.keep("suggestion", r)));
			return null;
		});
	}

	/** 会话里发给 phone 的验证码须等于 vercode，否则 E1000 */
	private static void checkCode(Req r, String phone) {
		Backend.Session s = r.session;
		if (s == null || s.code == null || !phone.equals(s.phone) || !s.code.equals(r.str("vercode")))
			throw Backend.err("E1000", "验证码错误");
	}
}
