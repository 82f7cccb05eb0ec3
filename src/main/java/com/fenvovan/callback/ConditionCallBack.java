/*
 * Declares a single no-argument, no-result method that implementers receive as a notification.
 */
package com.fenvovan.callback;

public interface ConditionCallBack {

	/** 确认条件时回调 */
	public abstract void onMakeSureCondition();

}
