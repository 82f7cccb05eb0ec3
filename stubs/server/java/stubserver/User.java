/*
 * 应用后端替身（stand-in for the app's backend）的用户记录，以及它发给客户端的两种形状：
 * 名片 UserCard（附近、联系人、登录）和资料 PersonInfo（我的、他人详情）。
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User {
	public final String id, easemobId;
	/** password 是 md5 十六进制小写 */
	public String phone, password;
	public String nikename = "", birthday = "", constellation = "", signature = "", occupation = "", locus = "",
			hometown = "", hobbyBooks = "", hobbyFilm = "", hobbyMusic = "", hobbyGame = "", photoUrl = "";
	public int sex, age, occupationAuth, acceptVirtualLovers = 1, gradeCapacity, gradeChat = 1, gradeLover = 1, gold;
	/** 心跳报的状态：1 前台，2 后台 */
	public int state = 1;
	/** -1 表示位置未知 */
	public double longitude = -1, latitude = -1;
	public long lastactive = System.currentTimeMillis();
	public boolean online;
	/** 作为收费方完成的私聊、恋人次数，等级随之上升 */
	int chatsServed, loversServed;
	public final List<Photo> photos = new ArrayList<>();
	public final Set<String> friends = new LinkedHashSet<>();

	public static class Photo {
		public final String photoId, url;

		Photo(String photoId, String url) {
			this.photoId = photoId;
			this.url = url;
		}
	}

	User(String id, String phone, String password) {
		this.id = id;
		this.easemobId = id.toLowerCase();
		this.phone = phone;
		this.password = password;
	}

	/** 生日写法宽松（1990-03-5），存为 yyyy-MM-dd，并算出年龄与星座 */
	void setBirthday(String text) {
		String[] f = text.trim().split("-");
		LocalDate d = LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
		birthday = d.toString();
		age = Period.between(d, LocalDate.now()).getYears();
		String[] names = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
		int[] cut = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		int m = d.getMonthValue();
		constellation = names[d.getDayOfMonth() < cut[m - 1] ? m - 1 : m];
	}

	boolean located() {
		return !(longitude == -1 && latitude == -1);
	}

	/** 到 (lon, lat) 的距离，公里，两位小数；任一方位置未知为 0 */
	double distance(double lon, double lat) {
		if (!located() || (lon == -1 && lat == -1))
			return 0;
		double r1 = Math.toRadians(latitude), r2 = Math.toRadians(lat);
		double a = Math.pow(Math.sin((r2 - r1) / 2), 2)
				+ Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(Math.toRadians(lon - longitude) / 2), 2);
		return Math.round(6371 * 2 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
	}

	/** 1 在线，2 忙碌（后台或私聊中），3 离线（已退出或 10 分钟无心跳） */
	int currState(Backend b) {
		if (!online || System.currentTimeMillis() - lastactive > Backend.IDLE)
			return 3;
		return state == 2 || b.openChat(this) != null ? 2 : 1;
	}

	/** 评价标签及次数，次数多的在前 */
	JSONArray evals(Backend b) {
		Map<String, Integer> count = new LinkedHashMap<>();
		for (Backend.Evaluation e : b.evaluations)
			if (e.targetId.equals(id))
				for (String t : e.traits)
					count.merge(t, 1, Integer::sum);
		JSONArray out = new JSONArray();
		count.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).forEach(e -> {
			JSONObject o = new JSONObject(true);
			o.put("evaluation", e.getKey());
			o.put("count", e.getValue());
			out.add(o);
		});
		return out;
	}

	JSONObject card(Backend b, double lon, double lat) {
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		o.put("easemobId", easemobId);
		o.put("nikename", nikename);
		o.put("photoUrl", photoUrl);
		o.put("sex", sex);
		o.put("age", age);
		o.put("birthday", birthday);
		o.put("signature", signature);
		o.put("hometown", hometown);
		o.put("locus", locus);
		o.put("occupation", occupation);
		o.put("gradeCapacity", gradeCapacity);
		o.put("gradeChat", gradeChat);
		o.put("gradeLover", gradeLover);
		o.put("acceptVirtualLovers", acceptVirtualLovers);
		JSONArray evals = evals(b);
		o.put("evaluation", evals.isEmpty() ? "" : evals.getJSONObject(0).getString("evaluation"));
		o.put("currState", currState(b));
		o.put("distance", distance(lon, lat));
		o.put("lastactive", Backend.time(lastactive));
		o.put("longitude", longitude);
		o.put("latitude", latitude);
		return o;
	}

	JSONObject info(Backend b, double lon, double lat) {
		JSONObject o = card(b, lon, lat);
		o.put("phone", phone);
		o.put("constellation", constellation);
		o.put("occupationAuth", occupationAuth);
		o.put("hobbyBooks", hobbyBooks);
		o.put("hobbyFilm", hobbyFilm);
		o.put("hobbyMusic", hobbyMusic);
		o.put("hobbyGame", hobbyGame);
		JSONArray ps = new JSONArray();
		for (Photo p : photos) {
			JSONObject x = new JSONObject(true);
			x.put("photoId", p.photoId);
			x.put("url", p.url);
			ps.add(x);
		}
		o.put("photos", ps);
		Map<String, Integer> got = new LinkedHashMap<>();
		for (int i = b.donations.size() - 1; i >= 0; i--) {
			Backend.Donation d = b.donations.get(i);
			if (d.receiverId.equals(id))
				got.merge(d.giftId, d.number, Integer::sum);
		}
		JSONArray gifts = new JSONArray();
		got.forEach((giftId, n) -> {
			String[] g = b.catalog.gift(giftId);
			JSONObject x = new JSONObject(true);
			x.put("giftId", giftId);
			x.put("name", g[1]);
			x.put("pic_url", g[2]);
			x.put("gift_count", String.valueOf(n));
			gifts.add(x);
		});
		o.put("gifts", gifts);
		o.put("evals", evals(b));
		return o;
	}
}
