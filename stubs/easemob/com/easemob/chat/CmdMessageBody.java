// Small in-process stand-in for the chat service's SDK (see README): only the members the app calls.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
