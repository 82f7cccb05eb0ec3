// Small in-process stand-in for the chat service's SDK (see README): only the members the app calls.
// One process-wide hub plays the chat server: each sent message is queued for its addressee and
// delivered when the addressee is the signed-in user (at once, or when it signs in). Only one user
// is signed in at a time. TXT/IMAGE/VOICE/FILE messages are kept in both sides' conversations
// (per user); CMD messages are delivered as events only. Events are posted to the main looper.
package com.easemob.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	/** 服务端：待投递消息，按收件人 */
	private final Map<String, List<EMMessage>> pending = new HashMap<String, List<EMMessage>>();
	/** 各用户的会话表，按对方用户名 */
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private String user;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** 应用启动时调用：本应用的客户端从未登录、无监听开始 */
	public synchronized void init(Context context) {
		listeners.clear();
		connectionListeners.clear();
		user = null;
		PathUtil.getInstance().init(context);
	}

	synchronized String currentUser() {
		return user;
	}

	/**
	 * Any non-empty username and password succeeds here, and the callback runs on the caller's
	 * thread. The Easemob SDK instead checks the credentials with its server and reports a wrong
	 * password through onError.
	 */
	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(-1, "username or password is empty");
			return;
		}
		synchronized (this) {
			user = username;
			deliverPending();
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		user = null;
	}

	public void sendMessage(EMMessage msg, EMCallBack callback) {
		synchronized (this) {
			if (user != null && msg.to != null) {
				msg.from = user;
				msg.status = EMMessage.Status.SUCCESS;
				if (msg.getType() != EMMessage.Type.CMD) {
					conversation(user, msg.to).addMessage(msg);
				}
				List<EMMessage> queue = pending.get(msg.to);
				if (queue == null) {
					queue = new ArrayList<EMMessage>();
					pending.put(msg.to, queue);
				}
				queue.add(msg.receivedCopy());
				if (msg.to.equals(user)) {
					deliverPending();
				}
			} else {
				msg.status = EMMessage.Status.FAIL;
			}
		}
		if (msg.status == EMMessage.Status.SUCCESS) {
			callback.onSuccess();
		} else {
			callback.onError(-1, user == null ? "not logged in" : "no receipt");
		}
	}

	private void deliverPending() {
		final List<EMMessage> list = pending.remove(user);
		if (list == null) {
			return;
		}
		for (EMMessage msg : list) {
			if (msg.getType() != EMMessage.Type.CMD) {
				conversation(user, msg.from).addMessage(msg);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EMMessage msg : list) {
					EMNotifierEvent event = new EMNotifierEvent(msg.getType() == EMMessage.Type.CMD
							? EMNotifierEvent.Event.EventNewCMDMessage : EMNotifierEvent.Event.EventNewMessage, msg);
					for (EMEventListener listener : listeners) {
						listener.onEvent(event);
					}
				}
			}
		});
	}

	private Hashtable<String, EMConversation> table(String owner) {
		Hashtable<String, EMConversation> table = conversations.get(owner);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(owner, table);
		}
		return table;
	}

	private EMConversation conversation(String owner, String peer) {
		Hashtable<String, EMConversation> table = table(owner);
		EMConversation conversation = table.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer);
			table.put(peer, conversation);
		}
		return conversation;
	}

	/** 当前用户的全部会话，未登录时为空表 */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return user == null ? new Hashtable<String, EMConversation>() : table(user);
	}

	/** 当前用户与 username 的会话，没有则新建 */
	public synchronized EMConversation getConversation(String username) {
		return conversation(user, username);
	}

	public synchronized boolean clearConversation(String username) {
		if (user != null) {
			EMConversation conversation = table(user).remove(username);
			if (conversation != null) {
				conversation.clear();
			}
		}
		return true;
	}

	public void registerEventListener(EMEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listeners added here are stored but never called, so onDisconnected is never fired. The SDK
	 * calls them on a login conflict or when the account is removed.
	 */
	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/** 已读回执：标记发送方那份消息为已读 */
	public synchronized void ackMessageRead(String from, String msgId) {
		Hashtable<String, EMConversation> table = conversations.get(from);
		EMConversation conversation = table == null ? null : table.get(user);
		EMMessage sent = conversation == null ? null : conversation.getMessage(msgId);
		if (sent != null) {
			sent.isAcked = true;
		}
	}

	/** 图片就在本进程的文件里：存在即成功 */
	public void asyncFetchMessage(EMMessage msg) {
		if (msg.getBody() instanceof ImageMessageBody) {
			boolean exists = new File(((ImageMessageBody) msg.getBody()).getRemoteUrl()).exists();
			msg.status = exists ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
		}
	}

	/** 没有语音通话 */
	public void endCall() {
	}
}
