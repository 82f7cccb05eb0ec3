/*
 * Binds joke categories to list rows. Each row shows the category picture, loaded by Picasso from
 * PHOTO_URI plus the bean's picture path, and the category name, and its random button opens
 * RandomJokeActivity for that category.
 */
package com.fenvovan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvovan.R;
import com.fenvovan.activity.RandomJokeActivity;
import com.fenvovan.bean.JokeBean;
import com.fenvovan.widget.RoundAngleImageView;

import java.util.List;

public class JokeAdapter extends ModuleAdpaer<JokeBean> {

	public JokeAdapter(Context context, List<JokeBean> result) {
		super(context, result);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.joke_list_item, null);
		}
		RoundAngleImageView icon = getViewHolder(convertView, R.id.icon);
		TextView random = getViewHolder(convertView, R.id.random);
		TextView name = getViewHolder(convertView, R.id.name);
		final JokeBean bean = result.get(position);
		Picasso.with(context)
			   .load(com.fenvovan.utils.Constant.PHOTO_URI + bean.getJokeClassifyPicUrl())
			   .placeholder(R.drawable.jike_default)
			   .into(icon);
		name.setText(bean.getJokeClassifyName());
		// The listener is set again on every bind, so a recycled row launches for the bean it now
		// shows, not the one it first held.
		random.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the adapter to be built with an Activity context, and the
				// result comes back to that activity under request code 25.
				Activity activity = (Activity) context;
				Intent intent = new Intent(activity,RandomJokeActivity.class);
				intent.putExtra("id", bean.getJokeClassifyId());
				intent.putExtra("title", bean.getJokeClassifyName());
				activity.startActivityForResult(intent,25);
			}
		});
		return convertView;
	}
}
