/*
 * Lists money records, one row each, showing a fixed icon, the record type and amount on two
 * lines, and the creation time. Which of three line views shows depends on whether the row is
 * first, last or in between, so the first and last rows can be drawn differently from the middle
 * ones.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovan.R;
import com.fenvovan.bean.MoneyDetailsBean;
import com.fenvovan.utils.StringUtil;

import java.util.List;

public class MoneyDetailsAdapter extends BaseAdapter {
	private Context context;
	private List<MoneyDetailsBean> moneyDetailsBeans;
	
	public MoneyDetailsAdapter(Context context,List<MoneyDetailsBean> moneyDetailsBeans){
		this.context = context;
		this.moneyDetailsBeans = moneyDetailsBeans;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so no position is ever requested from it.
		return moneyDetailsBeans == null ? 0 : moneyDetailsBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return moneyDetailsBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The inflated views are looked up once and kept in the tag, so reused rows read them back
		// from the holder.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_money_details_item, null);
			holder = new ViewHolder();
			holder.listview_money_details_item_tv_img = (ImageView) convertView.findViewById(R.id.listview_money_details_item_tv_img);
			holder.listview_money_details_item_tv_time = (TextView) convertView.findViewById(R.id.listview_money_details_item_tv_time);
			holder.listview_money_details_item_tv_type = (TextView) convertView.findViewById(R.id.listview_money_details_item_tv_type);
			holder.listview_money_details_item_v_line1 = convertView.findViewById(R.id.listview_money_details_item_v_line1);
			holder.listview_money_details_item_v_line2 = convertView.findViewById(R.id.listview_money_details_item_v_line2);
			holder.listview_money_details_item_v_line3 = convertView.findViewById(R.id.listview_money_details_item_v_line3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MoneyDetailsBean moneyDetailsBean = moneyDetailsBeans.get(position);
		
		// Position 0 is tested first, so in a one-item list the only row shows line1 even though
		// it is also the last. In a five-item list, row 4 shows line3 and rows 1 to 3 show line2.
		// Every branch sets all three views, so no visibility lingers from a recycled row.
		if(position == 0){
			holder.listview_money_details_item_v_line1.setVisibility(View.VISIBLE);
			holder.listview_money_details_item_v_line2.setVisibility(View.GONE);
			holder.listview_money_details_item_v_line3.setVisibility(View.GONE);
		}else if(position == moneyDetailsBeans.size() - 1){
			holder.listview_money_details_item_v_line1.setVisibility(View.GONE);
			holder.listview_money_details_item_v_line2.setVisibility(View.GONE);
			holder.listview_money_details_item_v_line3.setVisibility(View.VISIBLE);
		}else{
			holder.listview_money_details_item_v_line1.setVisibility(View.GONE);
			holder.listview_money_details_item_v_line2.setVisibility(View.VISIBLE);
			holder.listview_money_details_item_v_line3.setVisibility(View.GONE);
		}
		
		holder.listview_money_details_item_tv_img.setImageResource(R.drawable.money_details_icon2);
		
		// Type and amount share one TextView, split by a newline, and the amount passes through
		// StringUtil.parseNumber before joining.
		holder.listview_money_details_item_tv_type.setText(moneyDetailsBean.getConsType() + "\n" + StringUtil.parseNumber(moneyDetailsBean.getAmount()));
		holder.listview_money_details_item_tv_time.setText(moneyDetailsBean.getCreateTime());
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView listview_money_details_item_tv_img;
		TextView listview_money_details_item_tv_type;
		TextView listview_money_details_item_tv_time;
		View listview_money_details_item_v_line1;
		View listview_money_details_item_v_line2;
		View listview_money_details_item_v_line3;
	}
}
