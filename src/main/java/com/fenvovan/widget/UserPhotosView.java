/*
 * Shows a photo list as pager pages of eight tiles, inside a layout inflated from
 * common_userphoto. setPhotos keeps the list and installs a new adapter. Each page inflates a
 * grid, fills tiles by their global list index through bind, and hides the tiles past the end of
 * the list. Clicks report the global index to the listener. The listener field is read at click
 * time, so it can be set before or after setPhotos.
 */
package com.fenvovan.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvovan.R;
import com.fenvovan.bean.PhotoBean;
import com.fenvovan.utils.Constant;

import java.util.ArrayList;

/**
 * 个人照片墙：每页两行共 8 张，左右翻页；update 为 true 的一项显示“添加照片”图标。
 * 点击时回调的位置就是该照片在列表中的下标。
 */
public class UserPhotosView extends LinearLayout {

	public interface onPagerPhotoItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Tile ids in grid order; the list index of a tile is page times the array length plus its
	 * position here.
	 */
	private static final int[] BLOCKS = { R.id.userphoto_avatar_layout_photo_block1,
			R.id.userphoto_avatar_layout_photo_block2, R.id.userphoto_avatar_layout_photo_block3,
			R.id.userphoto_avatar_layout_photo_block4, R.id.userphoto_avatar_layout_photo_block5,
			R.id.userphoto_avatar_layout_photo_block6, R.id.userphoto_avatar_layout_photo_block7,
			R.id.userphoto_avatar_layout_photo_block8 };

	private final ScrollViewPager pager;
	private ArrayList<PhotoBean> photos = new ArrayList<PhotoBean>();
	private onPagerPhotoItemClickListener listener;
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.photo_defaut_icon)
			.showImageForEmptyUri(R.drawable.photo_defaut_icon)
			.showImageOnFail(R.drawable.photo_defaut_icon)
			.build();

	public UserPhotosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.common_userphoto, this, true);
		pager = (ScrollViewPager) findViewById(R.id.userphoto_scrollviewpager);
	}

	public void setOnPagerPhotoItemClickListener(onPagerPhotoItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * A new adapter on every call makes the pager rebuild all pages from the new list. The list is
	 * held as given, so later changes to it appear only in pages built afterwards.
	 */
	public void setPhotos(ArrayList<PhotoBean> photos) {
		this.photos = photos;
		pager.setAdapter(new PhotoPagerAdapter());
	}

	/**
	 * Update items show the add icon and load nothing. Other items load PHOTO_URI joined with the
	 * photo's url, using the placeholder while loading, on failure and for an empty URI. The index
	 * is captured per tile, and the listener is looked up only when the tile is clicked.
	 */
	private void bind(View block, final int index) {
		PhotoBean photo = photos.get(index);
		ImageView avatar = (ImageView) block.findViewById(R.id.userphoto_avatar_item_riv_avatar);
		ImageView add = (ImageView) block.findViewById(R.id.userphoto_avatar_item_riv_avatar1);
		if (photo.isUpdate()) {
			avatar.setVisibility(View.GONE);
			add.setVisibility(View.VISIBLE);
		} else {
			add.setVisibility(View.GONE);
			avatar.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Constant.PHOTO_URI + photo.getUrl(), avatar, options);
		}
		block.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, index);
				}
			}
		});
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Ceiling division: 9 photos give (9+7)/8 = 2 pages, 8 give 1, and an empty list gives
			// 0.
			return (photos.size() + BLOCKS.length - 1) / BLOCKS.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object for a page is the page view itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int page) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.common_userphoto_avatar, container, false);
			for (int i = 0; i < BLOCKS.length; i++) {
				View block = view.findViewById(BLOCKS[i]);
				int index = page * BLOCKS.length + i;
				if (index < photos.size()) {
					bind(block, index);
				} else {
					// INVISIBLE rather than GONE keeps the empty slot's space, so the remaining
					// tiles on the last page stay in their grid positions.
					block.setVisibility(View.INVISIBLE);
				}
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int page, Object object) {
			container.removeView((View) object);
		}
	}
}
