/*
 * Shows a full-width popup list that uses the caller's adapter and item click listener, inflated
 * from the popupwindow layout. Tapping the view with id other dismisses the popup, while the
 * caller's listener is attached to the list alone.
 */
package com.fenvovan.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvovan.R;

public class ConditionPopupWindow extends PopupWindow{
	private View mMenuView;
	private ListView pop_listview;
	private View other;
	
	public ConditionPopupWindow(Activity context,OnItemClickListener itemsOnClick,BaseAdapter adapter){
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow, null);
		pop_listview = (ListView) mMenuView.findViewById(R.id.pop_listview);
		other = mMenuView.findViewById(R.id.other);
		// A click here closes the popup and never reaches the caller's item listener.
		other.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		pop_listview.setAdapter(adapter);
		pop_listview.setOnItemClickListener(itemsOnClick);
		setContentView(mMenuView);
		// Matches the parent's width, while the height follows the list content.
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		this.update();// 重置PopupWindow
		setAnimationStyle(R.style.anim_menu_bottombar);// 动画效果
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);
	}
}
