/*
 * Pages through a list of photos for a ViewPager. It builds one full-screen ImageView per page
 * when the pager asks for it and removes that view when the pager discards the page. Each image is
 * fetched through the shared Universal Image Loader instance with memory and disk caching, and a
 * default icon is shown when the address is empty or loading fails.
 */
package com.fenvovan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvovan.R;
import com.fenvovan.bean.PhotoBean;
import com.fenvovan.utils.Constant;

import java.util.ArrayList;

/**
 * 照片浏览：每页一张全屏照片。
 */
public class ImageBrowserAdapter extends PagerAdapter {

	private ArrayList<PhotoBean> photos;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.photo_defaut_icon)
			.showImageOnFail(R.drawable.photo_defaut_icon)
			.build();

	public ImageBrowserAdapter(ArrayList<PhotoBean> photos) {
		this.photos = photos;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so the pager never calls instantiateItem.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the ImageView itself, so an identity check is
		// enough to match a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(container.getContext());
		// FIT_CENTER together with MATCH_PARENT in both directions scales the whole photo into the
		// page without cropping it.
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(Constant.PHOTO_URI + photos.get(position).getUrl(), image, options);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
