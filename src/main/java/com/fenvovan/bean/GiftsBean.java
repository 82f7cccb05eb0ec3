/*
 * Serializable description of a gift: its id, name, cost in coins and picture addresses. It has
 * two separate picture fields, picUrl for the gift list and pic_url for gifts shown in a profile.
 * The received count is stored as a string rather than as a number.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class GiftsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	// 价格(金币)
	private int cost;
	// 礼物列表的图片
	private String picUrl;
	// 个人资料里收到的礼物图片
	private String pic_url;
	// 收到的数量
	private String gift_count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getGift_count() {
		return gift_count;
	}

	public void setGift_count(String gift_count) {
		this.gift_count = gift_count;
	}
}
