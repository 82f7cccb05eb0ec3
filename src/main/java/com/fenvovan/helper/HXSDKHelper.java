/*
 * Abstract base that sets up the chat SDK. Constructing a subclass registers it as the object
 * getInstance returns. onInit then initializes the SDK, builds the model and notifier, hands the
 * subclass's listeners to the notifier, and registers a connection listener that forwards
 * conflicts and account removal to abstract hooks.
 */
package com.fenvovan.helper;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;

/**
 * 聊天 SDK 的初始化与全局回调；应用启动时调用 onInit
 */
public abstract class HXSDKHelper {
	private static HXSDKHelper me;

	protected Context appContext;
	protected HXSDKModel hxModel;
	protected HXNotifier notifier;
	/** 连接冲突、账号被删除时回调 */
	protected EMConnectionListener connectionListener;

	public HXSDKHelper() {
		// getInstance returns null until a subclass is constructed, and after that the most
		// recently constructed one.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized void onInit(Context context) {
		appContext = context;
		hxModel = createModel();
		EMChatManager.getInstance().init(context);
		notifier = new HXNotifier(appContext);
		// Must come after the notifier is created, because initHXOptions passes the listeners to
		// it.
		initHXOptions();
		connectionListener = new EMConnectionListener() {
			@Override
			public void onDisconnected(int error) {
				// Disconnect codes other than these two are ignored.
				if (error == CONNECTION_CONFLICT) {
					onConnectionConflict();
				} else if (error == USER_REMOVED) {
					onCurrentAccountRemoved();
				}
			}
		};
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	/** 通知选项 */
	protected void initHXOptions() {
		notifier.setListeners(getMessageNotifyListener(), getNotificationClickListener());
	}

	protected abstract OnMessageNotifyListener getMessageNotifyListener();

	protected abstract OnNotificationClickListener getNotificationClickListener();

	protected abstract void onConnectionConflict();

	protected abstract void onCurrentAccountRemoved();

	protected abstract HXSDKModel createModel();

	public HXSDKModel getModel() {
		return hxModel;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		// The callback's onSuccess runs right after the SDK logout call, without waiting; a null
		// callback is allowed.
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
