package com.fenvovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvovan.R;

import java.util.List;

/**
 * 职业列表：每行显示职业名。
 */
public class ProfessionListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> professions;

	public ProfessionListAdapter(Context context, List<String> professions) {
		this.professions = professions;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return professions == null ? 0 : professions.size();
	}

	@Override
	public String getItem(int position) {
		return professions.get(position);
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
		txt.setText(professions.get(position));
		return convertView;
	}
}
