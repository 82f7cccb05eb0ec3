/*
 * Binds songs to rows, showing each song's picture, name and singer.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvovan.R;
import com.fenvovan.bean.MusicDetailBean;
import com.fenvovan.widget.RoundAngleImageView;

import java.util.List;

public class MusicDetailAdapter extends ModuleAdpaer<MusicDetailBean> {

	public MusicDetailAdapter(Context context, List<MusicDetailBean> result) {
		super(context, result);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.musicdetail_list_item, null);
		}
		RoundAngleImageView icon = getViewHolder(convertView, R.id.icon);
		TextView author = getViewHolder(convertView, R.id.author);
		TextView name = getViewHolder(convertView, R.id.name);
		// Name and singer are set on every bind, replacing whatever a recycled row held.
		MusicDetailBean bean = result.get(position);
		// The picture goes through the inherited two-argument dispayImage with PHOTO_URI prefixed
		// to the bean's path. MessageChatAdapter, by contrast, passes its own display options.
		dispayImage(com.fenvovan.utils.Constant.PHOTO_URI + bean.getMusicPicUrl(), icon);
		name.setText(bean.getMusicName());
		author.setText(bean.getMusicSinger());
		return convertView;
	}

}
