/*
 * Shows a small popup just above a tapped TextView; clicking its search entry opens
 * SearchChatWordActivity with that view's text as the word extra. show stores the text that the
 * click listener reads later, so show must run before a click.
 */
package com.fenvovan.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvovan.R;
import com.fenvovan.activity.SearchChatWordActivity;

public class ChatSearchPopWindow extends PopupWindow{

	
	public Activity contextpop;
	private View mMenuView;
	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];
	private String text;
	public ChatSearchPopWindow(Activity context) {
		super(context);
		
		this.contextpop=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.chat_text_search_popwindow, null);
		
		TextView search = (TextView) mMenuView.findViewById(R.id.search);
		
		setContentView(mMenuView);
		setWidth(dip2px(context, 75));
		setHeight(dip2px(context, 26));
		setFocusable(true);
		update();// 重置PopupWindow
		setAnimationStyle(R.style.anim_menu_bottombar);// 动画效果
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);
		
		search.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ChatSearchPopWindow.this.contextpop,SearchChatWordActivity.class);
				intent.putExtra("word", text);
				contextpop.startActivity(intent);
			
			}});
		
		
	}
	
	/**
	 * The view must be a TextView. Example: a view at x 100 that is 200 px wide, with a 150 px
	 * popup, gives x = 100 + (200 - 150) / 2 = 125, which centers the popup; y is the view's top
	 * minus the popup height, so the popup sits right above the view.
	 */
	public void show(View view){
		
		view.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(), mLocation[1]
				+ view.getHeight());
		TextView textview=(TextView) view;
		text=textview.getText().toString();
		showAtLocation(view, Gravity.NO_GRAVITY, (mRect.left+(view.getWidth()-getWidth())/2),
				mLocation[1]-getHeight());

	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds the result: 75 dp at density 2.0 gives 150.5, so 150
		// px.
		return (int) (dpValue * scale + 0.5f);
	}
}
