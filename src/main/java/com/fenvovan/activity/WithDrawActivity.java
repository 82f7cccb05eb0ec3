/*
 * Withdrawal screen built on BaseActivity's hooks. processLogic shows the "money" extra as the
 * balance. The confirm button checks the amount against that balance, a non-empty account and a
 * minimum before sending a GET withdrawal request. On success the form is swapped for a
 * confirmation layout with a second top bar, whose buttons call exitLogin(). The progress overlay
 * appears in onStart and is hidden in both completion callbacks.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 提现
 */
public class WithDrawActivity        extends BaseActivity {
	private Context context =WithDrawActivity.this;
	private TextView withdraw_tv_money;
	private EditText withdraw_et_withdraw;
	private EditText withdraw_et_account;
	private MyLinearLayout whitdraw_myProgressBar;
	private LinearLayout withdraw_ll_ok;
	private LinearLayout withdraw_ll;

	private ImageView topbar_tv_back;
	private TextView topbar_tv_title;
	private TextView topbar_tv_step;
	private TextView topbar_tv_title1;
	private ImageView topbar_tv_back1;
	private TextView topbar_tv_step1;
	/**
	 * Balance as a whole number; the fraction of the incoming string is dropped, e.g. "1500.75"
	 * becomes 1500.
	 */
	private int money;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_withdraw);
		FenvoVanApplication.getInstance().addActivity(this);
		//添加登陆和注册管理
		FenvoVanApplication.getInstance().addLoginActivity(this);
	}

	@Override
	protected void findViewById() {
		withdraw_tv_money = (TextView) findViewById(R.id.withdraw_tv_money);
		withdraw_et_withdraw = (EditText) findViewById(R.id.withdraw_et_withdraw);
		withdraw_et_account = (EditText) findViewById(R.id.withdraw_et_account);
		whitdraw_myProgressBar = (MyLinearLayout) findViewById(R.id.whitdraw_myProgressBar);
		withdraw_ll_ok=(LinearLayout) findViewById(R.id.withdraw_ll_ok);
		withdraw_ll=(LinearLayout) findViewById(R.id.withdraw_ll);
		
		
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		topbar_tv_title1 = (TextView) findViewById(R.id.topbar_tv_title1);
		topbar_tv_back1 = (ImageView) findViewById(R.id.topbar_tv_back1);
		topbar_tv_step1 = (TextView) findViewById(R.id.topbar_tv_step1);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
		topbar_tv_back1.setOnClickListener(this);
		topbar_tv_step1.setOnClickListener(this);
		
		
	}

	@Override
	protected void processLogic() {
		// The "money" extra must be present and numeric, or this throws while the screen is being
		// set up.
		money = (int) Double.parseDouble(getIntent().getStringExtra("money").trim());
		withdraw_tv_money.setText(String.valueOf(money));
		topbar_tv_title.setText("提现");
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setVisibility(View.VISIBLE);
		topbar_tv_step.setText("确认提现");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.topbar_tv_back1:
		// Both confirmation-layout buttons leave through exitLogin() rather than finishing only
		// this screen.
		case R.id.topbar_tv_step1:
			FenvoVanApplication.getInstance().exitLogin();
			break;
		case R.id.topbar_tv_step:
			String amountText=withdraw_et_withdraw.getText().toString().trim();
			String account=withdraw_et_account.getText().toString().trim();
			// Text that is not an integer leaves amount at 0, which then fails the minimum check
			// below.
			int amount=0;
			if (StringUtil.isInteger(amountText)) {
				amount=Integer.parseInt(amountText);
			}
			// Checks run in order: balance, then account, then minimum, e.g. with balance 1500,
			// entering 2000 shows the balance toast first.
			if (amount>money) {
				ToastUtils.show(context, "取现金额不能大于金币余额");
				return;
			}
			if("".equalsIgnoreCase(account)){
				ToastUtils.show(context, "请输入提现账号");
				return;
			}
			// The amount must be at least 1000 and also pass StringUtil.checknum before any
			// request is sent.
			if (amount<1000 || !StringUtil.checknum(amount)) {
				ToastUtils.show(context, "提现金币数必须大于1000且为1000的整数倍");
				return;
			}else{
				FenvoVanRestClient.get(UrlUtil.withdrawals(context, amount, account), context, new AsyncHttpResponseHandler(){
					@Override
					public void onStart() {
						whitdraw_myProgressBar.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Response headers go to StringUtil.getCookie before the body is parsed.
						StringUtil.getCookie(headers);
						try {
							String json = new String(responseBody,"utf-8");
							JSONObject jsonobject = new JSONObject(json);
							String code = jsonobject.getString("code").trim();
							if ("00000".equalsIgnoreCase(code)) {
								// Success hides the input form and shows the confirmation layout
								// with its own title and buttons.
								withdraw_ll_ok.setVisibility(View.VISIBLE);
								withdraw_ll.setVisibility(View.GONE);
								topbar_tv_back1.setVisibility(View.VISIBLE);
								topbar_tv_step1.setVisibility(View.VISIBLE);
								topbar_tv_step1.setText("确认提现");
								topbar_tv_title1.setText("提现成功");
							}else{
								String msg = jsonobject.getString("msg").trim();
								// Failure codes are shown through StringUtil.ToastError together
								// with the server's "msg" text.
								StringUtil.ToastError(code, msg, context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							// The finally block clears the overlay even when the body is not valid
							// JSON.
							whitdraw_myProgressBar.setVisibility(View.GONE);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.show(context, "服务器异常，请稍后再试");
						whitdraw_myProgressBar.setVisibility(View.GONE);
					}
				});
			}
			
			break;

		}
		
	}
}
