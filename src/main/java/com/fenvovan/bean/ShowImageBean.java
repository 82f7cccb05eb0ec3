/*
 * Serializable description of an image to show: a local image Uri, plus secret and remote path
 * strings.
 */
package com.fenvovan.bean;

import android.net.Uri;
import java.io.Serializable;

public class ShowImageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 本地大图
	private String uri;
	private String secret;
	private String remotepath;

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getRemotepath() {
		return remotepath;
	}

	public void setRemotepath(String remotepath) {
		this.remotepath = remotepath;
	}

	/**
	 * The Uri is kept as its string form because android.net.Uri is not Serializable; null maps to
	 * null both ways.
	 */
	public Uri getUri() {
		return uri == null ? null : Uri.parse(uri);
	}

	public void setUri(Uri uri) {
		this.uri = uri == null ? null : uri.toString();
	}
}
