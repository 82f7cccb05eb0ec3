/*
 * Handles a registration step: it shows the phone number held in RegActivity.regBean, lets the
 * user request an SMS code with a 60-second resend countdown, and checks the entered code with the
 * server before opening SetPwdActivity. A TimerTask lowers the shared time field once a second on
 * the timer thread and posts message 1 to handler. The handler updates the resend button on the
 * main thread and re-enables it when time reaches zero. A resend cancels the current task and
 * builds a fresh one, because a cancelled or already scheduled TimerTask cannot be scheduled
 * again. A successful check stores the accepted code back into regBean.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class CodeActivity extends BaseActivity {

	private Context context = this;
	private TextView topbar_tv_title, code_tv_num, code_tv_recode,
			topbar_tv_step;
	private ImageView topbar_tv_back;
	private MyLinearLayout code_myProgressBar;
	private EditText code_et_code;

	private Timer timer;
	/**
	 * Phone number copied from regBean in processLogic and sent with each resend request.
	 */
	private String num = "";

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_code);
		FenvoVanApplication.getInstance().addActivity(this);
		FenvoVanApplication.getInstance().addLoginActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);

		code_myProgressBar = (MyLinearLayout) findViewById(R.id.code_myProgressBar);
		code_tv_num = (TextView) findViewById(R.id.code_tv_num);
		code_et_code = (EditText) findViewById(R.id.code_et_code);
		code_tv_recode = (TextView) findViewById(R.id.code_tv_recode);

		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
	}

	@Override
	protected void setListener() {
		code_tv_recode.setOnClickListener(this);
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		num = RegActivity.regBean.getPhone();
		code_tv_num.setText(num);
		code_et_code.setText(RegActivity.regBean.getVercode());
		// Built before the branch below so it exists both for the immediate countdown here and for
		// the resend click, which replaces it.
		task = new TimerTask() {
			@Override
			public void run() {
				time--;
				handler.sendEmptyMessage(1);
			}

		};
		// An empty stored code disables the resend button and starts counting down from 60.
		// Otherwise the field is pre-filled with the stored code and the button is usable at once.
		if ("".equals(RegActivity.regBean.getVercode())) {
			code_tv_recode.setTextColor(getResources()
					.getColor(R.color.grey_color));
			code_tv_recode.setBackgroundResource(R.drawable.grey_btn);
			code_tv_recode.setClickable(false);
			timer = new Timer();
			// First tick after one second, then every second; the first tick lowers time from 60
			// to 59.
			timer.schedule(task, 1000, 1000);
		} else {
			if (timer != null) {
				timer.cancel();
			}
			code_tv_recode.setTextColor(getResources().getColor(
					R.color.white_color));
			code_tv_recode.setBackgroundResource(R.drawable.blue_btn);
			code_tv_recode.setText("重新获取验证码");
			code_tv_recode.setClickable(true);
		}

		topbar_tv_title.setText("验证码(2/5)");
		topbar_tv_step.setVisibility(View.VISIBLE);
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setText("下一步");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.code_tv_recode:
			code_tv_recode.setTextColor(getResources().getColor(
					R.color.grey_color));
			code_tv_recode.setBackgroundResource(R.drawable.grey_btn);
			code_tv_recode.setClickable(false);
			// The running task is cancelled and replaced, since Timer.schedule rejects a TimerTask
			// that was cancelled or scheduled before.
			if (task != null) {
				task.cancel();
				task = new TimerTask() {
					@Override
					public void run() {
						time--;
						handler.sendEmptyMessage(1);
					}

				};
			}

			// Reset to 60 and shown at once because the first tick only comes after one second.
			time = 60;
			code_tv_recode.setText(time + "秒后重新获取验证码");
			timer = new Timer();
			timer.schedule(task, 1000, 1000);
			FenvoVanRestClient.get(UrlUtil.getCode(num, context), context,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							// 开始刷新
							code_myProgressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							StringUtil.getCookie(headers);
							try {
								String pro = new String(responseBody, "utf-8");
								JSONObject js_data = new JSONObject(pro);
								String code = js_data.getString("code");
								String code_ = code.trim();
								// On success nothing else happens; the countdown keeps running and
								// the user types the received code.
								if ("00000".equalsIgnoreCase(code_)) {
								} else {
									String msg = js_data.getString("msg");
									String msg_ = msg.trim();
									StringUtil.ToastError(code_, msg_, context);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							code_myProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							code_myProgressBar.setVisibility(View.GONE);
							Toast.makeText(context, "服务器异常,请稍后再试",
									Toast.LENGTH_SHORT).show();
						}
					});
			break;
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.topbar_tv_step:
			// Final so the callback can store exactly the code that was checked.
			final String vercode = code_et_code.getText().toString().trim();
			FenvoVanRestClient.get(UrlUtil.validatever(vercode, context), context,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							// 开始刷新
							code_myProgressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							StringUtil.getCookie(headers);
							try {
								String pro = new String(responseBody, "utf-8");
								JSONObject js_data = new JSONObject(pro);
								String code = js_data.getString("code");
								String code_ = code.trim();
								String msg = js_data.getString("msg");
								String msg_ = msg.trim();
								if ("00000".equalsIgnoreCase(code_)) {
									// The body is a boolean telling whether the code matched; only
									// true saves it into regBean and moves on to SetPwdActivity.
									Boolean correct = js_data.getBoolean("body");
									if (correct) {
										RegActivity.regBean.setVercode(vercode);
										Intent intent = new Intent(context,
												SetPwdActivity.class);
										startActivity(intent);
									} else {
										ToastUtils.show(context, "验证码不正确");
									}
								} else {
									StringUtil.ToastError(code_, msg_, context);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							code_myProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							code_myProgressBar.setVisibility(View.GONE);
						}
					});
			break;
		}
	}

	/**
	 * Shared by processLogic, the resend click and the handler; each resend assigns a new
	 * instance.
	 */
	private TimerTask task;

	/**
	 * Written by the timer thread (decrement) and read on the main thread in handler.
	 */
	private int time = 60;

	// Updates the resend button once per countdown tick
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: time 1 ticks to 0, so this branch cancels the timer, ending further ticks,
			// and restores the blue clickable button.
			if (time <= 0) {
				timer.cancel();
				code_tv_recode.setTextColor(getResources().getColor(
						R.color.white_color));
				code_tv_recode.setBackgroundResource(R.drawable.blue_btn);
				code_tv_recode.setText("重新获取验证码");
				code_tv_recode.setClickable(true);
			} else {
				code_tv_recode.setText(time + "秒后重新获取验证码");
			}
		};
	};
}
