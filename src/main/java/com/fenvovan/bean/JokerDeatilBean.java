/*
 * Serializable holder for one joke's subject and content text. Both fields stay null until they
 * are set.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class JokerDeatilBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jokeSubject;
	private String jokeContent;

	public String getJokeSubject() {
		return jokeSubject;
	}

	public void setJokeSubject(String jokeSubject) {
		this.jokeSubject = jokeSubject;
	}

	public String getJokeContent() {
		return jokeContent;
	}

	public void setJokeContent(String jokeContent) {
		this.jokeContent = jokeContent;
	}
}
