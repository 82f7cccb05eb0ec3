/*
 * 应用后端替身（stand-in for the app's backend）的 friends/ 接口：附近的人（分页、按条件筛选、按距离排序）、
 * 联系人、他人详情、加好友、评价、投诉、打招呼、私聊与恋人计费（金币，收费方得 80%）、送礼物。
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Registers the friends/ routes on a Backend, each requiring login; every lambda reads its
 * parameters from the Req, changes the Backend's shared users, chats and lovers, and returns a
 * body for handle() to wrap. The payer calls chatBilling once per period: it charges CHAT_UNIT
 * times the payee's chat grade and credits the payee 80% by integer division, so 10 gives 8.
 * finish() closes a chat and raises the payee's grade after every CHATS_PER_LEVEL paid chats, up
 * to 10. Lover contracts are charged per day, up front. nearbylist filters with matches(), which
 * maps condition keys onto User fields by reflection.
 */
class FriendsApi {
	/** 收费方每完成这么多次私聊 / 恋人，对应等级升一级 */
	static final int CHATS_PER_LEVEL = 5, LOVERS_PER_LEVEL = 3;

	static void register(Backend b) {
		b.on("friends/nearbylist", true, r -> {
			User me = r.user();
			double lon = r.dbl("longitude", -1), lat = r.dbl("latitude", -1);
			if (lon == -1 && lat == -1) {
				lon = me.longitude;
				lat = me.latitude;
			}
			JSONObject cond = r.str("condition_json").isEmpty() ? new JSONObject() : JSON.parseObject(r.str("condition_json"));
			List<User> found = new ArrayList<>();
			for (User u : b.users.values())
				if (u != me && u.located() && matches(b, u, cond))
					found.add(u);
			double x = lon, y = lat;
			found.sort(x == -1 && y == -1 ? Comparator.comparingLong((User u) -> -u.lastactive)
					: Comparator.comparingDouble((User u) -> u.distance(x, y)));
			return SysApi.page(found.stream().map(u -> u.card(b, x, y)).collect(Collectors.toList()), r.num("page"));
		});
		b.on("friends/friendlist", true, r -> {
			User me = r.user();
			JSONArray lovers = new JSONArray(), friends = new JSONArray();
			Backend.Lover l = b.lover(me, null);
			User lover = l == null ? null : b.users.get(l.payerId.equals(me.id) ? l.payeeId : l.payerId);
			if (lover != null)
				lovers.add(lover.card(b, me.longitude, me.latitude));
			for (String id : me.friends)
				if (lover == null || !id.equals(lover.id))
					friends.add(b.users.get(id).card(b, me.longitude, me.latitude));
			return SysApi.obj("friends", friends, "lovers", lovers);
		});
		b.on("friends/frienddetails", true, r -> {
			User me = r.user(), t = b.target(r);
			JSONObject o = t.info(b, me.longitude, me.latitude);
			Backend.Lover l = b.lover(me, t);
			o.put("relationship", l != null ? 1 : me.friends.contains(t.id) ? 0 : -1);
			o.put("hasLover", b.lover(t, null) != null);
			o.put("hasLover_CurrUser", b.lover(me, null) != null);
			long left = l == null ? 0 : l.expiry - System.currentTimeMillis();
			o.put("loverTimeout", l == null ? "" : left / 86400000 + "天" + left % 86400000 / 3600000 + "小时");
			o.put("chating", b.openChat(t) != null);
			o.put("seeker", l != null && l.payerId.equals(me.id));
			return o;
		});
		b.on("friends/addfriend", true, r -> {
			User me = r.user(), t = b.target(r);
			if (t == me)
				throw Backend.err("E0000", "不能加自己为好友");
			me.friends.add(t.id);
			t.friends.add(me.id);
			return null;
		});
		b.on("friends/evaluation", true, r -> {
			User me = r.user(), t = b.target(r);
			int score = r.num("score");
			if (score < 1 || score > 5)
				throw Backend.err("E0000", "评分应为1到5");
			List<String> traits = Arrays.stream(r.str("evas").split(",")).map(String::trim).filter(s -> !s.isEmpty())
					.collect(Collectors.toList());
			b.evaluations.add(new Backend.Evaluation(me.id, t.id, score, traits));
			return t.evals(b);
		});
		b.on("friends/complaint", true, r -> {
			User me = r.user(), t = b.target(r);
			if (r.str("content").isEmpty())
				throw Backend.err("E1003", "投诉内容为空");
			b.notes.add(new Backend.Note("complaint", me.id, r.params, b.keep("complaint", r)));
			return t.id;
		});
		b.on("friends/check_user_last_active", true, r -> b.target(r).currState(b) == 3);
		b.on("friends/send_greet_sms", true, r -> {
			User me = r.user(), t = b.target(r);
			b.sendSms(t.phone, me.nikename + "向你打招呼了，快上线看看吧", null);
			return null;
		});
		b.on("friends/greet_billing", true, r -> {
			b.charge(r.user(), Backend.GREET_PRICE, "打招呼");
			return r.user().gold;
		});
		b.on("friends/chat_check_billing", true, r -> {
			User me = r.user();
			return SysApi.obj("flag", me.gold >= Backend.CHAT_UNIT * b.target(r).gradeChat, "gold", me.gold);
		}).objectOnError = true;
		b.on("friends/chat_billing", true, r -> chatBilling(b, r.user(), b.target(r))).objectOnError = true;
		b.on("friends/chat_finish_billing", true, r -> {
			User me = r.user(), t = b.target(r);
			Backend.Chat c = null;
			for (Backend.Chat x : b.chats)
				if (x.payerId.equals(me.id) && x.payeeId.equals(t.id) || x.payerId.equals(t.id) && x.payeeId.equals(me.id))
					c = x;
			if (c == null)
				throw Backend.err("E0000", "没有私聊记录");
			if (b.live(c))
				finish(b, c);
			return SysApi.obj("cost", c.cost, "profit", c.profit);
		}).objectOnError = true;
		b.on("friends/lover_check_billing", true, r -> SysApi.obj("flag",
				r.user().gold >= Backend.LOVER_UNIT * b.target(r).gradeLover)).objectOnError = true;
		b.on("friends/addlover", true, r -> {
			User me = r.user(), t = b.target(r);
			int day = r.num("day");
			if (day < 1 || day > 15 || t == me)
				throw Backend.err("E0000", "天数应为1到15");
			if (b.lover(me, null) != null || b.lover(t, null) != null)
				throw Backend.err("E0000", "只能有一个恋人");
			int cost = day * Backend.LOVER_UNIT * t.gradeLover;
			b.charge(me, cost, "恋人");
			b.credit(t, cost * 8 / 10, "恋人收入");
			Backend.Lover l = new Backend.Lover(me.id, t.id, day, cost);
			b.lovers.add(l);
			me.friends.add(t.id);
			t.friends.add(me.id);
			if (++t.loversServed % LOVERS_PER_LEVEL == 0 && t.gradeLover < 10) {
				t.gradeLover++;
				b.grades.add(new Backend.Grade(t.id, 1, 1, "成为恋人" + t.loversServed + "次，恋人等级升一级"));
			}
			return SysApi.obj("cost", cost, "gold", me.gold, "loverTimeout", Backend.time(l.expiry));
		});
		b.on("friends/removelover", true, r -> {
			User me = r.user(), t = b.target(r);
			Backend.Lover l = b.lover(me, t);
			if (l == null)
				throw Backend.err("E0000", "不是恋人关系");
			l.open = false;
			if ("1".equals(r.str("removeFriend"))) {
				me.friends.remove(t.id);
				t.friends.remove(me.id);
			}
			return SysApi.obj("loverCost", l.cost);
		}).objectOnError = true;
		b.on("friends/recover_billing", true, r -> {
			User me = r.user();
			long now = System.currentTimeMillis();
			JSONArray chats = new JSONArray(), lovers = new JSONArray();
			for (Backend.Chat c : b.chats)
				if (b.live(c) && (c.payerId.equals(me.id) || c.payeeId.equals(me.id)))
					chats.add(SysApi.obj("userId", c.payerId, "targetUserId", c.payeeId, "startTime", Backend.time(c.start),
							"nextCallMillis", c.nextCall - now, "cost", c.cost));
			Backend.Lover l = b.lover(me, null);
			if (l != null)
				lovers.add(SysApi.obj("userId", l.payerId, "targetUserId", l.payeeId, "startTime", Backend.time(l.start),
						"nextCallMillis", l.expiry - now, "cost", l.cost));
			if (chats.isEmpty() && lovers.isEmpty())
				return null;
			return SysApi.obj("currentTimeMillis", now, "chats", chats.isEmpty() ? null : chats, "lovers",
					lovers.isEmpty() ? null : lovers);
		});
		b.on("friends/gift_giving", true, r -> {
			User me = r.user(), t = b.target(r);
			String[] g = b.catalog.gift(r.str("giftId"));
			int n = r.num("giftNumber");
			if (n < 1)
				throw Backend.err("E0000", "数量至少为1");
			int total = Integer.parseInt(g[3]) * n;
			b.charge(me, total, "礼物");
			b.credit(t, total * 8 / 10, "礼物收入");
			b.donations.add(new Backend.Donation(me.id, t.id, g[0], n));
			return me.gold;
		});
	}

