/*
 * Serializable container with two separate lists of NealyBean entries, one for friends and one for
 * lovers. Each list stays null until its setter is called.
 */
package com.fenvovan.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendsListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 好友
	private ArrayList<NealyBean> friends;
	// 恋人
	private ArrayList<NealyBean> lovers;

	public ArrayList<NealyBean> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<NealyBean> friends) {
		this.friends = friends;
	}

	public ArrayList<NealyBean> getLovers() {
		return lovers;
	}

	public void setLovers(ArrayList<NealyBean> lovers) {
		this.lovers = lovers;
	}
}
