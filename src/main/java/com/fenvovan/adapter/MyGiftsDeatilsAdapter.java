/*
 * Lists every donor of one gift, one row per GiftDonorsBean. Each row shows the donor's nickname
 * and a second line with the number of gifts given and a short date. getView inflates a row only
 * once, keeps its two text views in a ViewHolder tag and rebinds both on each call.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvovan.R;
import com.fenvovan.bean.GiftDonorsBean;
import com.fenvovan.utils.DateUtil;

import java.util.List;

public class MyGiftsDeatilsAdapter extends BaseAdapter {

	private Context context;
	private List<GiftDonorsBean> giftDonorsBeans;

	public MyGiftsDeatilsAdapter(Context context, List<GiftDonorsBean> giftDonorsBeans) {
		this.context = context;
		this.giftDonorsBeans = giftDonorsBeans;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no rows are shown.
		return giftDonorsBeans ==null ? 0 :giftDonorsBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return giftDonorsBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context,R.layout.listview_my_gifts_details_item,null);
			holder = new ViewHolder();
			holder.my_gifts_details_item_tv_name = (TextView) convertView.findViewById(R.id.my_gifts_details_item_tv_name);
			holder.my_gifts_details_item_tv_time = (TextView) convertView.findViewById(R.id.my_gifts_details_item_tv_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		GiftDonorsBean giftDonorsBean = giftDonorsBeans.get(position);
		holder.my_gifts_details_item_tv_name.setText(giftDonorsBean.getDonorNikename());
		// The number and the date share one view, e.g. 3 gifts give X3, then four spaces, then the
		// date from DateUtil.getShortDate.
		holder.my_gifts_details_item_tv_time.setText("X"+giftDonorsBean.getGiftNumber()+"    "+DateUtil.getShortDate(giftDonorsBean.getCreateTime()));
		
		return convertView;
	}

	
	class ViewHolder{
		TextView  my_gifts_details_item_tv_name;
		TextView  my_gifts_details_item_tv_time;
	}
}
