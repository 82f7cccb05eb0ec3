/*
 * Shows the child areas of a parent area in a list, fetched from the server by getCity, and turns
 * a tap into a "parent-child" area string. The type extra picks the field that string fills (0
 * locus, 1 hometown). The flg extra picks where it is kept: with flg 1 it is written to
 * ConditionActivity's static fields and no request is sent. Otherwise it is posted as user_json to
 * the profile-modify URL and, once the server answers code "00000", copied into PersonActivity's
 * static fields. Both the flg 1 path and a successful post end by calling exitLogin on the
 * application. A non-zero flg also shows a "全部" button that picks the parent area itself.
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
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.adapter.AreaAdapter;
import com.fenvovan.bean.Area;
import com.fenvovan.bean.ModifyPersonInfoBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.util.List;

import org.apache.http.Header;

public class AreaActivity extends BaseActivity {
	private TextView topbar_tv_title, topbar_tv_step;
	private ImageView topbar_tv_back;
	private ListView province_lv;// 地区的listview
	private Context context = AreaActivity.this;
	/**
	 * Filled only by a successful getCity reply. The item click indexes it by list position, which
	 * lines up because the same list backs the adapter.
	 */
	private List<Area> areas;
	private AreaAdapter adapter;
	private String parentId;// 查询省市的关键
	private String txt; // 父级地区名称
	/**
	 * Kept in a field so the async post callback can copy the value built at tap time.
	 */
	private String selectedArea;// 点击每个地区的拼写
	private int type;
	/** 0表示我的 资料，1表示我的条件 */
	private int flg = 0;
	private MyLinearLayout area_myProgressBar;// 自定义等待条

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
		area_myProgressBar = (MyLinearLayout) findViewById(R.id.area_myProgressBar);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

		Intent intent = getIntent();

		type = intent.getIntExtra("type", 0);
		flg = intent.getIntExtra("flg", 0);
		// Any non-zero flg shows and wires the "全部" button, but the tap and button handlers test
		// for flg == 1 specifically.
		if (flg != 0) {

			topbar_tv_step.setText("全部");
			topbar_tv_step.setVisibility(View.VISIBLE);
			topbar_tv_step.setOnClickListener(this);
		}
		parentId = intent.getStringExtra("parentId");
		txt = intent.getStringExtra("txt");

		// 按父id查询下级地区
		topbar_tv_title.setText("区域");
		// parentId comes straight from the intent extra; the request runs asynchronously, so the
		// list has no items until its reply arrives.
		getCity(parentId);

		topbar_tv_back.setVisibility(View.VISIBLE);

		province_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				RequestParams params = new RequestParams();
				ModifyPersonInfoBean modifyPersonInfoBean = new ModifyPersonInfoBean();
				// For example, txt "广东" and a tapped area "深圳" give "广东-深圳".
				selectedArea = txt + "-" + areas.get(position).getName();

				// Type values other than 0 and 1 set neither field, so the bean goes out without
				// an area.
				switch (type) {
				case 0:
					modifyPersonInfoBean.setLocus(selectedArea);
					if (flg == 1) {
						ConditionActivity.locus = selectedArea;
					}
					break;
				case 1:
					modifyPersonInfoBean.setHometown(selectedArea);
					if (flg == 1) {
						ConditionActivity.hometown = selectedArea;
					}
					break;
				}

				// With flg 1 no request is sent, and the choice is held only in
				// ConditionActivity's statics.
				if (flg == 1) {
					FenvoVanApplication.getInstance().exitLogin();
				} else {
					String json = JSONObject.toJSONString(modifyPersonInfoBean);

					params.put("user_json", json);
					
					FenvoVanRestClient.post(UrlUtil.modifyPersonInfo(context), params,
							context, new AsyncHttpResponseHandler() {
								@Override
								public void onStart() {
									area_myProgressBar.setVisibility(View.VISIBLE);
								}

								@Override
								public void onSuccess(int statuscode, Header[] headers,
										byte[] bytes) {
									StringUtil.getCookie(headers);
									try {
										String result = new String(bytes, "utf-8");

										org.json.JSONObject ob = new org.json.JSONObject(result);
										String code = ob.getString("code").trim();
										// Only code "00000" counts as success; any other code
										// shows the server's msg through StringUtil.ToastError,
										// and a parse error is only logged.
										if ("00000".equalsIgnoreCase(code)) {

											ToastUtils.show(context, "修改成功");
											// Mirrors the earlier switch: type 0 updates
											// PersonActivity.locality, type 1
											// PersonActivity.hometown, and nothing is copied
											// before the server confirms.
											switch (type) {
											case 0:
												PersonActivity.locality=selectedArea;
													break;
												case 1:
													PersonActivity.hometown=selectedArea;
													break;
												
												}
											FenvoVanApplication.getInstance().exitLogin();
											area_myProgressBar.setVisibility(View.GONE);
											// 把数据保存再主页面
										} else {
											String msg = ob.getString("msg").trim();
											StringUtil.ToastError(code, msg, context);
											area_myProgressBar.setVisibility(View.GONE);
										}
									} catch (Exception e) {
										System.out.println(e);
										e.printStackTrace();
										area_myProgressBar.setVisibility(View.GONE);
									}

									// Hides the bar once more after every branch, including the
									// exception path.
									area_myProgressBar.setVisibility(View.GONE);
								}

								@Override
								public void onFailure(
										int statuscode,
										Header[] headers,
										byte[] bytes,
										Throwable error) {
									ToastUtils.show(context, "服务器异常，请稍后再试");
									area_myProgressBar.setVisibility(View.GONE);
								}
							});
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;

		// Reachable only when flg is non-zero, since processLogic wires this listener only then.
		// It stores the parent name txt with no child area, sends no request, and any type other
		// than 1 goes to locus.
		case R.id.topbar_tv_step:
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

	/**
	 * 查询省市的 方法
	 */

	private void getCity(String parentid) {
		
		// Fetches the children of parentid and builds a new adapter from the reply's body array.
		FenvoVanRestClient.get(UrlUtil.getcity(context,parentid),
				context, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						area_myProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statuscode, Header[] headers, byte[] bytes) {
						area_myProgressBar.setVisibility(View.GONE);

						StringUtil.getCookie(headers);
						try {
							String result = new String(bytes, "utf-8");

							org.json.JSONObject ob = new org.json.JSONObject(result);
							String code = ob.getString("code").trim();
							// On code "00000" the body string is parsed as an Area array; in every
							// other outcome no adapter is set and areas stays unset.
							if ("00000".equalsIgnoreCase(code)) {
								String body = ob.getString("body").trim();

								areas = JSON.parseArray(body, Area.class);

								adapter = new AreaAdapter(context, areas);
								province_lv.setAdapter(adapter);
							} else {
								String msg = ob.getString("msg").trim();
								StringUtil.ToastError(code, msg, context);
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The finally block hides the bar even when parsing throws.
							area_myProgressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(
							int statuscode, Header[] headers,
							byte[] bytes, Throwable error) {
						// A failed request only hides the bar: no toast is shown and the list
						// stays without items.
						area_myProgressBar.setVisibility(View.GONE);
					}
				});
	}
}
