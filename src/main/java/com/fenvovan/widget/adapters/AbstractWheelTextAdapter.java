/*
 * Base for text wheel adapters: subclasses supply the count and getItemText. getItem inflates
 * itemResource, or reuses the view the wheel passes back, and writes the text into it.
 */
package com.fenvovan.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字条目的滚轮适配器：条目布局为 itemResource，文字写入其中的 itemTextResource（为 0 时条目本身即 TextView）。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResource;
	protected int itemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/** 条目文字 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with attachToRoot false, so parent only provides layout parameters.
			convertView = inflater.inflate(itemResource, parent, false);
		}
		// With itemTextResource 0 the root itself must be a TextView. Otherwise the view with that
		// id inside the root is used, and either cast fails if the view is not a TextView.
		TextView text = (TextView) (itemTextResource == 0 ? convertView : convertView.findViewById(itemTextResource));
		text.setText(getItemText(index));
		return convertView;
	}
}
