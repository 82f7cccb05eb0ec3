/*
 * Shows a centered dialog built from the apply_to_end_chat layout, sized to 90% of the screen
 * width and 45% of its height, and optionally replaces the text of its cost view with a title
 * supplied by the caller.
 */
package com.fenvovan.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvovan.R;

public class ApplyendChatDialog extends Dialog implements android.view.View.OnClickListener{

	private Context context;
	private LayoutInflater factory;
	private String title;
	private String text;

	public ApplyendChatDialog(Context context) {
		super(context);
		this.context=context;
		factory=LayoutInflater.from(context);
	}


	/**
	 * The title given here overrides the cost view's text in onCreate; with the one-argument
	 * constructor it stays null, and the layout's text is kept.
	 */
	public ApplyendChatDialog(Context context, int theme,String title) {
		super(context,theme);
		this.context=context;
		this.title=title;
		factory=LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View applyendView = factory.inflate(
				R.layout.apply_to_end_chat, null);
		setContentView(applyendView);
		// The context must be an Activity, or this cast throws ClassCastException.
		WindowManager m = ((Activity) context).getWindowManager();
		TextView cost = (TextView) findViewById(R.id.cost);
		if(!TextUtils.isEmpty(title)){
			cost.setText(title);
		}
		
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// For a 1080 by 1920 display this gives 972 by 864 pixels; the int cast drops any
		// fraction.
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		p.height=(int) (d.getHeight() * 0.45); //高度设置为屏幕的0.45
		
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.mydialogstyle);
		window.setAttributes(p); // 设置生效
	}

	

	@Override
	public void onClick(View v) {
	}	

	public void setDescription(String des) {
		this.text = des;
	}
	
	
	
}
