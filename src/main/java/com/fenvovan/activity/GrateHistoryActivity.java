/*
 * Shows a grade history list whose kind is chosen by the integer "type" extra: 1 titles it as
 * lover grade details, 2 as chat grade details, and other values keep the layout's title.
 * processLogic fetches the history for that type from the server, parses the body into a GrateBean
 * and fills the list through GrateAdapter from its history. The screen registers itself with the
 * application instance when its layout loads, and the back image finishes it.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.adapter.GrateAdapter;
import com.fenvovan.bean.GrateBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.GrateParser;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import org.apache.http.Header;
import org.json.JSONObject;

public class GrateHistoryActivity extends BaseActivity{
	private ListView grate_history_lv_list;
	private MyLinearLayout grate_history_myProgressBar;
	private GrateAdapter adapter;
	private GrateParser parser;
	private GrateBean grateBean;
	private TextView topbar_tv_title;
	private ImageView topbar_tv_back;
	
	private Context context=this;
	/**
	 * Stays 0 until processLogic reads the extra; 0 is also the value when the extra is absent.
	 */
	private int type=0;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_grate_history);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		grate_history_lv_list=(ListView) findViewById(R.id.grate_history_lv_list);
		grate_history_myProgressBar=(MyLinearLayout) findViewById(R.id.grate_history_myProgressBar);
		topbar_tv_title=(TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back=(ImageView) findViewById(R.id.topbar_tv_back);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		type=getIntent().getIntExtra("type", 0);
		topbar_tv_back.setVisibility(View.VISIBLE);
		switch (type) {
		case 1:
			topbar_tv_title.setText("恋人等级详情");
			break;

		case 2:
			topbar_tv_title.setText("聊天等级详情");
			break;
		}
		// type is passed exactly as read, including 0 for a missing extra, and the third argument
		// is always false here.
		FenvoVanRestClient.get(UrlUtil.getGradeList(context, type, false), context, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				// Shown when the request starts and hidden in the finally block or in onFailure,
				// so every outcome clears it.
				grate_history_myProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				StringUtil.getCookie(arg1);
				
				try {
						String str = new String(arg2,"utf-8");
						JSONObject json=new JSONObject(str);
						String code = json.getString("code").trim();
						if ("00000".equalsIgnoreCase(code)) {
							String body=json.getString("body");
							parser=new GrateParser();
							// If parseJSON returns null, getHistory on the next line throws and
							// the catch below swallows it, leaving the list unchanged.
							grateBean=parser.parseJSON(body);
							adapter=new GrateAdapter(context, grateBean.getHistory());
							grate_history_lv_list.setAdapter(adapter);
							System.out.println(body);
						}else {
							String msg = json.getString("msg").trim();
							StringUtil.ToastError(code, msg, context);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						grate_history_myProgressBar.setVisibility(View.GONE);
					}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ToastUtils.show(context, "网络异常，请稍后再试");
				grate_history_myProgressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// setListener registers only the back image with this listener, so the default branch does
		// nothing.
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
