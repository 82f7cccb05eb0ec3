/*
 * Serializable line of an account history: a consumption type string, an amount held as a double,
 * and a creation time kept as text.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class MoneyDetailsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 消费类型
	private String consType;
	private double amount;
	private String createTime;

	public String getConsType() {
		return consType;
	}

	public void setConsType(String consType) {
		this.consType = consType;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
