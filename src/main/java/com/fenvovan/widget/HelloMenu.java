/*
 * Builds a wrap-content popup menu from the hello_menu layout with two entries, chat and lover,
 * both wired to one listener from the caller, which must tell them apart by view id. It takes
 * focus and uses the same translucent background and animation style as the other menus here.
 */
package com.fenvovan.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fenvovan.R;

public class HelloMenu extends PopupWindow{

	private View mMenuView;
	
	
	public HelloMenu(Activity context,OnClickListener onclick){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.hello_menu, null);
		setContentView(mMenuView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		update();// 重置PopupWindow
		setAnimationStyle(R.style.anim_menu_bottombar);// 动画效果
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);
		
		mMenuView.findViewById(R.id.chat).setOnClickListener(onclick);
		mMenuView.findViewById(R.id.lover).setOnClickListener(onclick);
		
	}
}
