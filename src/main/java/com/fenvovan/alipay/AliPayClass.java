/*
 * Starts an Alipay payment on a new background thread and sends the raw result string to the given
 * Handler as a message carrying the configured what code. The order string is built from the
 * caller's fields. A cancelled payment is delivered as an empty string instead of the raw result.
 */
package com.fenvovan.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 调起支付宝：在子线程中支付，结果串作为 msg.obj 发给 handler；用户取消时为 ""。
 */
public class AliPayClass {

	/** 用户中途取消 */
	private static final String CANCELED = "6001";

	private Activity activity;
	private Handler handler;
	private int what;

	public AliPayClass(Activity activity, Handler handler, int what) {
		this.activity = activity;
		this.handler = handler;
		this.what = what;
	}

	/**
	 * @param orderNo 服务器生成的订单号
	 * @param price 金额（元）
	 */
	public void payAli(String orderNo, String subject, String body, String price) {
		// Built on the calling thread and made final so that the Runnable below can capture it.
		final String payInfo = getOrderInfo(orderNo, subject, body, price);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(payInfo);
				if (CANCELED.equals(new Result(result).getResultStatus())) {
					result = "";
				}
				// obtainMessage puts the result into obj, and the handler processes the message on
				// the thread its looper belongs to.
				Message msg = handler.obtainMessage(what, result);
				handler.sendMessage(msg);
			}
		}).start();
	}

	private String getOrderInfo(String orderNo, String subject, String body, String price) {
		return "out_trade_no=\"" + orderNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}
}
