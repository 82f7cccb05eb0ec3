/*
 * Lists joke categories fetched once from the server and sends the chosen category to
 * JokeDetailActivity. processLogic sets context and then calls getData, whose callback fills list
 * and creates the JokeAdapter over it. A result code of 25 from the detail screen is passed up
 * unchanged, and this screen closes as well.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.adapter.JokeAdapter;
import com.fenvovan.bean.JokeBean;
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

public class JokeActivity extends BaseActivity {
	private TextView top_left;
	private TextView top_right;
	private TextView top_title;
	private ProgressBar pb;
	private ListView listview;
	/**
	 * Shared by the adapter and the item-click handler, which reads the category id and name at
	 * the clicked row index.
	 */
	private List<JokeBean> list=new ArrayList<JokeBean>();
	private Context context;
	private JokeAdapter adapter;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_left:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_joke);
	}

	@Override
	protected void findViewById() {
		top_left=(TextView)findViewById(R.id.top_left);
		top_left.setVisibility(View.VISIBLE);
		top_left.setText(R.string.cancel);
		top_right=(TextView)findViewById(R.id.top_right);
		top_right.setVisibility(View.GONE);
		top_title=(TextView)findViewById(R.id.top_title);
		top_title.setText(R.string.joke);
		pb=(ProgressBar)findViewById(R.id.pb);
		listview=(ListView)findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		top_left.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent=new Intent(JokeActivity.this,JokeDetailActivity.class);
				intent.putExtra("id", list.get(arg2).getJokeClassifyId());
				intent.putExtra("name", list.get(arg2).getJokeClassifyName());
				// Request code 200; the reply is handled in onActivityResult by its result code
				// alone.
				startActivityForResult(intent, 200);
            }
		});
	}

	@Override
	protected void processLogic() {
		// getData's request and callbacks use context, so it must be set before the call.
		context=this;
		getData();
	}
	
	private void getData(){
		FenvoVanRestClient.get(UrlUtil.getJokeClass(context), context, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The spinner is hidden on success and on failure alike.
				pb.setVisibility(View.GONE);
				StringUtil.getCookie(arg1);
				try {
					String str = new String(arg2, "utf-8");
					JSONObject json = new JSONObject(str);
					String code = json.getString("code").trim();
					// body is read before code is checked, so an error reply without body goes to
					// the JSONException branch and shows the generic failure toast instead of the
					// server's message.
					str= json.getString("body");
					if ("00000".equalsIgnoreCase(code)) {
						List<JokeBean> listJson=com.alibaba.fastjson.JSONObject.parseArray(str, JokeBean.class);
						// A null parse result leaves the list empty and sets no adapter.
						if(listJson!=null){
							list.addAll(listJson);
							adapter=new JokeAdapter(context, list);
							listview.setAdapter(adapter);
						}
					}else {
						StringUtil.ToastError(code, json.getString("msg"), context);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.show(context, "获取笑话数据失败!");
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				pb.setVisibility(View.GONE);
				ToastUtils.show(context, "获取笑话数据失败!");
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 25 is the code JokeDetailActivity sets when a joke is picked; forwarding it with the
		// same intent passes the chosen joke on to this activity's caller. Other results are
		// ignored.
		if(resultCode==25){
			setResult(resultCode, data);
			finish();
		}
		
	}

}
