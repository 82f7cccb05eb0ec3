/*
 * Provides two static helpers. isNetworkValidate reports whether the device has an active,
 * connected and available network. getMessageDigest turns a chat message into a one-line preview
 * based on its type, using string resources read through getString with the supplied Context.
 */
package com.fenvovan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.fenvovan.R;

public class NetworkUtil {
	/**
	 * 网络连接是否有效
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkValidate(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is queried again for each check; the result is true only if the
		// network exists, is connected, is in state CONNECTED and is available, and any failed
		// check gives false.
		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected()) {
			if (cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) {
				return cm.getActiveNetworkInfo().isAvailable();
			}
		}
		return false;
	}
	
	/**
	 * 构造缩略内容
	 * 
	 * @param message
	 * @return
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		// Each message type maps to a resource label; only received locations and text messages
		// add message content to it.
		switch (message.getType()) {
		case LOCATION: { // 位置消息
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getString(context, R.string.location_recv);
				// location_recv is a format string whose placeholder is filled with the sender's
				// id, and this branch returns at once.
				digest = String.format(digest, message.getFrom());
				return digest;
			} else {
				digest = getString(context, R.string.location_prefix);
			}
			break;
		}
		case IMAGE: { // 图片消息
			digest = getString(context, R.string.picture);
			break;
		}
		case VOICE: { // 语音消息
			digest = getString(context, R.string.voice);
			break;
		}
		case VIDEO: { // 视频消息
			digest = getString(context, R.string.video);
			break;
		}
		case TXT: { // 文本消息
			// A missing is_voice_call attribute counts as false, so plain text shows the body
			// alone, while voice calls get the voice_call label prefixed to the body.
			if (!message.getBooleanAttribute("is_voice_call", false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getString(context, R.string.voice_call) + txtBody.getMessage();
			}
			break;
		}
		case FILE: { // 一般文件消息
			digest = getString(context, R.string.file);
			break;
		}
		// Unlisted message types give an empty preview.
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}
	
	/**
	 * Package-private helper that resolves a string resource through the Context's resources.
	 */
	static String getString(Context context, int resId){
		return context.getResources().getString(resId);
	}
}
