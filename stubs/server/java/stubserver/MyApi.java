/*
 * 应用后端替身（stand-in for the app's backend）的 my/ 接口：自己的资料与照片、部分修改、等级及其历史、
 * 降级、购买身份、职业认证、收到的礼物、分享壁纸。
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MyApi {
	static void register(Backend b) {
		b.on("my/getPersonInfo1", true, r -> r.user().info(b, r.user().longitude, r.user().latitude));
		b.on("my/getPersonInfo2", true, r -> r.user().info(b, r.user().longitude, r.user().latitude));
		b.on("my/uploadPhoto", true, r -> {
			User u = r.user();
			byte[] data = r.files.containsKey("file") ? r.files.get("file")
					: r.files.values().stream().findFirst().orElseThrow(() -> Backend.err("E0000", "没有照片"));
			int n = ++b.serial;
			User.Photo p = new User.Photo(String.valueOf(n), "photo/" + u.id + "/" + n + ".jpg");
			b.files.put(p.url, data);
			u.photos.add(p);
			if (u.photoUrl.isEmpty())
				u.photoUrl = p.url;
			return SysApi.obj("photoId", p.photoId, "url", p.url);
		});
		b.on("my/deletePhoto", true, r -> {
			User u = r.user();
			User.Photo p = photo(u, r.str("photoId"));
			u.photos.remove(p);
			b.files.remove(p.url);
			if (u.photoUrl.equals(p.url))
				u.photoUrl = u.photos.isEmpty() ? "" : u.photos.get(0).url;
			return null;
		});
		b.on("my/setHeadPic", true, r -> {
			User u = r.user();
			u.photoUrl = photo(u, r.str("photoId")).url;
			return u.photoUrl;
		});
		b.on("my/modifyPersonInfo", true, r -> {
			User u = r.user();
			JSONObject json = JSON.parseObject(r.str("user_json"));
			if (json == null)
				throw Backend.err("E1003", "内容为空");
			for (String k : new String[] { "nikename", "signature", "hobbyBooks", "hobbyFilm", "hobbyMusic", "hobbyGame", "locus", "hometown" }) {
				String v = json.getString(k);
				if (v != null && k.equals("nikename") && v.trim().isEmpty())
					throw Backend.err("E1003", "昵称不能为空");
				if (v != null)
					User.class.getField(k).set(u, v.trim());
			}
			if (json.getString("birthday") != null) {
				try {
					u.setBirthday(json.getString("birthday"));
				} catch (RuntimeException e) {
					throw Backend.err("E1003", "生日不正确");
				}
			}
			if (json.size() == 1 && json.getInteger("acceptVirtualLovers") != null)
				u.acceptVirtualLovers = json.getIntValue("acceptVirtualLovers") == 1 ? 1 : 0;
			return u.info(b, u.longitude, u.latitude);
		});
		b.on("my/getGradeList", true, r -> {
			User u = r.user();
			int type = r.num("gradeType");
			int count = r.params.containsKey("count") ? r.num("count") : Integer.MAX_VALUE;
			JSONArray history = new JSONArray();
			for (int i = b.grades.size() - 1; i >= 0 && history.size() < count; i--) {
				Backend.Grade g = b.grades.get(i);
				if (g.userId.equals(u.id) && g.type == type)
					history.add(SysApi.obj("gradeClasses", g.classes, "gradeDesc", g.desc, "gradeCreateTime", g.createTime));
			}
			String dec = type == 1
					? "恋人等级" + u.gradeLover + "级：他人与你成为恋人每天需" + u.gradeLover * Backend.LOVER_UNIT + "金币，每成为恋人"
							+ FriendsApi.LOVERS_PER_LEVEL + "次升一级"
					: "私聊等级" + u.gradeChat + "级：他人与你私聊每5分钟需" + u.gradeChat * Backend.CHAT_UNIT + "金币，每完成"
							+ FriendsApi.CHATS_PER_LEVEL + "次私聊升一级";
			return SysApi.obj("gradeDec", dec, "history", history);
		});
		b.on("my/reduceLover", true, r -> reduce(b, r.user(), 1));
		b.on("my/reduceChat", true, r -> reduce(b, r.user(), 2));
		b.on("my/raiseCapacity", true, r -> {
			User u = r.user();
			int target = r.num("target");
			if (target <= u.gradeCapacity || target > 10)
				throw Backend.err("E0000", "身份等级不正确");
			b.charge(u, (target - u.gradeCapacity) * Backend.IDENTITY_PRICE, "身份");
			u.gradeCapacity = target;
			return u.gradeCapacity;
		});
		b.on("my/occupation_auth", true, r -> {
			User u = r.user();
			if (r.str("occupation").isEmpty())
				throw Backend.err("E1003", "职业为空");
			if (r.files.isEmpty())
				throw Backend.err("E0000", "没有证明材料");
			b.notes.add(new Backend.Note("occupation_auth", u.id, r.params, b.keep("auth/" + u.id, r)));
			u.occupation = r.str("occupation");
			// 没有审核人：有证明材料即认证
			u.occupationAuth = 1;
			return u.occupation;
		});
		b.on("my/giftlist", true, r -> {
			JSONArray out = new JSONArray();
			gifts(b, r.user()).forEach((id, donors) -> out.add(gift(b, id, donors, 2)));
			return out;
		});
		b.on("my/giftdetails", true, r -> {
			String id = b.catalog.gift(r.str("giftId"))[0];
			List<Backend.Donation> donors = gifts(b, r.user()).get(id);
			return gift(b, id, donors == null ? new ArrayList<>() : donors, Integer.MAX_VALUE);
		});
		b.on("my/shareWallpaper", true, r -> {
			b.notes.add(new Backend.Note("shareWallpaper", r.user().id, r.params, null));
			return null;
		});
	}

	private static User.Photo photo(User u, String id) {
		for (User.Photo p : u.photos)
			if (p.photoId.equals(id))
				return p;
		throw Backend.err("E0000", "照片不存在");
	}

	private static Object reduce(Backend b, User u, int type) {
		if ((type == 1 ? u.gradeLover : u.gradeChat) <= 1)
			throw Backend.err("E0000", "已是最低等级");
		b.charge(u, Backend.GRADE_PRICE, "降级");
		if (type == 1)
			u.gradeLover--;
		else
			u.gradeChat--;
		b.grades.add(new Backend.Grade(u.id, type, -1, "花费" + Backend.GRADE_PRICE + "金币降一级"));
		return type == 1 ? u.gradeLover : u.gradeChat;
	}

	/** u 收到的礼物，按礼物分组，新的在前 */
	private static Map<String, List<Backend.Donation>> gifts(Backend b, User u) {
		Map<String, List<Backend.Donation>> out = new LinkedHashMap<>();
		for (int i = b.donations.size() - 1; i >= 0; i--) {
			Backend.Donation d = b.donations.get(i);
			if (d.receiverId.equals(u.id))
				out.computeIfAbsent(d.giftId, k -> new ArrayList<>()).add(d);
		}
		return out;
	}

	private static JSONObject gift(Backend b, String id, List<Backend.Donation> donations, int max) {
		String[] g = b.catalog.gift(id);
		JSONArray donors = new JSONArray();
		int sum = 0;
		for (Backend.Donation d : donations) {
			sum += d.number;
			if (donors.size() < max)
				donors.add(SysApi.obj("donorNikename", b.users.get(d.donorId).nikename, "createTime", Backend.time(d.time),
						"giftNumber", d.number));
		}
		return SysApi.obj("giftId", id, "id", id, "name", g[1], "giftPicUrl", g[2], "giftCost", Integer.parseInt(g[3]),
				"giftSum", sum, "donors", donors);
	}
}
