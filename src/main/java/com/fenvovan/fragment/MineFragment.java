/*
 * Shows the signed-in user's profile page, lets them toggle whether they accept virtual lovers,
 * opens the other account screens and signs out. getData fetches the profile, caches some of its
 * fields in preferences, fills the photo, nickname, number and switch views, and stores the parsed
 * result in personInfoBean. onClick reads personInfoBean for the level screens and the toggle.
 * getData runs when the view is built, when the fragment is shown again, and when a screen started
 * with request code 30 returns. Views must be looked up before listeners are set and before any
 * request starts, because the callbacks write to those fields.
 */
package com.fenvovan.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.activity.AboutActivity;
import com.fenvovan.activity.AccountActivity;
import com.fenvovan.activity.GiftActivity;
import com.fenvovan.activity.IdentityActivity;
import com.fenvovan.activity.LoverActivity;
import com.fenvovan.activity.MoneyActivity;
import com.fenvovan.activity.PersonActivity;
import com.fenvovan.activity.SetGpsActivity;
import com.fenvovan.activity.SettingActivity;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.bean.PersonInfoBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.NealyParser;
import com.fenvovan.parser.PersonInfoParser;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The fragment itself is the one click listener for every row, and onClick tells the rows apart by
 * view id.
 */
public class MineFragment extends Fragment implements View.OnClickListener{
	
	private String TAG="MineFragment";
    /**
     * These rows are assigned in findViewById and stay null until onCreateView runs.
     */
    private LinearLayout mine_ll_datum,mine_ll_identity,mine_ll_lover,mine_ll_chart,mine_ll_virtual_lover
    ,mine_ll_money,mine_ll_gift,mine_ll_about,mine_ll_account,mine_ll_setting,mine_ll_settgps;
    /**
     * Made visible in onStart of each request and hidden again on the success, error and failure
     * paths of the profile and toggle requests.
     */
    private MyLinearLayout mine_myProgressBar;
    private TextView mine_tv_logout,mine_tv_num,mine_tv_nikename;
    private ImageView mine_iv_photo,mine_iv_virtual_lover_switch;
    /**
     * The hosting activity, captured in onCreateView and used for building URLs, sending requests,
     * creating intents and showing toasts.
     */
    private Context context;
    
    private NealyParser nealyParser;
    private PersonInfoParser personInfoParser;
    /**
     * Null until the first successful getData, replaced on each later success, and changed in
     * place by a confirmed virtual-lover toggle.
     */
    private PersonInfoBean personInfoBean;
    
    ImageLoader imageLoader ;
	/**
	 * Shows the default photo while loading, for an empty URI and on failure, and caches in memory
	 * and on disk. RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Fades a photo in the first time its URI loads in this process.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null root means the container's layout params are not applied to the
        // root element. The fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.mine_fragment, null);
        // Must be set before initView, because getData builds its URL and request from context.
        context = getActivity();
        initView(view);
        return view;
    }


    /**
     * The order matters: listeners need the found views, and the request callbacks write to them.
     */
    private void initView(View view) {
    	findViewById(view);
    	setListener();
    	processLogic(view);
    }

	private void findViewById(View view) {
		mine_iv_photo = (ImageView) view.findViewById(R.id.mine_iv_photo);
		mine_tv_nikename = (TextView) view.findViewById(R.id.mine_tv_nikename);
		mine_tv_num = (TextView) view.findViewById(R.id.mine_tv_num);
		mine_ll_datum = (LinearLayout) view.findViewById(R.id.mine_ll_datum);
		mine_ll_identity = (LinearLayout) view.findViewById(R.id.mine_ll_identity);
		mine_ll_lover = (LinearLayout) view.findViewById(R.id.mine_ll_lover);
		mine_ll_chart = (LinearLayout) view.findViewById(R.id.mine_ll_chart);
		mine_ll_virtual_lover = (LinearLayout) view.findViewById(R.id.mine_ll_virtual_lover);
		mine_iv_virtual_lover_switch = (ImageView)view.findViewById(R.id.mine_iv_virtual_lover_switch);
		mine_ll_money = (LinearLayout) view.findViewById(R.id.mine_ll_money);
		mine_ll_gift = (LinearLayout) view.findViewById(R.id.mine_ll_gift);
		mine_ll_about = (LinearLayout) view.findViewById(R.id.mine_ll_about);
		mine_ll_account = (LinearLayout) view.findViewById(R.id.mine_ll_account);
		mine_ll_setting = (LinearLayout) view.findViewById(R.id.mine_ll_setting);
		mine_myProgressBar = (MyLinearLayout) view.findViewById(R.id.mine_myProgressBar);
		mine_tv_logout = (TextView) view.findViewById(R.id.mine_tv_logout);
		mine_ll_settgps = (LinearLayout) view.findViewById(R.id.mine_ll_settgps);
	}

	

