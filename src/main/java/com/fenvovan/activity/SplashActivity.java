/*
 * Drives the launch screen. On creation it makes sure the screenshot folder exists, then fires two
 * concurrent GET requests: a status check, and an update check. Any status answer other than
 * "true" closes the app. The update check either offers an upgrade dialog or calls login(), which
 * replays the stored phone and password against sign-in and then the chat service before opening
 * MainActivity, falling back to LoginActivity. Network callbacks post to the shared handler, which
 * hides the progress bar and re-shows the login and register buttons.
 */
package com.fenvovan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.bean.LoginResultBean;
import com.fenvovan.bean.VersionBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.LoginResultParser;
import com.fenvovan.parser.VersionParser;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.DownloadUtil;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class SplashActivity extends Activity implements View.OnClickListener{

	private TextView splash_tv_login;
	private TextView splash_tv_reg;
	private MyLinearLayout splash_myProgressBar;
	/**
	 * Captured at construction so the anonymous network and dialog callbacks can start activities
	 * and show toasts without qualifying the outer instance.
	 */
	private Context context =SplashActivity.this;
	/**
	 * Overwritten in login() from the stored "phone" preference and reused by every LoginActivity
	 * fallback as the "num" extra.
	 */
	private String name="";
	private String pwd="";
	private LoginResultBean loginResultBean;
	private LoginResultParser loginResultParser;
	private String version;
	private VersionBean versionBean;
	private VersionParser parser;
	private ProgressDialog pd;
	private PackageManager packageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadViewLayout();
		findViewById();
		setListener();
		processLogic();
	}
	protected void loadViewLayout() {
		setContentView(R.layout.activity_splash);
		FenvoVanApplication.getInstance().addActivity(this);
		// 添加登陆和注册管理
		FenvoVanApplication.getInstance().addLoginActivity(this);
	}

	protected void findViewById() {
		splash_tv_login = (TextView) findViewById(R.id.splash_tv_login);
		splash_tv_reg = (TextView) findViewById(R.id.splash_tv_reg);
		splash_myProgressBar = (MyLinearLayout) findViewById(R.id.splash_myProgressBar);

	}

	protected void setListener() {
		splash_tv_login.setOnClickListener(this);
		splash_tv_reg.setOnClickListener(this);

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * callbacks that post here have their view changes applied on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Both codes hide the progress bar and show the two buttons; code 2 also shows a
			// login-timeout toast, and callers attach a tagged error text as the message object.
			switch (msg.what) {
			case 2:
				Toast.makeText(context, "登陆超时，请重新登陆", Toast.LENGTH_SHORT).show();
				splash_myProgressBar.setVisibility(View.GONE);
				splash_tv_reg.setVisibility(View.VISIBLE);
				splash_tv_login.setVisibility(View.VISIBLE);
				break;
			case 1:
				splash_myProgressBar.setVisibility(View.GONE);
				splash_tv_reg.setVisibility(View.VISIBLE);
				splash_tv_login.setVisibility(View.VISIBLE);
				break;

			}
		};
	};

	protected void processLogic() {
		System.out.println(Constant.IMAGE_PATH);
		// mkdirs also creates any missing parent folders; an existing folder is left untouched.
		File filePath = new File(Constant.PIC_SCREENSHOT);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		//用户状态检查。
		FenvoVanRestClient.get(Constant.MONITOR_URI, context,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// Trimming lets a body with a trailing newline still match; the comparison
					// ignores case, so "TRUE" also passes.
					String msg=new String(responseBody,"utf-8").trim();
					if("true".equalsIgnoreCase(msg)){
						
					}else{
						// Any other body, including an empty one, exits the app; login() and its
						// sign-in callbacks check isFinishing() so they stop after this.
						FenvoVanApplication.getInstance().exit();
					}

					
				} catch (Exception e) {
					handler.obtainMessage(2, "check==>"+e.getMessage()).sendToTarget();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The response text and error message are collected only when a body arrived; with
				// a null body, message 2 is still sent, just with an empty detail.
				String responseMsg ="";
				if(responseBody!=null){
					String errorResponse = new String(responseBody);
					responseMsg+=errorResponse;
					if ( error != null) {
						responseMsg+=error.getMessage();
					}
				}
				handler.obtainMessage(2, "check==>"+responseMsg).sendToTarget();
			}
		});
		//设置EditText默认情况下软键盘不显示
		getWindow().setSoftInputMode(		
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		//获取当前版本号
		version = this.getAppVersion();
		
		// Runs alongside the status check, so its callbacks may fire before or after the exit
		// above.
		FenvoVanRestClient.get(UrlUtil.checkForUpdates(context), context,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				StringUtil.getCookie(headers);
				try {
					String json = new String(responseBody,"utf-8");
					JSONObject jsonobject = new JSONObject(json);
					String code = jsonobject.getString("code").trim();
					// "00000" is the success code here; any other code skips the upgrade prompt
					// and goes straight to login().
					if ("00000".equalsIgnoreCase(code)) {
						String body = jsonobject.getString("body");
						parser= new VersionParser();
						versionBean = parser.parseJSON(body);
						// Each backslash becomes a forward slash so the file name can be cut after
						// the last "/", e.g. "files\app.apk" becomes "files/app.apk".
						String url=versionBean.getDownloadUrl().replaceAll("\\\\", "/");
						versionBean.setDownloadUrl(url);
						// Versions are compared after trimming and ignoring case; any difference,
						// newer or older, opens the dialog, and only an exact match logs in
						// silently.
						if("未知版本号".equalsIgnoreCase(version)){
							login();
						}else if(version.trim().equalsIgnoreCase(versionBean.getVersion().trim())){
							login();
						}else{
							android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SplashActivity.this);
							builder.setTitle("升级提示");
							builder.setMessage(versionBean.getVersionDesc());
							// "Next time" dismisses the prompt and continues with the normal
							// automatic login.
							builder.setNegativeButton("下次", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									login();
								}
							});
							builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The download path does not call login(), so the splash
									// screen stays as it is while the system download runs.
									if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) /*判断SDCard是否存在*/){
					
										// Takes everything after the last slash, e.g.
										// "files/app.apk" gives "app.apk"; with no slash,
										// lastIndexOf returns -1 and the whole URL is used.
										String fileName = versionBean.getDownloadUrl().substring(versionBean.getDownloadUrl().lastIndexOf("/")+1, versionBean.getDownloadUrl().length());
										long down_Id = DownloadUtil.download(context,"fenvovan/download",UrlUtil.download(context, versionBean.getDownloadUrl()), fileName);
										// The download id is saved under "downloadId" so other
										// code can find this download later.
										PreferenceUtil.putLong("downloadId", down_Id);
										ToastUtils.show(context, "正在下载，请到通知栏查看下载中");
									}else{
										login();
										Toast.makeText(SplashActivity.this, "sd卡不可用", Toast.LENGTH_LONG).show();
									}
											
									
								}

							});
							builder.create().show();
						}
						
					}else{
						login();
					}
				} catch (Exception e) {
					// login() runs first, so if it started an automatic login the bar is already
					// visible and the timeout toast is skipped.
					login();
					if (splash_myProgressBar.getVisibility() != View.VISIBLE)// 已自动登录时不报超时
						handler.obtainMessage(2, "checkupdata==>"+e.getMessage()).sendToTarget();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Network failure of the update check never blocks startup; it falls through to
				// login() before reporting.
				login();
				String responseMsg ="";
				if(responseBody!=null){
					String errorResponse = new String(responseBody);
					responseMsg+=errorResponse;
					if ( error != null) {
						responseMsg+=error.getMessage();
					}
				}
				if (splash_myProgressBar.getVisibility() != View.VISIBLE)// 已自动登录时不报超时
					handler.obtainMessage(2, "checkupdata==>"+responseMsg).sendToTarget();
			}
		});
	}
	public void login(){
		// Clears the saved cookie so sign-in starts without a previous session.
		PreferenceUtil.putCookie("");
		name = PreferenceUtil.getString("phone");
// 判断用户是否登录
		if (!"".equals(name) && name != null && StringUtil.isMobile(name)) {
			if (isFinishing())// 授权检查已拒绝，exit() 关了启动页：不再登录，也不开界面
				return;
			// "userd" holds the stored password; when it is empty, LoginActivity opens with the
			// phone number prefilled instead.
			if (!"".equals(PreferenceUtil.getString("userd"))) {
				// The bar replaces the buttons during automatic login, which the update-check
				// callbacks read to suppress their timeout toast.
				splash_myProgressBar.setVisibility(View.VISIBLE);
				splash_tv_reg.setVisibility(View.GONE);
				splash_tv_login.setVisibility(View.GONE);
				pwd = PreferenceUtil.getString("userd");
				// Credentials go both into the URL built by UrlUtil.signin and into the form body.
				FenvoVanRestClient.post(UrlUtil.signin(name, pwd,context), new RequestParams("phone", name, "password", pwd), SplashActivity.this, new AsyncHttpResponseHandler(){
					@Override
					
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (isFinishing())// 答复晚于授权检查的拒绝
							return;
						StringUtil.getCookie(headers);
						try {
							String json = new String(responseBody,"utf-8");
							JSONObject jsonobject = new JSONObject(json);
							String code = jsonobject.getString("code").trim();
							if ("00000".equalsIgnoreCase(code)) {
								// The returned id, chat id and phone are stored before the chat
								// login, so they persist even if the chat step fails.
								FenvoVanApplication.getInstance().updateGPS();
								loginResultParser= new LoginResultParser();
								loginResultBean=loginResultParser.parseJSON(jsonobject.getString("body"));
								PreferenceUtil.putString("id", loginResultBean.getId());//用户id
								PreferenceUtil.putString("easemobId", loginResultBean.getEasemobId());//环信id
								PreferenceUtil.putString("phone", loginResultBean.getPhone());//手机号
								// The chat service is logged into with the same stored password;
								// MainActivity opens only after this succeeds.
								EMChatManager.getInstance().login(loginResultBean.getEasemobId(), pwd, new EMCallBack() {//回调
									@Override
									public void onSuccess() {
										startActivity(new Intent(context,MainActivity.class));
										handler.sendEmptyMessage(1);
									}
									@Override
									public void onProgress(int progress, String status) {
										
									}
									@Override
									public void onError(int code, String message) {
										Intent intent=new Intent(context, LoginActivity.class);
										intent.putExtra("num", name);
										startActivity(intent);
										// A chat failure falls back to LoginActivity with the
										// phone prefilled, and the error is tagged "chat==>".
										handler.obtainMessage(2, "chat==>"+message).sendToTarget();
									}
								});
							}else{
								Intent intent=new Intent(context, LoginActivity.class);
								intent.putExtra("num", name);
								startActivity(intent);
								// A server code other than "00000" means the stored credentials
								// were refused; the code itself is attached to the message.
								handler.obtainMessage(2, "logincode==>"+code).sendToTarget();
							}
						} catch (Exception e) {
							// Parse failures, such as a missing "code" or "body", take the same
							// LoginActivity fallback.
							Intent intent=new Intent(context, LoginActivity.class);
							intent.putExtra("num", name);
							startActivity(intent);
							handler.obtainMessage(2, "chat==>"+e.getMessage()).sendToTarget();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (isFinishing())
							return;
						Intent intent=new Intent(context, LoginActivity.class);
						intent.putExtra("num", name);
						startActivity(intent);
						String responseMsg ="";
						if(responseBody!=null){
							String errorResponse = new String(responseBody);
							responseMsg+=errorResponse;
							if ( error != null) {
								responseMsg+=error.getMessage();
							}
						}
						// Unlike the other callers, this message carries no tag prefix.
						handler.obtainMessage(2, responseMsg).sendToTarget();
					}
					
				});
				
			} else {
				Intent intent=new Intent(context, LoginActivity.class);
				intent.putExtra("num", name);
				startActivity(intent);
			}
		} else {
			splash_myProgressBar.setVisibility(View.GONE);
			splash_tv_reg.setVisibility(View.VISIBLE);
			splash_tv_login.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		// Register opens RegActivity; login opens LoginActivity with an empty "num" extra so no
		// phone is prefilled.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.splash_tv_reg:
			intent.setClass(context, RegActivity.class);
			startActivity(intent);
			break;
		case R.id.splash_tv_login:
			intent.setClass(context, LoginActivity.class);
			intent.putExtra("num", "");
			startActivity(intent);
			break;

		}
	}
	 /**  
	  * 获取应用程序版本名称信息  
	  *   
	  * @return 当前应用的版本名称  
	  */  
	 
	private String getAppVersion() {
		// Returned unchanged when the package lookup throws, otherwise replaced by the manifest
		// versionName.
		String version = "版本号未知";  
		packageManager = getPackageManager();
		try {  
		            PackageInfo packinfo = packageManager.getPackageInfo(getPackageName(), 0);  
		            version = packinfo.versionName;  
		               
		} catch (NameNotFoundException e) {  
			e.printStackTrace();  
		}  
		return version;  
		
	} 
}
