/*
 * Generic one-button alert. getDialog builds it from its layout, hides the title row when no title
 * is given, and stores one listener that the button forwards to. When no listener was given, the
 * button simply closes the dialog.
 */
package com.fenvovan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 通用提示框：标题、内容和一个按钮（button2 未使用时隐藏）。
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

	private TextView mHtvTitle;
	private View mViewTitleLine;
	private TextView mHtvMessage;
	private Button mBtnButton1;
	private DialogInterface.OnClickListener mOnClickListener1;

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.common_dialog_generic);
		mHtvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mViewTitleLine = findViewById(R.id.dialog_generic_view_titleline);
		mHtvMessage = (TextView) findViewById(R.id.dialog_generic_htv_message);
		mBtnButton1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mBtnButton1.setOnClickListener(this);
	}

	public static BaseDialog getDialog(Context context, String title, String message, String button1Text,
			DialogInterface.OnClickListener listener) {
		BaseDialog dialog = new BaseDialog(context);
		// A null or empty title hides both the title text and its divider line, so only the
		// message and the button remain.
		if (TextUtils.isEmpty(title)) {
			dialog.mHtvTitle.setVisibility(View.GONE);
			dialog.mViewTitleLine.setVisibility(View.GONE);
		} else {
			dialog.mHtvTitle.setText(title);
		}
		dialog.mHtvMessage.setText(message);
		dialog.mBtnButton1.setText(button1Text);
		dialog.mOnClickListener1 = listener;
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// The listener receives BUTTON_POSITIVE and must dismiss the dialog itself; the dialog
		// closes on its own only when no listener was set.
		if (mOnClickListener1 != null) {
			mOnClickListener1.onClick(this, DialogInterface.BUTTON_POSITIVE);
		} else {
			dismiss();
		}
	}
}
