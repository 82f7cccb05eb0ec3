/*
 * Shows the user's gifts fetched from the server and opens a detail screen for a tapped row.
 * processLogic sends one GET to the giftlist URL. On a "00000" reply the body string is parsed by
 * MyGiftsParser into myGiftBeans, and that same list backs the adapter. The item click handler
 * reads this list by position. The back button just finishes.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.adapter.MyGiftsAdapter;
import com.fenvovan.bean.MyGiftBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.MyGiftsParser;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的礼物
 * 
 */
public class GiftActivity extends BaseActivity {
	private Context context = this;
	private TextView topbar_tv_title;
	private ImageView topbar_tv_back;
	private ListView gift_lv_list;
	private MyGiftsAdapter adapter;
	/**
	 * Null until the list loads. It is the same list object given to the adapter, so row positions
	 * index straight into it.
	 */
	private List<MyGiftBean> myGiftBeans;
	private MyGiftsParser parser;
	private MyLinearLayout gift_myProgressBar;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_gift);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		gift_lv_list = (ListView) findViewById(R.id.gift_lv_list);
		gift_myProgressBar=(MyLinearLayout) findViewById(R.id.gift_myProgressBar);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		gift_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows exist only after the adapter is set from this list, so by the time a row
				// can be tapped, myGiftBeans is filled and position is within its range.
				MyGiftBean bean = myGiftBeans.get(position);
				Intent intent = new Intent(context, MyGiftDetailsActivity.class);
				intent.putExtra("title", bean.getName());
				// The detail screen receives the gift's name as its title and its giftId to look
				// the gift up.
				intent.putExtra("giftId", bean.getGiftId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("我的礼物");
		topbar_tv_back.setVisibility(View.VISIBLE);
		// The request runs each time processLogic runs, and the list is filled only from its
		// reply.
		FenvoVanRestClient.get(UrlUtil.giftlist(context), context,new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				gift_myProgressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				StringUtil.getCookie(headers);
				try {
					String result = new String(responseBody, "utf-8");// 转码后的字符串
					JSONObject json = new JSONObject(result);
					String code = json.getString("code").trim();
					if ("00000".equalsIgnoreCase(code)) {
						// 成功
						String body = json.getString("body").trim();
						parser=new MyGiftsParser();
						myGiftBeans=parser.parseJSON(body);
						adapter=new MyGiftsAdapter(context, myGiftBeans);
						// Each successful load builds a new adapter around the freshly parsed
						// list.
						gift_lv_list.setAdapter(adapter);
					} else {
						// 提示返回信息错误
						String msg = json.getString("msg").trim();
						StringUtil.ToastError(code, msg, context);
					}
				} catch (Exception e) {
					// On a parse failure nothing is set on the ListView, so it stays empty and its
					// rows cannot be tapped.
					e.printStackTrace();
				}finally{
					gift_myProgressBar.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {// 网络异常
				// A network failure also leaves the list empty; the user has to reopen the screen
				// to load it again.
				ToastUtils.show(context, "网络异常，请稍后再试");
				gift_myProgressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
