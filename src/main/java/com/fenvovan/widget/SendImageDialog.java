/*
 * Shows a bottom-anchored dialog from the send_image_choose_dialog layout whose four buttons each
 * route to their own action. onCreate sizes the window to 90 percent of the owning Activity's
 * screen width and 45 percent of its height, then registers the dialog as the click listener.
 * onClick sends cancel to dismiss and the other three buttons to doGoToImg, doGoToPhone and
 * doGoToBk.
 */
package com.fenvovan.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fenvovan.R;

public class SendImageDialog extends Dialog implements android.view.View.OnClickListener {

	private Context context;
	private LayoutInflater factory;
	
	private Button mImg;
	private Button mPhone;
	private Button mCancel;
	private Button mBk;

	/**
	 * The context must be an Activity, since onCreate casts it to read the display.
	 */
	public SendImageDialog(Context context) {
		super(context);
		this.context = context;
		factory = LayoutInflater.from(context);
	}

	public SendImageDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		factory = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.send_image_choose_dialog, null));

		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		Window window = this.getWindow();

		WindowManager.LayoutParams dialogParams = window.getAttributes();
		dialogParams.width = (int) (d.getWidth() * 0.9); // 宽度
		// For example, a 1080x1920 screen gives a 972 by 864 pixel window.
		dialogParams.height = (int) (d.getHeight() * 0.45); // 高度
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mydialogstyle);
		window.setAttributes(dialogParams);
		

		mImg = (Button) findViewById(R.id.gl_choose_img);
		mPhone = (Button) findViewById(R.id.gl_choose_phone);
		mCancel = (Button) findViewById(R.id.gl_choose_cancel);
		mBk = (Button) findViewById(R.id.gl_choose_bk);

		mImg.setOnClickListener(this);
		mPhone.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mBk.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Only cancel dismisses; the other buttons leave the dialog shown unless their hook closes
		// it.
		switch (v.getId()) {
		case R.id.gl_choose_img:
			doGoToImg();
			break;
		case R.id.gl_choose_phone:
			doGoToPhone();
			break;
		case R.id.gl_choose_cancel:
			this.dismiss();
			break;
		case R.id.gl_choose_bk:
			doGoToBk();
			break;
		}
	}

	/**
	 * Public hooks with empty bodies, one per button, that a subclass can override to act on the
	 * choice.
	 */
	public void doGoToImg(){}
	public void doGoToPhone(){}
	public void doGoToBk(){}


}
