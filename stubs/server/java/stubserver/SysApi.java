/*
 * 应用后端替身（stand-in for the app's backend）的 sys/ 接口：验证码、版本、目录（地区、职业、壁纸、礼物、
 * 音乐、笑话）、错误日志。文件下载（download/、download_photo/）在 Backend 里。
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class SysApi {
	static void register(Backend b) {
		b.on("sys/getver", false, r -> sendCode(b, r));
		b.on("sys/getver_reg", false, r -> {
			if (b.user(r.str("phone")) != null)
				throw Backend.err("E1004", "手机号已注册");
			return sendCode(b, r);
		});
		b.on("sys/validatever", false, r -> {
			Backend.Session s = r.session();
			return s.code != null && s.code.equals(r.str("vercode"));
		});
		b.on("sys/checkForUpdates", false, r -> {
			JSONObject o = new JSONObject(true);
			for (String k : new String[] { "version", "versionDesc", "downloadUrl" })
				o.put(k, b.catalog.version.getProperty(k));
			return o;
		});
		b.on("sys/area", false, r -> {
			JSONArray out = new JSONArray();
			for (String[] a : b.catalog.areas)
				if (a[1].equals(r.str("parentId")))
					out.add(obj("id", a[0], "name", a[2]));
			return out;
		});
		b.on("sys/getInitData", false, r -> {
			List<String[]> rows = "occupation".equals(r.str("key")) ? b.catalog.occupations
					: "wallpaper".equals(r.str("key")) ? b.catalog.wallpapers : null;
			if (rows == null)
				throw Backend.err("E0000", "未知的 key");
			JSONArray out = new JSONArray();
			for (String[] x : rows)
				out.add(x[0]);
			return out;
		});
		b.on("sys/get_gifts", false, r -> {
			JSONArray out = new JSONArray();
			for (String[] g : b.catalog.gifts)
				out.add(obj("id", g[0], "name", g[1], "picUrl", g[2], "cost", Integer.parseInt(g[3])));
			return out;
		});
		b.on("sys/get_music_classify", false, r -> {
			JSONArray out = new JSONArray();
			for (String[] c : b.catalog.musicClasses)
				out.add(obj("musicClassifyId", c[0], "musicClassifyName", c[1], "musicClassifyPicUrl", c[2]));
			return out;
		});
		b.on("sys/get_musics", false, r -> page(musics(b, r.str("classifyId"), null), r.num("page")));
		b.on("sys/get_musics_keyword", false, r -> page(musics(b, null, r.str("keyword")), r.num("page")));
		b.on("sys/get_random_music", false, r -> random(b, musics(b, r.str("classifyId"), null)));
		b.on("sys/get_joke_classify", false, r -> {
			JSONArray out = new JSONArray();
			for (String[] c : b.catalog.jokeClasses)
				out.add(obj("jokeClassifyId", c[0], "jokeClassifyName", c[1], "jokeClassifyPicUrl", c[2]));
			return out;
		});
		b.on("sys/get_jokes", false, r -> page(jokes(b, r.str("classifyId")), r.num("page")));
		b.on("sys/get_random_joke", false, r -> random(b, jokes(b, r.str("classifyId"))));
		b.on("sys/error_log", false, r -> {
			b.notes.add(new Backend.Note("error_log", r.session == null ? null : r.session.userId, r.params, null));
			return null;
		});
	}

	/** 验证码存入会话（没有会话就新建），并"发短信" */
	private static Object sendCode(Backend b, Req r) {
		String phone = r.str("phone");
		if (!phone.matches("1\\d{10}"))
			throw Backend.err("E2000", "短信发送失败");
		Backend.Session s = r.session();
		s.phone = phone;
		s.code = String.format("%06d", b.random.nextInt(1000000));
		b.sendSms(phone, "验证码 " + s.code, s.code);
		return null;
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/** 第 page 页（从 1 起，每页 Backend.PAGE 条）；空页为 null */
	static List<JSONObject> page(List<JSONObject> all, int page) {
		int from = (page - 1) * Backend.PAGE;
		if (page < 1 || from >= all.size())
			return null;
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Backend.PAGE)));
	}

	private static JSONObject random(Backend b, List<JSONObject> all) {
		if (all.isEmpty())
			throw Backend.err("E0000", "该分类没有内容");
		return all.get(b.random.nextInt(all.size()));
	}

	private static List<JSONObject> musics(Backend b, String classifyId, String keyword) {
		List<JSONObject> out = new ArrayList<>();
		for (String[] m : b.catalog.musics)
			if (classifyId == null ? m[2].contains(keyword) || m[3].contains(keyword) : m[1].equals(classifyId))
				out.add(obj("musicId", m[0], "musicName", m[2], "musicSinger", m[3], "musicPicUrl", m[4], "musicUrl", m[5]));
		return out;
	}

	private static List<JSONObject> jokes(Backend b, String classifyId) {
		List<JSONObject> out = new ArrayList<>();
		for (String[] j : b.catalog.jokes)
			if (j[1].equals(classifyId))
				out.add(obj("jokeId", j[0], "jokeSubject", j[2], "jokeContent", j[3]));
		return out;
	}
}
