/*
 * Binds a list of received gifts to list rows, one row per MyGiftBean. getView inflates a row only
 * once and keeps its child views in a ViewHolder stored as the row's tag. On each call it fills
 * the gift picture, name, cost and count, plus up to two donor lines, from the bean at that
 * position. Pictures load through the shared ImageLoader using the options built in the
 * constructor. AnimateFirstDisplayListener fades a picture in only the first time its URI finishes
 * loading.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fenvovan.R;
import com.fenvovan.bean.GiftDonorsBean;
import com.fenvovan.bean.MyGiftBean;
import com.fenvovan.utils.DateUtil;
import com.fenvovan.utils.UrlUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyGiftsAdapter extends BaseAdapter {

	private Context context;
	private List<MyGiftBean> myGiftBeans;
	
    /**
     * Shared by every row of this adapter. Its fade bookkeeping is a static list, so that record
     * spans all adapter instances.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * The process-wide loader, taken from ImageLoader.getInstance in the constructor.
     */
    ImageLoader imageLoader;
    private DisplayImageOptions options;

	
	public MyGiftsAdapter(Context context, List<MyGiftBean> myGiftBeans){
		this.context = context;
		this.myGiftBeans = myGiftBeans;
		
        imageLoader = ImageLoader.getInstance();
        // The rose drawable stands in while a picture loads, when the URI is empty and when
        // loading fails. RGB_565 decodes at 2 bytes per pixel instead of the 4 of ARGB_8888, which
        // halves bitmap memory but drops alpha.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.gift_rose) // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.gift_rose)// 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.gift_rose) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
            .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
            .build();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return myGiftBeans ==null ? 0 :myGiftBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return myGiftBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row pays for inflation and findViewById; a recycled row reuses the holder
		// kept in its tag. Because rows are reused, every field below must be set on every call,
		// or another gift's data stays visible.
		if(convertView == null){
			convertView = View.inflate(context,R.layout.listview_my_gifts_item,null);
			holder = new ViewHolder();
			holder.my_gifts_item_tv_gift_img = (ImageView) convertView.findViewById(R.id.my_gifts_item_tv_gift_img);
			holder.my_gifts_item_tv_gift_name = (TextView) convertView.findViewById(R.id.my_gifts_item_tv_gift_name);
			holder.my_gifts_item_tv_gift_value = (TextView) convertView.findViewById(R.id.my_gifts_item_tv_gift_value);
			holder.my_gifts_item_tv_gift_num = (TextView) convertView.findViewById(R.id.my_gifts_item_tv_gift_num);
			holder.my_gifts_item_tv_name1 = (TextView) convertView.findViewById(R.id.my_gifts_item_tv_name1);
			holder.my_gifts_item_tv_time1 = (TextView) convertView.findViewById(R.id.my_gifts_item_tv_time1);
			holder.my_gifts_item_tv_name2 = (TextView) convertView.findViewById(R.id.my_gifts_item_tv_name2);
			holder.my_gifts_item_tv_time2 = (TextView) convertView.findViewById(R.id.my_gifts_item_tv_time2);
			holder.my_gifts_item_ll = (LinearLayout) convertView.findViewById(R.id.my_gifts_item_ll);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyGiftBean myGiftBean = myGiftBeans.get(position);
		// UrlUtil.download_photo builds the picture address from the bean's path, and the listener
		// decides whether the image fades in.
		imageLoader.displayImage(UrlUtil.download_photo(context, myGiftBean.getGiftPicUrl()), holder.my_gifts_item_tv_gift_img, options, animateFirstListener);
		holder.my_gifts_item_tv_gift_name.setText(myGiftBean.getName());
		// The cost gets the coin suffix, e.g. 20 becomes 20金币, and the count becomes X plus the
		// sum, e.g. X3. Concatenating to a string also keeps setText off its int overload, which
		// expects a resource id.
		holder.my_gifts_item_tv_gift_value.setText(myGiftBean.getGiftCost()+"金币");
		holder.my_gifts_item_tv_gift_num.setText("X"+myGiftBean.getGiftSum());
		
		List<GiftDonorsBean> donorsBeans = myGiftBean.getDonors();
		// The first two donors fill the donor lines. With one donor, the second-donor block is
		// hidden; with none, both lines are emptied, so a reused row keeps no other gift's names.
		if(donorsBeans == null || donorsBeans.size() == 0){
			holder.my_gifts_item_ll.setVisibility(View.GONE);
			holder.my_gifts_item_tv_name1.setText("");
			holder.my_gifts_item_tv_time1.setText("");
		}
		if(donorsBeans != null && donorsBeans.size() == 1){
			GiftDonorsBean donorsBean = donorsBeans.get(0);
			holder.my_gifts_item_ll.setVisibility(View.GONE);
			holder.my_gifts_item_tv_name1.setText(donorsBean.getDonorNikename());
			holder.my_gifts_item_tv_time1.setText(DateUtil.getShortDate(donorsBean.getCreateTime()));
		}
		// Only the first two donors appear in the row; any further donors are not shown.
		if(donorsBeans != null && donorsBeans.size() >= 2){
			GiftDonorsBean donorsBean1 = donorsBeans.get(0);
			holder.my_gifts_item_tv_name1.setText(donorsBean1.getDonorNikename());
			holder.my_gifts_item_tv_time1.setText(DateUtil.getShortDate(donorsBean1.getCreateTime()));
			
			// a recycled row may have hidden the second donor line
			holder.my_gifts_item_ll.setVisibility(View.VISIBLE);
			GiftDonorsBean donorsBean2 = donorsBeans.get(1);
			holder.my_gifts_item_tv_name2.setText(donorsBean2.getDonorNikename());
			holder.my_gifts_item_tv_time2.setText(DateUtil.getShortDate(donorsBean2.getCreateTime()));
		}
		
		return convertView;
	}

	
	/**
	 * Caches the row's child views, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		ImageView my_gifts_item_tv_gift_img;
		TextView  my_gifts_item_tv_gift_name;
		TextView  my_gifts_item_tv_gift_value;
		TextView  my_gifts_item_tv_gift_num;
		
		TextView  my_gifts_item_tv_name1;
		TextView  my_gifts_item_tv_time1;
		
		LinearLayout my_gifts_item_ll;
		TextView  my_gifts_item_tv_name2;
		TextView  my_gifts_item_tv_time2;
	}
	
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, this list records every URI that has already faded in for the
         * life of the process. Entries are only ever added.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap, or a URI already recorded, skips the animation, so scrolling back to
            // a row shows its picture without fading again. Example: the first completed load of a
            // URI animates over 500 ms and records the URI; later loads of that URI show without
            // animating.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
