/*
 * Feedback form. The user types text and may attach one image from the gallery or the camera,
 * chosen through a two-option dialog. onActivityResult turns either source into a file path;
 * setPicture checks that the file exists, shows a 160-px preview and remembers the path.
 * Submitting posts the text, plus a scaled copy of the image if one is set, as a form, shows the
 * upload percentage and closes the screen when the server returns code 00000.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.util.PathUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenvovan.BaseActivity;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.R;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.ImageUtils;
import com.fenvovan.utils.Mobile;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.ModifyAvatarDialog;
import com.fenvovan.widget.MyLinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见反馈：文字加一张可选的图片，与投诉一样以表单上传
 */
public class AdviceActivity extends BaseActivity {
	/**
	 * These request codes let onActivityResult tell gallery results from camera results, so the
	 * two values must stay different.
	 */
	public static final int REQUEST_CODE_LOCAL = 7;
	public static final int REQUEST_CODE_CAMERA = 18;

	private Context context = this;
	private ImageView topbar_tv_back;
	private TextView topbar_tv_title, topbar_tv_step;
	private EditText advice_et_txt;
	private ImageView advice_iv_update;
	private MyLinearLayout advice_mll;
	private ProgressBar advice_pb;
	private TextView advice_upload_tv_ing;
	/**
	 * Created before the camera is launched, and the camera writes the photo into it;
	 * onActivityResult reads the photo back from this path.
	 */
	private File cameraFile;
	/** 选中的图片，未选为null */
	private String picturePath;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_advice);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		advice_et_txt = (EditText) findViewById(R.id.advice_et_txt);
		advice_iv_update = (ImageView) findViewById(R.id.advice_iv_update);
		advice_mll = (MyLinearLayout) findViewById(R.id.advice_mll);
		advice_pb = (ProgressBar) findViewById(R.id.advice_pb);
		advice_upload_tv_ing = (TextView) findViewById(R.id.advice_upload_tv_ing);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
		advice_iv_update.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("意见反馈");
		topbar_tv_step.setText("提交");
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.topbar_tv_step:
			upLoadData();
			break;
		case R.id.advice_iv_update:
			new ModifyAvatarDialog(context, R.style.mydialogstyle) {

				@Override
				public void doGoToImg() {
					this.dismiss();
					selectPicFromLocal();
				}

				@Override
				public void doGoToPhone() {
					this.dismiss();
					selectPicFromCamera();
				}
			}.show();
			break;
		}
	}

	private void selectPicFromLocal() {
		Intent intent;
		// Below KitKat a generic image GET_CONTENT is used; from KitKat on, PICK on the MediaStore
		// image table is used, so the returned Uri can be resolved through its DATA column.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	private void selectPicFromCamera() {
		if (!Mobile.isExitsSdcard()) {
			ToastUtils.show(context, R.string.sd_card_does_not_exist);
			return;
		}
		// The file is named by the current millisecond time, for example 1400000000000.jpg, inside
		// the image directory; mkdirs makes sure that directory exists before the camera writes to
		// it.
		cameraFile = new File(PathUtil.getInstance().getImagePath(), String.valueOf(new Date().getTime()) + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves any earlier picture in place.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera wrote to cameraFile, so its path is used without reading data, which may be
		// null for this request.
		if (requestCode == REQUEST_CODE_CAMERA && cameraFile != null) {
			setPicture(cameraFile.getAbsolutePath());
		} else if (requestCode == REQUEST_CODE_LOCAL && data != null && data.getData() != null) {
			Uri uri = data.getData();
			String path = uri.getPath();
			// 相册返回的Uri从MediaStore查出文件路径，查不到时按文件路径处理
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				// An empty cursor means the Uri was not found in MediaStore, so path becomes null
				// and setPicture shows the not-found toast.
				path = cursor.moveToFirst() ? cursor.getString(0) : null;
				cursor.close();
			}
			setPicture(path);
		}
	}

	private void setPicture(String path) {
		// Rejects both null and paths to files that do not exist, so picturePath only ever holds a
		// file that existed when it was chosen.
		if (path == null || !new File(path).exists()) {
			ToastUtils.show(context, R.string.cant_find_pictures);
			return;
		}
		picturePath = path;
		// The preview is decoded at 160x160 to keep the bitmap small, while the full path is kept
		// for the upload.
		advice_iv_update.setImageBitmap(ImageUtils.decodeScaleImage(path, 160, 160));
	}

	private void upLoadData() {
		String advice = advice_et_txt.getText().toString().trim();
		// The text is trimmed first, so feedback made only of whitespace is rejected just like
		// empty input.
		if (TextUtils.isEmpty(advice)) {
			ToastUtils.show(context, "请填写反馈建议");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("content", advice);
		// If the scaled copy cannot be attached, the exception is only logged and the text is
		// posted without the file.
		if (picturePath != null) {
			try {
				// 与投诉一样，上传缩放到320×400后另存的图片
				params.put("file", new File(ImageUtils.saveImg(ImageUtils.decodeScaleImage(picturePath, 320, 400))));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		FenvoVanRestClient.post(UrlUtil.suggestion(context), params, context, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				advice_mll.setVisibility(View.VISIBLE);
				advice_pb.setMax(100);
				advice_pb.setProgress(0);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (totalSize > 0) {
					// The multiplication is done in long to avoid int overflow on large uploads;
					// for example, 150000 of 600000 bytes gives 25 percent.
					int percent = (int) (bytesWritten * 100L / totalSize);
					advice_pb.setProgress(percent);
					advice_upload_tv_ing.setText("正在上传 " + percent + "%");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				StringUtil.getCookie(headers);
				advice_mll.setVisibility(View.GONE);
				try {
					JSONObject object = new JSONObject(new String(responseBody, "utf-8"));
					String code = object.getString("code").trim();
					// Only code 00000 counts as success. Any other code is passed with the server
					// message to StringUtil.ToastError, and the screen stays open for another try.
					if ("00000".equalsIgnoreCase(code)) {
						ToastUtils.show(context, "提交成功，感谢您的反馈");
						finish();
					} else {
						StringUtil.ToastError(code, object.getString("msg").trim(), context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The progress overlay is hidden on both the success and failure paths, so the
				// form is usable again after a failure.
				advice_mll.setVisibility(View.GONE);
				ToastUtils.show(context, "网络异常，请稍后再试");
			}
		});
	}
}
