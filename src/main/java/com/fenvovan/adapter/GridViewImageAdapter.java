/*
 * Backs a photo grid that shows up to eight photos from a list of UpdatePhotoBean entries, decoded
 * from local file paths, plus an add cell drawn with the plus image. getCount decides how many
 * cells exist, and getView maps each cell position onto the list, so the two must agree on where
 * the add cell sits. With fewer than eight photos the add cell comes first and photo k is drawn at
 * position k+1. With exactly eight photos there is no add cell and positions map straight onto the
 * list.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvovan.R;
import com.fenvovan.bean.UpdatePhotoBean;
import com.fenvovan.utils.StringUtil;

import java.io.File;
import java.util.List;

public class GridViewImageAdapter extends BaseAdapter {
	private Context context;
	private List<UpdatePhotoBean> photoBeans;// 更新资料的图片
	
	public GridViewImageAdapter(Context context, List<UpdatePhotoBean> photoBeans){
		this.context = context;
		this.photoBeans = photoBeans;
	}
	
	@Override
	public int getCount() {
		//如果为null，只显示+号
		if(photoBeans == null){
			// A null list yields one cell, the add cell alone; three photos yield four cells.
			return 1;
		}else{
			//如果不为null，并且小于8张，添加一张（未添加照片） 
			if(photoBeans.size() < 8){
				return photoBeans.size() + 1;
			}else{
				//如果不为null，并且不少于8张，显示8张图片，，没有+号
				return 8;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return photoBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gridview_item_addpic, null);
			holder = new ViewHolder();
			// The looked-up views are kept in the tag, so recycled cells read them back instead of
			// searching the layout again.
			holder.gridview_item_iv_add = (ImageView) convertView.findViewById(R.id.gridview_item_iv_add);
			holder.gridview_item_iv = (ImageView) convertView.findViewById(R.id.gridview_item_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//如果photoBeans不为null 并且大小等于8张，不显示+号
		if(photoBeans != null && photoBeans.size() == 8){
			// Here position indexes the list directly, because no add cell comes before the
			// photos.
			UpdatePhotoBean photoBean = photoBeans.get(position);
			//如果positon的url地址不为空，显示图片，隐藏+号
			if(!StringUtil.isBlank(photoBean.getPath())){
				holder.gridview_item_iv_add.setVisibility(View.GONE);
				holder.gridview_item_iv.setVisibility(View.VISIBLE);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				File file = new File(photoBean.getPath());
				// The file size picks the decode subsample. A 300 KB file falls in the 400 KB
				// bucket and gets inSampleSize 3. A missing file reports length 0 and gets 1.
				long size = file.length();
	        	if(size <= 50 * 1024){
	        		opts.inSampleSize = 1;
	        	}else if(size <= 100 * 1024){
	        		opts.inSampleSize = 2;
	        	}else if(size <= 400 * 1024){
	        		opts.inSampleSize = 3;
	        	}else if(size <= 800 * 1024){
	        		opts.inSampleSize = 4;
	        	}else{
	        		opts.inSampleSize = 8;
	        	}
				Bitmap bitmap = BitmapFactory.decodeFile(photoBean.getPath(),opts);
				holder.gridview_item_iv.setImageBitmap(bitmap);
			}else{
				//如果positon的url地址为空，不显示图片，显示+号
				holder.gridview_item_iv_add.setVisibility(View.VISIBLE);
				holder.gridview_item_iv.setVisibility(View.GONE);
			}
		}else{
			//如果photoBeans为null或者大小小于8张，并且positon为0，不显示图片，显示+号
			if(position == 0){
				holder.gridview_item_iv_add.setVisibility(View.VISIBLE);
				holder.gridview_item_iv.setVisibility(View.GONE);
			}else{//当photoBeans为null或者大小小于8张，并且positon不为0时
				// Subtracting one skips the add cell at position 0, so position 1 shows the first
				// photo.
				UpdatePhotoBean photoBean = photoBeans.get(position - 1);
				//如果positon的url地址不为空，显示图片，隐藏+号
				if(!StringUtil.isBlank(photoBean.getPath())){
					holder.gridview_item_iv_add.setVisibility(View.GONE);
					holder.gridview_item_iv.setVisibility(View.VISIBLE);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					File file = new File(photoBean.getPath());
					long size = file.length();
		        	if(size <= 50 * 1024){
		        		opts.inSampleSize = 1;
		        	}else if(size <= 100 * 1024){
		        		opts.inSampleSize = 2;
		        	}else if(size <= 400 * 1024){
		        		opts.inSampleSize = 3;
		        	}else if(size <= 800 * 1024){
		        		opts.inSampleSize = 4;
		        	}else{
		        		opts.inSampleSize = 8;
		        	}
					Bitmap bitmap = BitmapFactory.decodeFile(photoBean.getPath(),opts);
					holder.gridview_item_iv.setImageBitmap(bitmap);
				}else{
					//如果positon的url地址为空，不显示图片，显示+号
					holder.gridview_item_iv_add.setVisibility(View.VISIBLE);
					holder.gridview_item_iv.setVisibility(View.GONE);
				}
			}
		}
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView gridview_item_iv_add;
		ImageView gridview_item_iv;
	}
}
