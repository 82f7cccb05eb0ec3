/*
 * Shows an informational dialog from the evlution_dilog_end layout whose only wired button,
 * evluction_sure, dismisses it. Touches outside do not close it, and unless window params are
 * passed in, its width is set to 85% of the screen.
 */
package com.fenvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvovan.R;

public class EvlutionDialogEnd extends Dialog implements android.view.View.OnClickListener{

	private Context context;
	private TextView button_right;
	private WindowManager.LayoutParams params;
	
	public EvlutionDialogEnd(Context context) {
		this(context, R.style.mydialogstyle,null);		
	}
	
	/**
	 * Only the theme is used; id and sex have no effect on this dialog.
	 */
	public EvlutionDialogEnd(Context context, int theme,String id,int sex) {
		this(context, theme, null);		
	}
	
	public EvlutionDialogEnd(Context context,WindowManager.LayoutParams params) {
		this(context, R.style.mydialogstyle,params);
	}
	
	public EvlutionDialogEnd(Context context, int theme,WindowManager.LayoutParams params) {
		super(context,theme);
		this.context=context;
		this.params=params;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evlution_dilog_end);
		// Params passed in are applied as given, so the caller controls the size; otherwise the
		// current attributes are reused with the width at 85% of the display, for example 612 px
		// on a display 720 px wide.
		if(null==params){
			WindowManager m=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);;
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			params = getWindow().getAttributes(); // 获取对话框当前的参数值
			params.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
		}
		getWindow().setAttributes(params); // 设置生效
		setCanceledOnTouchOutside(false);
		button_right=(TextView) findViewById(R.id.evluction_sure);
		button_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evluction_sure:
			this.dismiss();
			break;

		default:
			break;
		}

	}
}
