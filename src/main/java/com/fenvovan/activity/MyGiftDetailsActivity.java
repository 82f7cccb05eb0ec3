/*
 * Shows the details of one gift. It reads a title and a gift id from the launching Intent, puts
 * the title in the top bar and requests that gift's details from the server by id. The JSON reply
 * must carry the "00000" code; its body is then parsed into a MyGiftBean, and that bean's donors
 * fill the list through MyGiftsDeatilsAdapter. A progress layout is visible from the request's
 * start until it succeeds, fails or throws.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.adapter.MyGiftsDeatilsAdapter;
import com.fenvovan.bean.MyGiftBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.MyGiftsDeatilsParser;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * <p/>
 * 礼物详情
 * 
 */
public class MyGiftDetailsActivity extends BaseActivity {
	/**
	 * Held as a field so the anonymous HTTP handler can reach the Activity; inside that handler,
	 * this would mean the handler itself.
	 */
	private Context context = this;
	// -------------------------------引入控件-------------------------------
	private TextView topbar_tv_title;// 标题
	private ImageView topbar_tv_back;// 返回
	// -------------------------------参数-------------------------------
	private String title = "";
	/**
	 * Both extras are read without defaults, so each is null when the caller leaves it out; giftId
	 * goes straight into the request URL.
	 */
	private String giftId = "";
	private ListView my_gift_details_lv_list;
	private MyLinearLayout my_gift_details_myProgressBar;
	private MyGiftsDeatilsParser parser;
	private MyGiftBean myGiftBean;
	private MyGiftsDeatilsAdapter adapter;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_gift_details);
		FenvoVanApplication.getInstance().addActivity(this);// 把当前Activity添加到集合中
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		my_gift_details_lv_list = (ListView) findViewById(R.id.my_gift_details_lv_list);
		my_gift_details_myProgressBar = (MyLinearLayout) findViewById(R.id.my_gift_details_myProgressBar);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		giftId = intent.getStringExtra("giftId");
		// -------------------------------设置显示信息-------------------------------
		topbar_tv_title.setText(title);
		// -------------------------------显示按钮-------------------------------
		topbar_tv_back.setVisibility(View.VISIBLE);
		// -------------------------------请求数据-------------------------------
		FenvoVanRestClient.get(UrlUtil.giftdetails(context, giftId), context, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				my_gift_details_myProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				StringUtil.getCookie(arg1);
				try {
					String data = new String(arg2, "utf-8");
					JSONObject object = new JSONObject(data);
					String code = object.getString("code").trim();
					System.out.println(data);
					// Only a trimmed code of "00000" counts as success; any other code shows the
					// server's msg and leaves the list untouched.
					if ("00000".equalsIgnoreCase(code)) {
						// 成功
						String value = object.getString("body").trim();
						System.out.println(value);
						// 初始化解析器
						parser = new MyGiftsDeatilsParser();
						// Parser and bean are kept in fields; if parsing throws, no new adapter is
						// set and the list keeps whatever it showed before.
						myGiftBean = parser.parseJSON(value);
						// -------------------------------设置显示-------------------------------
						adapter = new MyGiftsDeatilsAdapter(context, myGiftBean.getDonors());
						my_gift_details_lv_list.setAdapter(adapter);
					} else {
						// 失败
						// -------------------------------获取失败的具体信息-------------------------------
						String msg = object.getString("msg").trim();
						// Toast显示服务器返回的错误信息
						StringUtil.ToastError(code, msg, context);
					}
				} catch (Exception e) {
					// Decoding, JSON and parser errors are only logged, so the user gets no
					// message, but finally still hides the progress layout.
					e.printStackTrace();
				} finally {
					my_gift_details_myProgressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A failed request never reaches onSuccess, so the progress layout has to be
				// hidden here too.
				ToastUtils.show(context, "网络异常，请稍后再试");
				my_gift_details_myProgressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:// 返回
			finish();
			break;
			
		default:
			break;
		}
	}
}
