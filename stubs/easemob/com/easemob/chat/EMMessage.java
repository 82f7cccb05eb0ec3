// Small in-process stand-in for the chat service's SDK (see README): only the members the app calls.
// Attributes keep the value as written; the typed getters convert (an int or boolean written as a
// String reads back as int or boolean, and anything reads back as a String).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked;
	/** 收到的语音已播放过 */
	private boolean listened;

	private Type type;
	String from;
	String to;
	private String msgId;
	private long msgTime;
	private MessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage();
		msg.type = type;
		msg.direct = Direct.SEND;
		msg.from = EMChatManager.getInstance().currentUser();
		msg.msgId = UUID.randomUUID().toString();
		msg.msgTime = System.currentTimeMillis();
		return msg;
	}

	/** 接收方收到的副本 */
	EMMessage receivedCopy() {
		EMMessage msg = new EMMessage();
		msg.type = type;
		msg.direct = Direct.RECEIVE;
		msg.status = Status.SUCCESS;
		msg.from = from;
		msg.to = to;
		msg.msgId = msgId;
		msg.msgTime = msgTime;
		msg.body = body;
		synchronized (attributes) {
			msg.attributes.putAll(attributes);
		}
		return msg;
	}

	public boolean isListened() {
		return listened;
	}

	public void setListened(boolean listened) {
		this.listened = listened;
	}

	public void setReceipt(String toUsername) {
		to = toUsername;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/**
	 * Fixed at Chat here. The SDK returns the chat type set on the message, which can be
	 * GroupChat.
	 */
	public ChatType getChatType() {
		return ChatType.Chat;
	}

	public void setAttribute(String key, String value) {
		put(key, value);
	}

	public void setAttribute(String key, boolean value) {
		put(key, value);
	}

	public void setAttribute(String key, int value) {
		put(key, value);
	}

	private void put(String key, Object value) {
		synchronized (attributes) {
			attributes.put(key, value);
		}
	}

	private Object get(String key) throws EaseMobException {
		synchronized (attributes) {
			if (!attributes.containsKey(key) || attributes.get(key) == null) {
				throw new EaseMobException("attribute " + key + " not found");
			}
			return attributes.get(key);
		}
	}

	public String getStringAttribute(String key) throws EaseMobException {
		return String.valueOf(get(key));
	}

	public String getStringAttribute(String key, String def) {
		try {
			return getStringAttribute(key);
		} catch (EaseMobException e) {
			return def;
		}
	}

	public int getIntAttribute(String key) throws EaseMobException {
		Object v = get(key);
		if (v instanceof Integer) {
			return (Integer) v;
		}
		try {
			return Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			throw new EaseMobException("attribute " + key + " is not an int: " + v);
		}
	}

	public int getIntAttribute(String key, int def) {
		try {
			return getIntAttribute(key);
		} catch (EaseMobException e) {
			return def;
		}
	}

	public boolean getBooleanAttribute(String key) throws EaseMobException {
		Object v = get(key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		String s = String.valueOf(v).trim();
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
			return Boolean.parseBoolean(s);
		}
		throw new EaseMobException("attribute " + key + " is not a boolean: " + v);
	}

	public boolean getBooleanAttribute(String key, boolean def) {
		try {
			return getBooleanAttribute(key);
		} catch (EaseMobException e) {
			return def;
		}
	}
}
