/*
 * Account settings menu: a titled screen with a back button and two rows, one opening the
 * password-change screen and one the phone-change screen. It registers with the application so
 * that bulk exit can close it.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovan.BaseActivity;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.R;

/**
 * 账号管理：修改密码、更换手机号
 */
public class AccountActivity extends BaseActivity {
	/**
	 * Set when the fields are initialised, so anonymous code and Intents can use the activity as a
	 * Context; it is the same object as this.
	 */
	private Context context = this;
	private TextView topbar_tv_title;
	private ImageView topbar_tv_back;
	private LinearLayout account_ll_change_password, account_ll_change_phone;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_account);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		account_ll_change_password = (LinearLayout) findViewById(R.id.account_ll_change_password);
		account_ll_change_phone = (LinearLayout) findViewById(R.id.account_ll_change_phone);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		account_ll_change_password.setOnClickListener(this);
		account_ll_change_phone.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("账号管理");
		topbar_tv_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Back finishes only this screen. The two rows start new screens on top of it, so
		// returning from either one lands here again.
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.account_ll_change_password:
			startActivity(new Intent(context, ChangePwdActivity.class));
			break;
		case R.id.account_ll_change_phone:
			startActivity(new Intent(context, ChangePhoneActivity.class));
			break;
		}
	}
}
