/*
 * Serializable grade summary that pairs the current grade description with a list of
 * GrateHistoryBean change records. The list is null until it is set.
 */
package com.fenvovan.bean;

import java.io.Serializable;
import java.util.List;

public class GrateBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 当前等级说明
	private String gradeDec;
	private List<GrateHistoryBean> history;

	public String getGradeDec() {
		return gradeDec;
	}

	public void setGradeDec(String gradeDec) {
		this.gradeDec = gradeDec;
	}

	public List<GrateHistoryBean> getHistory() {
		return history;
	}

	public void setHistory(List<GrateHistoryBean> history) {
		this.history = history;
	}
}
