/*
 * Shows a full-width bottom dialog with a wheel for picking a day count from 1 to 15, plus cancel
 * and confirm buttons. onCreate inflates the layout, sizes the window from the owning Activity's
 * screen, styles the wheel and attaches an adapter that reads the shared days array. A changing
 * listener copies the selected entry into num. Confirm passes num to doData, and cancel dismisses
 * the dialog.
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

public class SelectedDaysDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private LayoutInflater factory;
	private TextView bottom_btn_bar_tv_leftbtn;
	private TextView bottom_btn_bar_tv_rightbtn;
	private WheelView dialog_selected_days_wv_days;
	/**
	 * Starts at 1 to match days[0], the item the wheel shows first, so confirming without
	 * scrolling passes 1.
	 */
	private int num = 1;
	private int[] days = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
			14, 15 };

	/**
	 * The context must be an Activity; onCreate casts it to get the window manager.
	 */
	public SelectedDaysDialog(Context context) {
		super(context);
		this.context = context;
		factory = LayoutInflater.from(context);
	}

	public SelectedDaysDialog(Context context, int theme) {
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
		// The window spans the full screen width; on a 1920-pixel tall screen the height is 576
		// pixels.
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
				// The wheel index maps through days, so index 4 gives num 5; the adapter's count
				// is days.length, which keeps the index in range.
				num = days[newValue];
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
		// Confirm calls doData without dismissing, so the dialog stays shown unless doData closes
		// it.
		case R.id.bottom_btn_bar_tv_rightbtn:
			doData(num);
			break;
		}
	}
	
	/**
	 * Public with an empty body: a subclass can override it to receive the chosen day count, which
	 * is 1 to 15.
	 */
	public void doData(int dayCount){
		
	};

	private class DaysAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor..
		 * 
		 * @param context
		 *            the current context
		 */
		protected DaysAdapter(Context context) {
			// Each row inflates times_item_holo and puts its text into the view with id time.
			super(context, R.layout.times_item_holo, 0);
			setItemTextResource(R.id.time);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return days.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Each label is the day number followed by 天, so index 0 shows 1天.
			return days[index] + "天";
		}
	}

}
