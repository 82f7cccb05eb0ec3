/*
 * Lets the user top up gold coins. The typed amount must be a positive whole number with no
 * leading zero. It is then sent to the server, and the body of a successful reply goes to
 * AliPayClass to start an Alipay payment. AliPayClass answers through the handler field, which
 * turns the result string into a cancel, success or error toast.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.alipay.AliPayClass;
import com.fenvovan.alipay.Result;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *充值
 * 
 */
public class PayActivity extends BaseActivity {
	/**
	 * Kept as a field so the anonymous handlers can reach the Activity.
	 */
	private Context context = this;
	// -------------------------------引入控件-------------------------------
	private TextView topbar_tv_title;// 标题
	private ImageView topbar_tv_back;// 返回
	private TextView topbar_tv_step;// 步骤
	private EditText pay_et_money;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_pay);
		FenvoVanApplication.getInstance().addActivity(this);// 把当前Activity添加到集合中
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		pay_et_money = (EditText) findViewById(R.id.pay_et_money);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// -------------------------------设置显示信息-------------------------------
		topbar_tv_title.setText("充值");
		// -------------------------------显示按钮-------------------------------
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setVisibility(View.VISIBLE);
		// -------------------------------设置显示信息-------------------------------
		topbar_tv_step.setText("确认充值");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.topbar_tv_step:
			String number = pay_et_money.getText().toString();
			if (number == null || "".equals(number)) {
				ToastUtils.show(context, "请填写充值金额!");
				return;
			}
			// A failed parse leaves num at 0, so "1.5", or a value beyond int range such as
			// "3000000000", is rejected below.
			int num = 0;
			try {
				num = Integer.valueOf(number);
			} catch (Exception e) {
				// 非法数字按金额错误处理
			}
			// The string, not num, is what gets sent, so a leading zero is refused even for a
			// positive value: "05" parses to 5 but still fails here.
			if ((num <= 0) || (number.startsWith("0"))) {
				ToastUtils.show(context, "请填写正确的金额!");
				pay_et_money.setText("");
				return;
			}
			upLoverData(number);
			break;

		default:
			break;
		}
	}

	/**
	 * 提交数据
	 */
	private void upLoverData(final String number) {
		// -------------------------------网络请求-------------------------------
		FenvoVanRestClient.get(UrlUtil.pay(context, number), context, new AsyncHttpResponseHandler() {

			// A failed request only shows a toast; no payment starts and the amount stays in the
			// field.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtils.show(context, "请求错误!");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				StringUtil.getCookie(arg1);
				try {
					String data = new String(arg2, "utf-8");
					JSONObject object = new JSONObject(data);
					String code = object.getString("code").trim();
					// On success the body is passed on unread, and the same amount string that
					// went into the request URL is also given to payAli.
					if ("00000".equalsIgnoreCase(code)) {
						// 获取返回信息
						String result = object.getString("body");
						// 调取支付宝
						AliPayClass calss = new AliPayClass(PayActivity.this, handler, 10);
						calss.payAli(result, "金币充值", "金币充值", number);
					} else {
						// 失败
						// -------------------------------获取失败的具体信息-------------------------------
						String msg = object.getString("msg").trim();
						// Toast显示服务器返回的错误信息
						StringUtil.ToastError(code, msg, context);
					}
				} catch (JSONException e) {
					// Only JSON and decoding errors are caught; they are logged and the user sees
					// nothing.
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// -------------------------------异步消息处理-------------------------------
	Handler handler = new Handler() {

		// The Handler was built with no Looper argument, so messages are handled on the thread
		// that created this Activity, where toasts can be shown.
		@Override
		public void handleMessage(Message msg) {
			// The cast requires msg.obj to be a String; an empty one is treated as a cancelled
			// payment.
			String aLiResult = (String) msg.obj;
			if (aLiResult.equals("")) {
				// 操作已取消
				ToastUtils.show(context, "操作已取消");
			} else {
				Result res = new Result(aLiResult);
				// 判断resultStatus 为9000则代表支付成功
				if ("9000".equals(res.getResultStatus())) {
					ToastUtils.show(context, "充值成功");
				} else if (res.getResult() != null && !"".equals(res.getResult())) {
					ToastUtils.show(context, res.getResult());
				}
			}
		};
	};
}
