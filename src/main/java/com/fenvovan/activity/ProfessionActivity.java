/*
 * Edits the user's profession and uploads it together with supporting photos. The profession name
 * comes back from ProfessionListActivity. Each photo comes from the gallery or the camera through
 * the static dialog method, is confirmed in ShowTakePicActivity and lands in photoBeans, which
 * GridViewImageAdapter displays. The grid's click listener sets isNew and pos, and
 * onActivityResult reads them to decide whether a confirmed photo is added or fills a slot. Saving
 * posts the profession and every photo that has a path as one request, shows its progress, and
 * returns the profession to the caller on success.
 */
package com.fenvovan.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.adapter.GridViewImageAdapter;
import com.fenvovan.bean.UpdatePhotoBean;
import com.fenvovan.net.FenvoVanRestClient;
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

public class ProfessionActivity extends BaseActivity {
	/**
	 * Kept so the anonymous listeners can reach the Activity.
	 */
	private Context context = this;
	// -------------------------------引入控件-------------------------------
	private TextView topbar_tv_title;// 标题
	private ImageView topbar_tv_back;// 返回
	private TextView topbar_tv_step;// 步骤
	private LinearLayout profession_ll_select;
	private TextView profession_tv_txt;
	// -------------------------------参数-------------------------------
	private GridView profession_gridView;
	/**
	 * A long press clears a photo's path but keeps its slot, so size() also counts blank slots;
	 * the save step skips them.
	 */
	private List<UpdatePhotoBean> photoBeans = new ArrayList<UpdatePhotoBean>();
	private GridViewImageAdapter adapter;
	private MyLinearLayout profession_mll;
	private TextView profession_upload_tv_ing;
	private ProgressBar profession_pb;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_profession);
		FenvoVanApplication.getInstance().addActivity(this);// 把当前Activity添加到集合中
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		profession_ll_select = (LinearLayout) findViewById(R.id.profession_ll_select);
		profession_tv_txt = (TextView) findViewById(R.id.profession_tv_txt);
		profession_gridView = (GridView) findViewById(R.id.profession_gridView);
		profession_mll = (MyLinearLayout) findViewById(R.id.profession_mll);
		profession_upload_tv_ing = (TextView) findViewById(R.id.profession_upload_tv_ing);
		profession_pb = (ProgressBar) findViewById(R.id.profession_pb);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
		profession_ll_select.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// -------------------------------设置显示信息-------------------------------
		topbar_tv_title.setText("职业");
		// -------------------------------显示按钮-------------------------------
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setText("保存");
		topbar_tv_step.setVisibility(View.VISIBLE);
		// -------------------------------适配器-------------------------------
		adapter = new GridViewImageAdapter(context, photoBeans);
		profession_gridView.setAdapter(adapter);
		profession_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With fewer than 8 photos, position 0 is the add button and photo i sits at
				// position i + 1; with exactly 8 there is no add button, and each position is its
				// own index. For example, with 3 photos a tap on position 2 looks at
				// photoBeans.get(1). Taps only act on the add button or on a blank slot.
				if (position == 0 && photoBeans.size() < 8) {
					isNew = true;
					ProfessionActivity.dialog(ProfessionActivity.this);
				} else if (photoBeans.size() == 8) {
					if (StringUtil.isBlank(photoBeans.get(position).getPath())) {
						isNew = false;
						pos = position;
						ProfessionActivity.dialog(ProfessionActivity.this);
					}
				} else {
					if (StringUtil.isBlank(photoBeans.get(position - 1).getPath())) {
						isNew = false;
						pos = position - 1;
						ProfessionActivity.dialog(ProfessionActivity.this);
					}
				}
			}
		});
		profession_gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Uses the same position mapping and only clears a slot that holds a photo;
				// returning true marks the long press as handled, so no item click follows.
				if (position == 0 && photoBeans.size() < 8) {
					// 添加按钮，不处理
				} else if (photoBeans.size() == 8) {
					if (!StringUtil.isBlank(photoBeans.get(position).getPath())) {
						photoBeans.get(position).setPath("");
						photoBeans.get(position).setIspic(false);
						adapter.notifyDataSetChanged();
					}
				} else {
					if (!StringUtil.isBlank(photoBeans.get(position - 1).getPath())) {
						photoBeans.get(position - 1).setPath("");
						photoBeans.get(position - 1).setIspic(false);
						adapter.notifyDataSetChanged();
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profession_ll_select:
			// 职业选择
			Intent intent = new Intent(context, ProfessionListActivity.class);
			// The chosen name comes back in onActivityResult, which matches it by resultCode 400
			// and the profession extra rather than by this request code.
			startActivityForResult(intent, 40);
			break;
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.topbar_tv_step:
			// 保存到服务器上
			try {
				RequestParams params = new RequestParams();
				String profession = profession_tv_txt.getText().toString().trim();
				if (TextUtils.isEmpty(profession)) {
					ToastUtils.show(context, "请选择职业");
					return;
				}
				params.put("occupation", profession);
				int count = 0;
				// An empty list is refused here; a list of only cleared slots passes, and the
				// count check after the loop catches it.
				if (photoBeans.size() == 0) {
					ToastUtils.show(context, "至少需要上传一张认证图片");
					return;
				}
				// Files are keyed "file", "file1", "file2" and so on, numbered only by photos
				// actually added: paths [a, "", b] give file=a and file1=b.
				for (int i = 0; i < photoBeans.size(); i++) {
					String path = photoBeans.get(i).getPath();
					if (!TextUtils.isEmpty(path)) {
						if (count == 0) {
							params.put("file", new File(path));
						} else {
							params.put("file" + count, new File(path));
						}
						count++;
					}
				}
				if (count == 0) {
					ToastUtils.show(context, "至少需要上传一张认证图片");
					return;
				}
				FenvoVanRestClient.post(UrlUtil.occupation_auth(context), params, context, new AsyncHttpResponseHandler() {
					
					@Override
					public void onStart() {
						// The overlay stays up during the upload, and each outcome below hides it
						// again.
						profession_mll.setVisibility(View.VISIBLE);
						profession_pb.setMax(100);
						profession_pb.setProgress(0);
					}
					
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						StringUtil.getCookie(arg1);
						try {
							String data = new String(arg2, "utf-8");
							JSONObject object = new JSONObject(data);
							String code = object.getString("code").trim();
							// A missing body throws, and the catch hides the overlay and says the
							// request failed.
							object.getString("body");
							if ("00000".equalsIgnoreCase(code)) {
								ToastUtils.show(context, "修改职业成功");
								profession_mll.setVisibility(View.GONE);
								//设置返回值
								Intent intent = new Intent();
								// The trimmed profession goes back to the caller in the txt extra
								// with RESULT_OK.
								intent.putExtra("txt", profession_tv_txt.getText().toString().trim());
								setResult(RESULT_OK, intent);
								finish();
							} else {
								// 失败
								// 获取失败的具体信息
								String msg = object.getString("msg").trim();
								// Toast显示服务器返回的错误信息
								StringUtil.ToastError(code, msg, context);
								profession_mll.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							profession_mll.setVisibility(View.GONE);
							ToastUtils.show(context, "网络异常，请稍后再试");
						}
					}
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						// Multiplying by 100L keeps bytesWritten * 100 from overflowing int on
						// large files; 512000 of 1024000 bytes gives 50.
						profession_pb.setProgress((int) (bytesWritten * 100L / totalSize));
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						ToastUtils.show(context, "网络异常，请稍后再试");
						profession_mll.setVisibility(View.GONE);
					}
				});
			} catch (Exception e) {
				// 选中的图片已被删除或读不了
				ToastUtils.show(context, "图片没找到");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with resultCode 400, whatever its request code, sets the profession text from
		// the profession extra.
		if (resultCode == 400) {
			String txt = data.getStringExtra("profession");
			profession_tv_txt.setText(txt);
		}

		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is looked up in MediaStore for its file path; one
				// without is treated as a file URI and its path is used directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					// 返回 没找到选择图片（查不到、没有结果行或没有图片路径列）
					if (null == cursor || !cursor.moveToFirst()
							|| cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						if (null != cursor) cursor.close();
						Toast.makeText(context, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					cursor.moveToFirst();
					String pathImg = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Intent intent = new Intent(context, ShowTakePicActivity.class);
					intent.putExtra("path", pathImg);
					// The confirmed path comes back to the FLAG_MODIFY_FINISH branch below.
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {
					Intent intent = new Intent(context, ShowTakePicActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == Activity.RESULT_OK) {
			// The camera wrote to the file named by the static localTempImageFileName, which
			// dialog set just before starting the capture.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent = new Intent(context, ShowTakePicActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			String path = data.getStringExtra("path");
			// New photos go to index 0, right after the add button; otherwise the photo fills the
			// blank slot at pos.
			if (isNew) {
				UpdatePhotoBean bean = new UpdatePhotoBean();
				bean.setIspic(true);
				bean.setPath(path);
				photoBeans.add(0, bean);
			} else {
				photoBeans.get(pos).setPath(path);
			}
			adapter.notifyDataSetChanged();
		}

	}

	// -------------------------------获取图片Activity处理-------------------------------
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;
	/**
	 * Shared by the grid listener and onActivityResult: isNew means add a photo; otherwise pos is
	 * the photoBeans index of the slot to fill.
	 */
	private boolean isNew = true;
	private int pos = 0;

	/**
	 * Static, so it needs only an Activity; both options call startActivityForResult on that
	 * Activity, so their results come back to its onActivityResult.
	 */
	public static void dialog(final Activity context) {
		ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(context, R.style.mydialogstyle) {
			@Override
			public void doGoToImg() {
				dismiss();
				// 相册
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				context.startActivityForResult(intent, FLAG_CHOOSE_IMG);
			}

			@Override
			public void doGoToPhone() {
				dismiss();
				// 拍照
				// 判断存储卡是否可以用，可用进行存储
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// A missing camera app throws ActivityNotFoundException, which is swallowed
					// with no message.
					try {
						localTempImageFileName = "";
						// The name is the current time in milliseconds plus .png, so a time of
						// 1234567 ms gives 1234567.png.
						localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
						File filePath = FILE_PIC_SCREENSHOT;
						if (!filePath.exists()) {
							filePath.mkdirs();
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(filePath, localTempImageFileName);
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						// EXTRA_OUTPUT has the camera write the image to this file, which is why
						// the FLAG_CHOOSE_PHONE branch rebuilds the path from the stored name.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						context.startActivityForResult(intent, FLAG_CHOOSE_PHONE);
					} catch (ActivityNotFoundException e) {
					}
				}
			}
		};
		modifyAvatarDialog.show();
	}

	public static final String IMAGE_PATH = "fenvovan";
	/**
	 * Static because the static dialog writes it and the instance's onActivityResult reads it.
	 */
	private static String localTempImageFileName = "";
	/**
	 * Evaluated once when the class loads, from the external storage root at that moment.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * The resulting directory is the external storage root followed by fenvovan/images/screenshots.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");
}
