/*
 * Serializable state of one paid chat: the paying user, the other user, a start time string, the
 * milliseconds left until the next charge and the amount charged so far, all exposed through plain
 * getters and setters.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class RestoreChatBean implements Serializable {

	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	// 付费方
	private String userId;
	private String targetUserId;
	private String startTime;
	// 距下次扣费的毫秒数
	private long nextCallMillis;
	// 已扣费用
	private float cost;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public long getNextCallMillis() {
		return nextCallMillis;
	}

	public void setNextCallMillis(long nextCallMillis) {
		this.nextCallMillis = nextCallMillis;
	}

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}
}