	/** 付费方每期（300 秒）调用一次：够付则扣一期；不够则结束私聊。期中再调用只在扣费满宽限（120 秒）后仍不够付下一期时结束 */
	private static JSONObject chatBilling(Backend b, User me, User t) {
		int price = Backend.CHAT_UNIT * t.gradeChat;
		long now = System.currentTimeMillis();
		Backend.Chat c = null;
		for (Backend.Chat x : b.chats)
			if (x.payerId.equals(me.id) && x.payeeId.equals(t.id) && b.live(x))
				c = x;
		if (c != null && now < c.nextCall - 10000 && (me.gold >= price || now < c.nextCall - Backend.PERIOD + Backend.GRACE))
			return SysApi.obj("startChat", true, "cost", c.cost, "gold", me.gold);
		if (me.gold < price) {
			if (c != null)
				finish(b, c);
			return SysApi.obj("startChat", false, "cost", c == null ? 0 : c.cost, "gold", me.gold);
		}
		if (c == null) {
			if (b.openChat(t) != null || t == me)
				throw Backend.err("E0000", "对方正在私聊");
			c = new Backend.Chat(me.id, t.id);
			b.chats.add(c);
		}
		b.charge(me, price, "私聊");
		b.credit(t, price * 8 / 10, "私聊收入");
		c.cost += price;
		c.profit += price * 8 / 10;
		c.nextCall = now + Backend.PERIOD;
		return SysApi.obj("startChat", true, "cost", c.cost, "gold", me.gold);
	}

