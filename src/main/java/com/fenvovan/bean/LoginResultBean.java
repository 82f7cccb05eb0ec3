package com.fenvovan.bean;

/**
 * 登录结果。整体序列化为 userdata 发给对方，对方按 NealyBean 解析，故在 NealyBean 的属性上只多手机号。
 */
public class LoginResultBean extends NealyBean {

	private static final long serialVersionUID = 1L;

	// 手机号码
	private String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
