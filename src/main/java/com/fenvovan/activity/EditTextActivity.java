/*
 * Edits one profile text field passed in by the caller and saves it to the server. processLogic
 * reads the title, text and type extras from the launching Intent, pre-fills the field and puts
 * the cursor at its end. The save button builds a ModifyPersonInfoBean with only the field chosen
 * by type set, serialises it to JSON and posts it. On a "00000" reply the new text goes back to
 * the caller under a result code equal to type. The back button and the system back key instead
 * return an empty "txt" under result code 3000.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.bean.ModifyPersonInfoBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import org.apache.http.Header;

/**
 * 
 * 个人中心个人信息修改
 *
 */
public class EditTextActivity extends BaseActivity {
	private Context context = this;
	private EditText edittext_et_txt;
	private TextView topbar_tv_title, topbar_tv_step;
	private ImageView topbar_tv_back;
	/**
	 * Both strings are replaced in processLogic by getStringExtra, which gives null when the
	 * caller did not put that extra.
	 */
	private String title = "";
	private String text = "";
	// 0,修改昵称，1，修改个人签名，2，修改兴趣/爱好,3，修改电影种类，4修改音乐种类,5，修改游戏种类
	private int type = -1;
	
	private MyLinearLayout edittext_myProgressBar;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edittext);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		edittext_myProgressBar=(MyLinearLayout) findViewById(R.id.edittext_myProgressBar);
		edittext_et_txt = (EditText) findViewById(R.id.edittext_et_txt);// 编辑信息
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		text = intent.getStringExtra("text");
		// A missing "type" extra stays -1; saving then posts a bean with no field set, through the
		// default branch below.
		type = intent.getIntExtra("type", -1);
		topbar_tv_title.setText(title);// 标题
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setText("保存");
		topbar_tv_step.setVisibility(View.VISIBLE);
		edittext_et_txt.setHint("请输入" + title);
		edittext_et_txt.setText(text);
		// Requires the "text" extra: a null text would throw here.
		edittext_et_txt.setSelection(text.length());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			// 返回修改信息
			Intent intent = new Intent();
			intent.putExtra("txt", "");
			// 3000 lies outside the save result codes 0 to 5, so the caller can tell a cancel from
			// a saved field.
			setResult(3000, intent);
			finish();
			break;
		case R.id.topbar_tv_step:
			// 编辑信息保存
			RequestParams params = new RequestParams();
			ModifyPersonInfoBean modifyPersonInfoBean = new ModifyPersonInfoBean();
			final String txt = edittext_et_txt.getText().toString();
			// Only the nickname (type 0) must be non-empty; every other field may be saved as "".
			// The text is not trimmed, so a nickname of spaces passes this check.
			if ("".equals(txt) && type == 0) {
				ToastUtils.show(context, "昵称不能为空");
				break;
			}
			// Exactly one setter runs. For example, type 3 sets only hobbyFilm and leaves every
			// other bean field at its default.
			switch (type) {
			case 0:// 昵称
				modifyPersonInfoBean.setNikename(txt);
				break;
			case 1:// 个性签名
				modifyPersonInfoBean.setSignature(txt);
				break;
			case 2:// 个人爱好
				modifyPersonInfoBean.setHobbyBooks(txt);
				break;
			case 3:// 电影
				modifyPersonInfoBean.setHobbyFilm(txt);
				break;
			case 4:// 音乐
				modifyPersonInfoBean.setHobbyMusic(txt);
				break;
			case 5:// 游戏
				modifyPersonInfoBean.setHobbyGame(txt);
				break;
			default:
				break;
			}
			String json = JSONObject.toJSONString(modifyPersonInfoBean);
			// The whole bean goes to the server as one JSON string under the single parameter
			// user_json.
			params.put("user_json", json);
			FenvoVanRestClient.post(UrlUtil.modifyPersonInfo(context), params,
					context, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							edittext_myProgressBar.setVisibility(View.VISIBLE);
							super.onStart();
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							StringUtil.getCookie(headers);
							try {
								String result = new String(responseBody,
										"utf-8");// 转码字符串
								org.json.JSONObject json = new org.json.JSONObject(
										result);
								String code = json.getString("code").trim();
								// "00000" is the success code; any other code is shown to the user
								// through ToastError together with the server's msg.
								if ("00000".equalsIgnoreCase(code)) {
									// 成功
									Intent intent = new Intent();
									intent.putExtra("txt", txt);
									// The result code is the type itself, so the caller learns
									// which field changed; for example, type 1 returns code 1 with
									// the new signature in "txt".
									setResult(type, intent);
									ToastUtils.show(context, "修改成功");
									finish();
								} else {
									// 提示返回信息错误
									String msg = json.getString("msg").trim();
									StringUtil.ToastError(code, msg, context);
								}
							} catch (Exception e) {
								// A body that is not JSON, or lacks code or msg, is only printed;
								// the screen stays open and unchanged.
								e.printStackTrace();
							}finally{
								// The finally block hides the progress layout on success, on an
								// error code and on a parse failure alike.
								edittext_myProgressBar.setVisibility(View.GONE);
							}
						}
						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {// 网络异常
							// The screen stays open, so the user can press save again.
							ToastUtils.show(context, "服务器异常，请稍后再试");
							edittext_myProgressBar.setVisibility(View.GONE);
						}
					});
			break;
		default:
			break;
		}

	}
	@Override
	public void onBackPressed() {
		// Mirrors the top-bar back button, so both ways out give the caller the same cancel
		// result.
		Intent intent = new Intent();
		intent.putExtra("txt", "");
		setResult(3000, intent);
		finish();
	}
}
