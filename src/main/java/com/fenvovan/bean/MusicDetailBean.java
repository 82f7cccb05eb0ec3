/*
 * Serializable description of one track: its name, singer, cover picture address and the address
 * of the audio file itself. All are strings with plain accessors.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class MusicDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String musicName;
	private String musicSinger;
	private String musicPicUrl;
	// 音乐文件
	private String musicUrl;

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getMusicSinger() {
		return musicSinger;
	}

	public void setMusicSinger(String musicSinger) {
		this.musicSinger = musicSinger;
	}

	public String getMusicPicUrl() {
		return musicPicUrl;
	}

	public void setMusicPicUrl(String musicPicUrl) {
		this.musicPicUrl = musicPicUrl;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}
}
