/*
 * Loads the list of gifts that can be given and shows it in a list, handing the adapter the
 * receiver's "user_url" and "id" taken from the launching intent. processLogic reads those extras
 * before calling getData, so they are set when the adapter is built. When any activity started
 * from here returns result code 300, that result and its data are set on this screen and it
 * finishes, relaying them to its own caller.
 */
package com.fenvovan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.adapter.GiveGiftAdapter;
import com.fenvovan.bean.GiftsBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.GiftResultParser;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GiveGiftActivity extends BaseActivity {

	private TextView top_left;
	private TextView top_right;
	private TextView top_title;

	private ListView listview;

	private ProgressBar pb;

	private GiveGiftAdapter adapter;
	private String user_url;
	private String id;

	/**
	 * setListener registers nothing with this activity, so the body is empty.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_give_gift);
	}

	@Override
	protected void findViewById() {
		top_left = (TextView) findViewById(R.id.top_left);
		top_left.setVisibility(View.GONE);
		top_right = (TextView) findViewById(R.id.top_right);
		top_right.setVisibility(View.VISIBLE);
		top_right.setText(R.string.give_gift_pay);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.give_gift_title);
		listview = (ListView) findViewById(R.id.listview);
		pb = (ProgressBar) findViewById(R.id.pb);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		user_url =getIntent().getStringExtra("user_url");
		id = getIntent().getStringExtra("id");
		// The request needs no arguments beyond the context; user_url and id are used only when
		// building the adapter.
		getData();
	}

	private void getData() {
		FenvoVanRestClient.get(UrlUtil.getGiveGiftInfo(this), this,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Hidden before parsing, so the spinner goes away even if the reply cannot
						// be read.
						pb.setVisibility(View.GONE);
						StringUtil.getCookie(arg1);
						try {
							String str = new String(arg2, "utf-8");
							JSONObject json = new JSONObject(str);
							String code = json.getString("code").trim();
							// body is read before the code is checked, so a reply without a "body"
							// field ends in the JSONException handler and shows no error toast.
							String body = json.getString("body");
							if ("00000".equalsIgnoreCase(code)) {
								GiftResultParser parser = new GiftResultParser();
								List<GiftsBean> gifts = parser.parseJSON(body);
								// A null parse result leaves the list without an adapter, so it
								// stays empty.
								if (gifts != null) {
									adapter = new GiveGiftAdapter(
											GiveGiftActivity.this, gifts,user_url,id);
									listview.setAdapter(adapter);
								}
							} else {
								StringUtil.ToastError(code, json.getString("msg"), GiveGiftActivity.this);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						pb.setVisibility(View.GONE);
						ToastUtils.show(GiveGiftActivity.this,"获取礼物数据失败!");
					}
				});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, including a cancel, leaves this screen open.
		if (resultCode == 300) {
			setResult(300,data);
			finish();
		} 
	}
}
