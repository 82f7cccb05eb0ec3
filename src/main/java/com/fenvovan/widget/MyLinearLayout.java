/*
 * LinearLayout used as a blocking overlay; it inflates a progress bar when the layout gives it no
 * children.
 */
package com.fenvovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.fenvovan.R;

/**
 * 全屏等待层：盖在界面上方，显示时吞掉所有触摸；布局里没有子控件时填入 progress_bar。
 */
public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added, so the count reflects the layout.
		if (getChildCount() == 0) {
			setGravity(Gravity.CENTER);
			LayoutInflater.from(getContext()).inflate(R.layout.progress_bar, this, true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every event keeps touches from reaching the views beneath.
		return true;
	}
}
