package com.alipay.sdk.app;

import android.app.Activity;

/**
 * STAND-IN, NOT ALIPAY. A plain local replacement for the Alipay SDK's PayTask, with only the member
 * the app calls. It contacts no one and moves no money: it answers every payment as cancelled by the
 * user (resultStatus 6001), in Alipay's result-string shape. Only a test's own call to
 * {@link #answerPaidForTest(boolean)} makes it answer paid (9000).
 */
public class PayTask {

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** Test hook: true makes the following payments answer 9000 (paid). */
	public static void answerPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	public String pay(String payInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
