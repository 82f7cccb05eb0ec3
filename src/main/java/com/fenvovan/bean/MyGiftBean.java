/*
 * Serializable summary of one gift type the user received: id, name, cost, picture, total
 * received, and the list of GiftDonorsBean entries naming who sent it. giftSum and the donor list
 * are separate fields, so nothing here keeps the total equal to the sum of the donors' giftNumber
 * values.
 */
package com.fenvovan.bean;

import java.io.Serializable;
import java.util.List;

public class MyGiftBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String giftId;
	private String name;
	private int giftCost;
	private String giftPicUrl;
	// 收到的总数
	private int giftSum;
	// 送礼人
	private List<GiftDonorsBean> donors;

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGiftCost() {
		return giftCost;
	}

	public void setGiftCost(int giftCost) {
		this.giftCost = giftCost;
	}

	public String getGiftPicUrl() {
		return giftPicUrl;
	}

	public void setGiftPicUrl(String giftPicUrl) {
		this.giftPicUrl = giftPicUrl;
	}

	public int getGiftSum() {
		return giftSum;
	}

	public void setGiftSum(int giftSum) {
		this.giftSum = giftSum;
	}

	public List<GiftDonorsBean> getDonors() {
		return donors;
	}

	public void setDonors(List<GiftDonorsBean> donors) {
		this.donors = donors;
	}
}
