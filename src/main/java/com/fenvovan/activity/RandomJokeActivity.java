/*
 * Shows one random joke from a given class and lets the user fetch another, accept it or cancel.
 * processLogic reads the title and class id extras, shows the title in brackets and calls getData.
 * Each tap on the next button calls getData again, and each successful reply replaces bean and the
 * displayed text. Accepting returns whatever bean currently holds under the "bean" extra with
 * result code 25.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.bean.JokerDeatilBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomJokeActivity extends BaseActivity{

	private Context context;
	/**
	 * Latest joke parsed from a successful reply. It stays null until one arrives, and in that
	 * case the accept button returns null.
	 */
	private JokerDeatilBean bean;
	/**
	 * Class id taken from the "id" extra and sent with every random joke request.
	 */
	private String calssId;
	private String joketitle;
	//声明控件
	private TextView mucic_chage_cancle;
	private TextView mucic_chage_next;
	private TextView mucic_chage_sure ;
	private TextView description;
	private TextView content;
	private TextView title;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mucic_chage_next:
			getData();
			break;
			
		case R.id.mucic_chage_cancel:
			finish();
			break;
			
		case R.id.mucic_chage_sure:
			Intent intent = new Intent();
			intent.putExtra("bean", bean);
			setResult(25, intent);
			finish();
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.joke_chage_dialog);
	}

	@Override
	protected void findViewById() {
		mucic_chage_cancle = (TextView) findViewById(R.id.mucic_chage_cancel);
		mucic_chage_next = (TextView) findViewById(R.id.mucic_chage_next);
		mucic_chage_sure = (TextView) findViewById(R.id.mucic_chage_sure);
		description = (TextView) findViewById(R.id.description);
		content = (TextView) findViewById(R.id.content);
		title = (TextView) findViewById(R.id.title);
	}

	@Override
	protected void setListener() {
		mucic_chage_cancle.setOnClickListener(this);
		mucic_chage_next.setOnClickListener(this);
		mucic_chage_sure.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// context has to be set here before getData, because the request and its toasts use it.
		context = this;
		joketitle = getIntent().getStringExtra("title");
		calssId = getIntent().getStringExtra("id");
		title.setText("[" + joketitle + "]");
		getData();
	}
	private void getData(){
		FenvoVanRestClient.get(UrlUtil.getRandomJoke(context, calssId),context,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// 获取cookie
						StringUtil.getCookie(headers);
						try {
							String result = new String(responseBody,
									"utf-8");
							// 获取结果信息
							JSONObject json = new JSONObject(result);
							String code = json.getString("code").trim();
							// "body" is read before the code check. A reply without it reads as
							// empty, so a non-"00000" code still shows its error toast.
							result = json.optString("body");

							if ("00000".equalsIgnoreCase(code)) {
								bean = com.alibaba.fastjson.JSONObject
										.parseObject(result,
												JokerDeatilBean.class);
								// A null parse leaves the previous joke text on screen.
								if (bean != null) {
									content.setText(bean.getJokeContent());
									description.setText(bean.getJokeSubject());
								}
							} else {
								// 错误信息
								String msg = json.getString("msg").trim();
								StringUtil.ToastError(code, msg, context);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network failure keeps the current joke and bean, so tapping next tries
						// again.
						ToastUtils.show(context, "获取笑话数据失败!");

					}
				});
	}

	
}
