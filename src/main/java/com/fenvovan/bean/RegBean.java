/*
 * Collects the fields entered across the registration steps: phone, verification code, password,
 * nickname, birthday and sex. The field initializers give each one a starting value, so a getter
 * returns null only if a setter was passed null.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class RegBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 注册各步回填：未填为 ""，未选性别为 -1 */
	private String phone = "";
	private String vercode = "";
	private String password = "";
	private String nikename = "";
	private String birthday = "";
	/**
	 * A fresh RegBean reports getSex() as -1 until a step stores a chosen value.
	 */
	private int sex = -1;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getVercode() {
		return vercode;
	}

	public void setVercode(String vercode) {
		this.vercode = vercode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNikename() {
		return nikename;
	}

	public void setNikename(String nikename) {
		this.nikename = nikename;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
