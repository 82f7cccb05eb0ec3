/*
 * Binds a list of grade-history records into timeline rows. Each row shows the change amount,
 * description and time, an arrow icon, and one of three connector views chosen by the row's place
 * in the list. getCount treats a null list as empty, and getView reads the bean at the given
 * position directly.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovan.R;
import com.fenvovan.bean.GrateHistoryBean;
import com.fenvovan.utils.StringUtil;

import java.util.List;

public class GrateAdapter extends BaseAdapter {

	private Context context;
	private List<GrateHistoryBean> grateHistoryBeans;

	public GrateAdapter(Context context, List<GrateHistoryBean> grateHistoryBeans) {
		super();
		this.context = context;
		this.grateHistoryBeans = grateHistoryBeans;
	}

	@Override
	public int getCount() {
		return grateHistoryBeans == null ? 0 : grateHistoryBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return grateHistoryBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up once at inflation and cached in the tag. Recycled rows reuse
		// them, so every visibility and image below is set on each call to clear what the row last
		// showed.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_grate_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.listview_grate_tv_img = (ImageView) convertView
					.findViewById(R.id.listview_grate_tv_img);
			viewHolder.listview_grate_tv_dec = (TextView) convertView
					.findViewById(R.id.listview_grate_tv_dec);
			viewHolder.listview_grate_tv_time = (TextView) convertView
					.findViewById(R.id.listview_grate_tv_time);
			viewHolder.listview_grate_tv_type = (TextView) convertView
					.findViewById(R.id.listview_grate_tv_type);
			viewHolder.listview_grate_item_v_line1 = convertView
					.findViewById(R.id.listview_grate_item_v_line1);
			viewHolder.listview_grate_item_v_line2 = convertView
					.findViewById(R.id.listview_grate_item_v_line2);
			viewHolder.listview_grate_item_v_line3 = convertView
					.findViewById(R.id.listview_grate_item_v_line3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GrateHistoryBean grateHistoryBean = grateHistoryBeans.get(position);

		// Exactly one connector is visible per row: line1 on the first row, line3 on the last and
		// line2 in between. A one-row list takes the first branch and shows line1. With 4 rows,
		// positions 1 and 2 show line2 and position 3 shows line3.
		if (position == 0) {
			viewHolder.listview_grate_item_v_line1.setVisibility(View.VISIBLE);
			viewHolder.listview_grate_item_v_line2.setVisibility(View.GONE);
			viewHolder.listview_grate_item_v_line3.setVisibility(View.GONE);
		} else if (position == grateHistoryBeans.size() - 1) {
			viewHolder.listview_grate_item_v_line1.setVisibility(View.GONE);
			viewHolder.listview_grate_item_v_line2.setVisibility(View.GONE);
			viewHolder.listview_grate_item_v_line3.setVisibility(View.VISIBLE);
		} else {
			viewHolder.listview_grate_item_v_line1.setVisibility(View.GONE);
			viewHolder.listview_grate_item_v_line2.setVisibility(View.VISIBLE);
			viewHolder.listview_grate_item_v_line3.setVisibility(View.GONE);
		}

		// The first row gets its own icon whatever its change. Later rows show the up icon for a
		// positive gradeClasses and the down icon for zero or a negative value; for example, 3
		// shows up and 0 shows down.
		if (position == 0) {
			viewHolder.listview_grate_tv_img
					.setImageResource(R.drawable.grate_position_0_icon);
		} else {
			if (grateHistoryBean.getGradeClasses() > 0) {
				viewHolder.listview_grate_tv_img
						.setImageResource(R.drawable.grate_up_icon);
			} else {
				viewHolder.listview_grate_tv_img
						.setImageResource(R.drawable.grate_down_icon);
			}
		}

		viewHolder.listview_grate_tv_type.setText(StringUtil
				.parseNum(grateHistoryBean.getGradeClasses()));
		viewHolder.listview_grate_tv_dec.setText(grateHistoryBean
				.getGradeDesc());
		viewHolder.listview_grate_tv_time.setText(grateHistoryBean
				.getGradeCreateTime());

		return convertView;
	}

	/**
	 * Cache of one row's child views, kept as the row's tag by getView.
	 */
	class ViewHolder {
		View listview_grate_item_v_line1;
		View listview_grate_item_v_line2;
		View listview_grate_item_v_line3;
		ImageView listview_grate_tv_img;
		TextView listview_grate_tv_dec;
		TextView listview_grate_tv_time;
		TextView listview_grate_tv_type;

	}

}
