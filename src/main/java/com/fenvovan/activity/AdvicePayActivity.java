/*
 * Shows a prompt asking whether to top up: cancel closes it and sure opens PayActivity. When the
 * starting intent carries isLover true, the message is replaced with one about the lover
 * relationship running out.
 */
package com.fenvovan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvovan.BaseActivity;
import com.fenvovan.R;

public class AdvicePayActivity extends BaseActivity {

	private TextView cancel;
	private TextView sure;
	private TextView name;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_advice_pay);
	}

	@Override
	protected void findViewById() {
		cancel = (TextView) findViewById(R.id.cancel);
		sure = (TextView) findViewById(R.id.sure);
		name = (TextView) findViewById(R.id.name);
	}

	@Override
	protected void setListener() {
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Without the isLover extra, the text from the layout is kept.
		if (getIntent().getBooleanExtra("isLover", false)) {
			name.setText("您的恋人关系即将到期,是否充值续时?");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.sure:
			// This screen is not finished here, so it shows again when the user comes back from
			// PayActivity.
			startActivity(new Intent(this, PayActivity.class));
			break;

		}

	}

}
