/*
 * 授权检查服务的替身（stand-in for the app's licence check, not the real service）：
 * GET /monitor/project/check?key=... 总是回答 false，授权限制保持有效，启动的应用会自行退出。
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Monitor {
	private final HttpServer http;

	public Monitor(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/monitor/project/check", ex -> {
			byte[] out = "false".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		http.start();
	}

	/** 传给 fenvovan.monitor_uri 的值 */
	public String uri() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/monitor/project/check?key=fenvovan";
	}

	public void stop() {
		http.stop(0);
	}
}
