/*
 * 应用后端替身（stand-in for the app's backend）的一次请求：查询串、表单、multipart 参数与文件，以及会话。
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Req {
	final Backend b;
	final Map<String, String> params = new LinkedHashMap<>();
	/** multipart 文件部分，按部分名 */
	final Map<String, byte[]> files = new LinkedHashMap<>();
	Backend.Session session;
	/** 要用 Set-Cookie 发出的新会话 id */
	String cookie;

	Req(Backend b, HttpExchange ex) throws IOException {
		this.b = b;
		parse(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod()) && type != null) {
			byte[] data = readAll(ex.getRequestBody());
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (type.startsWith("multipart/") && m.find())
				multipart(data, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
			else
				parse(new String(data, StandardCharsets.ISO_8859_1));
		}
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null)
			for (String line : cookies)
				for (String c : line.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (session == null && kv.length == 2 && kv[0].equals("JSESSIONID"))
						session = b.sessions.get(kv[1].trim());
				}
	}

	String str(String key) {
		String v = params.get(key);
		return v == null ? "" : v.trim();
	}

	int num(String key) {
		try {
			return Integer.parseInt(str(key));
		} catch (NumberFormatException e) {
			throw Backend.err("E0000", "参数错误: " + key);
		}
	}

	double dbl(String key, double def) {
		try {
			return Double.parseDouble(str(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 当前登录用户；没有则 E1002 */
	User user() {
		User u = session == null || session.userId == null ? null : b.users.get(session.userId);
		if (u == null)
			throw Backend.err("E1002", "账号过期，请重新登录");
		return u;
	}

	/** 现有会话，没有就新建一个（匿名） */
	Backend.Session session() {
		if (session == null)
			fresh();
		return session;
	}

	Backend.Session fresh() {
		session = b.newSession();
		cookie = session.id;
		return session;
	}

	private void parse(String query) throws UnsupportedEncodingException {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private void multipart(byte[] data, byte[] delim) {
		int pos = indexOf(data, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int head = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(data, delim, start);
			if (head < 0 || next < 0 || head > next)
				break;
			String headers = new String(data, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, head + 4, next - 2);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				if (headers.contains("filename="))
					files.put(name.group(1), content);
				else
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
