/*
 * Recovers a password in two server steps: first request an SMS code for a phone number, then
 * submit the number plus that code. On success a dialog says the password will be sent and moves
 * to the login screen with the number filled in. A successful code request starts a 60-second
 * countdown: a Timer thread decrements time each second and posts message 1 to handler, which
 * updates the button label on the UI thread and re-enables the button when time reaches 0. timer,
 * task and time are shared by the request callback, the timer thread and the handler, and
 * onDestroy cancels the timer.
 */
package com.fenvovan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * 忘记密码
 *
 */
public class FindPwdActivity extends BaseActivity {
	private Context context=this;
	private ImageView topbar_tv_back;
	private EditText find_pwd_et_num,find_pwd_et_code;
	private TextView find_pwd_tv_recode,topbar_tv_title,topbar_tv_step;
	/**
	 * Null until the first successful code request; each later success cancels it and replaces it
	 * with a new Timer.
	 */
	private Timer timer;
	/**
	 * Seconds left in the countdown. It is written on the timer thread and read by the handler on
	 * the UI thread.
	 */
	private int time=60;
	private String num="";
	private TimerTask task = new TimerTask() {
		public void run() {
			// Runs on the Timer's own thread, so it only decrements and leaves every view update
			// to handler on the main thread.
			time--;
			handler.sendEmptyMessage(1);
		}
	};
	private MyLinearLayout find_pwd_myProgressBar;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_find_pwd);
		FenvoVanApplication.getInstance().addActivity(this);
		FenvoVanApplication.getInstance().addLoginActivity(this);
	}
	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);//标题
		find_pwd_myProgressBar=(MyLinearLayout) findViewById(R.id.find_pwd_myProgressBar);
		find_pwd_et_num=(EditText) findViewById(R.id.find_pwd_et_num);//申请手机号
		find_pwd_et_code=(EditText) findViewById(R.id.find_pwd_et_code);//验证码
		find_pwd_tv_recode=(TextView) findViewById(R.id.find_pwd_tv_recode);//重新获取验证
		topbar_tv_step=(TextView) findViewById(R.id.topbar_tv_step);//找回
		topbar_tv_back=(ImageView) findViewById(R.id.topbar_tv_back);//返回
	}

	@Override
	protected void setListener() {
		find_pwd_tv_recode.setOnClickListener(this);
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("找回密码");
		topbar_tv_step.setVisibility(View.VISIBLE);
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setText("找回");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_pwd_tv_recode://重新获取验证码
			num = find_pwd_et_num.getText().toString().trim();
			if(StringUtil.isMobile(num)){
				/**
				 * 判断手机号码是否正确
				 */
				FenvoVanRestClient.get(UrlUtil.getCode(num, context), context,new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						find_pwd_myProgressBar.setVisibility(View.VISIBLE);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						StringUtil.getCookie(headers);
						
						try {
							String result=new String(responseBody,"utf-8");
							JSONObject json=new JSONObject(result);
							String code=json.getString("code").trim();
							if("00000".equalsIgnoreCase(code)){
								//成功
								find_pwd_tv_recode.setTextColor(getResources().getColor(R.color.grey_color));
								find_pwd_tv_recode.setBackgroundResource(R.drawable.grey_btn);
								// The button stays disabled until the countdown ends. Taps before the
								// first answer still send requests; each success stops the earlier timer.
								find_pwd_tv_recode.setClickable(false);
								// Resetting before the label is set makes every successful request
								// restart a full 60-second count, even while an earlier count is
								// still running.
								time=60;
								find_pwd_tv_recode.setText(time+"秒后重新获取验证码");
								// Without this cancel, two tasks would decrement time at once and
								// the countdown would run down twice as fast.
								if(timer!=null){
									timer.cancel();
								}
								timer=new Timer();
								// 一个TimerTask只能调度一次，每次倒计时都要新建
								task = new TimerTask() {
									public void run() {
										time--;
										handler.sendEmptyMessage(1);
									}
								};
								// The first tick comes after 1 s and then one each second; the
								// label reads 60, then 59, and so on. At the 60th tick time is 0
								// and handler restores the button.
								timer.schedule(task, 1000,1000);
							}else{
								//提示返回信息错误
								String msg=json.getString("msg").trim();
								StringUtil.ToastError(code, msg,context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after the try/catch, so the progress layout is hidden on success,
						// on an error code and on a parse failure.
						find_pwd_myProgressBar.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {//网络异常
						find_pwd_myProgressBar.setVisibility(View.GONE);
						Toast.makeText(context, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
			}else{
				Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.topbar_tv_back://返回
			finish();
			break;
		case R.id.topbar_tv_step://找回
			// The number is read again here, so the dialog and the login screen get the number
			// that was actually submitted. Only the code is checked, and only for being empty,
			// before the request is sent.
			num= find_pwd_et_num.getText().toString().trim();
			String verCode=find_pwd_et_code.getText().toString().trim();
			if(!"".equals(verCode)){
				/**
				 * 判断号码是否正确
				 */
				FenvoVanRestClient.get(UrlUtil.findPwd(num, verCode, context), context, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						find_pwd_myProgressBar.setVisibility(View.VISIBLE);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						StringUtil.getCookie(headers);
						try {
							String result=new String(responseBody,"utf-8");
							JSONObject json=new JSONObject(result);
							String code=json.getString("code").trim();
							if("00000".equalsIgnoreCase(code)){
								//成功
								findPwdDialog(num);
							}else{
								//提示返回信息错误
								String msg=json.getString("msg").trim();
								StringUtil.ToastError(code, msg,context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						find_pwd_myProgressBar.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {//网络异常
						find_pwd_myProgressBar.setVisibility(View.GONE);
						Toast.makeText(context, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
			}else{
				Toast.makeText(context, "验证码不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The test is <= rather than ==, so a tick already queued when the timer was cancelled
			// still leads to this reset branch and never shows a label at zero or below.
			if(time<=0){
				// Stops further ticks. Messages already queued still arrive and land in this
				// branch again.
				timer.cancel();
				find_pwd_tv_recode.setTextColor(getResources().getColor(R.color.white_color));
				find_pwd_tv_recode.setBackgroundResource(R.drawable.blue_btn);
				find_pwd_tv_recode.setText("重新获取验证码");
				find_pwd_tv_recode.setClickable(true);
			}else{
				find_pwd_tv_recode.setText(time+"秒后重新获取验证码");
			}
		}
	};
	@Override
	protected void onDestroy() {
		// 倒计时不再往已关闭的界面发消息
		if(timer!=null){
			// Cancelling stops new ticks, but messages already posted to handler can still be
			// delivered.
			timer.cancel();
		}
		super.onDestroy();
	}
	/**
	 * 	
	 * @param num 找回密码后跳到登录界面自动填写手机号码
	 */
	private void findPwdDialog(final String num){
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout =inflater.inflate(R.layout.dialog_find_pwd, null);
		final Dialog dialog=new  Dialog(context,R.style.FullHeightDialog);
		TextView dialog_find_pwd_tv_txt=(TextView) layout.findViewById(R.id.dialog_find_pwd_tv_txt);//稍后将密码发送至
		dialog_find_pwd_tv_txt.setText("稍后将密码发送至"+num+",请耐心等待");
		TextView dialog_find_pwd_tv_ok=(TextView) layout.findViewById(R.id.dialog_find_pwd_tv_ok);//我知道了
		dialog_find_pwd_tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LoginActivity receives the number under "num"; this screen then finishes, so
				// back from login does not return here.
				Intent intent=new Intent(context, LoginActivity.class);
				intent.putExtra("num", num);
				startActivity(intent);
				finish();
				dialog.dismiss();
			}
		});
		// The content is set after show(), and the window is sized afterwards. For example, a
		// 1080x1920 display gives a dialog of 864 x 480 pixels (80% of the width, 25% of the
		// height).
		dialog.show();
		dialog.setContentView(layout);
		// The cast holds because context is this activity.
		WindowManager m=((Activity) context).getWindowManager();
		Display d=m.getDefaultDisplay();//获取屏幕对象
		WindowManager.LayoutParams dialogParams=dialog.getWindow().getAttributes();
		dialogParams.width=(int)(d.getWidth()*0.8);
		dialogParams.height=(int)(d.getHeight()*0.25);
		dialog.getWindow().setAttributes(dialogParams);
	}
}
