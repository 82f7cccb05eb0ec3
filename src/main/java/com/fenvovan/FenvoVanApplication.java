/*
 * Process-wide state holder. onCreate publishes the singleton and initialises preferences, the
 * image loader and the helper, then seeds the static device coordinates and keeps them updated
 * from each enabled location provider. Screens register in one of two lists so that exit and
 * exitLogin can finish them in bulk. updateGPS sends a heartbeat that uses coordinates set by hand
 * in preferences before the device fix. The chat screen fills chatTask and chatHistory, keyed by
 * the partner's id.
 */
package com.fenvovan;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvovan.activity.SetGpsActivity;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.ChatTimerTask;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.UrlUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FenvoVanApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static FenvoVanApplication instance;

	/** 本机当前位置（系统定位），-1 表示未知 */
	public static double longitude = -1;
	public static double latitude = -1;

	/** 正在进行的私聊/密友计时，键为对方用户 id */
	public Map<String, ChatTimerTask> chatTask = new ConcurrentHashMap<String, ChatTimerTask>();
	/** 已提示过的结束聊天/保存聊天消息，用于去重 */
	public Map<String, String> lover = new HashMap<String, String>();
	public Map<String, String> chat = new HashMap<String, String>();
	public Map<String, String> history = new HashMap<String, String>();
	/** 同意保存的聊天：用户 id -> 环信 id */
	public Map<String, String> chatHistory = new HashMap<String, String>();

	private List<Activity> activities = new ArrayList<Activity>();
	private List<Activity> loginActivities = new ArrayList<Activity>();

	public static FenvoVanApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the rest of the initialisation so that getInstance is already non-null
		// while it runs.
		instance = this;
		PreferenceUtil.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		new com.fenvovan.helper.FenvoVanHelper().onInit(this);
		// 本机位置：先取最近一次已知位置，再随定位更新
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// getProviders(true) returns only enabled providers. A cached fix is applied at once so
		// coordinates are usable before the first update; updates are then requested at most every
		// 60000 ms or 100 m of movement.
		for (String provider : manager.getProviders(true)) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				locationListener.onLocationChanged(last);
			}
			manager.requestLocationUpdates(provider, 60000, 100, locationListener);
		}
	}

	/**
	 * Only writes the static coordinates. Status changes and provider toggles are ignored, so a
	 * provider that is switched off leaves its last values in place.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 登录、注册等流程界面 */
	public void addLoginActivity(Activity activity) {
		loginActivities.add(activity);
	}

	/** 关闭所有界面，登录、注册等流程界面也在内（不结束进程） */
	public void exit() {
		finishAll(activities);
		finishAll(loginActivities);
	}

	/** 关闭登录、注册等流程界面 */
	public void exitLogin() {
		finishAll(loginActivities);
	}

	/**
	 * Skips activities that are already finishing so none is finished twice, then clears the list
	 * so finished screens are no longer held.
	 */
	private static void finishAll(List<Activity> list) {
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		list.clear();
	}

	/** 上传位置心跳：优先使用手动设置的经纬度 */
	public void updateGPS() {
		String lat = PreferenceUtil.getString("latitude");
		String longi = PreferenceUtil.getString("longitude");
		// Each coordinate falls back on its own: with a stored latitude of "31.2" and no stored
		// longitude, the heartbeat pairs 31.2 with the device longitude, or with -1 if no fix has
		// arrived yet.
		if (TextUtils.isEmpty(lat)) {
			lat = String.valueOf(latitude);
		}
		if (TextUtils.isEmpty(longi)) {
			longi = String.valueOf(longitude);
		}
		FenvoVanRestClient.get(UrlUtil.heartbeat(this, Double.parseDouble(lat), Double.parseDouble(longi),
				SetGpsActivity.isBackground(this)), this, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only the response cookies are kept; neither the body nor a failure is examined.
				StringUtil.getCookie(headers);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
}
