/*
 * Shows a swipeable pager of photos passed in the launching intent and keeps a "current/total"
 * label in step with the selected page. The extra under IMAGE_TYPE picks the mode. For others'
 * photos the imagebrowser_ll_my layout is hidden and the pager only browses. For one's own photos
 * two buttons either delete the current photo or make it the head picture. Each action sends a GET
 * through FenvoVanRestClient and shows a progress overlay until the reply; on the success code
 * "00000" it updates either the shared photo list, index and total, or the cached user data.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.adapter.ImageBrowserAdapter;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.bean.PhotoBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.NealyParser;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;
import com.fenvovan.widget.PhotoTextView;
import com.fenvovan.widget.ScrollViewPager;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 照片浏览界面
 */
public class ImageBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
	// 照片类型
	public static final String IMAGE_TYPE = "image_type";
	// 自己的照片类型
	public static final String TYPE_MYSELF = "image_myself";
	// 他人的照片类型
	public static final String TYPE_OTHERS = "image_others";

	private ScrollViewPager mSvpPager; // 自定义变形滚动ViewPager
	private PhotoTextView mPtvPage; // 显示当前浏览第几页
	private ImageBrowserAdapter mAdapter; // 自定义适配器
	/**
	 * Zero-based index into photoBeans, read by both button actions to pick the photo they act on.
	 */
	private int mPosition; // 当前浏览的位置
	private String mType; // 类型：自己的照片或他人的照片
	/**
	 * Size of photoBeans as last shown; it is the label's denominator and is refreshed after each
	 * successful delete.
	 */
	private int mTotal; // 图片总数

	/**
	 * Photos from the intent extra "entity"; this same list is given to each ImageBrowserAdapter,
	 * so removals from it show up once a new adapter is set.
	 */
	private ArrayList<PhotoBean> photoBeans;
	private TextView bottom_btn_bar_tv_leftbtn;//删除
	private TextView bottom_btn_bar_tv_rightbtn;//设为头像
	private LinearLayout imagebrowser_ll_my;
	private NealyParser nealyParser;
	/**
	 * Holds the activity itself, so the anonymous HTTP handlers can use it for requests and
	 * toasts.
	 */
	private Context context=this;
	private MyLinearLayout imagebrowser_myProgressBar;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_imagebrowser);
	}

	@Override
	protected void findViewById() {
		mSvpPager = (ScrollViewPager) findViewById(R.id.imagebrowser_svp_pager);
		mPtvPage = (PhotoTextView) findViewById(R.id.imagebrowser_ptv_page);
		imagebrowser_ll_my=(LinearLayout)findViewById(R.id.imagebrowser_ll_my);
		bottom_btn_bar_tv_leftbtn=(TextView)findViewById(R.id.bottom_btn_bar_tv_leftbtn);
		bottom_btn_bar_tv_rightbtn=(TextView)findViewById(R.id.bottom_btn_bar_tv_rightbtn);
		imagebrowser_myProgressBar=(MyLinearLayout)findViewById(R.id.imagebrowser_myProgressBar);
	}

	@Override
	protected void setListener() {
		mSvpPager.setOnPageChangeListener(this);
		bottom_btn_bar_tv_leftbtn.setOnClickListener(this);
		bottom_btn_bar_tv_rightbtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		bottom_btn_bar_tv_leftbtn.setText("删除");
		bottom_btn_bar_tv_rightbtn.setText("设为头像");
		// The mode, the starting index (default 0) and the photo list all come from the intent
		// extras.
		mType = getIntent().getStringExtra(IMAGE_TYPE);
		mPosition = getIntent().getIntExtra("position", 0);
		photoBeans = (ArrayList<PhotoBean>) getIntent().getSerializableExtra("entity");
		if (TYPE_OTHERS.equals(mType)) {
			imagebrowser_ll_my.setVisibility(View.GONE);
			mTotal=photoBeans.size();
			if (mPosition > mTotal) {
				mPosition = mTotal - 1;
			}
			// The label is one-based: index 0 of 5 photos reads "1/5".
			mPtvPage.setText((mPosition + 1) + "/" + mTotal);
			mAdapter = new ImageBrowserAdapter(photoBeans);
			mSvpPager.setAdapter(mAdapter);
			// Passing false jumps straight to the page without a scroll animation.
			mSvpPager.setCurrentItem(mPosition, false);
		} else if (TYPE_MYSELF.equals(mType)) {
			//移除最后一张图片
			photoBeans.remove(photoBeans.size()-1);
			// With a single photo left the delete button is hidden, so the last remaining photo
			// cannot be deleted from this screen.
			if(photoBeans.size()==1){
				bottom_btn_bar_tv_leftbtn.setVisibility(View.GONE);
			}
			imagebrowser_ll_my.setVisibility(View.VISIBLE);
			mTotal =photoBeans.size();
			if (mPosition > mTotal) {
				mPosition = mTotal - 1;
			}
			mPtvPage.setText((mPosition + 1) + "/" + mTotal);
			mAdapter = new ImageBrowserAdapter(photoBeans);
			mSvpPager.setAdapter(mAdapter);
			mSvpPager.setCurrentItem(mPosition, false);
		}

	}

	/**
	 * ViewPager状态变化监听
	 * 
	 * @param arg0
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * ViewPager滑动时调用
	 * 
	 * @param arg0
	 *            当前条目position
	 * @param arg1
	 *            页面偏移的百分比
	 * @param arg2
	 *            页面滚动了多少像素
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * ViewPager页面选中时回调
	 * 
	 * @param postion
	 *            当前被选中页面的position
	 */
	@Override
	public void onPageSelected(int postion) {
		// Keeps the label and the index used by onClick in step with swiping.
		mPosition = postion;
		mPtvPage.setText((mPosition + 1) + "/" + mTotal);
	}

	@Override
	public void onBackPressed() {
		// Result code 600 is returned on every back press, the same code a successful head-picture
		// change sets; zoom_exit replaces the default exit animation.
		setResult(600);
		finish();
		overridePendingTransition(0, R.anim.zoom_exit);
	}

	@Override
	public void onClick(View v) {
		//位置越界时退回到最后一张
		if(mPosition==mTotal){
			mPosition--;
		}
		// photoBean is final so the async callbacks act on the photo that was current when the
		// button was pressed, even if the user swipes before the reply.
		final PhotoBean photoBean= photoBeans.get(mPosition);
		String photoId = photoBean.getPhotoId();
		switch (v.getId()) {
		case R.id.bottom_btn_bar_tv_leftbtn:
			//删除(只能是我们自己的相册才能删)
			FenvoVanRestClient.get(UrlUtil.deletePhoto(context, photoId),context, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					// The overlay stays visible until the finally block in onSuccess or onFailure
					// hides it.
					imagebrowser_myProgressBar.setVisibility(View.VISIBLE);
					super.onStart();
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					StringUtil.getCookie(arg1);
					try {
						String str = new String(arg2, "utf-8");
						JSONObject json = new JSONObject(str);
						String code = json.getString("code").trim();
						// Success is the code "00000" in the JSON reply; any other code is shown
						// with the reply's msg through StringUtil.ToastError.
						if ("00000".equalsIgnoreCase(code)) {
							//删除成功
							ToastUtils.show(context, "删除照片成功");
							// Removes by object, then clamps the index: deleting the last of three
							// photos at index 2 leaves mTotal 2 and index 1, so the label reads
							// "2/2".
							photoBeans.remove(photoBean);
							mTotal=photoBeans.size();
							if(mPosition>=mTotal){
								mPosition=mTotal-1;
							}
							mPtvPage.setText((mPosition + 1) + "/" + mTotal);
							if (mTotal == 1) {
								bottom_btn_bar_tv_leftbtn.setVisibility(View.GONE);
							}
							// A fresh adapter over the shortened list is set and the pager jumps
							// to the clamped index.
							mAdapter = new ImageBrowserAdapter(photoBeans);
							mSvpPager.setAdapter(mAdapter);
							mSvpPager.setCurrentItem(mPosition, false);
						} else {
							String msg = json.getString("msg").trim();
							StringUtil.ToastError(code, msg, context);
						}
					} catch (Exception e) {
						// A reply that is not valid JSON or lacks code or msg is only logged, and
						// finally still hides the overlay.
						e.printStackTrace();
					} finally {
						imagebrowser_myProgressBar.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					ToastUtils.show(context, "服务器异常，请稍后再试");
					imagebrowser_myProgressBar.setVisibility(View.GONE);
				}
			});
			break;
		case R.id.bottom_btn_bar_tv_rightbtn:
			//设为头像
			//调用接口
			FenvoVanRestClient.get(UrlUtil.setHeadPic(context, photoId),context, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					imagebrowser_myProgressBar.setVisibility(View.VISIBLE);
					super.onStart();
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					StringUtil.getCookie(arg1);
					try {
						String str = new String(arg2, "utf-8");
						JSONObject json = new JSONObject(str);
						String code = json.getString("code").trim();
						if ("00000".equalsIgnoreCase(code)) {
							//设置成功
							setResult(600);
							ToastUtils.show(context, "设置头像成功");
							//设置完头像之后,把更新后的用户信息存到sp文件中,在取的时候,从sp文件中取出
							try {
								// The cached user JSON under "userdata" is parsed, given this
								// photo's URL and written back with fastjson, so later reads of
								// that preference see the new head picture. Any failure here is
								// ignored, and the activity still finishes.
								String jsonBean = PreferenceUtil.getString("userdata");
								nealyParser = new NealyParser();
								NealyBean nealyBean = nealyParser.parseJSON(jsonBean);
								nealyBean.setPhotoUrl(photoBean.getUrl());
								jsonBean = com.alibaba.fastjson.JSONObject.toJSONString(nealyBean);
								PreferenceUtil.putString("userdata", jsonBean);
							} catch (Exception e) {
								
							}
							ImageBrowserActivity.this.finish();
						} else {
							String msg = json.getString("msg").trim();
							StringUtil.ToastError(code, msg, context);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						imagebrowser_myProgressBar.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					ToastUtils.show(context, "服务器异常，请稍后再试");
					imagebrowser_myProgressBar.setVisibility(View.GONE);
				}
			});
			break;
		default:
			break;
		}
	}

}
