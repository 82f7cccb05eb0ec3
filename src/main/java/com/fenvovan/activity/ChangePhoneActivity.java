/*
 * Changes the bound phone number in two steps: first it requests a verification code for the
 * current number, then it submits the new number with that code. After the server confirms the
 * code was sent, a Timer task counts time down once a second on a background thread and posts to
 * handler. The handler updates the button on the main thread and restores it once time reaches 0.
 * Every failure path sets time to 0 and posts at once, so the button becomes usable again without
 * waiting. On success the new number is saved under "phone" and LoginActivity is opened.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改绑定手机
 * 
 */
public class ChangePhoneActivity extends BaseActivity {
	private Context context = ChangePhoneActivity.this;
	private TextView change_phone_tv_txt, change_phone_tv_get_code,
			topbar_tv_title, topbar_tv_step;
	private EditText change_phone_et_new_phone, change_phone_et_code;
	private ImageView topbar_tv_back;
	private MyLinearLayout myProgressBar;
	private String num, newNum;
	/**
	 * Seconds left before another code may be requested. The timer thread decrements it, the
	 * handler reads it, and each tap on get-code resets it to 60.
	 */
	private int time = 60;
	private Timer timer;
	private TimerTask task;

	/**
	 * 每秒倒计时一次的任务；TimerTask 只能调度一次，每次重新获取验证码都要新建
	 */
	private TimerTask createTask() {
		// Runs on the Timer's own thread, so it never touches views. It only decrements time and
		// posts message 1 for the handler to act on.
		return new TimerTask() {
			@Override
			public void run() {
				time--;

				handler.sendEmptyMessage(1);
			}
		};
	}

	/**
	 * Created while the activity is being constructed on the main thread, so it handles messages
	 * there and may update views. It ignores the message's what value and decides purely from
	 * time. The null check covers failure paths that post before any timer exists.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (time <= 0) {
				if (timer != null)
					timer.cancel();
				change_phone_tv_get_code.setTextColor(getResources().getColor(
						R.color.white_color));
				change_phone_tv_get_code
						.setBackgroundResource(R.drawable.blue_btn);
				change_phone_tv_get_code.setText("重新获取验证码");
				change_phone_tv_get_code.setClickable(true);
			} else {
				change_phone_tv_get_code.setText(time + "秒后重新获取");
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_change_phone);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		myProgressBar = (MyLinearLayout) findViewById(R.id.change_phone_myProgressBar);
		change_phone_tv_txt = (TextView) findViewById(R.id.change_phone_tv_txt);
		change_phone_et_new_phone = (EditText) findViewById(R.id.change_phone_et_new_phone);
		change_phone_et_code = (EditText) findViewById(R.id.change_phone_et_code);
		change_phone_tv_get_code = (TextView) findViewById(R.id.change_phone_tv_get_code);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
		change_phone_tv_get_code.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("修改绑定手机");
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setText("完成");
		topbar_tv_step.setVisibility(View.VISIBLE);
		// num is the phone number stored in preferences; the verification code is requested for
		// this number, not for the new one the user types.
		num = PreferenceUtil.getString("phone");
		change_phone_tv_txt.setText("当前手机号：" + num);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.change_phone_tv_get_code:
			// The button is disabled and shows 60 right away. The countdown itself starts only
			// when the server answers "00000", so the text stays at 60 seconds until then.
			change_phone_tv_get_code.setTextColor(getResources().getColor(
					R.color.grey_color));
			change_phone_tv_get_code.setBackgroundResource(R.drawable.grey_btn);
			change_phone_tv_get_code.setClickable(false);
			time = 60;
			change_phone_tv_get_code.setText(time + "秒后重新获取");
			FenvoVanRestClient.get(UrlUtil.getCode(num, context), context,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							myProgressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							StringUtil.getCookie(headers);
							try {
								String result = new String(responseBody,
										"utf-8");
								JSONObject json = new JSONObject(result);
								String code = json.getString("code").trim();
								if (("00000").equalsIgnoreCase(code)) {
									// A new Timer is created each time because a cancelled
									// java.util.Timer cannot schedule tasks again. The first tick
									// comes after 1000 ms and then every 1000 ms, so 60 takes one
									// minute to reach 0.
									timer = new Timer();
									task = createTask();
									timer.schedule(task, 1000, 1000);
								} else {
									String msg = json.getString("msg").trim();
									StringUtil.ToastError(code, msg, context);
									// 没发出验证码：不倒计时，按钮恢复可点
									time = 0;
									handler.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// An unreadable response also ends the countdown so the button
								// does not stay disabled.
								time = 0;
								handler.sendEmptyMessage(1);
							}
							myProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							time = 0;
							handler.sendEmptyMessage(1);
							myProgressBar.setVisibility(View.GONE);
							Toast.makeText(context, "服务器异常,请稍后再试",
									Toast.LENGTH_SHORT).show();
						}
					});
			break;
		case R.id.topbar_tv_step:
			String vercode = change_phone_et_code.getText().toString().trim();
			newNum = change_phone_et_new_phone.getText().toString().trim();
			// The new number must be non-empty and pass StringUtil.isMobile; only then is the code
			// checked for emptiness, so a bad number is reported before a missing code.
			if ("".equalsIgnoreCase(newNum) || !StringUtil.isMobile(newNum)) {
				Toast.makeText(context, "请输入正确手机号码", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (TextUtils.isEmpty(vercode)) {
					ToastUtils.show(context, "请输入验证码");
					return;
				}
				// On "00000" the new number replaces "phone" in preferences before LoginActivity
				// starts, so the "num" extra read back from preferences is already the new number.
				// This screen itself is not finished here.
				FenvoVanRestClient.get(UrlUtil.changePhone(context, newNum,
						vercode), context,
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								myProgressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								StringUtil.getCookie(headers);
								try {
									String result = new String(responseBody,
											"utf-8");
									JSONObject json = new JSONObject(result);
									String code = json.getString("code").trim();
									if (("00000").equalsIgnoreCase(code)) {
										ToastUtils.show(context,
												"修改手机号成功，请用新手机号重新登录");
										PreferenceUtil
												.putString("phone", newNum);
										Intent intent = new Intent(context,
												LoginActivity.class);
										intent.putExtra("num", PreferenceUtil
												.getString("phone"));
										startActivity(intent);
									} else {
										String msg = json.getString("msg")
												.trim();
										StringUtil.ToastError(code, msg,
												context);
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									myProgressBar.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								myProgressBar.setVisibility(View.GONE);
								Toast.makeText(context, "服务器异常,请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// 倒计时不再碰已关闭界面的视图
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
