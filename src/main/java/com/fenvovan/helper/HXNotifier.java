/*
 * Builds and posts the status-bar notification for an incoming chat message. HXSDKHelper.onInit
 * creates it and then passes in two listeners through setListeners. onNewMsg counts conversations
 * with unread messages and the total unread count, asks the listeners for ticker, text, title,
 * icon and click intent, and posts one notification under a fixed id.
 */
package com.fenvovan.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;

import java.util.Hashtable;

/**
 * 新消息的状态栏通知；文字、标题、图标、点击由 HXSDKHelper 的监听提供，为空时用默认值
 */
public class HXNotifier {
	/**
	 * Used both as the notification id and as the PendingIntent request code, so each new message
	 * replaces the previous notification instead of adding another.
	 */
	private static final int NOTIFY_ID = 341;
	private final Context appContext;
	private OnMessageNotifyListener notifyListener;
	private OnNotificationClickListener clickListener;

	HXNotifier(Context context) {
		appContext = context;
	}

	void setListeners(OnMessageNotifyListener notifyListener, OnNotificationClickListener clickListener) {
		this.notifyListener = notifyListener;
		this.clickListener = clickListener;
	}

	public synchronized void onNewMsg(EMMessage message) {
		int fromUsers = 0;
		int unread = 0;
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		// Locks the shared conversation table while iterating so other threads locking the same
		// object can't change it mid-loop; Hashtable's per-call locking does not cover iteration.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// Example: three conversations with 2, 0 and 5 unread give fromUsers 2 and unread
				// 7.
				if (conversation.getUnreadMsgCount() > 0) {
					fromUsers++;
					unread += conversation.getUnreadMsgCount();
				}
			}
		}
		String ticker = notifyListener.onNewMessageNotify(message);
		String text = notifyListener.onLatestMessageNotify(message, fromUsers, unread);
		String title = notifyListener.onSetNotificationTitle(message);
		int icon = notifyListener.onSetSmallIcon(message);
		Intent intent = clickListener.onNotificationClick(message);
		if (intent == null) {
			// When the listener gives no intent, tapping the notification opens the app's launch
			// activity.
			intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		}
		// A null title falls back to the app label, null text to the ticker and icon 0 to the app
		// icon; FLAG_UPDATE_CURRENT puts the new intent's extras into the existing PendingIntent.
		Notification notification = new Notification.Builder(appContext)
				.setSmallIcon(icon != 0 ? icon : appContext.getApplicationInfo().icon)
				.setTicker(ticker)
				.setContentTitle(title != null ? title : appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()))
				.setContentText(text != null ? text : ticker)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
	}
}
