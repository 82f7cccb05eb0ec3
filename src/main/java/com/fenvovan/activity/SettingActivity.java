/*
 * Offers general settings with two actions: checking for an app update and opening AdviceActivity
 * for feedback. The update path reads the installed version name and calls the update endpoint. On
 * a "00000" response code it parses the body with VersionParser. A matching version shows an
 * up-to-date dialog; otherwise a dialog offers to download the new package to external storage
 * through DownloadUtil, and the download id is saved in preferences under "downloadId".
 */
package com.fenvovan.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.bean.VersionBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.VersionParser;
import com.fenvovan.utils.DownloadUtil;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	private Context context = this;
	private TextView topbar_tv_title;
	private ImageView topbar_tv_back;
	private LinearLayout setting_ll_update, setting_ll_advice;
	private PackageManager packageManager;
	private String version;
	private VersionParser parser;
	/**
	 * Set by each successful update check and read later by the download button, so the dialog
	 * acts on the most recent response.
	 */
	private VersionBean versionBean;
	private ProgressDialog pd;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_setting);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		setting_ll_update = (LinearLayout) findViewById(R.id.setting_ll_update);
		setting_ll_advice = (LinearLayout) findViewById(R.id.setting_ll_advice);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		setting_ll_update.setOnClickListener(this);
		setting_ll_advice.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("通用设置");
		topbar_tv_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.setting_ll_update:
			// The installed version is read at click time, before the request, and onSuccess
			// compares against this value.
			version = getAppVersion();
			FenvoVanRestClient.get(UrlUtil.checkForUpdates(context), context,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							StringUtil.getCookie(arg1);
							try {
								// The body is decoded as UTF-8 and must be a JSON object with a
								// string "code"; any parse or field error falls into the catch and
								// shows the server-error toast.
								String result = new String(arg2, "utf-8");
								JSONObject json = new JSONObject(result);
								String code = json.getString("code").trim();
								// Any code other than "00000" after trimming shows nothing at all.
								if ("00000"
										.equalsIgnoreCase(code)) {
									String body = json.getString("body");
									parser = new VersionParser();
									versionBean = parser.parseJSON(body);
									// Versions are compared after trimming and ignoring case, so "
									// 1.2.0" and "1.2.0" count as equal; a version equal to this
									// fixed text is also treated as current.
									if ("未知版本号"
											.equalsIgnoreCase(version)
											|| version.trim().equalsIgnoreCase(
													versionBean.getVersion()
															.trim())) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												context);
										builder.setMessage("\n\n当前已是最新版本\n\n");
										builder.setNegativeButton("好的",
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												});
										builder.create().show();
									} else {

										// 检测到新版本
										AlertDialog.Builder builder = new AlertDialog.Builder(
												context);
										builder.setMessage("\n\n检测到新版本，是否更新？\n\n");
										builder.setNegativeButton(
												"取消",
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												});
										builder.setPositiveButton(
												"确定",
												new android.content.DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Downloading needs mounted external storage;
														// otherwise a long toast is shown and no download
														// starts.
														if (Environment
																.getExternalStorageState()
																.equals(Environment.MEDIA_MOUNTED)) {
															// The file name is everything after the last "/", so
															// a path ending in "/files/app.apk" gives "app.apk";
															// with no "/", lastIndexOf returns -1 and the whole
															// string is used.
															String appname = versionBean
																	.getDownloadUrl()
																	.substring(
																			versionBean
																					.getDownloadUrl()
																					.lastIndexOf(
																							"/") + 1,
																			versionBean
																					.getDownloadUrl()
																					.length());
															// The URL from the response is passed through
															// UrlUtil.download and queued into the
															// "fenvovan/download" directory under the name
															// derived above.
															long downloadId = DownloadUtil
																	.download(
																			context,
																			"fenvovan/download",
																			UrlUtil.download(
																					context,
																					versionBean
																							.getDownloadUrl()),
																			appname);
															PreferenceUtil
																	.putLong(
																			"downloadId",
																			downloadId);
															ToastUtils
																	.show(context,
																			"正在下载，请到通知栏查看下载中");
														} else {
															Toast.makeText(
																	context,
																	"sd卡不可用",
																	Toast.LENGTH_LONG)
																	.show();
														}
													}
												});
										builder.create().show();
									}
								}
							} catch (Exception e) {
								ToastUtils.show(context, "服务器异常，请稍后再试");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Network or HTTP failures show the same message as a malformed
							// response.
							ToastUtils.show(context, "服务器异常，请稍后再试");
						}
					});
			break;
		case R.id.setting_ll_advice:
			Intent intent = new Intent();
			intent.setClass(context, AdviceActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 获取当前应用的版本名称
	 * 
	 * @return 版本名称，获取失败时为默认文字
	 */
	private String getAppVersion() {
		String version = "";

		try {
			packageManager = getPackageManager();
			PackageInfo packinfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// When the package lookup fails, the stack trace is printed and this fixed text is
			// returned in place of a version name.
			version = "版本号未知";
		}

		return version;
	}
}
