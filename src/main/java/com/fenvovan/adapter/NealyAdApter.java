/*
 * Renders rows of nearby users from NealyBean items on top of the generic ModuleAdpaer, whose
 * inflater, result list, getViewHolder and dispayImage it uses. Each getView call first resolves
 * the row's views, then loads the avatar from Constant.PHOTO_URI plus the bean's photo path. It
 * then fills the level, sex and age badge, name, chat grade, online state, distance, last active
 * time, lover grade, evaluation background and signature. Every view whose visibility depends on
 * the user has it set on each call, so a reused row does not keep another user's state.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenvovan.R;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.DateUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.TextUtils;
import com.fenvovan.widget.RoundAngleImageView;

import java.util.List;

public class NealyAdApter extends ModuleAdpaer<NealyBean>{
	/**
	 * Built once per adapter and passed to every avatar load.
	 */
	protected DisplayImageOptions options = null; 
	
	public NealyAdApter(Context context, List<NealyBean> result) {
		super(context, result);
		  // resetViewBeforeLoading clears a recycled row's old avatar before the new one arrives.
		  // The default icon covers failed loads and empty URIs, and EXACTLY decodes the image
		  // down to the target view's size.
		  options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheInMemory(true)
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中 
		.showImageOnFail(R.drawable.nealy_item_icon)//缓存图片下载失败后显示的图片 
		.showImageForEmptyUri(R.drawable.nealy_item_icon)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is recycled; its views are then looked up through
		// getViewHolder on every call.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.nealy_list_item, null);
		LinearLayout rowLayout = (LinearLayout) getViewHolder(convertView, R.id.ll);
		RoundAngleImageView icon = (RoundAngleImageView) getViewHolder(convertView,R.id.nealy_icon);
		ImageView level = (ImageView) getViewHolder(convertView, R.id.nealy_iv_level);
		LinearLayout nealy_ll_sex = (LinearLayout) getViewHolder(convertView,R.id.nealy_ll_sex);
		ImageView  nealy_iv_sex = (ImageView) getViewHolder(convertView, R.id.nealy_iv_sex);
		TextView nealy_tv_sex = (TextView) getViewHolder(convertView, R.id.nealy_tv_sex);
		TextView name = (TextView) getViewHolder(convertView, R.id.nealy_tv_name);
		TextView lover = (TextView) getViewHolder(convertView, R.id.nealy_tv_lover);
		TextView  chat = (TextView) getViewHolder(convertView, R.id.nealy_tv_private_chat);
		View spite = getViewHolder(convertView, R.id.spite);
		TextView  disposition = (TextView) getViewHolder(convertView, R.id.nealy_tv_disposition);
		TextView distance = (TextView) getViewHolder(convertView, R.id.nealy_tv_distance);
		TextView time = (TextView) getViewHolder(convertView, R.id.nealy_tv_time);
		TextView  state = (TextView) getViewHolder(convertView, R.id.nealy_tv_state);
		TextView signture = (TextView) getViewHolder(convertView, R.id.nealy_tv_sign);
		NealyBean nealyBean = result.get(position);
		// The bean holds a photo path, which is appended to the shared photo prefix to form the
		// full address.
		String urlString = com.fenvovan.utils.Constant.PHOTO_URI+nealyBean.getPhotoUrl();
	    dispayImage(urlString, icon, options);
	    StringUtil.setLevel(level,nealyBean.getGradeCapacity());
	    setSexandAge(nealy_iv_sex, nealy_tv_sex,nealy_ll_sex, nealyBean.getSex(), nealyBean.getAge());
	    name.setText(nealyBean.getNikename());
	    chat.setText("私聊 "+nealyBean.getGradeChat());
	    // State 2 (busy) is the only case that shows the state label and its separator. States 1
	    // and 3, and any other value, hide both, and every branch sets both views so a reused row
	    // is reset.
	    if(nealyBean.getCurrState() == 1){
			state.setText("在线");
			state.setTextColor(Color.parseColor("#00A3FF"));
			state.setVisibility(View.GONE);
			spite.setVisibility(View.GONE);
	   }else if(nealyBean.getCurrState() == 2){
		   state.setVisibility(View.VISIBLE);
		   state.setText("忙碌");
		   spite.setVisibility(View.VISIBLE);
			state.setTextColor(Color.parseColor("#FE2475"));
	   }else if(nealyBean.getCurrState() == 3){
			state.setTextColor(Color.parseColor("#A9A69D"));
			state.setVisibility(View.GONE);
			spite.setVisibility(View.GONE);
			state.setText("离线");
	   }else{
		   state.setVisibility(View.GONE);
		   spite.setVisibility(View.GONE);
	   }
	   
	   // distance arrives in kilometres, displayed from metres
	   double km = Double.parseDouble(nealyBean.getDistance());
	    // Example: 1.2345 km gives 1234.5, which rounds to 1235 m before TextUtils.getDistance
	    // formats it. parseDouble needs a numeric string and throws NumberFormatException
	    // otherwise.
	    int meters =(int) Math.round(km*1000);
		String distext = TextUtils.getDistance(meters);
		distance.setText(distext);
		time.setText(DateUtil.friendly_time(nealyBean.getLastactive()));
		int acceptVirtualLovers = nealyBean.getAcceptVirtualLovers();
		
		// The lover label, with its grade, appears only when the user's flag equals
		// Constant.ACCEPTVIRTUALLOVERS. Both branches set visibility, so reused rows stay correct.
		if(acceptVirtualLovers == Constant.ACCEPTVIRTUALLOVERS){
			lover.setVisibility(View.VISIBLE);
		lover.setText("恋人 "+nealyBean.getGradeLover());
		}else{
			lover.setVisibility(View.GONE);
		}
		
		StringUtil.setBackGroundByevaluation(disposition,nealyBean.getEvaluation());
		signture.setText(nealyBean.getSignature());
		return convertView;
	}
	
	/**
	 * Any sex value other than Constant.FEMALE gets the boy badge and icon. The age is turned into
	 * a string because TextView.setText(int) would treat the number as a string resource id.
	 */
	private void setSexandAge(ImageView iv,TextView tv,LinearLayout ll,int sex,int age){
		if(sex == Constant.FEMALE){
			ll.setBackgroundResource(R.drawable.pro_sex_girl_btn);
			iv.setImageResource(R.drawable.nealy_age_gril);
			
		}else{
			ll.setBackgroundResource(R.drawable.pro_sex_boy_btn);
			iv.setImageResource(R.drawable.nealy_age_boy);
		}
		tv.setText(age+"");
	}


	

}
