/*
 * Shows the user's coin balance from the server and opens the detail, top-up and withdrawal
 * screens. processLogic titles the top bar and calls getCold, whose GET shows money_myProgressBar
 * in onStart, writes the response body into money_tv_money when code is "00000" and otherwise
 * hands code and msg to StringUtil.ToastError. Returning from PayActivity under request code 10
 * repeats getCold, and the withdrawal screen gets the shown balance text as its "money" extra.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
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
 * @descripter 金币库
 */
public class MoneyActivity extends BaseActivity {
	
	private TextView topbar_tv_title;

	private TextView topbar_tv_step;
	
	private ImageView topbar_tv_back;

	/**
	 * The field initializer holds the activity itself, so the click handler and the anonymous HTTP
	 * callbacks can use it as their Context.
	 */
	private Context context = this;
	
	private TextView money_tv_money;
	
	private TextView money_tv_pay;
	
	private TextView money_tv_withdraw;
	
	//不确定窗
	private MyLinearLayout money_myProgressBar;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_money);
		FenvoVanApplication.getInstance().addActivity(this);
		FenvoVanApplication.getInstance().addLoginActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		
		money_tv_money = (TextView) findViewById(R.id.money_tv_money);
		
		money_tv_pay = (TextView) findViewById(R.id.money_tv_pay);
		
		money_tv_withdraw = (TextView) findViewById(R.id.money_tv_withdraw);
		
		money_myProgressBar = (MyLinearLayout) findViewById(R.id.money_myProgressBar);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		
		topbar_tv_step.setOnClickListener(this);
		
		money_tv_pay.setOnClickListener(this);
		
		money_tv_withdraw.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("金币库");
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setVisibility(View.VISIBLE);
		topbar_tv_step.setText("明细");
		
		// Needs the views bound in findViewById, because getCold's callbacks write to
		// money_myProgressBar and money_tv_money.
		getCold();
	}

	

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.topbar_tv_step:
			intent.setClass(context, MoneyDetailsActivity.class);
			startActivity(intent);
			break;
		case R.id.money_tv_pay: //充值
			intent.setClass(context, PayActivity.class);
			// Request code 10 is the value onActivityResult matches to reload the balance after a
			// top-up.
			startActivityForResult(intent, 10);
			break;
		case R.id.money_tv_withdraw: //提现
			intent.setClass(context, WithDrawActivity.class);
			// Passes the text on screen, not a parsed number; before the first successful load
			// this is whatever money_tv_money held from the layout.
			intent.putExtra("money", money_tv_money.getText().toString());
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	//获取金币信息
	private void getCold(){
			FenvoVanRestClient.get(UrlUtil.goldbalance(context), context, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					money_myProgressBar.setVisibility(View.VISIBLE);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Response headers go to StringUtil.getCookie before the body is parsed,
					// whatever code comes back.
					StringUtil.getCookie(headers);
					try {
						String resource = new String(responseBody,"utf-8");
						JSONObject jsonObject = new JSONObject(resource);
						String code = jsonObject.getString("code").trim();
						if ("00000".equalsIgnoreCase(code)) {
							String body = jsonObject.getString("body");
							money_tv_money.setText(body);
						}else{
							String msg = jsonObject.getString("msg").trim();
							StringUtil.ToastError(code,msg, context);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// The finally block hides the progress layout also when decoding or a
						// missing key throws, so a malformed response does not leave it showing.
						money_myProgressBar.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					ToastUtils.show(context, "服务器异常，请稍后再试");
					money_myProgressBar.setVisibility(View.GONE);
				}
			});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked, so the balance is fetched again even when PayActivity
		// ends cancelled or without a result.
		if (requestCode == 10) {
			getCold();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
