/*
 * Shows a paged list of nearby users fetched from the server and filtered by a condition JSON kept
 * in preferences. onCreateView wires the views, reads the stored condition and asks for page 1. A
 * header pull resets page to 1 and a footer pull raises it, and both call getnealyContact. On a
 * "00000" reply the body is parsed: page 1 replaces the list, later pages are appended, and each
 * parsed batch is also written to MyBaseDb. The pull listeners, onMakeSureCondition,
 * onHiddenChanged and the response handler all share page, condition_json, resultList and
 * mAdapter.
 */
package com.fenvovan.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.R;
import com.fenvovan.activity.ConditionActivity;
import com.fenvovan.activity.UserActivity;
import com.fenvovan.adapter.NealyAdApter;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.callback.ConditionCallBack;
import com.fenvovan.db.MyBaseDb;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.NealyResultParser;
import com.fenvovan.utils.Log;
import com.fenvovan.utils.NetworkUtil;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;
import com.fenvovan.widget.PullToRefreshViewNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConditionCallBack so the host can report a confirmed filter through
 * onMakeSureCondition.
 */
public class NearlyFragment extends Fragment implements ConditionCallBack {
	private Context context;
	private TextView top_left;
	private ListView listView;
	private PullToRefreshViewNew nealy_pr;
	/**
	 * Only cleared and refilled in place, never reassigned, because the adapter is built on this
	 * same list object.
	 */
	private List<NealyBean> resultList = new ArrayList<NealyBean>();
	private NealyAdApter mAdapter;
	private LinearLayout ll_pb;
	/**
	 * Page number of the next request, starting at 1; it is set back to 1 whenever the whole list
	 * must be reloaded.
	 */
	private int page = 1;
	private NealyResultParser parser;
	private MyBaseDb db;
	/**
	 * Filter text sent with each request; it stays empty until onCreateView reads the stored
	 * value.
	 */
	private String condition_json = "";
	private MyLinearLayout pb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout params of the XML root are not applied to the returned
		// view.
		View view = inflater.inflate(R.layout.nealy_fragment, null);
		pb = (MyLinearLayout) view.findViewById(R.id.pb);
		top_left = (TextView) view.findViewById(R.id.top_left);
		listView = (ListView) view.findViewById(R.id.nealy_lv);
		ll_pb = (LinearLayout) view.findViewById(R.id.nealy_ll_pb);
		nealy_pr = (PullToRefreshViewNew) view.findViewById(R.id.nealy_pr);
		nealy_pr
				.setOnRefreshListener(new PullToRefreshViewNew.OnRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshViewNew view) {
						page = 1;
						getnealyContact();
					}

