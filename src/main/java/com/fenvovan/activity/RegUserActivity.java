/*
 * Shows the user agreement layout with a title and a back button that finishes the screen. Unlike
 * the registration steps, it is not added to the application's activity lists.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovan.BaseActivity;
import com.fenvovan.R;

/**
 * 言趣用户协议界面
 *
 */
public class RegUserActivity extends BaseActivity {

	private Context context = this;
	private TextView topbar_tv_title;
	private ImageView topbar_tv_back;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reg_user);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_title.setText("言趣用户协议");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
