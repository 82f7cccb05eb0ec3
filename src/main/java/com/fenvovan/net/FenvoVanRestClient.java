/*
 * Sends HTTP GET and POST requests through one shared async client after checking the network, and
 * shows a toast instead when the network is down. get and the RequestParams post attach the stored
 * cookie and a JSON Accept header when a cookie exists. All get and post calls strip Content-Type
 * and Authorization before sending. getHX only adds a JSON Content-Type and a Bearer Authorization
 * header to the shared client and logs the URL.
 */
package com.fenvovan.net;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenvovan.R;
import com.fenvovan.utils.Log;
import com.fenvovan.utils.NetworkUtil;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.ToastUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class FenvoVanRestClient {

	/**
	 * All calls share this one client, so the timeout set here carries over to later requests.
	 * get and post drop a Cookie that is no longer stored and getHX's headers before they send.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, Context context, AsyncHttpResponseHandler responseHandler) {
		if (NetworkUtil.isNetworkValidate(context)) {
			try {
				// 1000 * 30 is 30 000 milliseconds.
				client.setTimeout(1000 * 30);
				// A stored cookie of "" or "null", in any case, counts as absent. Accept is added
				// only in this branch, and nothing in this class removes it, so it stays on the
				// shared client.
				if (!"".equalsIgnoreCase(PreferenceUtil.getCookie()) && !"null".equalsIgnoreCase(PreferenceUtil.getCookie())) {
					client.addHeader("Cookie", PreferenceUtil.getCookie());
					client.addHeader("Accept", "application/json;charset=UTF-8");
				} else {
					client.removeHeader("Cookie");
				}
				client.removeHeader("Content-Type");
				client.removeHeader("Authorization");
				// With null params, the URL is sent exactly as given, so any query string must
				// already be in it.
				client.get(url, null, responseHandler);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Logged whether or not the request was handed to the client.
			Log.e("ok", "getRequest" + url);

		} else {
			ToastUtils.show(context, R.string.network_error);

		}
	}

	public static void getHX(String url, String token, Context context, AsyncHttpResponseHandler responseHandler) {
		if (NetworkUtil.isNetworkValidate(context)) {
			client.addHeader("Content-Type", "application/json");
			// The token is sent as a Bearer credential on every later request until a get or post
			// removes the header.
			client.addHeader("Authorization", "Bearer " + token);
			Log.e("ok", "getRequest" + url);

		} else {
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

	public static void post(String url, RequestParams params, Context context, AsyncHttpResponseHandler responseHandler) {
		if (NetworkUtil.isNetworkValidate(context)) {
			client.setTimeout(1000 * 30);

			if (!"".equalsIgnoreCase(PreferenceUtil.getCookie()) && !"null".equalsIgnoreCase(PreferenceUtil.getCookie())) {
				client.addHeader("Cookie", PreferenceUtil.getCookie());

				client.addHeader("Accept", "application/json;charset=UTF-8");
			} else {
				client.removeHeader("Cookie");
			}
			client.removeHeader("Content-Type");
			client.removeHeader("Authorization");
			client.post(context, url, params, responseHandler);

		} else {
			ToastUtils.show(context, R.string.network_error);

		}
	}

	/**
	 * These overloads set no timeout or cookie; they send with whatever timeout and cookie the shared
	 * client already carries, without getHX's headers.
	 */
	public static void post(String url, Header[] headers, HttpEntity entity, Context context, String contentType,
			AsyncHttpResponseHandler responseHandler) {
		if (NetworkUtil.isNetworkValidate(context)) {

			client.removeHeader("Content-Type");
			client.removeHeader("Authorization");
			client.post(context, url, headers, entity, contentType, responseHandler);

		} else {
			ToastUtils.show(context, R.string.network_error);

		}
	}

	public static void post(String url, HttpEntity entity, Context context, String contentType, AsyncHttpResponseHandler responseHandler) {
		if (NetworkUtil.isNetworkValidate(context)) {

			client.removeHeader("Content-Type");
			client.removeHeader("Authorization");
			client.post(context, url, entity, contentType, responseHandler);

		} else {
			ToastUtils.show(context, R.string.network_error);

		}
	}
}
