// Small in-process stand-in for the chat service's SDK (see README): only the members the app calls.
// The hub runs in this process, so the "remote" copy of an image is the sent file itself.
package com.easemob.chat;

import java.io.File;
import java.util.UUID;

public class ImageMessageBody extends MessageBody {
	private final File file;
	private final String secret = UUID.randomUUID().toString();

	public ImageMessageBody(File file) {
		this.file = file;
	}

	public String getFileName() {
		return file.getName();
	}

	public String getLocalUrl() {
		return file.getAbsolutePath();
	}

	public String getRemoteUrl() {
		return file.getAbsolutePath();
	}

	public String getThumbnailUrl() {
		return file.getAbsolutePath();
	}

	public String getSecret() {
		return secret;
	}
}
