/*
 * Shows a list of background image paths and marks the one the given user has already chosen. The
 * chosen image gets the "unchek" drawable and ignores clicks. Every other image gets the "chek"
 * drawable and, when clicked, opens ShowBigBackGround with its path, for a result.
 */
package com.fenvovan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvovan.R;
import com.fenvovan.activity.ShowBigBackGround;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;

import java.util.List;

public class BackgroundAdapter extends ModuleAdpaer<String> {
	/**
	 * This is read once, in the constructor, from a preference key built from the username, so a
	 * choice made later is not seen until a new adapter is built.
	 */
	private String background;

	public BackgroundAdapter(Context context, List<String> result,String username) {
		super(context, result);
		background = PreferenceUtil.getString(StringUtil.getBkKey(username));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.background_item,null);
		
		ImageView image = (ImageView) getViewHolder(convertView, R.id.child_image);					
		
		final String url = result.get(position);
		// With no stored background (null), every image is clickable.
		if (background != null && background.equals(url)) {
			image.setBackgroundResource(R.drawable.background_iamge_unchek);
			// A recycled view may still carry the listener of the image it showed before.
			image.setOnClickListener(null);
		} else {
			image.setBackgroundResource(R.drawable.background_iamge_chek);
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		             Activity activity = (Activity) context;      
					 Intent intent = new Intent(activity, ShowBigBackGround.class);	
					 intent.putExtra("url", url);
					 // The request code is RESULT_FIRST_USER, which the host Activity must match
					 // in its result handling. The cast requires the context to be an Activity.
					 activity.startActivityForResult(intent,Activity.RESULT_FIRST_USER);					
					
				}
			});
		}
		dispayImage(com.fenvovan.utils.Constant.PHOTO_URI + url, image);
		return convertView;
	}

}
