// Small in-process stand-in for the chat service's SDK (see README): only the members the app calls.
// The hub runs in this process, so both sides play the recorded file itself.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
	private final File file;
	/** 时长，秒 */
	private final int length;

	public VoiceMessageBody(File file, int length) {
		this.file = file;
		this.length = length;
	}

	public String getLocalUrl() {
		return file.getAbsolutePath();
	}

	public int getLength() {
		return length;
	}
}
