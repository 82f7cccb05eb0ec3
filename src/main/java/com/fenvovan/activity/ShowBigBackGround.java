/*
 * Previews one chat background loaded from Constant.PHOTO_URI plus the url extra. Back finishes
 * with no result, while the change button returns result code 2 carrying the same url string the
 * caller passed in.
 */
package com.fenvovan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.utils.Constant;

/**
 * 聊天背景大图预览，选用后以结果码2返回其路径"url"
 */
public class ShowBigBackGround extends BaseActivity {
	private TextView top_left, top_title;
	private ImageView background;
	private Button change;
	private String url;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_show_big_background);
	}

	@Override
	protected void findViewById() {
		top_left = (TextView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		background = (ImageView) findViewById(R.id.background);
		change = (Button) findViewById(R.id.change);
	}

	@Override
	protected void setListener() {
		top_left.setOnClickListener(this);
		change.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		top_left.setText(R.string.back);
		top_title.setText(R.string.backgroud);
		url = getIntent().getStringExtra("url");
		// The image loader uses the field inherited from BaseActivity.
		imageLoader.displayImage(Constant.PHOTO_URI + url, background);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.change:
			Intent data = new Intent();
			data.putExtra("url", url);
			// The result code is 2, not RESULT_OK, so the caller has to test for 2.
			setResult(2, data);
			finish();
			break;
		}
	}
}
