/*
 * Lets the user enter latitude and longitude by hand, saves them to preferences and reports them
 * to the server in a heartbeat request. processLogic pre-fills the fields from the stored values.
 * The confirm button validates and stores both values, then calls updateGPS, which reads them back
 * from preferences and substitutes the application's current coordinates for any that are empty.
 * isBackground supplies the process-state flag sent with the same request.
 */
package com.fenvovan.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.util.List;

import org.apache.http.Header;

public class SetGpsActivity extends BaseActivity {

	private MyLinearLayout pb;
	private TextView top_left;
	private TextView top_right;
	private TextView top_title;
	private EditText latitude;
	private EditText longitude;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_gps);
	}

	@Override
	protected void findViewById() {
		longitude = (EditText)findViewById(R.id.longitude);
		latitude = (EditText)findViewById(R.id.latitude);
		top_left = (TextView) findViewById(R.id.top_left);
		top_left.setVisibility(View.VISIBLE);
		pb = (MyLinearLayout) findViewById(R.id.pb);
		top_left.setText(R.string.cancel);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		top_right = (TextView) findViewById(R.id.top_right);
		top_right.setVisibility(View.VISIBLE);
		top_right.setText("确定");
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("设置");
		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Empty fields are allowed and clear the stored value; only non-empty text that
				// Double.parseDouble rejects, such as "12a", shows an error and returns before
				// anything is saved.
				String lat = SetGpsActivity.this.latitude.getText().toString();
				String longi = SetGpsActivity.this.longitude.getText().toString();
				// 不是数字的经纬度不保存，也不上传
				try {
					if(!TextUtils.isEmpty(lat)) Double.parseDouble(lat);
					if(!TextUtils.isEmpty(longi)) Double.parseDouble(longi);
				} catch (NumberFormatException e) {
					ToastUtils.show(SetGpsActivity.this, "请填写正确的经纬度");
					return;
				}
				if(TextUtils.isEmpty(lat)){
					PreferenceUtil.putString("latitude","");
				}else{
					PreferenceUtil.putString("latitude",lat);
				}
				if(TextUtils.isEmpty(longi)){
					PreferenceUtil.putString("longitude","");
				}else{
					PreferenceUtil.putString("longitude",longi);
				}
				// Both values are stored before this call because updateGPS reads them from
				// preferences, not from the fields.
				updateGPS();
			}
		});
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		String lat = PreferenceUtil.getString("latitude");
		String longi = PreferenceUtil.getString("longitude");
		if(!TextUtils.isEmpty(lat)){
			this.latitude.setText(lat);
		}
		if(!TextUtils.isEmpty(longi)){
			this.longitude.setText(longi);
		}
	}

	@Override
	public void onClick(View arg0) {
	}
	
	public void updateGPS() {
		String lat = PreferenceUtil.getString("latitude");
		String longi = PreferenceUtil.getString("longitude");
		// An empty stored value, for example after the user cleared the field, is replaced by the
		// application's own latitude or longitude before parsing.
		if(TextUtils.isEmpty(lat)){
			lat = String.valueOf(FenvoVanApplication.getInstance().latitude);
		}
		if(TextUtils.isEmpty(longi)){
			longi = String.valueOf(FenvoVanApplication.getInstance().longitude);
		}
	FenvoVanRestClient.get(
		UrlUtil.heartbeat(this.getApplicationContext(), 
				  Double.parseDouble(lat),
				  Double.parseDouble(longi),
				  isBackground(
				  this.getApplicationContext())),
				SetGpsActivity.this,
			    new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The progress view is shown when the request starts and hidden again on both
				// success and failure.
				pb.setVisibility(View.VISIBLE);
			};

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Cookies from the response headers are handed to StringUtil before the body is
				// printed and success is reported.
				StringUtil.getCookie(arg1);
				System.out.println(new String(arg2));
				pb.setVisibility(View.GONE);
				ToastUtils.show(SetGpsActivity.this, "设置成功");
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				pb.setVisibility(View.GONE);
				ToastUtils.show(SetGpsActivity.this, "设置失败");
			}

			
		});
	}
	
	
	/**
	 * Returns 2 when this app's process is listed with IMPORTANCE_BACKGROUND; any other
	 * importance, or the process not being in the list, gives 1, so a foreground process yields 1.
	 */
	public static  int isBackground(final Context context) { 
		  	ActivityManager activityManager = (ActivityManager) context 
		  	.getSystemService(Context.ACTIVITY_SERVICE); 
		  	List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager 
		  	.getRunningAppProcesses(); 
		  	for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) { 
		  		if (appProcess.processName.equals(context.getPackageName())) { 
		  			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) { 
		  				return 2;
		  			} else { 
		  				return 1;
		  			} 
		  		} 
		  	}
		return 1; 
	}
	
}
