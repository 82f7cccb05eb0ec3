/*
 * Loads a paged list of tracks, either for one category (GET with classifyId and page) or for a
 * search keyword (POST with "keyword" and "page"), and returns the tapped track to the caller.
 * processLogic picks the mode from the "word" extra: non-empty means search, otherwise the "id"
 * and "name" extras drive a category load. Both request methods share list, adapter and page: a
 * header pull resets page to 1 and reloads, a footer pull adds one and asks for the next page. A
 * non-empty response replaces list for page 1 and appends for later pages. Picking a row finishes
 * with result code 300 and the row in the "bean" extra.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.adapter.MusicDetailAdapter;
import com.fenvovan.bean.MusicDetailBean;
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

public class MusicDetailActivity extends BaseActivity {
	/**
	 * Never reassigned, only changed with clear and addAll; row positions from the click listener
	 * index into it.
	 */
	private  List<MusicDetailBean> list = new ArrayList<MusicDetailBean>();
	private ListView listview;
	private Context context;
	private MusicDetailAdapter adapter;
	private TextView top_left,top_right;
	private ProgressBar pb;
	/**
	 * Set only in category mode; stays null during a search.
	 */
	private String classifyId;
	/**
	 * One-based page of the latest request; starts at 1 and goes back to 1 on each header pull.
	 */
	private int page = 1;
	private TextView top_title;
	private PullToRefreshViewNew pr;
	/**
	 * A non-empty value selects search for the first load and for every pull, since both refresh
	 * handlers test it again.
	 */
	private String keyWord;


	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_music_detail);
	}
	@Override
	protected void findViewById() {
		top_left=(TextView) findViewById(R.id.top_left);
		top_left.setVisibility(View.VISIBLE);
		top_left.setText(R.string.cancel);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		top_right=(TextView) findViewById(R.id.top_right);
		top_right.setVisibility(View.GONE);
		top_title=(TextView) findViewById(R.id.top_title);
		pb=(ProgressBar) findViewById(R.id.pb);
		listview=(ListView) findViewById(R.id.listview);
		pr=(PullToRefreshViewNew) findViewById(R.id.pr);
	}
	@Override
	protected void setListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Result code 300 is the value MusicActivity waits for before passing this Intent
				// on and closing.
				intent.putExtra("bean", list.get(position));
				setResult(300, intent);
				finish();
			}
		});
		pr.setOnRefreshListener(new PullToRefreshViewNew.OnRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshViewNew view) {
				// Reset before the request, so the request sends page 1 and its response clears
				// list instead of appending.
				page = 1;
				if(!TextUtils.isEmpty(keyWord)){
					getDataSearch();
				}else{
					getData();
				}
				
			}
			@Override
			public void onFooterRefresh(PullToRefreshViewNew view) {
				// page is incremented before the request and is shared by both request methods;
				// a failed request takes it back.
				page +=1;
				if(!TextUtils.isEmpty(keyWord)){
					getDataSearch();
				}else{
					getData();
				}
			}
		});
	}
	@Override
	protected void processLogic() {
		context=this;
		pr.onFooterRefreshComplete();
		pr.onHeaderRefreshComplete();
		// TextUtils.isEmpty treats a missing and an empty "word" alike, both selecting category
		// mode.
		keyWord = getIntent().getStringExtra("word");
		if(!TextUtils.isEmpty(keyWord)){//搜索
			getDataSearch();
			top_title.setText(keyWord);
		}else{//分类
			classifyId=getIntent().getStringExtra("id");
			String name = getIntent().getStringExtra("name");
			if(name!=null){
				top_title.setText(name);
			}
			getData();
		}
		
	}
	private void getData(){
		// The callbacks read the page this request asked for, not the field, which a later
		// header or footer pull may already have changed.
		final int requested = page;
		// Example: after two successful footer pulls page is 3, so this asks for the third page of
		// classifyId and the response is appended to pages 1 and 2.
		FenvoVanRestClient.get(UrlUtil.getMusicClass(context,classifyId,page), context, new AsyncHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				pb.setVisibility(View.GONE);
				// Both pull indicators are ended on every response, since the callback does not
				// know which pull started it.
				pr.onFooterRefreshComplete();
				pr.onHeaderRefreshComplete();
				StringUtil.getCookie(headers);
				try {
					String resource = new String(responseBody,"utf-8");
					JSONObject jsonObject = new JSONObject(resource);
					String code = jsonObject.getString("code").trim();
					// getString throws when body is absent, so such a response goes to the
					// JSONException catch and shows no message.
					resource = jsonObject.getString("body");
					if("00000".equalsIgnoreCase(code)){
						List<MusicDetailBean> listJson = com.alibaba.fastjson.JSONObject.parseArray(resource, MusicDetailBean.class);
						// A null or empty parse counts as no data: page 1 empties the display,
						// later pages only show a toast.
						if(listJson!=null&&!listJson.isEmpty()){
							// Page 1 replaces the contents in place. The adapter holds this same
							// list instance, so it is created by the first load that brings tracks
							// and afterwards only notified.
							if(requested == 1){
								list.clear();
								list.addAll(listJson);
								if(adapter == null){
									adapter=new MusicDetailAdapter(context, list);
									listview.setAdapter(adapter);
								}else{
									adapter.notifyDataSetChanged();
								}
							}else{
								list.addAll(listJson);
								// A footer load can be the first to bring rows when page 1 came
								// back empty, so the adapter may still be missing here.
								if(adapter == null){
									adapter=new MusicDetailAdapter(context, list);
									listview.setAdapter(adapter);
								}
								adapter.notifyDataSetChanged();
							}
						}else{
							// With no adapter yet there is nothing on screen to clear, so an empty
							// first category page shows no rows and no message.
							if(requested == 1){
								if(adapter != null){
									list.clear();
									adapter.notifyDataSetChanged();
								}
							}else{
								ToastUtils.show(context, "无更多数据!");
							}
						}
					}else{
						String msg = jsonObject.getString("msg").trim();
						StringUtil.ToastError(code,msg, context);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				pb.setVisibility(View.GONE);
				pr.onFooterRefreshComplete();
				pr.onHeaderRefreshComplete();
				// A failed footer load goes back to the page shown, so the next pull asks for it again.
				if(page > 1){
					page -= 1;
				}
				ToastUtils.show(context, "获取音乐数据失败!");
			}
		});
	}
	
	private void getDataSearch(){
		RequestParams params = new RequestParams();
		// Keyword and page go into the POST body and are also passed to UrlUtil.getMusicSearch.
		params.put("keyword", keyWord);
		params.put("page", page);
		// The callbacks read the page this request asked for, not the field, which a later
		// header or footer pull may already have changed.
		final int requested = page;
		FenvoVanRestClient.post(UrlUtil.getMusicSearch(context,keyWord,page), params, context, new AsyncHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				pb.setVisibility(View.GONE);
				pr.onFooterRefreshComplete();
				pr.onHeaderRefreshComplete();
				StringUtil.getCookie(headers);
				try {
					String resource = new String(responseBody,"utf-8");
					JSONObject jsonObject = new JSONObject(resource);
					String code = jsonObject.getString("code").trim();
					resource = jsonObject.getString("body");
					if("00000".equalsIgnoreCase(code)){
						List<MusicDetailBean> listJson = com.alibaba.fastjson.JSONObject.parseArray(resource, MusicDetailBean.class);
						if(listJson!=null&&!listJson.isEmpty()){
							if(requested == 1){
								list.clear();
								list.addAll(listJson);
								if(adapter == null){
									adapter=new MusicDetailAdapter(context, list);
									listview.setAdapter(adapter);
								}else{
									adapter.notifyDataSetChanged();
								}
							}else{
								list.addAll(listJson);
								if(adapter == null){
									adapter=new MusicDetailAdapter(context, list);
									listview.setAdapter(adapter);
								}
								adapter.notifyDataSetChanged();
							}
						}else{
							// Unlike the category load, an empty first search page also tells the
							// user that nothing matched.
							if(requested == 1){
								if(adapter != null){
									list.clear();
									adapter.notifyDataSetChanged();
								}
								ToastUtils.show(context, "没有搜索到相关音乐");
							}else{
								ToastUtils.show(context, "无更多数据!");
							}
						}
					}else{
						String msg = jsonObject.getString("msg").trim();
						StringUtil.ToastError(code,msg, context);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				pb.setVisibility(View.GONE);
				pr.onFooterRefreshComplete();
				pr.onHeaderRefreshComplete();
				// A failed footer load goes back to the page shown, so the next pull asks for it again.
				if(page > 1){
					page -= 1;
				}
				ToastUtils.show(context, "获取音乐数据失败!");
			}
		});
	}
	/**
	 * No view here registers this activity as its listener; the Cancel button gets its own
	 * listener in findViewById.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
