/*
 * Shows a list of professions fetched from the server and hands the tapped one back to the
 * activity that started it. processLogic sends one GET request. Its success handler parses the
 * reply into an InitDataResultBean and, on code "00000", stores the body in professions and binds
 * it through a ProfessionListAdapter. The item listener reads the same professions list by
 * position, so a tap only works once that list has been filled.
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
import com.fenvovan.adapter.ProfessionListAdapter;
import com.fenvovan.bean.InitDataResultBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.InitDataResultParser;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.util.List;

import org.apache.http.Header;

public class ProfessionListActivity extends BaseActivity {
	// 声明控件
	private TextView topbar_tv_title;
	private ImageView topbar_tv_back;
	
	private ListView listview;
	
	private MyLinearLayout myProgressBar;

	// 声明context
	private Context context = this;

	/**
	 * Filled only by a successful reply. It backs both the adapter and the item click lookup, so
	 * the two stay in step by position.
	 */
	private List<String> professions;
	
	private InitDataResultParser parser;
	
	private ProfessionListAdapter adapter;

	@Override
	protected void loadViewLayout() {
		// Reuses the province layout, which is why the list and progress views are looked up by
		// the province_lv and area_myProgressBar ids.
		setContentView(R.layout.activity_province);
		// 加入Activity容器
		FenvoVanApplication.getInstance().addActivity(this);
	}

	// 初始化控件
	@Override
	protected void findViewById() {
		// 初始化控件
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);

		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		
		listview = (ListView) findViewById(R.id.province_lv);
		
		myProgressBar = (MyLinearLayout) findViewById(R.id.area_myProgressBar);
	}

	// 设置响应事件
	@Override
	protected void setListener() {
		// 设置点击响应事件
		topbar_tv_back.setOnClickListener(this);
	}

	// 处理控件显示逻辑
	@Override
	protected void processLogic() {
		//设置标题
		topbar_tv_title.setText("请选择职业");
		
		// 设置显示返回按钮
		topbar_tv_back.setVisibility(View.VISIBLE);

		// 获取职业列表
		FenvoVanRestClient.get(UrlUtil.getProfessionList(context), context, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				myProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				//获取cookie
				StringUtil.getCookie(headers);
				try {
					//解析数据
					String result = new String(responseBody, "utf-8");
					
					parser = new InitDataResultParser();
					
					InitDataResultBean initDataResultBean = parser.parseJSON(result);
					
					String code = initDataResultBean.getCode();
					String msg = initDataResultBean.getMsg();
					// Any other code, compared ignoring case, leaves the list empty and shows the
					// server message instead.
					if("00000".equalsIgnoreCase(code)){
						professions = initDataResultBean.getBody();
						adapter = new ProfessionListAdapter(context, professions);
						listview.setAdapter(adapter);
					}else{
						StringUtil.ToastError(code, msg, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Runs even when decoding or parsing throws, so the spinner does not stay up
					// after a reply arrives.
					myProgressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A transport failure shows a network error toast and hides the spinner; the
				// request is not sent again.
				ToastUtils.show(context, "网络异常，请稍后再试");
				myProgressBar.setVisibility(View.GONE);
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//创建返回的intent
				Intent intent = new Intent();
				// position indexes professions directly, matching the order the adapter was given.
				// The chosen name travels back under the "profession" extra with result code 400.
				intent.putExtra("profession", professions.get(position));
				// 设置返回码
				setResult(400, intent);
				//返回值
				ProfessionListActivity.this.finish();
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
		default:
			break;
		}
	}
}
