/*
 * Serializable response envelope with a code and a message as strings, plus a body that is a list
 * of strings. Nothing here checks or interprets the code.
 */
package com.fenvovan.bean;

import java.io.Serializable;
import java.util.List;

public class InitDataResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	private List<String> body;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<String> getBody() {
		return body;
	}

	public void setBody(List<String> body) {
		this.body = body;
	}
}