	private static void finish(Backend b, Backend.Chat c) {
		c.open = false;
		User t = b.users.get(c.payeeId);
		if (c.cost > 0 && ++t.chatsServed % CHATS_PER_LEVEL == 0 && t.gradeChat < 10) {
			t.gradeChat++;
			b.grades.add(new Backend.Grade(t.id, 2, 1, "完成私聊" + t.chatsServed + "次，私聊等级升一级"));
		}
	}

	/** 附近的人的筛选条件（condition_json），键都可缺 */
	private static boolean matches(Backend b, User u, JSONObject cond) throws ReflectiveOperationException {
		for (String k : cond.keySet()) {
			String v = cond.getString(k);
			if (v == null || v.trim().isEmpty())
				continue;
			v = v.trim();
			boolean ok;
			if (k.equals("online"))
				ok = u.currState(b) == Integer.parseInt(v);
			else if (k.equals("sex") || k.equals("acceptVirtualLovers"))
				ok = User.class.getField(k).getInt(u) == Integer.parseInt(v);
			else if (k.equals("age_start"))
				ok = u.age > Integer.parseInt(v);
			else if (k.equals("age_end"))
				ok = u.age <= Integer.parseInt(v);
			else if (k.startsWith("grade") && k.endsWith("_start"))
				ok = User.class.getField(k.substring(0, k.length() - 6)).getInt(u) >= Integer.parseInt(v);
			else if (k.startsWith("grade") && k.endsWith("_end"))
				ok = User.class.getField(k.substring(0, k.length() - 4)).getInt(u) <= Integer.parseInt(v);
			else if (k.equals("locus") || k.equals("hometown"))
				ok = ((String) User.class.getField(k).get(u)).startsWith(v);
			else if (k.startsWith("hobby"))
				ok = ((String) User.class.getField(k).get(u)).contains(v);
			else
				ok = true;
			if (!ok)
				return false;
		}
		return true;
	}
}
