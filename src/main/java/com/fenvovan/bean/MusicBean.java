/*
 * Serializable music category entry with an id, a display name and a picture address. It is laid
 * out the same way as the joke category entry, and every field stays null until it is set.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class MusicBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String musicClassifyId;
	private String musicClassifyName;
	private String musicClassifyPicUrl;

	public String getMusicClassifyId() {
		return musicClassifyId;
	}

	public void setMusicClassifyId(String musicClassifyId) {
		this.musicClassifyId = musicClassifyId;
	}

	public String getMusicClassifyName() {
		return musicClassifyName;
	}

	public void setMusicClassifyName(String musicClassifyName) {
		this.musicClassifyName = musicClassifyName;
	}

	public String getMusicClassifyPicUrl() {
		return musicClassifyPicUrl;
	}

	public void setMusicClassifyPicUrl(String musicClassifyPicUrl) {
		this.musicClassifyPicUrl = musicClassifyPicUrl;
	}
}
