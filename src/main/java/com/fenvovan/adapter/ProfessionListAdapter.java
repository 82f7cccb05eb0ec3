/*
 * Shows profession names one per row, reusing the area list row layout and its single text view.
 * Recycled rows skip inflation and find the text view through the base class's tag cache.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvovan.R;

import java.util.List;

/**
 * 职业列表：每行显示职业名。
 */
public class ProfessionListAdapter extends ModuleAdpaer<String> {

	public ProfessionListAdapter(Context context, List<String> professions) {
		super(context, professions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_area_item, parent, false);
		}
		TextView txt = getViewHolder(convertView, R.id.area_item_txt);
		txt.setText(result.get(position));
		return convertView;
	}
}
