/*
 * Shows a province list loaded from the server. When a row is tapped, it opens CityActivity for
 * that province and passes along the type and flg values it was started with. getCity sends the
 * request, and its handler decodes the JSON by hand, turning the body array into Area objects that
 * feed both the AreaAdapter and the item click lookup. When flg is non-zero a "全部" button appears.
 * Tapping it clears ConditionActivity.hometown or locus, picked by type, and closes the screen.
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

public class ProvinceActivity extends BaseActivity {
	// 声明控件
	private TextView topbar_tv_title;
	private TextView topbar_tv_step;
	private ImageView topbar_tv_back;
	/**
	 * Read from the "type" extra, default 0. When clearing, 1 selects hometown and any other value
	 * selects locus. It is also forwarded to CityActivity.
	 */
	private int type;
	/**
	 * Read from the "flg" extra, default 0. A non-zero value turns on the "全部" button, and the
	 * value is forwarded unchanged.
	 */
	private int flg;
	//省份列表
	private ListView province_lv;
	//加载省份列表跳动进度
	private MyLinearLayout area_myProgressBar;
	//声明省份list
	private List<Area> areas;
	//声明地区列表适配器
	private AreaAdapter adapter;
	// 声明context
	private Context context = this;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_province);
		// 加入Activity容器
		FenvoVanApplication.getInstance().addActivity(this);
		// 加入登录Activity容器
		FenvoVanApplication.getInstance().addLoginActivity(this);
	}

	// 初始化控件
	@Override
	protected void findViewById() {
		// 初始化控件
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);

		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);

		province_lv = (ListView) findViewById(R.id.province_lv);

		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		
		area_myProgressBar = (MyLinearLayout) findViewById(R.id.area_myProgressBar);
	}

	// 设置相应事件
	@Override
	protected void setListener() {
		// 设置点击响应事件
		topbar_tv_back.setOnClickListener(this);
		
	}

	// 处理控件显示逻辑
	@Override
	protected void processLogic() {
		// 接收传过来的type值
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		
		flg = intent.getIntExtra("flg", 0);

		if(flg != 0){
			// 设置显示"全部"按钮
			topbar_tv_step.setText("全部");
			topbar_tv_step.setVisibility(View.VISIBLE);
			// 设置点击响应事件
			topbar_tv_step.setOnClickListener(this);
		}
		
		//设置标题
		topbar_tv_title.setText("省份");
		
		// 设置显示返回按钮
		topbar_tv_back.setVisibility(View.VISIBLE);

		 // The list is loaded once with parent id "0". Taps on a row go to CityActivity rather
		 // than calling getCity again here.
		 getCity("0");
		
		province_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 设置页面跳转
				Intent intent = new Intent(context,CityActivity.class);
				// Both the id and the name come from the same Area row, so areas must already hold
				// the loaded list. This screen stays open underneath CityActivity.
				intent.putExtra("parentId", areas.get(position).getId());
				intent.putExtra("type", type);
				intent.putExtra("flg", flg);
				intent.putExtra("txt", areas.get(position).getName());
				startActivity(intent);
			}
		});
	}

	// 父类实现的OnClickListener
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			this.finish();
			break;
		case R.id.topbar_tv_step:
			if(type == 1){
				// Only these static fields are cleared here; nothing is passed back through
				// setResult.
				ConditionActivity.hometown = "";
			}else{
				ConditionActivity.locus = "";
			}
			this.finish();
			break;
		default:
			break;
		}
	}

	//根据parentId获取市或县
	private void getCity(String parentid) {
		FenvoVanRestClient.get(UrlUtil.getcity(context, parentid), context,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						area_myProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The spinner is hidden before parsing and again in finally, so every path
						// through the handler leaves it gone.
						area_myProgressBar.setVisibility(View.GONE);
						// 获取cookie
						StringUtil.getCookie(headers);
							// 获取结果信息
							String result;
							try {
								result = new String(responseBody,
												"utf-8");
								JSONObject json = new JSONObject(result);
								String code = json.getString("code").trim();
								
								if ("00000".equalsIgnoreCase(code)) {
									// body is read as a string and then parsed by fastjson as an
									// array of Area. This is separate from the org.json object
									// used for code and msg.
									String body = json
											.getString("body").trim();
									areas = JSON.parseArray(
											body, Area.class);
									adapter = new AreaAdapter(context,
											areas);
									province_lv.setAdapter(adapter);
								} else {
									// 错误信息
									String msg = json
											.getString("msg").trim();
									StringUtil.ToastError(code, msg, context);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								area_myProgressBar.setVisibility(View.GONE);
							}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Failure only hides the spinner. No message is shown, and the list stays
						// empty.
						area_myProgressBar.setVisibility(View.GONE);
					}
				});
	}
}