	private void setListener() {
		mine_ll_datum.setOnClickListener(this);
		mine_ll_identity.setOnClickListener(this);
		mine_ll_lover.setOnClickListener(this);
		mine_ll_chart.setOnClickListener(this);
		mine_ll_virtual_lover.setOnClickListener(this);
		mine_ll_money.setOnClickListener(this);
		mine_ll_gift.setOnClickListener(this);
		mine_ll_about.setOnClickListener(this);
		mine_ll_account.setOnClickListener(this);
		mine_ll_setting.setOnClickListener(this);
		mine_tv_logout.setOnClickListener(this);
		mine_ll_settgps.setOnClickListener(this) ;
		
	}

	

	/**
	 * The loader and options must exist before getData, because its success path displays the
	 * photo with them.
	 */
	private void processLogic(View view) {
		imageLoader = ImageLoader.getInstance();
		
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.photo_defaut_icon)
				.showImageForEmptyUri(R.drawable.photo_defaut_icon)
				.showImageOnFail(R.drawable.photo_defaut_icon).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		getData();	
	}
	
	
	/**
	 * Sends a GET for the profile. On code "00000" it parses "body", caches the fields and updates
	 * the views. On any other code it passes the server's code and msg to the error toast helper.
	 * A missing field or bad JSON lands in the catch, which only hides the progress bar.
	 */
	public void getData(){
		FenvoVanRestClient.get(UrlUtil.getPersonInfo1(context), context,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						mine_myProgressBar.setVisibility(View.VISIBLE);
					}

					public void onSuccess(int statusCode, Header[] headers,
							byte[] body) {
						StringUtil.getCookie(headers);
						try {
							String result = new String(body, "utf-8");
							JSONObject json = new JSONObject(result);
							String code = json.getString("code").trim() ;
							// optString gives "" when "body" is absent, so the parser receives an
							// empty string rather than null.
							result = json.optString("body") ;
							if("00000".equalsIgnoreCase(code)){	
								personInfoParser = new PersonInfoParser() ;
								personInfoBean = personInfoParser.parseJSON(result);
								// The cached sex, grade and switch values are stored for every
								// profile. The photo block runs only when the URL is non-empty,
								// non-null and not the literal text "null".
								PreferenceUtil.putInt("sex", personInfoBean.getSex());
								PreferenceUtil.putInt("gradeChat", personInfoBean.getGradeChat());
								PreferenceUtil.putInt("acceptVirtualLovers", personInfoBean.getAcceptVirtualLovers());
								PreferenceUtil.putInt("gradeCapacity", personInfoBean.getGradeCapacity());
								if(!"".equals(personInfoBean.getPhotoUrl())&&personInfoBean.getPhotoUrl()!= null&&!"null".equals(personInfoBean.getPhotoUrl())){
									// The view gets the full download URL, but the preference
									// keeps the raw photo path.
									String url = UrlUtil.download_photo(context, personInfoBean.getPhotoUrl());
									PreferenceUtil.putString("photoUrl", personInfoBean.getPhotoUrl());
									System.out.println(url);
									imageLoader.displayImage(url, mine_iv_photo, options
											,animateFirstListener);
									
									// Rewrites the cached "userdata" JSON with the new photo path
									// by parsing it into a NealyBean and serializing it with
									// fastjson. Any exception, such as absent or unreadable
									// userdata, is swallowed, so the old cache stays and display
									// continues.
									try {
										String jsonBean = PreferenceUtil.getString("userdata");
										nealyParser = new NealyParser() ;
										NealyBean nealyBean = nealyParser.parseJSON(jsonBean);
										nealyBean.setPhotoUrl(personInfoBean.getPhotoUrl());
										
										jsonBean = com.alibaba.fastjson.JSONObject.toJSONString(nealyBean) ;
										PreferenceUtil.putString("userdata", jsonBean);
									} catch (Exception e) {
									}
									
								}
								// The label keeps its previous text when the nickname is empty,
								// null or "null".
								if(!"".equals(personInfoBean.getNikename())&&personInfoBean.getNikename()!= null&&!"null".equals(personInfoBean.getNikename())){
									mine_tv_nikename.setText(personInfoBean.getNikename());
								}
								// Set unconditionally. A null phone shows as the text "null"
								// through string concatenation.
								mine_tv_num.setText("言趣号:"+personInfoBean.getPhone());
								
								// The icon follows the server value. Any value other than the two
								// constants leaves the icon as it was.
								switch (personInfoBean.getAcceptVirtualLovers()) {
								case Constant.NOACCEPTVIRTUALLOVERS:
									mine_iv_virtual_lover_switch.setImageResource(R.drawable.switch_off);
									break;
								case Constant.ACCEPTVIRTUALLOVERS:
									mine_iv_virtual_lover_switch.setImageResource(R.drawable.switch_on);
									break;

								default:
									break;
								}
								
							}else {
								// If "msg" is missing, getString throws and the catch hides the
								// bar without a toast.
								String msg = json.getString("msg").trim();
								StringUtil.ToastError(code, msg,context);
							}
							mine_myProgressBar.setVisibility(View.GONE);
						} catch (Exception e) { 
							mine_myProgressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						mine_myProgressBar.setVisibility(View.GONE);
						ToastUtils.show(context, "网络异常，请稍后再试");

					}

				});
	}

	@Override
	public void onClick(View v) {
		// Every branch that reads personInfoBean depends on an earlier getData call having
		// succeeded and set it; until then those items do nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mine_ll_datum:
			intent.setClass(context, PersonActivity.class);
			// Request code 30 makes onActivityResult fetch the profile again. The datum, identity,
			// lover and chart rows all use it.
			startActivityForResult(intent, 30);
			break;
		case R.id.mine_ll_identity:
			if (personInfoBean == null)
				break;
			intent.setClass(context, IdentityActivity.class);
			intent.putExtra("identity",personInfoBean.getGradeCapacity());
			startActivityForResult(intent, 30);
			break;
		case R.id.mine_ll_lover:
			if (personInfoBean == null)
				break;
			intent.setClass(context, LoverActivity.class);
			intent.putExtra("level",personInfoBean.getGradeLover());
			// LoverActivity serves two rows: type 1 with the lover level, and type 2 (below) with
			// the chat level.
			intent.putExtra("type",1);
			startActivityForResult(intent, 30);
			break;
		case R.id.mine_ll_chart:
			if (personInfoBean == null)
				break;
			intent.setClass(context, LoverActivity.class);
			intent.putExtra("level",personInfoBean.getGradeChat());
			intent.putExtra("type",2);
			startActivityForResult(intent, 30);
			break;
		case R.id.mine_ll_virtual_lover:
			if (personInfoBean == null)
				break;
			String userJson = "";

	    	// This sends the opposite of the current setting: 0 sends 1, and 1 sends 0. For any
	    	// other value, userJson stays empty.
	    	final int oldValue = personInfoBean.getAcceptVirtualLovers();
	    	switch (oldValue) {
	    	case Constant.NOACCEPTVIRTUALLOVERS:
	    		userJson = "{\"acceptVirtualLovers\":1}";
	    		break;
	    	case Constant.ACCEPTVIRTUALLOVERS:
	    		userJson = "{\"acceptVirtualLovers\":0}" ;
	    		break;

	    	default:
	    		break;
	    	}
			// For an unexpected oldValue, an empty user_json is still posted.
			final RequestParams params = new RequestParams();
			params.put("user_json", userJson);
			// The new setting is sent as a one-field JSON string in the "user_json" form
			// parameter.
			FenvoVanRestClient.post(UrlUtil.modifyPersonInfo(context),params, context,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							mine_myProgressBar.setVisibility(View.VISIBLE);
						}

						public void onSuccess(int statusCode, Header[] headers,
								byte[] body) {
							StringUtil.getCookie(headers);
							try {
								String result = new String(body, "utf-8");
								JSONObject json = new JSONObject(result);
								String code = json.getString("code").trim() ;
								result = json.optString("body") ;
								if("00000".equalsIgnoreCase(code)){		
									
									// The local flag and the icon change only after the server
									// confirms with "00000", to the value this request sent, so a
									// second tap before the answer doesn't flip them back.
									switch (oldValue) {
									case Constant.NOACCEPTVIRTUALLOVERS:
										personInfoBean.setAcceptVirtualLovers(Constant.ACCEPTVIRTUALLOVERS);
										mine_iv_virtual_lover_switch.setImageResource(R.drawable.switch_on);
										break;
									case Constant.ACCEPTVIRTUALLOVERS:
										personInfoBean.setAcceptVirtualLovers(Constant.NOACCEPTVIRTUALLOVERS);
										mine_iv_virtual_lover_switch.setImageResource(R.drawable.switch_off);
								         
										break;

									default:
										break;
									}
									
								}else {
									String msg = json.getString("msg").trim();
									StringUtil.ToastError(code, msg,context);
								}
								mine_myProgressBar.setVisibility(View.GONE);
							} catch (Exception e) { 
								mine_myProgressBar.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

							// 网络连接异常
							ToastUtils.show(context, "网络连接异常，请稍后再试");
							mine_myProgressBar.setVisibility(View.GONE);
						}


					});	
			break;
		case R.id.mine_ll_money:
			// These screens use startActivity, so returning from them does not fetch the profile
			// again.
			intent.setClass(context, MoneyActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_ll_gift:
			intent.setClass(context, GiftActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_ll_about:
			intent.setClass(context, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_ll_account:
			intent.setClass(context, AccountActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_ll_setting:
			intent.setClass(context, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_ll_settgps:
			Intent intentGPS = new Intent(getActivity(),SetGpsActivity.class);
			startActivity(intentGPS);
			break;
		case R.id.mine_tv_logout:
			// The response body is not examined. Success and failure both remove the same four
			// preference keys and call exit, so the local sign-out happens even when the server
			// cannot be reached.
			FenvoVanRestClient.get(UrlUtil.signout(context), context,new AsyncHttpResponseHandler(){

				@Override
				public void onStart() {
					mine_myProgressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] body) {
					PreferenceUtil.removeString("id") ;
					PreferenceUtil.removeString("easemobId") ;
					PreferenceUtil.removeString("userd") ;
					PreferenceUtil.removeString("cookie") ;
					FenvoVanApplication.getInstance().exit() ;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					PreferenceUtil.removeString("id") ;
					PreferenceUtil.removeString("easemobId") ;
					PreferenceUtil.removeString("userd") ;
					PreferenceUtil.removeString("cookie") ;
					FenvoVanApplication.getInstance().exit() ;
				}
				
			
			});
			break;
		default:
			break;
		}
	}
    
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 资料、身份、等级界面返回后刷新，下次打开时带的等级才是新的
		if (requestCode == 30) {
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			getData();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Static, so it holds no reference to the fragment. The static list is shared by every
	 * instance for the life of the process and grows by one per distinct URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves the view untouched.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first load of a URI fades it in over 500 ms and records it,
				// while a later load of the same URI, such as one from cache after a refresh,
				// shows at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
