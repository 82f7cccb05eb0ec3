/*
 * Runs the sign-in screen, either when the user taps the top-bar step button or automatically with
 * stored credentials when the launching intent carries a non-empty "relogin" extra. Both paths
 * post phone and password to the sign-in URL and treat only code "00000" as success. On success
 * they save user fields to PreferenceUtil and then sign in to EMChatManager with the returned
 * easemob id and the same password. Only the chat-login success opens MainActivity. The handler
 * hides the progress view, or shows the failure toast, when the chat login or the automatic path
 * ends.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.bean.LoginResultBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.LoginResultParser;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	/**
	 * Holds the activity itself so the anonymous callbacks can pass it wherever a Context is
	 * needed.
	 */
	private Context context = this;
	private ImageView topbar_tv_back;
	private TextView topbar_tv_title, topbar_tv_step, login_tv_find_pwd;
	private EditText login_et_phone, login_et_pwd;
	private MyLinearLayout login_myProgressBar;

	private LoginResultBean loginResultBean;
	private LoginResultParser loginResultParser;

	/**
	 * Shared by both sign-in paths; the success callbacks read pwd later, after the request
	 * returns, to store it under "userd" and to sign in to chat.
	 */
	private String name = "",pwd = "";
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_login);
		FenvoVanApplication.getInstance().addLoginActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		login_et_phone = (EditText) findViewById(R.id.login_et_phone);
		login_et_pwd = (EditText) findViewById(R.id.login_et_pwd);
		login_tv_find_pwd = (TextView) findViewById(R.id.login_tv_find_pwd);
		login_myProgressBar = (MyLinearLayout) findViewById(R.id.login_myProgressBar);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
	}

	@Override
	protected void setListener() {
		login_tv_find_pwd.setOnClickListener(this);
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("登录");
		topbar_tv_step.setVisibility(View.VISIBLE);
		topbar_tv_back.setVisibility(View.VISIBLE);
		
		topbar_tv_step.setText("登录");
		
		// "num" pre-fills the phone field, "msg" is shown as a toast, and "relogin" only needs to
		// be non-empty to start an automatic sign-in.
		Intent intent = getIntent();
		String num = intent.getStringExtra("num");
		String msg = intent.getStringExtra("msg");		
		String relogin = intent.getStringExtra("relogin");
		if(!TextUtils.isEmpty(msg)){
			ToastUtils.show(context, msg);
		}
		// Falls back to the saved phone when num is null, empty or fails isMobile; "".equals(null)
		// is false, so a null num still reaches the null test and the fallback. Example: an extra
		// of "123" that isMobile rejects leaves the field showing the saved phone.
		if ("".equals(num) || num == null || !StringUtil.isMobile(num)) {
			num = PreferenceUtil.getString("phone");
			login_et_phone.setText(num);
		} else {
			login_et_phone.setText(num);
		}
		// Starts login() right after setup, without a tap; login() does nothing if the stored
		// phone or password fails its checks.
		if(!TextUtils.isEmpty(relogin)){
			login();
		}
	}

	// 1: login finished, hide progress; 2: login failed, show a toast and hide progress
	private Handler handler = new Handler() {
		// The chat-login callbacks report through messages 1 and 2 instead of changing the
		// progress view themselves.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				login_myProgressBar.setVisibility(View.GONE);
				break;
			case 2:
				Toast.makeText(context, "登陆失败，请稍后再试", Toast.LENGTH_SHORT)
						.show();
				login_myProgressBar.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.topbar_tv_step:			
			// The phone is sent as typed; it is not checked here with isMobile.
			name = login_et_phone.getText().toString();
			pwd = login_et_pwd.getText().toString();
			// The password is transformed once, before sending; the transformed form is what gets
			// stored under "userd", so login() can resend the stored value without transforming it
			// again.
			pwd = StringUtil.getPwd(pwd);
			
			// Name and password go both into the URL builder and into the POST parameters "phone"
			// and "password".
			FenvoVanRestClient.post(UrlUtil.signin(name,pwd,context), new RequestParams("phone", name, "password", pwd), context, new AsyncHttpResponseHandler() {
				public void onStart() {
					login_myProgressBar.setVisibility(View.VISIBLE);
				};
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Runs for every success response, before the body is parsed or its code
					// checked.
					StringUtil.getCookie(headers);
					try {
						String MyResult = new String(responseBody, "utf-8");
						JSONObject jsonObject = new JSONObject(MyResult);
						String code = jsonObject.getString("code").trim();
						// Any other code, including an empty one, is shown through ToastError with
						// the server's "msg".
						if ("00000".equalsIgnoreCase(code)) {
							FenvoVanApplication.getInstance().updateGPS();
							loginResultParser = new LoginResultParser();
							System.out.println(jsonObject.getString("body"));
							loginResultBean = loginResultParser.parseJSON(jsonObject
									.getString("body"));
							// The tap path stores the full profile, while login() stores only id,
							// easemobId, phone and "userd".
							PreferenceUtil.putString("id", loginResultBean.getId());
							PreferenceUtil.putString("easemobId", loginResultBean.getEasemobId());
							PreferenceUtil.putString("phone", loginResultBean.getPhone());
							PreferenceUtil.putString("userd", pwd);
							PreferenceUtil.putString("nickname", loginResultBean.getNikename());
							PreferenceUtil.putString("photoUrl", loginResultBean.getPhotoUrl());
							PreferenceUtil.putInt("age", loginResultBean.getAge());
							PreferenceUtil.putInt("sex", loginResultBean.getSex());
							
							// The whole parsed bean is also kept as one JSON string under
							// "userdata".
							String userdata = JSON.toJSONString(loginResultBean);
							Log.e("userdata", userdata);						
							PreferenceUtil.putString("userdata", userdata);
							
							// The progress view stays visible until this callback sends message 1
							// on success or 2 on error.
							EMChatManager.getInstance().login(
									loginResultBean.getEasemobId(), pwd,
									new EMCallBack() {

										@Override
										public void onSuccess() {
											handler.sendEmptyMessage(1);
											startActivity(new Intent(context,
													MainActivity.class));
										}

										@Override
										public void onProgress(int progress,
												String status) {

										}

										@Override
										public void onError(int code,
												String message) {
											System.out.println(code + message);
											handler.sendEmptyMessage(2);
										}
									});
						}else {
							// If the response has no "msg" field, getString throws and the catch
							// below handles it like a parse failure.
							String msg = jsonObject.getString("msg").trim();
							login_myProgressBar.setVisibility(View.GONE);
							StringUtil.ToastError(code, msg, context);
						}
					} catch (Exception e) {
						System.out.println(e);
						login_myProgressBar.setVisibility(View.GONE);
						Toast.makeText(context, "登陆失败，请稍后再试", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// Covers failures reported by the HTTP client rather than by the server's code
					// field.
					login_myProgressBar.setVisibility(View.GONE);
					Toast.makeText(context, "服务器异常，登陆失败，请稍后再试", Toast.LENGTH_SHORT)
					.show();					
				}
				
			});
			break;
		case R.id.login_tv_find_pwd:
			intent.setClass(context, FindPwdActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Signs in again silently from PreferenceUtil. If the stored phone is empty, null or fails
	 * isMobile, or the stored "userd" is empty, it returns without a request or any message.
	 */
	public void login() {
		name =  PreferenceUtil.getString("phone");
		Log.e("login", name+"");
		pwd = PreferenceUtil.getString("userd");
		if (!"".equals(name) && name != null && StringUtil.isMobile(name) && !"".equals(PreferenceUtil.getString("userd"))) {
			FenvoVanRestClient.post(UrlUtil.signin(name,pwd,context), new RequestParams("phone", name, "password", pwd), context, new AsyncHttpResponseHandler() {
				public void onStart() {
					login_myProgressBar.setVisibility(View.VISIBLE);
				};
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					StringUtil.getCookie(headers);
					try {
						String MyResult = new String(responseBody, "utf-8");
						JSONObject jsonObject = new JSONObject(MyResult);
						String code = jsonObject.getString("code").trim();
						// Unlike the tap path, only the four fields needed to sign in again are
						// refreshed.
						if ("00000".equalsIgnoreCase(code)) {
							FenvoVanApplication.getInstance().updateGPS();
							loginResultParser = new LoginResultParser();
							loginResultBean = loginResultParser.parseJSON(jsonObject
									.getString("body"));
							PreferenceUtil.putString("id", loginResultBean.getId());
							PreferenceUtil.putString("easemobId", loginResultBean.getEasemobId());
							PreferenceUtil.putString("phone", loginResultBean.getPhone());
							PreferenceUtil.putString("userd", pwd);
							EMChatManager.getInstance().login(
									loginResultBean.getEasemobId(), pwd,
									new EMCallBack() {

										@Override
										public void onSuccess() {
											// Opens MainActivity first and hides the progress view
											// after that, the reverse of the order used on the tap
											// path.
											startActivity(new Intent(context,
													MainActivity.class));	
											handler.sendEmptyMessage(1);
										}

										@Override
										public void onProgress(int progress,
												String status) {
										}

										@Override
										public void onError(int code,
												String message) {
											handler.sendEmptyMessage(2);
										}
									});
						}else {
							String msg = jsonObject.getString("msg").trim();
							login_myProgressBar.setVisibility(View.GONE);
							StringUtil.ToastError(code, msg, context);
						}
					} catch (Exception e) {					  
						handler.sendEmptyMessage(2);
					}					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					handler.sendEmptyMessage(2);			
				}
				
			});			
		}	
	}
}
