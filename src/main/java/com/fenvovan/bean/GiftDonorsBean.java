/*
 * Serializable record of one gift donation: the donor's nickname, the creation time kept as an
 * unparsed string, and how many gifts were given, which reads 0 until it is set.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class GiftDonorsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String donorNikename;
	private String createTime;
	private int giftNumber;

	public String getDonorNikename() {
		return donorNikename;
	}

	public void setDonorNikename(String donorNikename) {
		this.donorNikename = donorNikename;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getGiftNumber() {
		return giftNumber;
	}

	public void setGiftNumber(int giftNumber) {
		this.giftNumber = giftNumber;
	}
}
