/*
 * Confirm dialog at 85% of the screen width whose buttons call oncancle and onsure; subclasses
 * override those methods to act on the choice.
 */
package com.fenvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fenvovan.R;

/**
 * 提示对方长时间未登录、是否短信通知的对话框；两个按钮的处理可重写，默认关闭对话框。
 */
public class AdviceToSMS extends Dialog implements View.OnClickListener {

	public AdviceToSMS(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_to_sms);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Example: a 720 px wide screen gives a 612 px wide dialog.
		params.width = (int) (dm.widthPixels * 0.85);
		getWindow().setAttributes(params);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			oncancle();
			break;
		case R.id.sure:
			onsure();
			break;
		}
	}

	/** 不通知 */
	public void oncancle() {
		dismiss();
	}

	/** 短信通知 */
	public void onsure() {
		// An override that neither calls super nor calls dismiss leaves the dialog open.
		dismiss();
	}
}
