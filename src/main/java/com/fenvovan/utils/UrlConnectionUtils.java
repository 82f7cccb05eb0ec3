/*
 * Fetches a URL with an HTTP GET on a new background thread and reports the outcome to the
 * UrlCallBack given at construction. execute starts the thread. sendGetRequest sends the stored
 * cookie and a JSON Accept header. On status 200, inputStream2String reads the body and passes it
 * to onSuccess; any other status or an exception goes to onFiled. Both callbacks run on that
 * worker thread.
 */
package com.fenvovan.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlConnectionUtils {

	public interface UrlCallBack {
		public void onSuccess(String response);

		public void onFiled(String err);

	}

	private UrlCallBack callBack;

	public UrlConnectionUtils(UrlCallBack callBack) {
		this.callBack = callBack;
	}

	public void execute(final String path) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				sendGetRequest(path);

			}
		}).start();

	}

	/**
	 * 功能：向服务器发送GET请求
	 *
	 * */
	private String sendGetRequest(String path) {

		OutputStream os = null;
		InputStream is = null;
		URL url;
        String result=null;
		try {
			url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The connect timeout is 30 * 1000 = 30000 ms; no read timeout is set here.
			conn.setConnectTimeout(30 * 1000);
			conn.setRequestMethod("GET");

			conn.setRequestProperty("Cookie", PreferenceUtil.getCookie());// 添加cookie

			conn.setRequestProperty("Accept", "application/json;charset=UTF-8");

			// Only 200 counts as success; for example, a 204 or 304 reply goes to onFiled.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
                result=inputStream2String(is);
                Log.e("ok", result);
			} else {
				callBack.onFiled("请求失败");
			}
		} catch (Exception e) {
			callBack.onFiled(e.toString());
			e.printStackTrace();
		}finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public String inputStream2String(InputStream is) throws Exception {
		DataInputStream dis = new DataInputStream(is);
		BufferedReader in = new BufferedReader(new InputStreamReader(dis,
				"UTF-8"));
		String line = "";
		StringBuffer str = new StringBuffer();
		// readLine drops line terminators, so lines are joined with nothing between them: a body
		// "a\nb" becomes "ab".
		while ((line = in.readLine()) != null) {
			str.append(line);

		}
		callBack.onSuccess(str.toString());
		return str.toString();
	}

}
