/*
 * Dialog at 85% of the screen width with cancel and confirm buttons, both handled by the dialog
 * itself.
 */
package com.fenvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fenvovan.R;
import com.fenvovan.activity.PayActivity;

/**
 * 余额不足、是否充值的对话框：确定打开充值界面（对话框保留，同 AdvicePayActivity），取消关闭。
 */
public class AdvicePayDialog extends Dialog implements View.OnClickListener {

	public AdvicePayDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_pay_dialog);
		// The window width comes from the screen pixel width; for example, 1080 px gives 918 px.
		// The height stays as the theme and layout give it.
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = (int) (dm.widthPixels * 0.85);
		getWindow().setAttributes(params);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.sure:
			// Starts PayActivity through the dialog's own context; the dialog is not dismissed
			// here.
			getContext().startActivity(new Intent(getContext(), PayActivity.class));
			break;
		}
	}
}
