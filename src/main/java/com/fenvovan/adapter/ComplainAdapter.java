/*
 * Shows complaint images. The entry "local" marks an add-photo placeholder that uses a drawable;
 * every other entry is treated as a file path and decoded into a scaled bitmap.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.easemob.util.ImageUtils;
import com.fenvovan.R;
import com.fenvovan.utils.Log;

import java.util.List;

public class ComplainAdapter extends ModuleAdpaer<String> {


	public ComplainAdapter(Context context, List<String> result) {
		super(context, result);
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.complain_list_item, null);
		
		ImageView image = (ImageView) getViewHolder(convertView, R.id.image);
		
		// Clears any bitmap left by the view's previous row before the new image is set.
		image.setImageBitmap(null);
		if("local".equals(result.get(position)))
		{Log.e("ok",1);
			image.setImageResource(R.drawable.photo_update_icon);
		}
		else{
			Log.e("ok",2);
			// The entry is handed to ImageUtils with a 160 by 160 target, and decoding happens
			// again each time the row is bound.
			image.setImageBitmap(ImageUtils.decodeScaleImage(result.get(position), 160, 160));
		}

		return convertView;
	}
	

}
