/*
 * Loads a list of strings from the background-list URL into a grid, passing the username from the
 * name extra to each adapter it builds. processLogic sets context before getData runs, because
 * both the URL builder and the response handler use it. A result code 2 coming back from a child
 * activity is passed on to this activity's caller as result 30 with the same data, and this screen
 * closes.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.adapter.BackgroundAdapter;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundActivity extends BaseActivity {
	private TextView top_left;
	private TextView top_title;
	private GridView gridview;
	/**
	 * Created once and only ever appended to, so each successful getData adds the reply's entries
	 * after any already held.
	 */
	private List<String> list = new ArrayList<String>();
	private BackgroundAdapter adapter;
	private Context context;
	private String username;
	private ProgressBar pb;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_background);
	}

	@Override
	protected void findViewById() {
		top_left = (TextView) findViewById(R.id.top_left);
		top_left.setText(R.string.back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.backgroud);
		gridview = (GridView) findViewById(R.id.gridview);
		pb = (ProgressBar) findViewById(R.id.pb);
	}

	@Override
	protected void setListener() {
		top_left.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		context = this;
		Intent in = getIntent();
		username = in.getStringExtra("name");
		getData();
	}

	private void getData() {
		String url = UrlUtil.getBackGroundList(context);
		FenvoVanRestClient.get(url, context, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// The bar is hidden on success and on failure alike; this class never shows it.
				pb.setVisibility(View.GONE);
				StringUtil.getCookie(headers);
				try {
					String result = new String(bytes, "utf-8");
					JSONObject ob = new JSONObject(result);
					String code = ob.getString("code").trim();
					// body is read before code is checked; an error reply without "body" gives ""
					// and still shows its msg toast.
					result = ob.optString("body");
					if ("00000".equalsIgnoreCase(code)) {
						List<String> listJson = com.alibaba.fastjson.JSONObject
								.parseArray(result, String.class);
						if (list != null) {
							// A new adapter wraps the whole accumulated list each time instead of
							// refreshing the old one.
							list.addAll(listJson);
							adapter = new BackgroundAdapter(context, list,
									username);
							gridview.setAdapter(adapter);
						}
					} else {
						// Codes other than "00000" show msg through StringUtil.ToastError. If msg
						// is absent, getString throws JSONException, which is only logged.
						StringUtil.ToastError(code, ob.getString("msg"),
								context);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				pb.setVisibility(View.GONE);
				ToastUtils.show(context, "获取音乐数据失败!");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code is ignored and this screen stays open.
		if (resultCode == 2) {
			setResult(30, data);
			finish();
		}
	}

}
