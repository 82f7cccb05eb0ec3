/*
 * Shows a confirmation after a private chat or lover relationship ends. processLogic reads the
 * coin cost, the partner's name and an isLover flag from the intent, and the screen closes when
 * the confirm text is tapped.
 */
package com.fenvovan.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvovan.BaseActivity;
import com.fenvovan.R;

public class SendCancelChatActivity extends BaseActivity {

	private TextView sure;
	private TextView name;
	private String username;
	private TextView cost;
	private boolean isLover;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_send_cancel_chat);

	}

	@Override
	protected void findViewById() {
		sure = (TextView) findViewById(R.id.sure);
		name = (TextView) findViewById(R.id.name);
		cost = (TextView) findViewById(R.id.cost);
	}

	@Override
	protected void setListener() {
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void processLogic() {
		float usercost = getIntent().getFloatExtra("cost", 0f);
		// The float is concatenated as is, so a cost of 5 appears as "5.0", and a missing extra
		// shows "0.0".
		cost.setText("花费了" + usercost + "个金币");
		username = getIntent().getStringExtra("name");
		isLover = getIntent().getBooleanExtra("isLover", false);
		// A non-empty name picks the relationship or chat wording from isLover.
		if (!TextUtils.isEmpty(username)) {
			if (isLover) {
				name.setText("您结束了与" + username + "的恋人关系");
			} else {
				name.setText("您结束了与" + username + "的私聊");
			}
		} else {
			// With no name and isLover false, the name view keeps whatever text the layout gave
			// it.
			if (isLover) {
				name.setText("您结束了与TA的恋人关系");
			}
		}
	}
}
