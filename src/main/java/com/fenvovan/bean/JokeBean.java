/*
 * Serializable joke category entry with an id, a display name and a picture address. All three are
 * strings with plain getters and setters, and each stays null until it is set.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class JokeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jokeClassifyId;
	private String jokeClassifyName;
	private String jokeClassifyPicUrl;

	public String getJokeClassifyId() {
		return jokeClassifyId;
	}

	public void setJokeClassifyId(String jokeClassifyId) {
		this.jokeClassifyId = jokeClassifyId;
	}

	public String getJokeClassifyName() {
		return jokeClassifyName;
	}

	public void setJokeClassifyName(String jokeClassifyName) {
		this.jokeClassifyName = jokeClassifyName;
	}

	public String getJokeClassifyPicUrl() {
		return jokeClassifyPicUrl;
	}

	public void setJokeClassifyPicUrl(String jokeClassifyPicUrl) {
		this.jokeClassifyPicUrl = jokeClassifyPicUrl;
	}
}
