/*
 * Serializable record of one grade change: a signed number of levels, a description and a creation
 * time kept as text.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class GrateHistoryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 升(+)降(-)级数
	private int gradeClasses;
	private String gradeDesc;
	private String gradeCreateTime;

	/**
	 * For example, 2 records a rise of two levels and -1 a drop of one level.
	 */
	public int getGradeClasses() {
		return gradeClasses;
	}

	public void setGradeClasses(int gradeClasses) {
		this.gradeClasses = gradeClasses;
	}

	public String getGradeDesc() {
		return gradeDesc;
	}

	public void setGradeDesc(String gradeDesc) {
		this.gradeDesc = gradeDesc;
	}

	public String getGradeCreateTime() {
		return gradeCreateTime;
	}

	public void setGradeCreateTime(String gradeCreateTime) {
		this.gradeCreateTime = gradeCreateTime;
	}
}
