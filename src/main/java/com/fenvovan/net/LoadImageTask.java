/*
 * Loads a chat image thumbnail off the UI thread and shows it in an ImageView. doInBackground
 * takes eight arguments in a fixed order: thumbnail path, full-size path, remote path, chat type,
 * view, activity, message and click callback. It decodes the thumbnail, or for a sent message
 * without one the full-size file. onPostExecute shows gift and music images as they are and blurs
 * the others, adding a long press that acknowledges the message and hands a ShowImageBean to the
 * callback. When nothing decodes and the message has failed, it refetches the message on a new
 * thread if the network is up.
 */
package com.fenvovan.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.fenvovan.activity.ChatActivity;
import com.fenvovan.bean.ShowImageBean;
import com.fenvovan.utils.FastBlur;
import com.fenvovan.utils.ImageCache;
import com.fenvovan.utils.ImageUtils;
import com.fenvovan.utils.NetworkUtil;

import java.io.File;

/**
 * 加载聊天图片缩略图的异步任务
 * 
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
	private ImageView iv = null;
	String localFullSizePath = null;
	String thumbnailPath = null;
	String remotePath = null;
	EMMessage message=null;
	EMMessage.ChatType chatType;
	ChatActivity.OnImageClick myOnimageClick;
	Activity activity;

	@Override
	protected Bitmap doInBackground(Object... args) {
		// The casts fix the argument order; a wrong type or fewer than eight arguments throws on
		// the background thread.
		thumbnailPath = (String) args[0];
		localFullSizePath = (String) args[1];
		remotePath = (String) args[2];
		chatType = (EMMessage.ChatType) args[3];
		iv = (ImageView) args[4];
		activity=(Activity) args[5];
		message=(EMMessage) args[6];
		myOnimageClick=(ChatActivity.OnImageClick) args[7];
		
	File file = new File(thumbnailPath);
		if (file.exists()) {
			// Both paths decode within the same 170 by 170 bounds.
			return ImageUtils.decodeScaleImage(thumbnailPath, 170, 170);
		} else if (message.direct == EMMessage.Direct.SEND) {
			// 发送图片如果缩略图不存在，则显示原图
			return ImageUtils.decodeScaleImage(localFullSizePath, 170, 170);
		}
		// A received message without a thumbnail file yields null, which onPostExecute checks
		// against a failed status.
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap image) {

		if (image != null) {

			if (message.getBooleanAttribute("gift", false)) {
				iv.setImageBitmap(image);
			} else if (message.getBooleanAttribute("music", false)) {
				iv.setImageBitmap(image);
			} else {
				FastBlur.blur2(image, iv,activity);
				iv.setClickable(true);
				iv.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Only a received, unacknowledged message outside group chat gets a read
						// receipt; setting isAcked stops a second long press from sending another.
						if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked) {
							if (message.getChatType() != EMMessage.ChatType.GroupChat) {
								try {
									// 发送已读回执
									EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
									message.isAcked = true;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
						ShowImageBean bean = new ShowImageBean();
						File file = new File(localFullSizePath);
						// The local full-size file is preferred; otherwise the bean carries the
						// remote path and the body's secret, which requires an ImageMessageBody.
						if (file.exists()) {
							Uri uri = Uri.fromFile(file);
							bean.setUri(uri);
							System.err.println("here need to check why download everytime");
						} else {
							ImageMessageBody imgBody = (ImageMessageBody)message.getBody();
							bean.setSecret(imgBody.getSecret());
							bean.setRemotepath(remotePath); 
						}
						myOnimageClick.onClickLong(bean);
						return true;
					}
				});
			}
			// 缓存
			ImageCache.getInstance().put(thumbnailPath, image);
			iv.setTag(thumbnailPath);
		} else {
			// Only a failed message is refetched, and only when the network is up.
			if (message.status == EMMessage.Status.FAIL) {
				if (NetworkUtil.isNetworkValidate(activity)) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							EMChatManager.getInstance().asyncFetchMessage(message);
							
						}
					}).start();
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
