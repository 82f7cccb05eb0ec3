/*
 * Lists the cities under a parent region fetched from the server, and lets the user open one
 * city's areas or, when enabled, accept the current selection. processLogic reads the Intent
 * extras (txt, type, flg, parentId) and starts the request. The parsed response fills areas, which
 * backs both the list adapter and the item-click handler. A click forwards the chosen city's id,
 * the same type and flg, and txt extended by the city name to AreaActivity. The optional "全部" step
 * button copies txt into a ConditionActivity static field chosen by type and closes the screen.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.adapter.AreaAdapter;
import com.fenvovan.bean.Area;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CityActivity extends BaseActivity {

	private Context context = this;

	private TextView topbar_tv_title;
	private ImageView topbar_tv_back;
	/**
	 * Assigned only in onSuccess; the list has no adapter before that, so item clicks always index
	 * into a filled list.
	 */
	private List<Area> areas;
	private AreaAdapter adapter;
	private MyLinearLayout area_myProgressBar;

	private ListView province_lv;
	/**
	 * txt is the display path of the regions chosen so far, joined with "-" as the user drills
	 * down.
	 */
	private String parentId, txt = "";
	/**
	 * type picks the ConditionActivity field that receives txt (1 is hometown, anything else is
	 * locus); a non-zero flg enables the step button.
	 */
	private int type, flg;

	private TextView topbar_tv_step;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_province);
		FenvoVanApplication.getInstance().addActivity(this);
		FenvoVanApplication.getInstance().addLoginActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		province_lv = (ListView) findViewById(R.id.province_lv);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		area_myProgressBar = (MyLinearLayout) findViewById(R.id.area_myProgressBar);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		txt = intent.getStringExtra("txt");
		type = intent.getIntExtra("type", 0);
		flg = intent.getIntExtra("flg", 0);
		// The step button stays hidden and has no listener unless flg is non-zero, so its onClick
		// branch only runs in that case.
		if (flg != 0) {
			topbar_tv_step.setText("全部");
			topbar_tv_step.setVisibility(View.VISIBLE);
			topbar_tv_step.setOnClickListener(this);
		}
		parentId = intent.getStringExtra("parentId");
		topbar_tv_title.setText("城市");
		topbar_tv_back.setVisibility(View.VISIBLE);
		getCity(parentId);

		province_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, AreaActivity.class);
				intent.putExtra("parentId", areas.get(position).getId());
				intent.putExtra("type", type);
				intent.putExtra("flg", flg);

				// Example: txt "广东" and a clicked city "深圳" pass "广东-深圳" to the next screen.
				intent.putExtra("txt", txt + "-"
						+ areas.get(position).getName());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.topbar_tv_step:
			// Only flg 1 calls exitLogin before the selection is stored; other non-zero values
			// just store it.
			if (flg == 1) {
				FenvoVanApplication.getInstance().exitLogin();
			}
			if (type == 1) {
				ConditionActivity.hometown = txt;
			} else {
				ConditionActivity.locus = txt;
			}
			finish();
			break;
		}
	}

	private void getCity(String parentid) {
		FenvoVanRestClient.get(UrlUtil.getcity(context, parentid), context,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// 开始刷新
						area_myProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						area_myProgressBar.setVisibility(View.GONE);
						StringUtil.getCookie(headers);
						try {
							String pro = new String(responseBody, "utf-8");
							JSONObject js_data = new JSONObject(pro);
							String code = js_data.getString("code");
							String code_ = code.trim();
							// The server signals success with code "00000"; any other code shows
							// its msg through StringUtil.ToastError.
							if ("00000".equalsIgnoreCase(code_)) {
								String body = js_data.getString("body");
								String body_ = body.trim();
								// The body string is a JSON array mapped element by element onto
								// Area; a fresh adapter is built for each successful load.
								areas = JSON.parseArray(body_, Area.class);
								adapter = new AreaAdapter(context, areas);
								province_lv.setAdapter(adapter);
							} else {
								String msg = js_data.getString("msg");
								String msg_ = msg.trim();
								StringUtil.ToastError(code_, msg_, context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// 请求数据后，刷新完毕,隐藏刷新栏
							area_myProgressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the list keeps no adapter, so nothing is shown and no item
						// can be clicked.
						area_myProgressBar.setVisibility(View.GONE);
					}
				});
	}

}
