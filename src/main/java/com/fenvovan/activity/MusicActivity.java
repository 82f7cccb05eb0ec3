/*
 * Lists music categories and passes a chosen track back to the caller. processLogic sets context
 * and calls getData, which fetches the categories with a GET and fills list through a fastjson
 * parse of the body into MusicBean items. Tapping a category opens MusicDetailActivity with "id"
 * and "name" extras, and the search button opens it with the typed "word"; both use request code
 * 200. When MusicDetailActivity finishes with result code 300, this screen hands the same Intent
 * to its own caller with result code 23 and closes.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.adapter.MusicAdapter;
import com.fenvovan.bean.MusicBean;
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

public class MusicActivity extends BaseActivity {
	/**
	 * Created empty and only appended to; the item click indexes it by row position, so it must
	 * stay in the adapter's row order.
	 */
	private  List<MusicBean> list = new ArrayList<MusicBean>();
	private ListView listview;
	/**
	 * Null until processLogic assigns it; the empty-search toast and the HTTP callbacks read it.
	 */
	private Context context;
	private MusicAdapter adapter;
	private TextView top_left,top_right;
	private ProgressBar pb;
	private EditText search_et_word;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.top_left:
				finish();
				break;
			case R.id.top_right:
				String word = search_et_word.getText().toString();
				// Empty text is stopped here; an empty "word" would make MusicDetailActivity load
				// by category instead, with no id.
				if(TextUtils.isEmpty(word)){
					ToastUtils.show(context, "请输入搜索内容");
					return;
				}
				Intent intent = new Intent(this,MusicDetailActivity.class);
				intent.putExtra("word", word);
				startActivityForResult(intent, 200);
				break;
		}
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_music);
	}
	@Override
	protected void findViewById() {
		top_left=(TextView) findViewById(R.id.top_left);
		top_left.setVisibility(View.VISIBLE);
		top_left.setText(R.string.cancel);
		top_right=(TextView) findViewById(R.id.top_right);
		top_right.setVisibility(View.VISIBLE);
		pb=(ProgressBar) findViewById(R.id.pb);
		listview=(ListView) findViewById(R.id.listview);
		search_et_word=(EditText) findViewById(R.id.search_et_word);
	}
	@Override
	protected void setListener() {
		top_left.setOnClickListener(this);
		top_right.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MusicActivity.this,MusicDetailActivity.class);
				// Position indexes list directly, which matches the rows because the adapter is
				// built over this same list.
				intent.putExtra("id",list.get(position).getMusicClassifyId());
				intent.putExtra("name", list.get(position).getMusicClassifyName());
				startActivityForResult(intent, 200);
			}
		});
	}
	@Override
	protected void processLogic() {
		context=this;
		getData();
	}
	private void getData(){
		FenvoVanRestClient.get(UrlUtil.getMusicClass(context), context, new AsyncHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The progress bar is hidden before parsing, so it goes away even when parsing
				// throws.
				pb.setVisibility(View.GONE);
				StringUtil.getCookie(headers);
				try {
					String resource = new String(responseBody,"utf-8");
					JSONObject jsonObject = new JSONObject(resource);
					String code = jsonObject.getString("code").trim();
					// body is read before the code check. An error response without a body reads
					// it as empty and still shows its msg.
					resource = jsonObject.optString("body");
					if("00000".equalsIgnoreCase(code)){
						List<MusicBean> listJson = com.alibaba.fastjson.JSONObject.parseArray(resource, MusicBean.class);
						// Skips the update when parseArray returns null; otherwise results are
						// added to what list already holds and a fresh adapter is set over it.
						if(list!=null&&listJson!=null){
							list.addAll(listJson);
							adapter=new MusicAdapter(context, list);
							listview.setAdapter(adapter);
						}
					}else{
						StringUtil.ToastError(code, jsonObject.getString("msg"), context);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				pb.setVisibility(View.GONE);
				ToastUtils.show(context, "获取音乐数据失败!");
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 300, sent when a track is picked, closes this screen; leaving the detail
		// screen with Cancel keeps the user here. requestCode is not checked.
		if(resultCode == 300){
			this.setResult(23, data);
			finish();
		}
	}
}
