/*
 * Contract WheelView reads items through: how many there are, and a view per index built fresh or
 * from a reused view.
 */
package com.fenvovan.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView 的数据源：条目数和每个条目的视图。
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/** convertView 不为空时可重用 */
	View getItem(int index, View convertView, ViewGroup parent);
}
