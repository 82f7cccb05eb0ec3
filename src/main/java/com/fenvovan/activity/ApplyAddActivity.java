/*
 * Lists incoming add requests, each a NealyBean from the intent extra bean, shown through
 * ApplyAddAdapter. The first bean comes from the starting intent. Later ones arrive through
 * onNewIntent while the activity is reused, and they replace an earlier entry with the same id.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.adapter.ApplyAddAdapter;
import com.fenvovan.bean.NealyBean;

import java.util.ArrayList;
import java.util.List;

public class ApplyAddActivity extends BaseActivity {

	private ListView listivew;
	private List<NealyBean> list = new ArrayList<NealyBean>();
	private ApplyAddAdapter adapter;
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
		list.add(bean);
		adapter = new ApplyAddAdapter(context, list);
		listivew.setAdapter(adapter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		NealyBean bean = (NealyBean) intent
				.getSerializableExtra("bean");
		// Removing and then appending moves a repeated request to the end: with the list [A, B], a
		// new A gives [B, A]. Each stored bean needs a non-null id for this comparison.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(bean.getId())) {
				list.remove(i);
				break;
			}
		}
		list.add(bean);
		// The adapter wraps this same list object, so notifying it is enough to show the change.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new ApplyAddAdapter(context, list);
			listivew.setAdapter(adapter);
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {

	}

}