					@Override
					public void onFooterRefresh(PullToRefreshViewNew view) {
						// Asks for the next page; for example, after pages 1 and 2 have loaded,
						// page becomes 3 and its rows are appended.
						page++;
						getnealyContact();
					}

				});
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ConditionActivity.class);
				i.putExtra("condition", condition_json);
				// The four selection indexes come from preferences rather than from
				// condition_json, so the condition screen receives both.
				i.putExtra("capacitySelect",
						PreferenceUtil.getInt("capacitySelect"));
				i.putExtra("chatSelect", PreferenceUtil.getInt("chatSelect"));
				i.putExtra("loverSelect", PreferenceUtil.getInt("loverSelect"));
				i.putExtra("ageSelect", PreferenceUtil.getInt("ageSelect"));
				// Started through the activity with request code 100, so the result reaches the
				// activity's onActivityResult, not this fragment's.
				getActivity().startActivityForResult(i, 100);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes resultList directly.
				String username = resultList.get(position).getEasemobId();
				String nickname = resultList.get(position).getNikename();
				Intent intent = new Intent(getActivity(), UserActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("nickname", nickname);
				intent.putExtra("uuid", resultList.get(position).getId());
				intent.putExtra("user_url", resultList.get(position)
						.getPhotoUrl());
				getActivity().startActivity(intent);
			}

		});
		// Read before the first request so that page 1 is already fetched with the saved filter.
		condition_json = PreferenceUtil.getString("condition_json");
		getnealyContact();
		return view;
	}

	private void getnealyContact() {

		Log.e("ok", condition_json);
		// When offline, no request is made, page keeps its value, and both indicators are stopped
		// so a pull does not keep spinning.
		if (!NetworkUtil.isNetworkValidate(context)) {
			ToastUtils.show(context, R.string.network_error);
			nealy_pr.onFooterRefreshComplete();
			nealy_pr.onHeaderRefreshComplete();
		} else {
			// The callbacks read the page this request asked for, not the field, which a later
			// header or footer pull may already have changed.
			final int requested = page;
			String url = UrlUtil
					.getNealyContact(context, page, condition_json);
			FenvoVanRestClient.get(url, context, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {

					// Only a first-page load hides the list behind the full-screen progress
					// layout; paging keeps the list visible under the pull indicator.
					if (requested == 1) {
						// 开启加载进度条
						nealy_pr.setVisibility(View.GONE);
						ll_pb.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// As on success, the list comes back and both indicators end; the user is told.
					nealy_pr.setVisibility(View.VISIBLE);
					ll_pb.setVisibility(View.GONE);
					nealy_pr.onFooterRefreshComplete();
					nealy_pr.onHeaderRefreshComplete();
					ToastUtils.show(context, "网络异常，请稍后再试");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					nealy_pr.setVisibility(View.VISIBLE);
					ll_pb.setVisibility(View.GONE);
					nealy_pr.onFooterRefreshComplete();
					nealy_pr.onHeaderRefreshComplete();
					try {
						String result = new String(responseBody, "utf-8");
						JSONObject json = new JSONObject(result);
						Log.e("result", result);
						String code = json.getString("code").trim();
						// "00000" marks success; any other code is passed with the server's msg to
						// StringUtil.ToastError.
						if ("00000".equalsIgnoreCase(code)) {
							if (parser == null) {
								parser = new NealyResultParser();
							}
							List<NealyBean> mResult = parser
									.parseJSON(json.getString("body"));
							if (mResult != null) {
								// Page 1 replaces the list: 20 rows shown and a refresh returning
								// 15 leaves 15, while page 3 returning 10 after 20 rows leaves 30.
								if (requested == 1 || mAdapter == null) {
									resultList.clear();
									resultList.addAll(mResult);
									// The adapter is created on the first result that is not
									// null, even of a later page when page 1 failed or was
									// empty; until then the ListView has no adapter.
									if (mAdapter == null) {
										mAdapter = new NealyAdApter(context,
												resultList);
										listView.setAdapter(mAdapter);
									} else {
										mAdapter.notifyDataSetChanged();
									}
								} else {
									resultList.addAll(mResult);
									mAdapter.notifyDataSetChanged();
								}
								if (db == null) {
									db = new MyBaseDb(context);
								}
								// Only the new batch is written, not the whole accumulated list.
								db.replaceUser(mResult);
							} else {
								// A null parse on page 1 empties the shown list; on a later page
								// the list stays and the user is told there is no more data.
								if (requested == 1) {
									if (mAdapter != null) {
										resultList.clear();
										mAdapter.notifyDataSetChanged();
									}
								} else {
									ToastUtils.show(context, "无更多数据!");

								}
							}

						} else {// 处理异常错误信息
							String msg = json.getString("msg").trim();
							StringUtil.ToastError(code, msg, context);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			});

		}
	}

	@Override
	public void onMakeSureCondition() {
		String condition = PreferenceUtil.getString("condition_json");
		// Reloads only when the stored filter text differs from the one in use; an unchanged
		// filter keeps the current list and page.
		if (!condition_json.equals(condition)) {
			page = 1;
			condition_json = condition;
			getnealyContact();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible again, page 1 is reloaded.
		if (!hidden) {
			page = 1;
			getnealyContact();
		}
	}
	private void toggleGPS() {
		Settings.Secure.setLocationProviderEnabled(
				context.getContentResolver(),
				LocationManager.GPS_PROVIDER, false);
	}
}
