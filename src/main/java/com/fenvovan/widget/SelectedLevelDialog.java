/*
 * Shows a full-width bottom dialog with a wheel for choosing a level from 0 to 10, where 0 is
 * shown as 不限. It reuses the dialog_selected_days layout and its view ids. onCreate sizes the
 * window from the owning Activity's screen, styles the wheel and attaches an adapter over the
 * levels array. The changing listener keeps num in step with the wheel; confirm hands num to
 * doData and cancel dismisses the dialog.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvovan.R;
import com.fenvovan.widget.adapters.AbstractWheelTextAdapter;

public class SelectedLevelDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private LayoutInflater factory;
	private TextView bottom_btn_bar_tv_leftbtn;
	private TextView bottom_btn_bar_tv_rightbtn;
	private WheelView dialog_selected_days_wv_days;
	/**
	 * Starts at 0 to match levels[0], so confirming without moving the wheel passes 0.
	 */
	private int num = 0;
	private int[] levels = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

	/**
	 * Pass an Activity here; onCreate casts the context to one to read the screen size.
	 */
	public SelectedLevelDialog(Context context) {
		super(context);
		this.context = context;
		factory = LayoutInflater.from(context);
	}

	public SelectedLevelDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		factory = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.dialog_selected_days, null));

		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		Window window = this.getWindow();

		WindowManager.LayoutParams dialogParams = window.getAttributes();
		dialogParams.width = d.getWidth(); // 宽度
		// The width is the whole screen and the height is 30 percent of it, e.g. 576 pixels on a
		// 1920-pixel tall screen.
		dialogParams.height = (int) (d.getHeight() * 0.3); // 高度
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mydialogstyle);
		window.setAttributes(dialogParams);

		bottom_btn_bar_tv_leftbtn = (TextView) findViewById(R.id.bottom_btn_bar_tv_leftbtn);
		bottom_btn_bar_tv_rightbtn = (TextView) findViewById(R.id.bottom_btn_bar_tv_rightbtn);
		dialog_selected_days_wv_days = (WheelView) findViewById(R.id.dialog_selected_days_wv_days);

		bottom_btn_bar_tv_leftbtn.setText("取消");
		bottom_btn_bar_tv_rightbtn.setText("确定");

		bottom_btn_bar_tv_leftbtn.setOnClickListener(this);
		bottom_btn_bar_tv_rightbtn.setOnClickListener(this);

		dialog_selected_days_wv_days.setWheelBackground(R.drawable.wheel_bg_holo);
		dialog_selected_days_wv_days.setWheelForeground(R.drawable.wheel_val_holo);
		dialog_selected_days_wv_days.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);

		dialog_selected_days_wv_days.setViewAdapter(new DaysAdapter(context));

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue stays in range because the adapter's count is levels.length; the first
				// item sets num to 0.
				num = levels[newValue];
			}
		};

		dialog_selected_days_wv_days.addChangingListener(listener);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bottom_btn_bar_tv_leftbtn:
			this.dismiss();
			break;
		case R.id.bottom_btn_bar_tv_rightbtn:
			// The dialog stays shown after confirm unless doData dismisses it.
			doData(num);
			break;
		}
	}
	
	/**
	 * Public hook with an empty body that receives a value from 0 to 10; a subclass can override
	 * it to act on the choice.
	 */
	public void doData(int level){
		
	};

	/**
	 * Despite its name, this adapter lists levels, with one row for each entry of levels.
	 */
	private class DaysAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor..
		 * 
		 * @param context
		 *            the current context
		 */
		protected DaysAdapter(Context context) {
			super(context, R.layout.times_item_holo, 0);
			setItemTextResource(R.id.time);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return levels.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Index 0 reads 不限 instead of a number; any other index shows its level followed by 级,
			// e.g. index 3 gives 3级.
			return index == 0 ? "不限" : levels[index] + "级";
		}
	}

}
