/*
 * Shows the jokes of one category page by page with pull-to-refresh and returns a picked joke to
 * the caller. The category id and name come from the intent. getData requests the current page,
 * and its callbacks merge the result into list, which the JokeDeatilAdapter shares. Picking a row,
 * or getting result 25 back from RandomJokeActivity, finishes this screen with result code 25 and
 * the joke intent.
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
import com.fenvovan.adapter.JokeDeatilAdapter;
import com.fenvovan.bean.JokerDeatilBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.PullToRefreshViewNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeDetailActivity extends BaseActivity{
	private TextView top_left;
	private TextView top_right;
	private TextView top_title;
	private ProgressBar pb;
	private PullToRefreshViewNew pr;
	private ListView listview;
	private List<JokerDeatilBean> list=new ArrayList<JokerDeatilBean>();
	private Context context;
	private JokeDeatilAdapter adapter;
	/**
	 * Category id from the intent extra "id"; it is sent with every page request and passed to
	 * RandomJokeActivity.
	 */
	private String classifyId;
	/**
	 * This is the 1-based page of the current classification. A header refresh resets it to 1, and
	 * a footer refresh adds one before loading and takes it back when that load fails.
	 */
	private int page=1;
	/**
	 * Category name from the intent; it is shown as the title and passed to RandomJokeActivity as
	 * "title".
	 */
	private String name;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.top_right:
			Intent intent=new Intent(this, RandomJokeActivity.class);
			intent.putExtra("id", classifyId);
			intent.putExtra("title", name);
			// Request code 25; onActivityResult checks only the result code, so a 25 returned by
			// RandomJokeActivity is forwarded.
			startActivityForResult(intent, 25);
			break;

		default:
			break;
		}
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_joke_detail);
	}

	@Override
	protected void findViewById() {
		top_left=(TextView)findViewById(R.id.top_left);
		top_left.setVisibility(View.VISIBLE);
		top_left.setText(R.string.cancel);
		top_right=(TextView)findViewById(R.id.top_right);
		top_right.setVisibility(View.VISIBLE);
		top_right.setText(R.string.try_to_get_joke);
		top_title=(TextView)findViewById(R.id.top_title);
		pb=(ProgressBar)findViewById(R.id.pb);
		listview=(ListView)findViewById(R.id.listview);
		pr=(PullToRefreshViewNew)findViewById(R.id.pr);
	}

	@Override
	protected void setListener() {
		top_left.setOnClickListener(this);
		top_right.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent();
				// The clicked JokerDeatilBean goes back in the "bean" extra, the result
				// JokeActivity then passes further up.
				intent.putExtra("bean", list.get(arg2));
				setResult(25, intent);
				finish();
			}
		});
		pr.setOnRefreshListener(new PullToRefreshViewNew.OnRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshViewNew view) {
				page=1;
				getData();
			}

			@Override
			public void onFooterRefresh(PullToRefreshViewNew view) {
				page++;
				getData();
			}
		});
	}

	@Override
	protected void processLogic() {
		// Both refresh states are marked complete before the first load, as every reply does
		// again.
		pr.onFooterRefreshComplete();
		pr.onHeaderRefreshComplete();
		context=this;
		classifyId=getIntent().getStringExtra("id");
		name=getIntent().getStringExtra("name");
		// A missing name leaves the title as the layout sets it.
		if(name!=null){
			top_title.setText(name);
		}
		getData();
	}
	
	private void getData(){
		// The callbacks read the page this request asked for, not the field, which a later
		// header or footer pull may already have changed.
		final int requested = page;
		FenvoVanRestClient.get(UrlUtil.getJokeClass(context, classifyId, page), context, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				pb.setVisibility(View.GONE);
				// Both pulls are ended whichever one started this request.
				pr.onFooterRefreshComplete();
				pr.onHeaderRefreshComplete();
				StringUtil.getCookie(arg1);
				try {
					String str = new String(arg2, "utf-8");
					JSONObject json = new JSONObject(str);
					String code = json.getString("code").trim();
					str= json.getString("body");
					if ("00000".equalsIgnoreCase(code)) {
						List<JokerDeatilBean> listJson=com.alibaba.fastjson.JSONObject.parseArray(str, JokerDeatilBean.class);
						if(listJson!=null){
							// Page 1 replaces the list, and later pages append to it. The adapter
							// is created by the first load that brings jokes and afterwards only
							// notified, because it holds this same list instance.
							if(requested==1){
								list.clear();
								list.addAll(listJson);
								if(adapter==null){
									adapter=new JokeDeatilAdapter(context, list);
									listview.setAdapter(adapter);
								}else{
									adapter.notifyDataSetChanged();
								}
							}else{
								list.addAll(listJson);
								if(adapter==null){
									adapter=new JokeDeatilAdapter(context, list);
									listview.setAdapter(adapter);
								}
								adapter.notifyDataSetChanged();
							}
							
						}else{
							// When parsing yields null, page 1 empties a list that is already
							// shown, while a later page only shows a no-more-data toast and page
							// keeps that empty page's number.
							if(requested==1){
								if(adapter!=null){
									list.clear();
									adapter.notifyDataSetChanged();
								}
								
							}else{
								ToastUtils.show(context, "无更多数据!");
							}
						}
					}else {
						// A code other than "00000" leaves the list and page as they are and shows
						// the server msg.
						String msg = json.getString("msg").trim();
						StringUtil.ToastError(code, msg, context);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Failure ends the spinner and both refresh states the same way onSuccess does.
				pb.setVisibility(View.GONE);
				pr.onFooterRefreshComplete();
				pr.onHeaderRefreshComplete();
				// A failed footer load goes back to the page shown, so the next pull asks for it again.
				if(page>1){
					page--;
				}
				ToastUtils.show(context, "获取音乐数据失败!");
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards RandomJokeActivity's result 25 with its intent and then closes, so the joke
		// reaches JokeActivity with the same code as a joke picked from this list.
		if(resultCode==25){
			setResult(resultCode, data);
			finish();
		}
		
	}

}
