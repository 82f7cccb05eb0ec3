/*
 * Shows the signed-in user's contacts: each time the fragment resumes it fetches the friend list
 * from the server, parses the body into a lovers list and a friends list, saves both through
 * MyBaseDb and binds them to the list view. A tap turns the list position into an entry of one of
 * the two lists and opens UserActivity with that contact's ids, nickname and photo. Both lists are
 * fields replaced by each successful response, so the click handler always reads the lists from
 * the latest response.
 */
package com.fenvovan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.R;
import com.fenvovan.activity.UserActivity;
import com.fenvovan.adapter.ContactAdapter;
import com.fenvovan.bean.FriendsListBean;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.db.MyBaseDb;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.FriendsListParser;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ContactFragment extends Fragment{

	private TextView topbar_tv_title;
	private ListView contact_lv;//联系人列表
	private MyLinearLayout contact_myProgressBar;
	private FriendsListBean friendsListBean;
	/**
	 * Filled only by a successful response and null until then; the click handler indexes it
	 * together with lover.
	 */
	private ArrayList<NealyBean> friends;
	private ArrayList<NealyBean> lover;
	private ContactAdapter adapter;
	private Context context;
	private FriendsListParser parser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with no parent, so layout_* attributes on the XML root have no parent to apply
		// to.
		View view = inflater.inflate(R.layout.contact_fragment, null);
		// Stored before initView because the click handler and the request both use this context.
		context = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {
		// Views must be looked up first, since processLogic sets text on them and attaches the
		// click listener.
		findViewById(view);
		setListener();
		processLogic(view);
	}

	private void findViewById(View view) {
		topbar_tv_title = (TextView) view.findViewById(R.id.topbar_tv_title);
		contact_lv = (ListView) view.findViewById(R.id.contact_lv);
		contact_myProgressBar = (MyLinearLayout)view.findViewById(R.id.contact_myProgressBar);
	}

	private void processLogic(View view) {
		topbar_tv_title.setText("联系人");


		contact_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(context, UserActivity.class);
				// Positions below the lover count pick a lover; the rest are shifted by that count
				// into friends. With 2 lovers, position 3 reads friends.get(1).
				if(lover!=null && lover.size()!=0){
					if(position<lover.size()){
						intent.putExtra("username", lover.get(position).getEasemobId());
						intent.putExtra("nickname", lover.get(position).getNikename());
						intent.putExtra("user_url", lover.get(position).getPhotoUrl());
						intent.putExtra("uuid", lover.get(position).getId());
					}else{



						intent.putExtra("username", friends.get(position-lover.size()).getEasemobId());
						intent.putExtra("nickname", friends.get(position-lover.size()).getNikename());
						intent.putExtra("user_url", friends.get(position-lover.size()).getPhotoUrl());
						intent.putExtra("uuid", friends.get(position-lover.size()).getId());
					}
				}else {
					intent.putExtra("uuid", friends.get(position).getId());
					intent.putExtra("username", friends.get(position).getEasemobId());
					intent.putExtra("nickname", friends.get(position).getNikename());
					intent.putExtra("user_url", friends.get(position).getPhotoUrl());
				}
				startActivity(intent);				
			}

		});
	}

	private void setListener() {
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the list reloads whenever the user comes back, for example from
		// UserActivity.
		getData();
		super.onResume();
	}

	/**
	 * 获取联系人列表数据
	 */
	public void getData() {
		FenvoVanRestClient.get(UrlUtil.friendlist(context), context, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
			contact_myProgressBar.setVisibility(View.VISIBLE);
			
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Cookies are read from the headers before the body is parsed.
				StringUtil.getCookie(headers);
				String result;
				try {
					result = new String(responseBody, "utf-8");
					System.out.println(result);

					JSONObject json = new JSONObject(result);
					String code = json.getString("code").trim();
					// Only the code "00000" leads to parsing the body; any other code shows the
					// server's msg through ToastError.
					if ("00000".equalsIgnoreCase(code)) {
						String body = json.getString("body");
						System.out.println(body);
						parser = new FriendsListParser();
						friendsListBean = parser.parseJSON(body);
						if(friendsListBean!=null){
							friends = friendsListBean.getFriends();
							lover = friendsListBean.getLovers();
							// Both lists are written to the local database before the adapter is
							// rebuilt.
							MyBaseDb myBaseDb = new MyBaseDb(context);
							myBaseDb.replaceUser(friends);
							myBaseDb.replaceUser(lover);
							// A new adapter is created for each response instead of updating the
							// old one.
							adapter = new ContactAdapter(context, friends, lover);
							contact_lv.setAdapter(adapter);
						}
						
					} else {
						String msg = json.getString("msg").trim();
						StringUtil.ToastError(code,msg,context);
						
					}
				} catch (Exception e) {
				
					e.printStackTrace();
				}finally{
					// Runs after success, an error code or a parse exception, so the progress bar
					// never stays visible.
					contact_myProgressBar.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.show(context, "网络异常，请稍后再试");
				contact_myProgressBar.setVisibility(View.GONE);
			}
		});
	}


}
