/*
 * Shows a static "聊天等级" screen built from the activity_lover layout, with a back button and a
 * "历史详情" button in the top bar. Only back is handled, and it finishes the activity. A tap on
 * "历史详情" is registered but falls through to default and does nothing.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;

/**
 * 聊天等级
 * 
 */
public class ChartActivity extends BaseActivity {
	private Context context = ChartActivity.this;
	private TextView topbar_tv_title, topbar_tv_step;
	private ImageView topbar_tv_back;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_lover);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);

	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("聊天等级");
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setVisibility(View.VISIBLE);
		topbar_tv_step.setText("历史详情");

	}

	@Override
	public void onClick(View v) {
		// topbar_tv_step has no case here, so its click reaches default and is ignored.
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
