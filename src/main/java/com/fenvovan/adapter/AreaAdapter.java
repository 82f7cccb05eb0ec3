package com.fenvovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvovan.R;
import com.fenvovan.bean.Area;

import java.util.List;

/**
 * 省、市、区列表：每行显示地区名。
 */
public class AreaAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Area> areas;

	public AreaAdapter(Context context, List<Area> areas) {
		this.areas = areas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return areas == null ? 0 : areas.size();
	}

	@Override
	public Area getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_area_item, parent, false);
		}
		TextView txt = (TextView) convertView.findViewById(R.id.area_item_txt);
		txt.setText(areas.get(position).getName());
		return convertView;
	}
}
