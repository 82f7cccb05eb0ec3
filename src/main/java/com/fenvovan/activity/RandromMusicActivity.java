/*
 * Shows one random song for a class id, with its cover image, name and singer, and lets the user
 * fetch another, accept it or cancel. processLogic reads the "id" extra, builds the image options
 * and calls getData, and the next button calls getData again. Each successful reply is parsed into
 * a MusicDetailBean that replaces bean and the displayed fields. Accepting returns that bean under
 * "bean" with result code 300.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.bean.MusicDetailBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.RoundAngleImageView;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RandromMusicActivity extends BaseActivity{

	private Context context;
	/**
	 * Shared ImageLoader instance. displayImage uses it to load the cover asynchronously into the
	 * rounded image view.
	 */
	private   ImageLoader imageLoader = ImageLoader.getInstance();
	//声明控件
	private RoundAngleImageView mucic_chage_icon;
	private TextView mucic_chage_cancle;
	private TextView mucic_chage_next;
	private TextView mucic_chage_sure ;
	private TextView mucic_chage_author;
	private TextView mucic_chage_name;
	/**
	 * Built in processLogic before the first getData, so each displayImage call receives the
	 * configured options.
	 */
	protected DisplayImageOptions options = null;
	private MusicDetailBean bean;
	/**
	 * Class id from the "id" extra, sent with every random music request.
	 */
	private String Classid;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mucic_chage_next:
			getData();
			break;
			
		case R.id.mucic_chage_cancel:
			finish();
			break;
			
		case R.id.mucic_chage_sure:
			Intent intent = new Intent();
			intent.putExtra("bean", bean);
			setResult(300, intent);
			finish();
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.music_chage_dialog);
	}

	@Override
	protected void findViewById() {
		mucic_chage_cancle = (TextView) findViewById(R.id.mucic_chage_cancel);
		mucic_chage_next = (TextView) findViewById(R.id.mucic_chage_next);
		mucic_chage_sure = (TextView) findViewById(R.id.mucic_chage_sure);
		mucic_chage_author = (TextView) findViewById(R.id.mucic_chage_author);
		mucic_chage_name = (TextView) findViewById(R.id.mucic_chage_name);
		mucic_chage_icon = (RoundAngleImageView) findViewById(R.id.mucic_chage_icon);
	}

	@Override
	protected void setListener() {
		mucic_chage_cancle.setOnClickListener(this);
		mucic_chage_next.setOnClickListener(this);
		mucic_chage_sure.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// context is set before getData, because the request and its toasts use it.
		context = this;
		Classid = getIntent().getStringExtra("id");
		// resetViewBeforeLoading clears the old cover while the next one loads. Covers are cached
		// in memory and on disk, scaled to exactly the target size, and decoded as RGB_565, which
		// uses two bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder().
				resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true).
				imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		getData();
	}
	private void getData(){
		FenvoVanRestClient.get(UrlUtil.getRandomMusic(context, Classid),context,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// 获取cookie
						StringUtil.getCookie(headers);
						try {
							String result = new String(responseBody,
									"utf-8");
							// 获取结果信息
							JSONObject json = new JSONObject(result);
							String code = json.getString("code").trim();
							// "body" is read before the code check. A reply without it reads as
							// empty, so the error toast still appears.
							result = json.optString("body");

							if ("00000".equalsIgnoreCase(code)) {
								bean = com.alibaba.fastjson.JSONObject
										.parseObject(result,
												MusicDetailBean.class);
								if (bean != null) {
									// The bean's picture URL is appended to Constant.PHOTO_URI to
									// form the address that gets loaded.
									imageLoader.displayImage(com.fenvovan.utils.Constant.PHOTO_URI + bean.getMusicPicUrl(),
											mucic_chage_icon, options);
									mucic_chage_name.setText(bean.getMusicName());
									mucic_chage_author.setText(bean.getMusicSinger());
								}
							} else {
								// 错误信息
								String msg = json.getString("msg").trim();
								StringUtil.ToastError(code, msg, context);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network failure keeps the current song and bean, so tapping next tries
						// again.
						ToastUtils.show(context, "获取音乐数据失败!");

					}
				});
	}

	
}
