/*
 * Bottom-anchored dialog at 90% of the screen width with three options. The two source choices
 * call doGoToImg and doGoToPhone, which are empty here, so callers override them. Cancel
 * dismisses.
 */
package com.fenvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvovan.R;

/**
 * 选择图片来源（相册/拍照）的底部对话框；两个选项由调用方重写，取消关闭对话框。
 */
public class ModifyAvatarDialog extends Dialog implements View.OnClickListener {

	public ModifyAvatarDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_modify_avatar_choose_dialog);

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (dm.widthPixels * 0.9);
		// Gravity BOTTOM anchors the window to the bottom of the screen.
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);

		findViewById(R.id.gl_choose_img).setOnClickListener(this);
		findViewById(R.id.gl_choose_phone).setOnClickListener(this);
		findViewById(R.id.gl_choose_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_choose_img:
			// The dialog stays open after either choice unless the override dismisses it.
			doGoToImg();
			break;
		case R.id.gl_choose_phone:
			doGoToPhone();
			break;
		case R.id.gl_choose_cancel:
			dismiss();
			break;
		}
	}

	/** 从相册选择 */
	public void doGoToImg() {
	}

	/** 拍照 */
	public void doGoToPhone() {
	}
}
