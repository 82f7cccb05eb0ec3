/*
 * TextView subclass with only the XML-inflation constructor; it adds no behaviour.
 */
package com.fenvovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 注册生日页的星座、年龄文字。
 */
public class HandyTextView extends TextView {

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
