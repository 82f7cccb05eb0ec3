/*
 * Shows ten identity levels, hides every level below the user's current one, and lets the user buy
 * a higher level for coins. The current level arrives as the "identity" intent extra and is read
 * in processLogic, which also hides and locks rows and registers one-shot layout listeners that
 * narrow the first six rows into a staircase once they have been measured. Tapping a row stores
 * its level in num and opens a confirmation dialog whose price depends on both identity and num.
 * Confirming sends a GET request; on success the screen sets result 300 and closes.
 */
package com.fenvovan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.utils.WdigetUtil;
import com.fenvovan.widget.MyLinearLayout;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 身份等级
 */
public class IdentityActivity extends BaseActivity {
	/**
	 * Kept as a field so the anonymous listeners and response handlers below can reach the
	 * activity; myDialog later casts it to Activity, which works because it is this.
	 */
	private Context context = this;

	/**
	 * The numbered TextViews are per-level markers, and only the one for the current level is made
	 * visible.
	 */
	private TextView topbar_tv_title, identity1_tv, identity2_tv, identity3_tv,
			identity4_tv, identity5_tv, identity6_tv, identity7_tv,
			identity8_tv, identity9_tv, identity10_tv;
	
	private ImageView topbar_tv_back;
	
	/**
	 * One clickable row per level, 1 to 10; the row's number is the level value passed to the
	 * server and used for pricing.
	 */
	private LinearLayout identity1_ll, identity2_ll, identity3_ll, identity4_ll,
	identity5_ll, identity6_ll, identity7_ll, identity8_ll, identity9_ll,
	identity10_ll;
	
	private MyLinearLayout identity_myProgressBar;

	/**
	 * Current level from the intent; stays 0 when the extra is missing, which leaves all ten rows
	 * visible and clickable.
	 */
	private int identity = 0;

