/*
 * Screen that shows the picture named by the "path" extra, lets the user rotate it clockwise in
 * 90° steps, and on save writes it through the inherited saveToLocal and returns the file path in
 * the result Intent. The hook methods set the layout, bind the views, register this activity as
 * the click listener and decode the image. Every click then works on the single bitmap field.
 */
package com.fenvovan.photochoose;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvovan.FenvoVanApplication;
import com.fenvovan.R;
import com.fenvovan.utils.ImageUtils;
import com.fenvovan.utils.ToastUtils;

/**
 * 修改头像：显示选中的图片，可右旋，保存时沿用RotaingActivity的压缩保存，返回新图片的路径"path"
 */
public class CropImageActivity extends RotaingActivity {
	private ImageView gl_modify_avatar_image, gl_modify_avatar_rotate_right;
	private Button gl_modify_avatar_save, gl_modify_avatar_cancel;
	private Bitmap bitmap;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.gl_modify_avatar);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		gl_modify_avatar_image = (ImageView) findViewById(R.id.gl_modify_avatar_image);
		gl_modify_avatar_rotate_right = (ImageView) findViewById(R.id.gl_modify_avatar_rotate_right);
		gl_modify_avatar_save = (Button) findViewById(R.id.gl_modify_avatar_save);
		gl_modify_avatar_cancel = (Button) findViewById(R.id.gl_modify_avatar_cancel);
	}

	@Override
	protected void setListener() {
		gl_modify_avatar_rotate_right.setOnClickListener(this);
		gl_modify_avatar_save.setOnClickListener(this);
		gl_modify_avatar_cancel.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Decoded with power-of-two sampling near 480×800 to limit memory; the result is null when
		// the file can't be decoded, which onClick checks.
		bitmap = ImageUtils.decodeScaleImage(getIntent().getStringExtra("path"), 480, 800);
		gl_modify_avatar_image.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// Without a bitmap only cancel works, so rotate and save never get a null bitmap.
		if (bitmap == null && v.getId() != R.id.gl_modify_avatar_cancel) {
			ToastUtils.show(this, R.string.cant_find_pictures);
			return;
		}
		switch (v.getId()) {
		case R.id.gl_modify_avatar_cancel:
			finish();
			break;
		case R.id.gl_modify_avatar_rotate_right:
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// A 90° matrix yields a new bitmap with width and height swapped; filter true smooths
			// it, and the field now holds the rotated copy that save will write.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			gl_modify_avatar_image.setImageBitmap(bitmap);
			break;
		case R.id.gl_modify_avatar_save:
			String path = saveToLocal(bitmap);
			Intent data = new Intent();
			// 保存失败时返回""，调用方据此不上传
			data.putExtra("path", path == null ? "" : path);
			// RESULT_OK is sent even when the path is empty.
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
