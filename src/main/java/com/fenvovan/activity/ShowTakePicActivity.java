/*
 * Shows the image at the path extra, decoded by ImageUtils scaled to 480 by 800. On save it writes
 * that bitmap through ImageUtils.saveImg and returns the resulting path under path with RESULT_OK.
 * Cancel finishes with no result set.
 */
package com.fenvovan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvovan.BaseActivity;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.R;
import com.fenvovan.utils.ImageUtils;
import com.fenvovan.utils.ToastUtils;

/**
 * 预览拍摄或选中的图片，确认后保存一份缩小的图片并返回其路径"path"
 */
public class ShowTakePicActivity extends BaseActivity {
	private ImageView show_take_pic_iv_image, show_take_pic_iv_btn_cancel;
	private Button show_take_pic_btn_save;
	private Bitmap bitmap;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_show_take_pic);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		show_take_pic_iv_image = (ImageView) findViewById(R.id.show_take_pic_iv_image);
		show_take_pic_iv_btn_cancel = (ImageView) findViewById(R.id.show_take_pic_iv_btn_cancel);
		show_take_pic_btn_save = (Button) findViewById(R.id.show_take_pic_btn_save);
	}

	@Override
	protected void setListener() {
		show_take_pic_iv_btn_cancel.setOnClickListener(this);
		show_take_pic_btn_save.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Decoded once here, and this same scaled bitmap is what gets saved, so the returned file
		// holds the reduced image.
		bitmap = ImageUtils.decodeScaleImage(getIntent().getStringExtra("path"), 480, 800);
		show_take_pic_iv_image.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_take_pic_iv_btn_cancel:
			finish();
			break;
		case R.id.show_take_pic_btn_save:
			// When decoding produced no bitmap, save only shows a toast and the screen stays open.
			if (bitmap == null) {
				ToastUtils.show(this, R.string.cant_find_pictures);
				break;
			}
			Intent data = new Intent();
			data.putExtra("path", ImageUtils.saveImg(bitmap));
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
