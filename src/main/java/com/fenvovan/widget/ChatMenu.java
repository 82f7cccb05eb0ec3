/*
 * Builds a popup menu from the chat_menu layout and sends a click on any of its entries to the one
 * listener the caller supplies, which must tell them apart by view id. The popup wraps its
 * content, takes focus and draws a translucent black background. Whether the lover entry replaces
 * the private entry is decided once, in the constructor, through isLover.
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
import android.widget.TextView;

import com.fenvovan.R;

public class ChatMenu extends PopupWindow{

	private View mMenuView;
	private TextView chat_menu_private;
	private TextView chat_menu_lover;
	private View spite;
	
	public ChatMenu(Activity context,OnClickListener onclick){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.chat_menu, null);
		setContentView(mMenuView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		update();// 重置PopupWindow
		setAnimationStyle(R.style.anim_menu_bottombar);// 动画效果
		// ARGB color with alpha 0xB0 of 0xFF over black, so content behind the popup stays partly
		// visible.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);
		
		mMenuView.findViewById(R.id.chat_menu_changebk).setOnClickListener(onclick);
		mMenuView.findViewById(R.id.chat_menu_login).setOnClickListener(onclick);
		mMenuView.findViewById(R.id.chat_menu_buy_gold).setOnClickListener(onclick);
		mMenuView.findViewById(R.id.chat_menu_complain).setOnClickListener(onclick);
		chat_menu_private = (TextView) mMenuView.findViewById(R.id.chat_menu_down);
		chat_menu_private.setOnClickListener(onclick);
		mMenuView.findViewById(R.id.chat_menu_save).setOnClickListener(onclick);
		chat_menu_lover = (TextView) mMenuView.findViewById(R.id.chat_menu_lover);
		chat_menu_lover.setOnClickListener(onclick);
		spite = mMenuView.findViewById(R.id.splite);
		if(isLover()){
			chat_menu_lover.setVisibility(View.VISIBLE);
			chat_menu_private.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns false here, so the constructor keeps the private entry and leaves the lover entry as
	 * the layout sets it.
	 */
	public boolean isLover(){
		return false;
	}
}
