/*
 * Binds gift beans from the inherited result list into rows showing picture, name and coin price.
 * The picture is loaded from Constant.PHOTO_URI joined with the bean's path. Each row's give
 * button opens GiftDetialActivity for a result, carrying the user URL and id given to the
 * constructor plus that row's gift bean.
 */
package com.fenvovan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovan.R;
import com.fenvovan.activity.GiftDetialActivity;
import com.fenvovan.bean.GiftsBean;

import java.util.List;

public class GiveGiftAdapter extends ModuleAdpaer<GiftsBean> {

	private String user_url;
	private String id;

	public GiveGiftAdapter(Context context, List<GiftsBean> result,
			String user_url, String id) {
		super(context, result);
		this.user_url = user_url;
		this.id = id;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.give_gift_list_item, null);
		}
		ImageView image = (ImageView) getViewHolder(convertView, R.id.image);
		TextView name = (TextView) getViewHolder(convertView, R.id.name);
		TextView price = (TextView) getViewHolder(convertView, R.id.price);
		TextView give = (TextView) getViewHolder(convertView, R.id.give);
		final GiftsBean bean = result.get(position);
		dispayImage(com.fenvovan.utils.Constant.PHOTO_URI + bean.getPicUrl(), image);
		name.setText(bean.getName());
		price.setText(bean.getCost() + "个金币");
		// The listener is set again on every bind so a recycled row's button acts on its current
		// bean. The context must be an Activity or the cast fails, and the caller gets the result
		// back under request code 200.
		give.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity = (Activity) context;
				Intent intent = new Intent(activity, GiftDetialActivity.class);
				intent.putExtra("user_url", user_url);
				intent.putExtra("gift", bean);
				intent.putExtra("id", id);
				activity.startActivityForResult(intent, 200);
			}
		});

		return convertView;
	}

}