	/**
	 * Level of the row last tapped. It is shared state: myDialog and the confirm button's request
	 * both read it, the latter when OK is pressed.
	 */
	private int num = 0;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_identity);
		// Registers the activity with the application-wide list of open activities.
		FenvoVanApplication.getInstance().addActivity(this);// 添加activity到管理list中
	}

	@Override
	protected void findViewById() {
		// These lookups need the layout set in loadViewLayout to be in place already; otherwise
		// every field stays null.
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		identity1_ll = (LinearLayout) findViewById(R.id.identity1_ll);
		identity1_tv = (TextView) findViewById(R.id.identity1_tv);
		identity2_ll = (LinearLayout) findViewById(R.id.identity2_ll);
		identity2_tv = (TextView) findViewById(R.id.identity2_tv);
		identity3_ll = (LinearLayout) findViewById(R.id.identity3_ll);
		identity3_tv = (TextView) findViewById(R.id.identity3_tv);
		identity4_ll = (LinearLayout) findViewById(R.id.identity4_ll);
		identity4_tv = (TextView) findViewById(R.id.identity4_tv);
		identity5_ll = (LinearLayout) findViewById(R.id.identity5_ll);
		identity5_tv = (TextView) findViewById(R.id.identity5_tv);
		identity6_ll = (LinearLayout) findViewById(R.id.identity6_ll);
		identity6_tv = (TextView) findViewById(R.id.identity6_tv);
		identity7_ll = (LinearLayout) findViewById(R.id.identity7_ll);
		identity7_tv = (TextView) findViewById(R.id.identity7_tv);
		identity8_ll = (LinearLayout) findViewById(R.id.identity8_ll);
		identity8_tv = (TextView) findViewById(R.id.identity8_tv);
		identity9_ll = (LinearLayout) findViewById(R.id.identity9_ll);
		identity9_tv = (TextView) findViewById(R.id.identity9_tv);
		identity10_ll = (LinearLayout) findViewById(R.id.identity10_ll);
		identity10_tv = (TextView) findViewById(R.id.identity10_tv);
		identity_myProgressBar = (MyLinearLayout) findViewById(R.id.identity_myProgressBar);
	}

	@Override
	protected void setListener() {
		// The activity itself is the listener, so every row and the back button end up in onClick
		// below.
		topbar_tv_back.setOnClickListener(this);
		identity1_ll.setOnClickListener(this);
		identity2_ll.setOnClickListener(this);
		identity3_ll.setOnClickListener(this);
		identity4_ll.setOnClickListener(this);
		identity5_ll.setOnClickListener(this);
		identity6_ll.setOnClickListener(this);
		identity7_ll.setOnClickListener(this);
		identity8_ll.setOnClickListener(this);
		identity9_ll.setOnClickListener(this);
		identity10_ll.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		identity = getIntent().getIntExtra("identity", 0);
		topbar_tv_title.setText("身份等级");

		topbar_tv_back.setVisibility(View.VISIBLE);
		
		// Row widths are only known after a layout pass, so the narrowing is done in a global
		// layout callback rather than directly here.
		final ViewTreeObserver vto1 = identity1_ll.getViewTreeObserver();
		vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself before resizing, because requestLayout triggers
				// another layout pass and the row would otherwise shrink again on each pass.
				identity1_ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ViewGroup.LayoutParams lp = identity1_ll.getLayoutParams();
				int width = 0;
				// Narrowing happens only when half the row is wider than dip2px of 140. For
				// example, with an 800 px row, dip2px giving 280 for 140 and 240 for 120: 400 >
				// 280, so the row becomes 800 - 240 = 560 px. The height is copied from the
				// measured height so it stays unchanged.
				if (identity1_ll.getWidth() / 2 > WdigetUtil.dip2px(context, 140.0F)) {
					// 宽度的一半>140dp
					width = identity1_ll.getWidth()
							- WdigetUtil.dip2px(context, 120.0F);

					lp.width = width;
					lp.height = identity1_ll.getHeight();

					identity1_ll.setLayoutParams(lp);

					identity1_ll.requestLayout();
				}
			}
		});
		
		final ViewTreeObserver vto2 = identity2_ll.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				identity2_ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ViewGroup.LayoutParams lp = identity2_ll.getLayoutParams();
				int width = 0;
				// Same rule as row 1, but with a 100 dp inset. Rows 3 to 6 use 80, 60, 40 and 20
				// dp, so each lower row is cut less; rows 7 to 10 keep their full width.
				if (identity2_ll.getWidth() / 2 > WdigetUtil.dip2px(context, 140.0F)) {
					// 宽度的一半>140dp
					width = identity2_ll.getWidth()
							- WdigetUtil.dip2px(context, 100.0F);

					lp.width = width;
					lp.height = identity2_ll.getHeight();

					identity2_ll.setLayoutParams(lp);

					identity2_ll.requestLayout();
				}
			}
		});
		
		final ViewTreeObserver vto3 = identity3_ll.getViewTreeObserver();
		vto3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				identity3_ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ViewGroup.LayoutParams lp = identity3_ll.getLayoutParams();
				int width = 0;
				if (identity3_ll.getWidth() / 2 > WdigetUtil.dip2px(context, 140.0F)) {
					// 宽度的一半>140dp
					width = identity3_ll.getWidth()
							- WdigetUtil.dip2px(context, 80.0F);

					lp.width = width;
					lp.height = identity3_ll.getHeight();

					identity3_ll.setLayoutParams(lp);

					identity3_ll.requestLayout();
				}
			}
		});
		
		final ViewTreeObserver vto4 = identity4_ll.getViewTreeObserver();
		vto4.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				identity4_ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ViewGroup.LayoutParams lp = identity4_ll.getLayoutParams();
				int width = 0;
				if (identity4_ll.getWidth() / 2 > WdigetUtil.dip2px(context, 140.0F)) {
					// 宽度的一半>140dp
					width = identity4_ll.getWidth()
							- WdigetUtil.dip2px(context, 60.0F);

					lp.width = width;
					lp.height = identity4_ll.getHeight();

					identity4_ll.setLayoutParams(lp);

					identity4_ll.requestLayout();
				}
			}
		});
		
		identity5_ll.getViewTreeObserver();
		vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				identity5_ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ViewGroup.LayoutParams lp = identity5_ll.getLayoutParams();
				int width = 0;
				if (identity5_ll.getWidth() / 2 > WdigetUtil.dip2px(context, 140.0F)) {
					// 宽度的一半>140dp
					width = identity5_ll.getWidth()
							- WdigetUtil.dip2px(context, 40.0F);

					lp.width = width;
					lp.height = identity5_ll.getHeight();

					identity5_ll.setLayoutParams(lp);

					identity5_ll.requestLayout();
				}
			}
		});
		
		identity6_ll.getViewTreeObserver();
		vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				identity6_ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ViewGroup.LayoutParams lp = identity6_ll.getLayoutParams();
				int width = 0;
				if (identity6_ll.getWidth() / 2 > WdigetUtil.dip2px(context, 140.0F)) {
					// 宽度的一半>140dp
					width = identity6_ll.getWidth()
							- WdigetUtil.dip2px(context, 20.0F);

					lp.width = width;
					lp.height = identity6_ll.getHeight();

					identity6_ll.setLayoutParams(lp);

					identity6_ll.requestLayout();
				}
			}
		});

		// Rows for levels below the current one are hidden, and the current row stays visible but
		// is made unclickable, with its marker shown. For example, identity 3 hides rows 1 and 2,
		// locks row 3 and leaves rows 4 to 10 tappable. Any value outside 1 to 10 changes nothing.
		switch (identity) {
		case 1:
			identity1_ll.setClickable(false);
			identity1_tv.setVisibility(View.VISIBLE);
			break;
		case 2:
			identity1_ll.setVisibility(View.GONE);
			identity2_ll.setClickable(false);
			identity2_tv.setVisibility(View.VISIBLE);
			break;
		case 3:
			identity1_ll.setVisibility(View.GONE);
			identity2_ll.setVisibility(View.GONE);
			identity3_ll.setClickable(false);
			identity3_tv.setVisibility(View.VISIBLE);
			break;
		case 4:
			identity1_ll.setVisibility(View.GONE);
			identity2_ll.setVisibility(View.GONE);
			identity3_ll.setVisibility(View.GONE);
			identity4_ll.setClickable(false);
			identity4_tv.setVisibility(View.VISIBLE);
			break;
		case 5:
			identity1_ll.setVisibility(View.GONE);
			identity2_ll.setVisibility(View.GONE);
			identity3_ll.setVisibility(View.GONE);
			identity4_ll.setVisibility(View.GONE);
			identity5_ll.setClickable(false);
			identity5_tv.setVisibility(View.VISIBLE);
			break;
		case 6:
			identity1_ll.setVisibility(View.GONE);
			identity2_ll.setVisibility(View.GONE);
			identity3_ll.setVisibility(View.GONE);
			identity4_ll.setVisibility(View.GONE);
			identity5_ll.setVisibility(View.GONE);
			identity6_ll.setClickable(false);
			identity6_tv.setVisibility(View.VISIBLE);
			break;
		case 7:
			identity1_ll.setVisibility(View.GONE);
			identity2_ll.setVisibility(View.GONE);
			identity3_ll.setVisibility(View.GONE);
			identity4_ll.setVisibility(View.GONE);
			identity5_ll.setVisibility(View.GONE);
			identity6_ll.setVisibility(View.GONE);
			identity7_ll.setClickable(false);
			identity7_tv.setVisibility(View.VISIBLE);
			break;
		case 8:
			identity1_ll.setVisibility(View.GONE);
			identity2_ll.setVisibility(View.GONE);
			identity3_ll.setVisibility(View.GONE);
			identity4_ll.setVisibility(View.GONE);
			identity5_ll.setVisibility(View.GONE);
			identity6_ll.setVisibility(View.GONE);
			identity7_ll.setVisibility(View.GONE);
			identity8_ll.setClickable(false);
			identity8_tv.setVisibility(View.VISIBLE);
			break;
		case 9:
			identity1_ll.setVisibility(View.GONE);
			identity2_ll.setVisibility(View.GONE);
			identity3_ll.setVisibility(View.GONE);
			identity4_ll.setVisibility(View.GONE);
			identity5_ll.setVisibility(View.GONE);
			identity6_ll.setVisibility(View.GONE);
			identity7_ll.setVisibility(View.GONE);
			identity8_ll.setVisibility(View.GONE);
			identity9_ll.setClickable(false);
			identity9_tv.setVisibility(View.VISIBLE);
			break;
		case 10:
			identity1_ll.setVisibility(View.GONE);
			identity2_ll.setVisibility(View.GONE);
			identity3_ll.setVisibility(View.GONE);
			identity4_ll.setVisibility(View.GONE);
			identity5_ll.setVisibility(View.GONE);
			identity6_ll.setVisibility(View.GONE);
			identity7_ll.setVisibility(View.GONE);
			identity8_ll.setVisibility(View.GONE);
			identity9_ll.setVisibility(View.GONE);
			identity10_ll.setClickable(false);
			identity10_tv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each level row sets num to its own level before opening the dialog, since myDialog reads
		// num rather than taking a parameter. The back button closes the screen without a result.
		switch (v.getId()) {
		case R.id.identity1_ll:
			num = 1;
			myDialog();
			break;
		case R.id.identity2_ll:
			num = 2;
			myDialog();
			break;
		case R.id.identity3_ll:
			num = 3;
			myDialog();
			break;
		case R.id.identity4_ll:
			num = 4;
			myDialog();
			break;
		case R.id.identity5_ll:
			num = 5;
			myDialog();
			break;
		case R.id.identity6_ll:
			num = 6;
			myDialog();
			break;
		case R.id.identity7_ll:
			num = 7;
			myDialog();
			break;
		case R.id.identity8_ll:
			num = 8;
			myDialog();
			break;
		case R.id.identity9_ll:
			num = 9;
			myDialog();
			break;
		case R.id.identity10_ll:
			num = 10;
			myDialog();
			break;
		case R.id.topbar_tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void myDialog() {
		// Inflated with a null parent, so the root's layout parameters from XML are not applied;
		// the dialog window is sized by hand at the end of this method.
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.mine_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);

		TextView dialog_tv_title = (TextView) dialogView
				.findViewById(R.id.dialog_tv_title);

		// The price is 100 coins per level gained. For example, with identity 3 and num 5 it is (5
		// - 3) * 100 = 200; with no identity extra, level 7 costs 700.
		int temp = (num - identity) * 100;

		dialog_tv_title.setText("确定花费" + temp + "金币购买？");

		ImageView dialog_iv_img = (ImageView) dialogView
				.findViewById(R.id.dialog_iv_img);

		// Shows the icon of the level being bought. A num outside 1 to 10 leaves the layout's
		// default image.
		switch (num) {
		case 1:
			dialog_iv_img.setImageResource(R.drawable.identity_1_icon);
			break;
		case 2:
			dialog_iv_img.setImageResource(R.drawable.identity_2_icon);
			break;
		case 3:
			dialog_iv_img.setImageResource(R.drawable.identity_3_icon);
			break;
		case 4:
			dialog_iv_img.setImageResource(R.drawable.identity_4_icon);
			break;
		case 5:
			dialog_iv_img.setImageResource(R.drawable.identity_5_icon);
			break;
		case 6:
			dialog_iv_img.setImageResource(R.drawable.identity_6_icon);
			break;
		case 7:
			dialog_iv_img.setImageResource(R.drawable.identity_7_icon);
			break;
		case 8:
			dialog_iv_img.setImageResource(R.drawable.identity_8_icon);
			break;
		case 9:
			dialog_iv_img.setImageResource(R.drawable.identity_9_icon);
			break;
		case 10:
			dialog_iv_img.setImageResource(R.drawable.identity_10_icon);
			break;
		default:
			break;
		}

		TextView dialog_tv_ok = (TextView) dialogView
				.findViewById(R.id.dialog_tv_ok);

		dialog_tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen level is sent as a decimal string inside the URL built by
				// UrlUtil.raiseCapacity; the request runs asynchronously, and the handler's
				// callbacks update the views.
				FenvoVanRestClient.get(
						UrlUtil.raiseCapacity(context, String.valueOf(num)), context,
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								// The progress overlay stays visible until one of the callbacks
								// below hides it again.
								identity_myProgressBar.setVisibility(View.VISIBLE);
							}
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								// 获取cookie
								StringUtil.getCookie(headers);

								String info = "";
								try {
									// The body is decoded as UTF-8 and parsed as JSON. A missing
									// "code" field, invalid JSON or a null body throws, and the
									// catch shows a generic error toast.
									info = new String(responseBody, "utf-8");

									JSONObject json = new JSONObject(info);

									String code = json.getString("code").trim();

									// Codes are compared ignoring case after trimming. One code
									// means success, one means insufficient balance, and every
									// other code is handed on with the server message.
									if ("00000".equalsIgnoreCase(code)) {
										// 成功
										ToastUtils.show(context, "购买成功");
										// Result code 300 lets the calling screen tell that a
										// purchase went through; it must be set before finish.
										setResult(300);
										finish();
									} else if ("E4000".equalsIgnoreCase(code)) {
										// 余额不足
										ToastUtils
												.show(context, "余额不足，请充值后再进行购买");
									} else {
										// If "msg" is missing, getString throws and the catch
										// block's toast replaces the server message.
										String msg = json.getString("msg").trim();

										StringUtil.ToastError(code, msg, context);
									}
								} catch (Exception e) {
									ToastUtils.show(context, "申请降级失败，请稍后再试");
								} finally {
									// Runs for every outcome of onSuccess, including parse errors,
									// so the dialog and progress overlay never stay open after a
									// response.
									dialog.dismiss();
									identity_myProgressBar.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1, byte[] arg2,
									Throwable arg3) {
								// Failure does the same cleanup as the finally block above, but it
								// leaves the activity open and sets no result.
								ToastUtils.show(context, "网络异常请稍后再试");
								dialog.dismiss();
								identity_myProgressBar.setVisibility(View.GONE);
							}
						});
			}
		});
		TextView dialog_tv_cancle = (TextView) dialogView
				.findViewById(R.id.dialog_tv_cancle);
		dialog_tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; no request is sent and num keeps the tapped
				// level.
				dialog.dismiss();
			}
		});
		// The dialog is shown before its content is set and its window attributes are changed, so
		// the size below is applied to a window that already exists.
		dialog.show();
		dialog.setContentView(dialogView);
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Sizes come from the screen, not the content. For example, on a 1080 x 1920 display the
		// dialog becomes 810 x 576 px (0.75 and 0.3 of the screen, truncated to int).
		p.width = (int) (d.getWidth() * 0.75); // 宽度设置为屏幕的0.75
		p.height = (int) (d.getHeight() * 0.3); // 高度设置为屏幕的0.3

		// The edited attributes take effect only once they are written back to the window here.
		dialog.getWindow().setAttributes(p);
	}
}
