/*
 * Changes the login password. The typed old password is passed through StringUtil.getPwd and
 * compared locally with the stored "userd" value before any request is sent. The two new entries
 * must match and be at least 6 characters long. The transformed old and new values then go to the
 * server both in the URL and as form parameters. On success "userd" is removed and LoginActivity
 * is opened with the stored phone number.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class ChangePwdActivity extends BaseActivity {
	private Context context = ChangePwdActivity.this;
	private TextView topbar_tv_title, topbar_tv_step, change_pwd_tv_account;
	private EditText change_pwd_et_old_pwd, change_pwd_et_newpwd,
			change_pwd_et_repwd;
	private ImageView topbar_tv_back;
	private MyLinearLayout change_pwd_myProgressBar;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_change_pwd);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		change_pwd_et_old_pwd = (EditText) findViewById(R.id.change_pwd_et_old_pwd);
		change_pwd_et_newpwd = (EditText) findViewById(R.id.change_pwd_et_newpwd);
		change_pwd_et_repwd = (EditText) findViewById(R.id.change_pwd_et_repwd);
		change_pwd_tv_account = (TextView) findViewById(R.id.change_pwd_tv_account);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		change_pwd_myProgressBar = (MyLinearLayout) findViewById(R.id.change_pwd_myProgressBar);
	}

	@Override
	protected void setListener() {
		topbar_tv_step.setOnClickListener(this);
		topbar_tv_back.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("修改密码");
		topbar_tv_step.setText("完成");
		change_pwd_tv_account.setText(PreferenceUtil.getString("phone"));
		topbar_tv_step.setVisibility(View.VISIBLE);
		topbar_tv_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.topbar_tv_step:
			String oldPwd = change_pwd_et_old_pwd.getText().toString();
			// The local check compares the transformed old password with the saved "userd" value
			// and ignores case. A mismatch stops here with no network call.
			if (PreferenceUtil.getString("userd").equalsIgnoreCase(
					StringUtil.getPwd(oldPwd))) {
				String pwd1 = change_pwd_et_newpwd.getText().toString();
				String pwd2 = change_pwd_et_repwd.getText().toString();
				// Matching is checked before length. For example, "abc12" typed twice fails with
				// "密码至少为6位", while "abc123" and "abc124" fail with "两次密码不一致".
				if (pwd1.equals(pwd2)) {
					if (pwd1.length() < 6) {
						Toast.makeText(context, "密码至少为6位", Toast.LENGTH_SHORT)
								.show();
					} else {
						// Both values are transformed with StringUtil.getPwd before leaving the
						// device. They appear in the URL built by changePassword and also in the
						// posted "password" and "password_new" fields.
						FenvoVanRestClient.post(UrlUtil.changePassword(context,
								StringUtil.getPwd(oldPwd),
								StringUtil.getPwd(pwd1)), new RequestParams("password",
								StringUtil.getPwd(oldPwd), "password_new",
								StringUtil.getPwd(pwd1)), context,
								new AsyncHttpResponseHandler() {
									@Override
									public void onStart() {
										change_pwd_myProgressBar
												.setVisibility(View.VISIBLE);
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										StringUtil.getCookie(headers);
										try {
											String result = new String(
													responseBody, "utf-8");
											JSONObject json = new JSONObject(
													result);
											String code = json.getString("code")
													.trim();
											if (("00000")
													.equalsIgnoreCase(code)) {
												ToastUtils.show(context,
														"密码修改成功，请重新登录");
												// Dropping "userd" means the local old-password
												// check will not match the stored value until it is
												// saved again.
												PreferenceUtil
														.removeString("userd");
												Intent intent = new Intent(
														context,
														LoginActivity.class);
												intent.putExtra(
														"num",
														PreferenceUtil
																.getString("phone"));
												startActivity(intent);
											} else {
												String msg = json
														.getString("msg")
														.trim();
												StringUtil.ToastError(code, msg,
														context);
											}
										} catch (Exception e) {
											// Parse errors are only logged; the finally block
											// hides the progress view whether the code succeeded
											// or not.
											e.printStackTrace();
										} finally {
											change_pwd_myProgressBar
													.setVisibility(View.GONE);
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody,
											Throwable error) {
										change_pwd_myProgressBar
												.setVisibility(View.GONE);
										Toast.makeText(context, "服务器异常,请稍后再试",
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				} else {
					Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				ToastUtils.show(context, "原密码不正确，请输入正确原密码");
			}
			break;

		default:
			break;
		}
	}

}
