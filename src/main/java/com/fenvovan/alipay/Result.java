/*
 * Splits an Alipay result string into its resultStatus, memo and result values with one regular
 * expression. Any field missing from the input keeps its empty-string default.
 */
package com.fenvovan.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付宝返回串：resultStatus={..};memo={..};result={..}
 */
public class Result {

	/**
	 * A closing brace ends a value only when it is followed by ";name={" or by the end of input.
	 * For example, "resultStatus={9000};result={a{b}c}" yields 9000 and "a{b}c".
	 */
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus = "";
	private String memo = "";
	private String result = "";

	public Result(String raw) {
		Matcher m = FIELD.matcher(raw);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("memo".equals(m.group(1))) {
				memo = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	/** 9000 为支付成功，6001 为用户取消 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
