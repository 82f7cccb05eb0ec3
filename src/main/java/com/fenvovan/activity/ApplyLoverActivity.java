/*
 * Lists incoming lover requests through ApplyLoveradapter, each a NealyBean stamped with the time
 * extra. onNewIntent handles two actions. request_private_lover adds a request or replaces one
 * with the same id. advice_to_chat either drops the answered request with a toast or opens
 * ChatActivity with isPay false and isLover true, then closes this list.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.adapter.ApplyLoveradapter;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplyLoverActivity extends BaseActivity {

	private ListView listivew;
	private List<NealyBean> list = new ArrayList<NealyBean>();
	private ApplyLoveradapter adapter;
	private Context context;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_apply_chat);

	}

	@Override
	protected void findViewById() {
		listivew = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		context = this;
		NealyBean bean = (NealyBean) getIntent()
				.getSerializableExtra("bean");
		String time = getIntent().getStringExtra("time");
		// The time extra is stored on the bean itself; the list keeps no separate timestamp.
		bean.setTime(time);
		list.add(bean);
		adapter = new ApplyLoveradapter(context, list);
		listivew.setAdapter(adapter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		NealyBean bean = (NealyBean) intent
				.getSerializableExtra("bean");
		// 请求恋人
		if (intent.getAction().equals("request_private_lover")) {
			String time = intent.getStringExtra("time");
			bean.setTime(time);
			// A request with the same id replaces the earlier entry and moves to the end: [A, B]
			// plus a new A gives [B, A].
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(bean.getId())) {
					list.remove(i);
					break;
				}
			}
			list.add(bean);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new ApplyLoveradapter(context, list);
				listivew.setAdapter(adapter);
			}
			// 回复对方
		} else if (intent.getAction().equals("advice_to_chat")) {
			// A missing isSuccess extra counts as a refusal.
			boolean isSuccess = intent
					.getBooleanExtra("isSuccess", false);
			if (!isSuccess) {
				ToastUtils.show(context, "对方已放弃恋人添加!");

				// position indexes this list. The entry is removed only if the bean at that index
				// has the same id, so an index that now points to another request, or past the end
				// of the list, leaves the list unchanged.
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					if (position < list.size()) {
						if (list.get(position).getId().equals(bean.getId())) {
							list.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
				}

			} else {
				Intent intentprivate = new Intent(context,
						ChatActivity.class);
				intentprivate.putExtra("bean", bean);
				intentprivate.putExtra("isPay", false);
				// isLover true sets this path apart from the private-chat list, which opens
				// ChatActivity with the same bean and isPay false.
				intentprivate.putExtra("isLover", true);
				startActivity(intentprivate);
				finish();
			}

		}

		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {

	}

}
