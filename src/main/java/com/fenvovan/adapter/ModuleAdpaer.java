/*
 * Base class for list adapters: subclasses write getView and use the caller's list, the inflater
 * and the image options kept here. Rows fetch their child views through getViewHolder, which
 * stores a SparseArray keyed by view id in the row's tag, so each findViewById runs once per
 * recycled row. Images go through the Universal Image Loader singleton.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvovan.R;

import java.util.List;

/**
 * 列表适配器基类：持有调用方传入的同一个列表，行内控件通过 getViewHolder 缓存查找，图片经 Universal Image Loader 加载。
 */
public abstract class ModuleAdpaer<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Held by reference, so changes the caller makes to this list show up after
	 * notifyDataSetChanged.
	 */
	protected List<T> result;
	protected DisplayImageOptions options;

	public ModuleAdpaer(Context context, List<T> result) {
		this.context = context;
		this.result = result;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.build();
	}

	@Override
	public int getCount() {
		return result == null ? 0 : result.size();
	}

	@Override
	public T getItem(int position) {
		return result.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 取行内 id 对应的控件，第一次查找后缓存在 convertView 的 tag 里 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getViewHolder(View convertView, int id) {
		// The row's tag must be unset or already this SparseArray; any other tag object makes this
		// cast fail.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View view = holder.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			// An id that is not found is cached as null, and get also returns null for it, so the
			// lookup runs again on the next call.
			holder.put(id, view);
		}
		return (V) view;
	}

	/**
	 * Uses the default options built in the constructor, which show default_image for empty
	 * addresses and on failure.
	 */
	public void dispayImage(String url, ImageView imageView) {
		dispayImage(url, imageView, options);
	}

	public void dispayImage(String url, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
