/*
 * Lists Area entries by name, reusing recycled rows. ModuleAdpaer supplies the inflater, the
 * result list and the getViewHolder lookup used here.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvovan.R;
import com.fenvovan.bean.Area;

import java.util.List;

/**
 * 省、市、区列表：每行显示地区名。
 */
public class AreaAdapter extends ModuleAdpaer<Area> {

	public AreaAdapter(Context context, List<Area> areas) {
		super(context, areas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_area_item, parent, false);
		}
		// Looked up on every bind, whether the row is new or recycled.
		TextView txt = getViewHolder(convertView, R.id.area_item_txt);
		txt.setText(result.get(position).getName());
		return convertView;
	}
}
