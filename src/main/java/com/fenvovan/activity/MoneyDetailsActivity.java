/*
 * Lists the user's coin records. processLogic titles the screen and calls getList, a GET to
 * UrlUtil.goldlist that shows the progress layout while it runs. On code "00000"
 * MoneyDetailsParser turns the body string into MoneyDetailsBean items and a new
 * MoneyDetailsAdapter is set on the list view; any other code sends code and msg to
 * StringUtil.ToastError. The back button is the only click handled.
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
import com.fenvovan.adapter.MoneyDetailsAdapter;
import com.fenvovan.bean.MoneyDetailsBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.MoneyDetailsParser;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @descripter 金币明细
 */
public class MoneyDetailsActivity extends BaseActivity {
	
	private TextView topbar_tv_title;
	
	private ImageView topbar_tv_back;

	private Context context = this;
	
	private MyLinearLayout money_details_myProgressBar;
	
	private ListView money_details_lv_list;
	
	/**
	 * Replaced as a whole on each successful getList, never appended to.
	 */
	private List<MoneyDetailsBean> moneyDetailsBeans;
	
	private MoneyDetailsParser moneyDetailsParser;
	
	private MoneyDetailsAdapter adapter;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_money_details);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		
		money_details_lv_list = (ListView) findViewById(R.id.money_details_lv_list);
		
		money_details_myProgressBar = (MyLinearLayout) findViewById(R.id.money_details_myProgressBar);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("明细");
		topbar_tv_back.setVisibility(View.VISIBLE);
		getList();
	}
	
	private void getList(){
		FenvoVanRestClient.get(UrlUtil.goldlist(context), context, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				money_details_myProgressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				StringUtil.getCookie(headers);
				try {
					String resource = new String(responseBody,"utf-8");
					JSONObject jsonObject = new JSONObject(resource);
					String code = jsonObject.getString("code").trim();
					// body is read before the code check; an error response without body gives ""
					// here, so its msg is still shown below.
					String body = jsonObject.optString("body");
					if ("00000".equalsIgnoreCase(code)) {
						//数据解析
						moneyDetailsParser = new MoneyDetailsParser();
						moneyDetailsBeans = moneyDetailsParser.parseJSON(body);
						
						// A new adapter is set on every success, so calling getList again reloads
						// the rows rather than adding to them.
						adapter = new MoneyDetailsAdapter(context, moneyDetailsBeans);
						money_details_lv_list.setAdapter(adapter);
					}else{
						// getString throws when msg is missing; the catch below then only logs it
						// and no toast appears.
						String msg = jsonObject.getString("msg").trim();
						StringUtil.ToastError(code,msg, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Hides the progress layout on every exit from onSuccess, including the parse
					// failures caught above.
					money_details_myProgressBar.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					// Every failure reported to onFailure gets the same generic toast, whatever
					// statusCode or error holds.
					ToastUtils.show(context, "服务器异常，请稍后再试");
					money_details_myProgressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.topbar_tv_back:
			// Closes only this screen, returning to the one that opened it.
			finish();
			break;

		default:
			break;
		}
		
	}

}
