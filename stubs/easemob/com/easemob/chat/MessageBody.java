// Small in-process stand-in for the chat service's SDK (see README): only the members the app calls.
package com.easemob.chat;

/** 消息体的公共父类 */
public abstract class MessageBody {
}
