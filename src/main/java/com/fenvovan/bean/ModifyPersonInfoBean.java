/*
 * Carries profile edits as nine String fields: nickname, signature, four hobby fields, birthday,
 * hometown and locus.
 */
package com.fenvovan.bean;

import java.io.Serializable;

/**
 * 修改个人资料，只序列化设置过的属性(全部为引用类型，未设置的为 null 不输出)。
 */
public class ModifyPersonInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts as null and changes only when its own setter is called. For example,
	 * calling only setSignature leaves the other eight fields null. No setter checks its argument,
	 * so passing null returns a field to the unset state.
	 */
	private String nikename;
	private String signature;
	private String hobbyBooks;
	private String hobbyFilm;
	private String hobbyMusic;
	private String hobbyGame;
	private String birthday;
	private String hometown;
	private String locus;

	public String getNikename() {
		return nikename;
	}

	public void setNikename(String nikename) {
		this.nikename = nikename;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getHobbyBooks() {
		return hobbyBooks;
	}

	public void setHobbyBooks(String hobbyBooks) {
		this.hobbyBooks = hobbyBooks;
	}

	public String getHobbyFilm() {
		return hobbyFilm;
	}

	public void setHobbyFilm(String hobbyFilm) {
		this.hobbyFilm = hobbyFilm;
	}

	public String getHobbyMusic() {
		return hobbyMusic;
	}

	public void setHobbyMusic(String hobbyMusic) {
		this.hobbyMusic = hobbyMusic;
	}

	public String getHobbyGame() {
		return hobbyGame;
	}

	public void setHobbyGame(String hobbyGame) {
		this.hobbyGame = hobbyGame;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getLocus() {
		return locus;
	}

	public void setLocus(String locus) {
		this.locus = locus;
	}
}
