/*
 * TextView subclass with only the XML-inflation constructor and no added behaviour.
 */
package com.fenvovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 照片页码文字。
 */
public class PhotoTextView extends TextView {

	public PhotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
