/*
 * Lets the user buy gold coins through Alipay and shows the remaining coin balance. processLogic
 * fetches the balance with getCold; the buy button checks the typed coin count, turns it into a
 * payment amount and calls upLoverData, which asks the server for a payment order and hands its
 * body to AliPayClass. The payment outcome comes back as a string message to handler, which
 * re-fetches the balance on success. The context field is set in findViewById, so the handler and
 * every network callback depend on that method having run first.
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.alipay.AliPayClass;
import com.fenvovan.alipay.Result;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买金币
 * 
 */
public class BuyColdActivity extends BaseActivity {
	private MyLinearLayout money_myProgressBar;
	private Context context;
	private TextView topbar_tv_title, topbar_tv_step, has_price, buy;
	private ImageView topbar_tv_back;
	private EditText price;

	/**
	 * Expects msg.obj to be the raw Alipay result string. An empty string is treated as the user
	 * cancelling. A non-9000 status with an empty result text shows nothing at all.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String aLiResult = (String) msg.obj;
			if (aLiResult.equals("")) {
				ToastUtils.show(context, "操作已取消");
			} else {
				Result res = new Result(aLiResult);
				// resultStatus 为“9000”则代表支付成功
				if ("9000".equals(res.getResultStatus())) {
					ToastUtils.show(context, "充值成功");
					// Re-queries the server so has_price shows the balance after the top-up
					// instead of the old figure.
					getCold();
				} else if ((res.getResult() != null)
						&& (!"".equals(res.getResult()))) {
					ToastUtils.show(context, res.getResult());
				}
			}
		}
	};

	/**
	 * The back button returns result code 3000 with an empty "txt" extra to whoever started this
	 * screen, then finishes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			Intent intent = new Intent();
			intent.putExtra("txt", "");
			setResult(3000, intent);
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_buy_gold);
	}

	@Override
	protected void findViewById() {
		// Must be assigned before any callback fires, because the handler and every HTTP callback
		// toast with this context.
		context = BuyColdActivity.this;
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		money_myProgressBar = (MyLinearLayout) findViewById(R.id.money_myProgressBar);
		topbar_tv_title.setText("购买金币");
		topbar_tv_title.setVisibility(View.VISIBLE);
		topbar_tv_back.setVisibility(View.VISIBLE);
		has_price = (TextView) findViewById(R.id.has_price);
		price = (EditText) findViewById(R.id.price);
		buy = (TextView) findViewById(R.id.buy);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rejection cases: "0" fails the > 0 check, "05" is rejected by the leading-zero
				// check, and "1234567890" fails the regex. Only a positive number without a
				// leading zero reaches the payment step.
				String number = price.getText().toString();
				if (number != null && !"".equals(number)) {
					// 只收九位以内的数字：更长的可能超出 int，也按金币填错提示
					if (number.matches("\\d{1,9}") && Integer.valueOf(number) > 0 && !number.startsWith("0")) {
						// Ten coins make one unit of money. For example, 15 coins become 15 / 10 =
						// 1.5 and are sent as "1.5"; 10 coins become the string "1.0", because the
						// double is concatenated as it is.
						double pric = Double.valueOf(number)/10;
						upLoverData(pric+"");
					} else {
						ToastUtils.show(context, "请填写正确的金币!");
					}

				} else {
					ToastUtils.show(context, "请填写充值金币!");
				}
			}
		});
	}

	/**
	 * 充值
	 */
	private void upLoverData(final String  number) {
		// Builds the pay URL from the money amount and starts the request. A "00000" code hands
		// the returned body to AliPayClass together with handler, so the payment result arrives
		// later in handleMessage. Any other code goes to StringUtil.ToastError. A JSON error shows
		// "请求错误!", while an encoding error is only logged.
		FenvoVanRestClient.get(UrlUtil.pay(context,number), context,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						money_myProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						money_myProgressBar.setVisibility(View.GONE);
						ToastUtils.show(context, "请求错误!");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						money_myProgressBar.setVisibility(View.GONE);
						StringUtil.getCookie(headers);
						try {
							String result = new String(responseBody, "utf-8");
							JSONObject json = new JSONObject(result);
							String code = json.getString("code").trim();
							if (("00000").equalsIgnoreCase(code)) {
								String body = json.getString("body");
								AliPayClass calss = new AliPayClass(
										BuyColdActivity.this, handler,
										10);
								// number here is the money amount computed from the coins, not the
								// coin count the user typed.
								calss.payAli(body, "金币充值", "金币充值",number);
							} else {
								String msg = json.getString("msg").trim();
								StringUtil.ToastError(code, msg, context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.show(context, "请求错误!");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	protected void processLogic() {
		getCold();
	}

	/**
	 * 获取剩余金币
	 */
	private void getCold() {
		// Shows the progress view, then writes the server's "body" string as it is into has_price.
		// Any parse exception is only logged, and the finally block hides the progress view on
		// every success path.
		FenvoVanRestClient.get(UrlUtil.goldbalance(context), context,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						money_myProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						StringUtil.getCookie(headers);
						try {
							String result = new String(responseBody, "utf-8");
							JSONObject json = new JSONObject(result);
							String code = json.getString("code").trim();
							if (("00000").equalsIgnoreCase(code)) {
								String body = json.getString("body");
								has_price.setText(body);
							} else {
								String msg = json.getString("msg").trim();
								StringUtil.ToastError(code, msg, context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							money_myProgressBar.setVisibility(View.GONE);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.show(context, "服务器异常，请稍后再试");
						money_myProgressBar.setVisibility(View.GONE);
					}
				});
	}
}
