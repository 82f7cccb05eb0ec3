/*
 * Builds a complaint about the target whose name and uuid arrive in the Intent: the user writes
 * text, attaches up to five pictures from the gallery or camera, and posts both to the server.
 * result is the grid's data. It starts with the "local" placeholder, which stays last because each
 * picked path is inserted at index 0. Tapping that last cell opens a dialog that launches the
 * gallery or camera. Their results return through onActivityResult, are resolved to a file path
 * and are added by sendPicture. upLoadData saves a processed copy of each picture, uploads the
 * copies with the text while showing progress, and deletes the copies after a success response.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.PathUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.adapter.ComplainAdapter;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.ImageUtils;
import com.fenvovan.utils.Log;
import com.fenvovan.utils.Mobile;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.ModifyAvatarDialog;
import com.fenvovan.widget.MyLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ComplainActivity extends BaseActivity {
	/**
	 * Picture paths followed by the "local" placeholder; its size is always the picture count plus
	 * one.
	 */
	private List<String> result = new ArrayList<String>();

	/**
	 * Paths of the copies made for the current upload attempt; cleared at the start of each
	 * attempt and deleted after success.
	 */
	private List<String> resultPath = new ArrayList<String>();

	private Context context;

	private GridView gridview;
	private ComplainAdapter adapter;

	private ImageView topbar_tv_back;
	private TextView topbar_tv_title;
	private TextView topbar_tv_step;

	/**
	 * Request codes that let onActivityResult tell gallery results from camera results.
	 */
	public static final int REQUEST_CODE_LOCAL = 7;
	public static final int REQUEST_CODE_CAMERA = 18;
	/**
	 * Target file given to the camera app; set just before launch and checked for existence when
	 * the result returns.
	 */
	private File cameraFile;

	private EditText complain_contant;
	private TextView complain_name;
	private String name;
	private String id;
	private MyLinearLayout advice_mll;
	private ProgressBar advice_pb;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_complain);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		topbar_tv_title.setText("投诉");
		topbar_tv_step.setText("提交");
		topbar_tv_back.setImageResource(R.drawable.chat_close_more);
		topbar_tv_title.setVisibility(View.VISIBLE);
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setVisibility(View.VISIBLE);
		gridview = (GridView) findViewById(R.id.complain_girdview);
		complain_contant = (EditText) findViewById(R.id.complain_contant);
		complain_name = (TextView) findViewById(R.id.complain_name);

		advice_mll = (MyLinearLayout) findViewById(R.id.advice_mll);
		advice_pb = (ProgressBar) findViewById(R.id.advice_pb);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The last grid item is the "add picture" placeholder
				if (arg2 == (result.size() - 1)) {
					// Size includes the placeholder: with four pictures the size is 5 and adding
					// is allowed; with five it is 6 and the toast is shown.
					if (result.size() > 5) {
						ToastUtils.show(context, "最多上传5张!");
					} else {
						ModifyAvatarDialog diaglog = new ModifyAvatarDialog(
								context, R.style.mydialogstyle) {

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

						};
						diaglog.show();
					}
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		// context is assigned here, so callbacks that use it must run after processLogic.
		context = this;
		name = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("uuid");
		complain_name.setText(name);
		// The placeholder is added only once and is always the last grid cell.
		result.add("local");
		adapter = new ComplainAdapter(context, result);
		gridview.setAdapter(adapter);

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
		}
	}

	public void selectPicFromLocal() {
		Intent intent;
		// Before KitKat a GET_CONTENT chooser filtered to images is used, afterwards a pick on
		// external media images; both return the choice as the Uri in data.getData().
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	public void selectPicFromCamera() {
		if (!Mobile.isExitsSdcard()) {
			String noSdCard = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), noSdCard, Toast.LENGTH_SHORT).show();
			return;
		}

		// Named after the current time in milliseconds; mkdirs creates the image directory if it
		// is missing so the camera app can write there.
		cameraFile = new File(PathUtil.getInstance().getImagePath(),
				String.valueOf(new Date().getTime()) + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
				// A camera that returns OK without writing the file adds nothing.
				if (cameraFile != null && cameraFile.exists())
					sendPicture(cameraFile.getAbsolutePath());
			} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			}
		}
	}

	private void sendPicByUri(Uri selectedImage) {
		// A null projection returns every column; the DATA column holds the file path of the
		// picked image.
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		String cantFindPictures = getResources().getString(R.string.cant_find_pictures);
		if (cursor != null) {
			boolean found = cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();

			// Rejects a cursor with no row or no DATA column, a null DATA value and the literal
			// string "null".
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, cantFindPictures, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendPicture(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, cantFindPictures, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;

			}
			sendPicture(file.getAbsolutePath());
		}

	}

	private void sendPicture(String picturePath) {
		Log.e("ok", "send");
		// Inserting at index 0 keeps the placeholder last and shows the newest picture first.
		result.add(0, picturePath);
		adapter.notifyDataSetChanged();
	}

	private void upLoadData() {
		try {
			RequestParams params = new RequestParams();
			String advice = complain_contant.getText().toString().trim();
			// Text is checked first; then at least one picture is required, so size must exceed 1
			// because of the placeholder.
			if (TextUtils.isEmpty(advice)) {
				ToastUtils.show(context, "请填写反馈建议");
			} else {
				if (result.size() > 1) {
					params.put("target_id", id);
					params.put("content", advice);
					resultPath.clear();
					for (int i = 0; i < result.size(); i++) {
						String path = result.get(i);
						// The placeholder is skipped; every real path is decoded with the 320 and
						// 400 arguments and saved again, and only that saved copy is uploaded.
						if (!path.equals("local")) {
							Bitmap bitmap = ImageUtils.decodeScaleImage(path,
									320, 400);
							path = ImageUtils.saveImg(bitmap);
							resultPath.add(path); // 上传前 保存在本地的路径
						}
					}
					for (int i = 0; i < resultPath.size(); i++) {
						// Parts are named file, file1, file2 and so on; example: three pictures
						// give file, file1 and file2.
						if (i == 0) {
							params.put("file", new File(resultPath.get(i)));
						} else {
							params.put("file" + i, new File(resultPath.get(i)));
						}
					}
					FenvoVanRestClient.post(UrlUtil.upLoadComplain(context),
							params, context, new AsyncHttpResponseHandler() {

								@Override
								public void onStart() {
									advice_mll.setVisibility(View.VISIBLE);
									advice_pb.setMax(100);
									advice_pb.setProgress(0);
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {

									StringUtil.getCookie(headers);
									try {
										String result = new String(responseBody,
												"utf-8");
										JSONObject object = new JSONObject(
												result);
										String code = object
												.getString("code").trim();
										// A response missing body throws here and lands in the
										// catch, which hides the overlay even when code is
										// "00000".
										object.getString("body");
										if ("00000".equalsIgnoreCase(code)) {
											ToastUtils.show(context, "投诉成功");
											// Only the saved copies are deleted; the user's
											// original pictures are left untouched.
											for(String path:resultPath){
												File file = new File(path);
												if(file.exists()){
													// 上传前缩小的副本，传完即删
													file.delete();
												}
											}
											finish();
										} else {
											String msg = object
													.getString("msg").trim();
											StringUtil.ToastError(code, msg,
													context);
											advice_mll.setVisibility(View.GONE);
										}
									} catch (Exception e) {
										advice_mll.setVisibility(View.GONE);
									}

								}

								@Override
								public void onProgress(int bytesWritten,
										int totalSize) {
									// Integer percentage: 512 bytes written of 2048 gives 25.
									advice_pb.setProgress(bytesWritten * 100
											/ totalSize);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									ToastUtils.show(context, "网络异常，请稍后再试");
									advice_mll.setVisibility(View.GONE);
								}
							});
				} else {
					ToastUtils.show(context, "请选择反馈图片");
				}
			}
		} catch (Exception e) {
			// 选中的图片已被删除或解不开
			ToastUtils.show(context, R.string.cant_find_pictures);
		}
	}
}
