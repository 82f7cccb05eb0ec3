/*
 * First of the registration screens, where the user enters a phone number before a verification
 * code is requested. Pressing Next checks the trimmed input with StringUtil.isMobile and then
 * sends a GET to the address built by UrlUtil.getCodeReg. A reply whose "code" is "00000" stores
 * the number in the static regBean and starts CodeActivity; any other code is passed with its
 * "msg" to StringUtil.ToastError. regBean and mIsChange are static so that the later screens can
 * read and write them: RegBasePersonActivity and RegBirthdayActivity use regBean, and
 * RegBasePersonActivity uses mIsChange. The back button asks for confirmation in a dialog before
 * it finishes the screen.
 */
package com.fenvovan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.bean.RegBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.MyLinearLayout;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册界面(第一步,输入手机号码)
 */
public class RegActivity extends BaseActivity {

	private Context context = this;
	private TextView topbar_tv_title;
	private ImageView topbar_tv_back;
	private MyLinearLayout reg_myProgressBar;
	private EditText reg_et_num;
	private TextView reg_tv_user_txt;
	private ImageView reg_iv_del;
	private TextView topbar_tv_step;
	/**
	 * The success callback reads this field when the response arrives rather than a copy made when
	 * the request was sent, so it holds the input from the most recent press of Next.
	 */
	private String num = "";
	// 全局静态变量,便于各注册界面之间传值
	public static RegBean regBean = new RegBean();
	/**
	 * RegBasePersonActivity sets this to true after it first shows its gender notice, and skips
	 * the notice while it stays true. Being static, it outlasts any single screen instance.
	 */
	public static boolean mIsChange = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reg);
		FenvoVanApplication.getInstance().addActivity(this);
		FenvoVanApplication.getInstance().addLoginActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		reg_myProgressBar = (MyLinearLayout) findViewById(R.id.reg_myProgressBar);
		reg_et_num = (EditText) findViewById(R.id.reg_et_num);
		reg_iv_del = (ImageView)findViewById(R.id.reg_iv_del);
		topbar_tv_step = (TextView)findViewById(R.id.topbar_tv_step);
		topbar_tv_back = (ImageView)findViewById(R.id.topbar_tv_back);
		reg_tv_user_txt = (TextView)findViewById(R.id.reg_tv_user_txt);
	}

	@Override
	protected void setListener() {
		reg_iv_del.setOnClickListener(this);
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
		reg_tv_user_txt.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("注册(1/5)");
		// Refills the field from regBean, so a number the server accepted earlier reappears when
		// the user comes back to this screen.
		reg_et_num.setText(regBean.getPhone());
		topbar_tv_step.setVisibility(View.VISIBLE);
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setText("下一步");
		// Html.fromHtml turns the font and u tags into a colored, underlined span. The whole
		// TextView is the click target that opens RegUserActivity.
		String txt = "注册即表示同意《" +"<font color=#20ADFD><u>言趣用户协议</u></font>" + "》";
		reg_tv_user_txt.setText(Html.fromHtml(txt));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_iv_del: // 删除
			reg_et_num.setText("");
			break;
		case R.id.reg_tv_user_txt: // 言趣用户协议
			Intent intent = new Intent(context,RegUserActivity.class);
			startActivity(intent);
			break;
		case R.id.topbar_tv_back:
			cancleRegDialog(this);
			break;
		case R.id.topbar_tv_step: // 下一步
			num = reg_et_num.getText().toString().trim();
			// An empty or malformed number only shows a toast, and no request is sent.
			if (!("".equalsIgnoreCase(num)) && StringUtil.isMobile(num)) {
				// 从服务器请求注册验证码
				FenvoVanRestClient.get(UrlUtil.getCodeReg(num, context), context,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								reg_myProgressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								// The response headers go to StringUtil.getCookie on every
								// successful HTTP reply, before the body is parsed and whatever
								// the "code" turns out to be.
								StringUtil.getCookie(headers);
								System.out.println(headers);
								System.out.println(responseBody.toString());
								try {
									String result;
									result = new String(responseBody, "utf-8");
									JSONObject json = new JSONObject(result);
									String code = json.getString("code")
											.trim();
									// Only an exact "00000" counts as success, after trimming and
									// a case-insensitive compare. Any other value takes the error
									// branch.
									if ("00000".equalsIgnoreCase(code)) {
										// The phone is saved only after the server accepts it, so
										// a rejected number never reaches the next steps.
										regBean.setPhone(num); // 保存号码,供下一页面使用
										// 跳转到下一步
										Intent intent = new Intent(context,
												CodeActivity.class);
										startActivity(intent);

									} else {
										String msg = json.getString("msg")
												.trim();
										StringUtil.ToastError(code, msg,
												context);
									}
								} catch (Exception e) {
									// A bad body, or a missing "code" or "msg", is printed and
									// toasted. The progress bar below is still hidden.
									e.printStackTrace();
									Toast.makeText(context, "服务器异常,请稍后再试",
											Toast.LENGTH_SHORT).show();
								}

								// Runs after either branch and after a caught exception, so the
								// progress bar is hidden however the body is handled.
								reg_myProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								reg_myProgressBar.setVisibility(View.GONE);
								Toast.makeText(context, "服务器异常,请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				Toast.makeText(context, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the confirm-cancel dialog. OK dismisses it and finishes the given activity, while
	 * Cancel only dismisses it.
	 */
	private void cancleRegDialog(final Activity activity) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_cancle_reg, null);
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		TextView dialog_cancle_reg_tv_ok = (TextView) view.findViewById(R.id.dialog_cancle_reg_tv_ok);
		dialog_cancle_reg_tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
		        activity.finish();
			}
		});
		TextView dialog_cancle_reg_tv_cancle = (TextView) view.findViewById(R.id.dialog_cancle_reg_tv_cancle);
		dialog_cancle_reg_tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// The content is set after show(), and the window size is set after that.
		dialog.setContentView(view);
		// Casting context to Activity works because context is this activity.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// For example, a 1080×1920 display gives a dialog of 864×480.
		p.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕宽度的 80%
		p.height = (int) (d.getHeight() * 0.25); // 高度为屏幕高度的 25%
		dialog.getWindow().setAttributes(p); // 设置生效
	}

}
