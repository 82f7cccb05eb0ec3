/*
 * Shows one kind of grade, selected by the "type" extra, together with the current "level" label.
 * On start it fetches the grade description and history list with a GET request and fills a
 * ListView through GrateAdapter. The top-bar step button opens GrateHistoryActivity for the same
 * type. The other button asks, in a dialog, to spend coins to lower the grade; a successful
 * reduction sets result 300 and closes the screen.
 */
package com.fenvovan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.fenvovan.utils.TextUtils;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoverActivity extends BaseActivity {
	private Context context = this;
	private ImageView topbar_tv_back;
	private TextView topbar_tv_title, topbar_tv_step,lover_tv_level,lover_tv_btn
			,love_tv_dec;
	private ListView lover_lv_list; 
	private MyLinearLayout lover_myProgressBar;
	
	private GrateParser parser;
	private GrateBean grateBean;
	private GrateAdapter adapter;
	/**
	 * Both values come from the intent and default to 0; type is passed on to every URL builder
	 * and to the history screen.
	 */
	private int type =0;
	private int level = 0;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_lover);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		lover_tv_level = (TextView) findViewById(R.id.lover_tv_level);
		lover_tv_btn = (TextView) findViewById(R.id.lover_tv_btn);
		lover_lv_list = (ListView) findViewById(R.id.lover_lv_list);
		lover_myProgressBar = (MyLinearLayout) findViewById(R.id.lover_myProgressBar);
		love_tv_dec = (TextView)findViewById(R.id.love_tv_dec);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
		lover_tv_btn.setOnClickListener(this);
		
	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		level = intent.getIntExtra("level", 0);
		
		// Only types 1 and 2 set a title; any other type keeps the title from the layout.
		switch (type) {
		case 1:
			topbar_tv_title.setText("恋人等级");
			break;
		case 2:
			topbar_tv_title.setText("聊天等级");
			break;

		default:
			break;
		}		
		// The level label is built locally from type and level, not from the server response.
		lover_tv_level.setText(TextUtils.getGrade(type, level));
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setVisibility(View.VISIBLE);
		topbar_tv_step.setText("历史详情");
		// The progress view is shown in onStart and hidden in onSuccess's finally block or in
		// onFailure, so it never stays up after the request ends.
		FenvoVanRestClient.get(UrlUtil.getGradeList(context,type,false), context, new AsyncHttpResponseHandler() {
			public void onStart() {
				lover_myProgressBar.setVisibility(View.VISIBLE);
			};
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				StringUtil.getCookie(headers);
				try {
					String MyResult = new String(responseBody, "utf-8");
					System.out.println(MyResult);
					JSONObject jsonObject = new JSONObject(MyResult);
					String code = jsonObject.getString("code").trim();
					// Only code "00000" fills the description and list; any other code leaves them
					// empty and shows the server's message.
					if ("00000".equalsIgnoreCase(code)) {
						String body = jsonObject.getString("body");
						System.out.println(body);
						parser = new GrateParser();
						grateBean = parser.parseJSON(body);
						love_tv_dec.setText(grateBean.getGradeDec());
						adapter = new GrateAdapter(context, grateBean.getHistory());
						lover_lv_list.setAdapter(adapter);							
						System.out.println(body);
					}else {
						String msg = jsonObject.getString("msg").trim();
						StringUtil.ToastError(code, msg, context);
					}						
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					lover_myProgressBar.setVisibility(View.GONE);
				}
				 
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				ToastUtils.show(context, "网络异常，请稍后再试");
				lover_myProgressBar.setVisibility(View.GONE);
			}
		});
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		// The history screen gets the same type, so it shows the same kind of grade.
		case R.id.topbar_tv_step:			
			Intent intent = new Intent();
			intent.setClass(context, GrateHistoryActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		case R.id.lover_tv_btn:
			myDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * Levels of 1 or less only show a toast. Example: level 1 shows the toast, while level 2 opens
	 * the confirmation dialog.
	 */
	private void myDialog(){
		if(level <= 1){
			ToastUtils.show(context, "已是最低级别");
		}else{
			LayoutInflater inflater = LayoutInflater.from(context);
			View dialogView = inflater.inflate(R.layout.grate_dialog, null);
			final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
			TextView dialog_tv_title = (TextView) dialogView
					.findViewById(R.id.grate_dialog_tv_title);
			dialog_tv_title.setText("确定花费100金币将一级？");
			TextView dialog_tv_ok = (TextView) dialogView
					.findViewById(R.id.grate_dialog_tv_ok);
			dialog_tv_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The request asks the server to lower the grade for this type; neither the
					// local level nor the label is changed here.
					FenvoVanRestClient.get(UrlUtil.reduceGrade(context,type), context, new AsyncHttpResponseHandler() {
						public void onStart() {
							lover_myProgressBar.setVisibility(View.VISIBLE);
						};
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							StringUtil.getCookie(headers);
							try {
								String MyResult = new String(responseBody, "utf-8");
								JSONObject jsonObject = new JSONObject(MyResult);
								String code = jsonObject.getString("code").trim();
								if ("00000".equalsIgnoreCase(code)) {
									ToastUtils.show(context, "申请降级成功");
									// Result 300 is set only on success, before finish(), so the
									// launching screen can tell that a reduction happened.
									setResult(300);
									finish();
								}else if("E4000".equalsIgnoreCase(code)){
									ToastUtils.show(context, "余额不足，请充值后再进行购买");
								}else {
									String msg = jsonObject.getString("msg").trim();
									StringUtil.ToastError(code, msg, context);
								}								
							} catch (Exception e) {
								ToastUtils.show(context, "申请降级失败，请稍后再试");
							}finally{
								lover_myProgressBar.setVisibility(View.GONE);
								dialog.dismiss();
							}							
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							dialog.dismiss();
							ToastUtils.show(context, "网络异常请稍后再试");
							lover_myProgressBar.setVisibility(View.GONE);
						}
					});
				}
			});
			TextView dialog_tv_cancle = (TextView) dialogView
					.findViewById(R.id.grate_dialog_tv_cancle);
			dialog_tv_cancle.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// The content view and size are set after show(). The size comes from the display, 75%
			// of its width and 25% of its height, truncated to int. Example: on a 1080×1920
			// display the dialog is 810×480.
			dialog.show();
			dialog.setContentView(dialogView);
			// The cast holds because context is this activity.
			WindowManager m = ((Activity) context).getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams dialogParams = dialog.getWindow()
					.getAttributes();
			dialogParams.width = (int) (d.getWidth() * 0.75);
			dialogParams.height = (int) (d.getHeight() * 0.25);
			dialog.getWindow().setAttributes(dialogParams);
		}		
	}
	
}
