/*
 * 应用后端的替身（stand-in for the app's backend, not the real service）：
 * http://127.0.0.1:<port>/fenvovan/ 下 shared/notes/api.md 的全部接口，状态都在内存里，
 * 目录数据（地区、职业、礼物、笑话、音乐、壁纸、版本）读自 stubs/server/data/（类路径 server/）。
 * 回复都是 {code,msg,body}，HTTP 状态总是 200；会话靠 JSESSIONID Cookie；短信只打印在控制台。
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Backend {
	interface Api {
		Object call(Req r) throws Exception;
	}

	static class Route {
		final boolean login;
		final Api api;
		/** 出错时 body 给 {}（客户端先取 body 再看 code 的接口） */
		boolean objectOnError;

		Route(boolean login, Api api) {
			this.login = login;
			this.api = api;
		}
	}

	static class ApiError extends RuntimeException {
		final String code;

		ApiError(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static class Session {
		public final String id;
		public String userId, phone, code;

		Session(String id) {
			this.id = id;
		}
	}

	public static class Ledger {
		public final String userId, consType, createTime;
		public final int amount;

		Ledger(String userId, String consType, int amount) {
			this.userId = userId;
			this.consType = consType;
			this.amount = amount;
			this.createTime = time(System.currentTimeMillis());
		}
	}

	public static class Order {
		public final String orderId, userId;
		public final double amount;
		public final int gold;
		public boolean paid;

		Order(String orderId, String userId, double amount, int gold) {
			this.orderId = orderId;
			this.userId = userId;
			this.amount = amount;
			this.gold = gold;
		}
	}

	public static class Withdrawal {
		public final String userId, payaccount, createTime;
		public final int gold;

		Withdrawal(String userId, int gold, String payaccount) {
			this.userId = userId;
			this.gold = gold;
			this.payaccount = payaccount;
			this.createTime = time(System.currentTimeMillis());
		}
	}

	public static class Donation {
		public final String donorId, receiverId, giftId;
		public final int number;
		public final long time = System.currentTimeMillis();

		Donation(String donorId, String receiverId, String giftId, int number) {
			this.donorId = donorId;
			this.receiverId = receiverId;
			this.giftId = giftId;
			this.number = number;
		}
	}

	public static class Evaluation {
		public final String raterId, targetId;
		public final int score;
		public final List<String> traits;

		Evaluation(String raterId, String targetId, int score, List<String> traits) {
			this.raterId = raterId;
			this.targetId = targetId;
			this.score = score;
			this.traits = traits;
		}
	}

	/** 投诉、反馈、错误日志、分享壁纸：收下的参数 */
	public static class Note {
		public final String kind, userId;
		public final Map<String, String> params;
		public final List<String> images;

		Note(String kind, String userId, Map<String, String> params, List<String> images) {
			this.kind = kind;
			this.userId = userId;
			this.params = params;
			this.images = images;
		}
	}

	/** 存下请求里上传的全部文件（folder/序号.jpg），返回它们的路径 */
	List<String> keep(String folder, Req r) {
		List<String> images = new ArrayList<>();
		for (byte[] data : r.files.values()) {
			String path = folder + "/" + (++serial) + ".jpg";
			files.put(path, data);
			images.add(path);
		}
		return images;
	}

	/** 私聊计费：付费方 payer，收费方 payee，每 300 秒一期 */
	public static class Chat {
		public final String payerId, payeeId;
		public final long start = System.currentTimeMillis();
		public long nextCall;
		public int cost, profit;
		public boolean open = true;

		Chat(String payerId, String payeeId) {
			this.payerId = payerId;
			this.payeeId = payeeId;
		}
	}

	public static class Lover {
		public final String payerId, payeeId;
		public final long start = System.currentTimeMillis();
		public final long expiry;
		public final int days, cost;
		public boolean open = true;

		Lover(String payerId, String payeeId, int days, int cost) {
			this.payerId = payerId;
			this.payeeId = payeeId;
			this.days = days;
			this.cost = cost;
			this.expiry = start + days * 86400000L;
		}
	}

	/** 等级变化：gradeType 1 恋人，2 私聊 */
	public static class Grade {
		public final String userId, desc, createTime;
		public final int type, classes;

		Grade(String userId, int type, int classes, String desc) {
			this.userId = userId;
			this.type = type;
			this.classes = classes;
			this.desc = desc;
			this.createTime = time(System.currentTimeMillis());
		}
	}

	/** 每期私聊价 = 10 × 对方私聊等级；恋人每天 = 50 × 对方恋人等级；收费方得 80% */
	static final int CHAT_UNIT = 10, LOVER_UNIT = 50, GREET_PRICE = 10, GRADE_PRICE = 100, IDENTITY_PRICE = 100;
	static final long PERIOD = 300000L, GRACE = 120000L, IDLE = 600000L;
	/** 每页条数；测试可改小，用完改回 */
	public static volatile int PAGE = 20;

	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Random random = new Random();
	final Catalog catalog = new Catalog();
	int serial;

	public final Map<String, User> users = new LinkedHashMap<>();
	/** 上传的文件，键是 sys/download_photo/ 之后的路径 */
	public final Map<String, byte[]> files = new HashMap<>();
	/** 发出的短信 {手机号, 内容} */
	public final List<String[]> sms = new ArrayList<>();
	public final List<Ledger> ledger = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();
	public final List<Withdrawal> withdrawals = new ArrayList<>();
	public final List<Donation> donations = new ArrayList<>();
	public final List<Evaluation> evaluations = new ArrayList<>();
	public final List<Note> notes = new ArrayList<>();
	public final List<Chat> chats = new ArrayList<>();
	public final List<Lover> lovers = new ArrayList<>();
	public final List<Grade> grades = new ArrayList<>();
	/** 收到的请求：方法与地址（含查询串），如 "POST /fenvovan/profile/signin" */
	public final List<String> requests = new ArrayList<>();

	public Backend(int port) throws IOException {
		SysApi.register(this);
		ProfileApi.register(this);
		MyApi.register(this);
		FriendsApi.register(this);
		WalletApi.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/fenvovan/", this::handle);
		http.start();
		Headers h = new Headers();
		h.putAll(Collections.singletonMap("Set-Cookie", Collections.emptyList()));
		if (!h.keySet().contains("Set-Cookie"))
			System.err.println("[后端] 此 JDK 会把 Set-Cookie 写成 Set-cookie，客户端存不下会话；请用 JDK 17 运行");
	}

	/** 传给 fenvovan.base_uri 的值 */
	public String baseUri() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/fenvovan/";
	}

	public void stop() {
		http.stop(0);
	}

	// ---------------------------------------------------------------- 测试用
	/** 路径为此值的下一个请求答 HTTP 500（服务器出错），答过即清空 */
	public volatile String failNext;

	/** 最近发给该手机号的验证码 */
	public synchronized String lastCode(String phone) {
		String code = null;
		for (String[] m : sms)
			if (m[0].equals(phone) && m.length > 2)
				code = m[2];
		return code;
	}

	/** 最近发给该手机号的短信 */
	public synchronized String lastSms(String phone) {
		String text = null;
		for (String[] m : sms)
			if (m[0].equals(phone))
				text = m[1];
		return text;
	}

	/** 按手机号找用户 */
	public synchronized User user(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	/** 直接建一个已注册用户（password 为明文，存其 md5），birthday 形如 1990-03-05 */
	public synchronized User addUser(String phone, String password, String nikename, int sex, String birthday) {
		User u = new User(newId(), phone, md5(password));
		u.nikename = nikename;
		u.sex = sex;
		u.setBirthday(birthday);
		users.put(u.id, u);
		return u;
	}

	/** 不经客户端登录，返回该用户新会话的 Cookie 值（JSESSIONID=...） */
	public synchronized String signIn(String phone) {
		User u = user(phone);
		Session s = newSession();
		s.userId = u.id;
		u.online = true;
		u.lastactive = System.currentTimeMillis();
		return "JSESSIONID=" + s.id;
	}

	/** 改 sys/checkForUpdates 报的当前版本，返回原来的 */
	public synchronized String version(String version) {
		return (String) catalog.version.setProperty("version", version);
	}

	/** 支付确认（原系统由支付宝通知）：给订单入账 */
	public synchronized boolean payOrder(String orderId) {
		for (Order o : orders)
			if (o.orderId.equals(orderId) && !o.paid) {
				o.paid = true;
				credit(users.get(o.userId), o.gold, "充值");
				return true;
			}
		return false;
	}

	// ---------------------------------------------------------------- 框架
	Route on(String path, boolean login, Api api) {
		Route r = new Route(login, api);
		routes.put(path, r);
		return r;
	}

	static ApiError err(String code, String msg) {
		return new ApiError(code, msg);
	}

	Session newSession() {
		Session s = new Session(newId());
		sessions.put(s.id, s);
		return s;
	}

	String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	void sendSms(String phone, String text, String code) {
		sms.add(code == null ? new String[] { phone, text } : new String[] { phone, text, code });
		System.out.println("[短信] " + phone + ": " + text);
	}

	void credit(User u, int gold, String type) {
		u.gold += gold;
		ledger.add(new Ledger(u.id, type, gold));
	}

	void charge(User u, int gold, String type) {
		if (u.gold < gold)
			throw err("E4000", "金币不足");
		credit(u, -gold, type);
	}

	/** u 参与的进行中私聊（过了下一期计费时间加宽限仍未续费的算已结束） */
	Chat openChat(User u) {
		for (Chat c : chats)
			if (live(c) && (c.payerId.equals(u.id) || c.payeeId.equals(u.id)))
				return c;
		return null;
	}

	boolean live(Chat c) {
		if (c.open && System.currentTimeMillis() > c.nextCall + GRACE)
			c.open = false;
		return c.open;
	}

	/** u 的有效恋人关系；with 不为 null 时只找与 with 之间的 */
	Lover lover(User u, User with) {
		for (Lover l : lovers)
			if (l.open && l.expiry > System.currentTimeMillis() && (l.payerId.equals(u.id) || l.payeeId.equals(u.id))
					&& (with == null || l.payerId.equals(with.id) || l.payeeId.equals(with.id)))
				return l;
		return null;
	}

	User target(Req r) {
		User t = users.get(r.str("target_id"));
		if (t == null)
			throw err("E0000", "用户不存在");
		return t;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").substring("/fenvovan/".length());
			if (path.startsWith("sys/download_photo/") || path.startsWith("sys/download/")) {
				sendFile(ex, path);
				return;
			}
			Route route = routes.get(path);
			if (path.equals(failNext)) {
				failNext = null;
				send(ex, 500, "text/plain", new byte[0]);
				return;
			}
			if (route == null) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			JSONObject env = new JSONObject(true);
			String code = "00000", msg = "";
			Object body;
			Req r;
			synchronized (this) {
				requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
				r = new Req(this, ex);
				try {
					if (route.login)
						r.user();
					body = route.api.call(r);
				} catch (ApiError e) {
					code = e.code;
					msg = e.getMessage();
					body = route.objectOnError ? new JSONObject() : null;
				} catch (Exception e) {
					e.printStackTrace();
					code = "E0000";
					msg = "系统异常";
					body = route.objectOnError ? new JSONObject() : null;
				}
			}
			env.put("code", code);
			env.put("msg", msg);
			env.put("body", body);
			// 客户端只认大小写完全一致的 Set-Cookie；add/set 会改写成 Set-cookie，JDK 17 的 putAll 不改写
			if (r.cookie != null)
				ex.getResponseHeaders().putAll(Collections.singletonMap("Set-Cookie",
						Collections.singletonList("JSESSIONID=" + r.cookie + "; Path=/fenvovan")));
			System.out.println("[后端] " + path + " -> " + code + ("".equals(msg) ? "" : " " + msg));
			send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(env, SerializerFeature.WriteMapNullValue,
					SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private void sendFile(HttpExchange ex, String path) throws IOException {
		byte[] data;
		String name;
		if (path.startsWith("sys/download/")) {
			name = path.substring("sys/download/".length());
			data = name.contains("..") ? null : catalog.file("download/" + name);
		} else {
			name = path.substring("sys/download_photo/".length());
			synchronized (this) {
				data = files.get(name);
			}
			if (data == null && !name.contains(".."))
				data = catalog.file("files/" + name);
		}
		if (data == null || name.isEmpty()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".wav") ? "audio/wav" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
						: "application/octet-stream";
		send(ex, 200, type, data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
