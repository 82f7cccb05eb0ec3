/*
 * Serializable registration profile with nickname, sex, birthday and the virtual-lover acceptance
 * flag. Unlike RegBean it sets no starting values, so the strings start as null and the int fields
 * start at 0.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class RegUserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nikename;
	private int sex;
	private String birthday;
	private int acceptVirtualLovers;

	public String getNikename() {
		return nikename;
	}

	public void setNikename(String nikename) {
		this.nikename = nikename;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getAcceptVirtualLovers() {
		return acceptVirtualLovers;
	}

	public void setAcceptVirtualLovers(int acceptVirtualLovers) {
		this.acceptVirtualLovers = acceptVirtualLovers;
	}
}
