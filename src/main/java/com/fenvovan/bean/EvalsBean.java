/*
 * Serializable pair of an evaluation text and the number of times it was given, kept as plain
 * fields with getters and setters.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class EvalsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 评价
	private String evaluation;
	// 次数
	private int count;

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
