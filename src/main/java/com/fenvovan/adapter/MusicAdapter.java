/*
 * Binds music categories to rows, each with a Picasso-loaded picture from PHOTO_URI plus the
 * bean's picture path and the category name. Each row's random button opens RandromMusicActivity
 * for that category.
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
import com.fenvovan.activity.RandromMusicActivity;
import com.fenvovan.bean.MusicBean;
import com.fenvovan.widget.RoundAngleImageView;

import java.util.List;

public class MusicAdapter extends ModuleAdpaer<MusicBean> {

	public MusicAdapter(Context context, List<MusicBean> result) {
		super(context, result);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.music_list_item, null);
		}
		RoundAngleImageView icon = getViewHolder(convertView, R.id.icon);
		TextView random = getViewHolder(convertView, R.id.random);
		TextView name = getViewHolder(convertView, R.id.name);
		final MusicBean bean = result.get(position);
		Picasso.with(context)
			   .load(com.fenvovan.utils.Constant.PHOTO_URI + bean.getMusicClassifyPicUrl())
			   .placeholder(R.drawable.music_default)
			   .into(icon);
		name.setText(bean.getMusicClassifyName());
		// Set on every bind so a reused row opens the category it now shows; only the id extra is
		// sent.
		random.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context must be an Activity for this cast, and the result returns under
				// request code 100.
				Activity activity = (Activity) context;
				Intent intent = new Intent(activity,RandromMusicActivity.class);
				intent.putExtra("id", bean.getMusicClassifyId());
				activity.startActivityForResult(intent,100);
			}
		});
		return convertView;
	}

}
