/*
 * Shows one gift for sending, with its picture, the receiver's avatar, the unit cost and a running
 * total, and sends the gift when the user confirms a quantity. processLogic reads the "id", "gift"
 * and "user_url" extras and fills the views, which findViewById must already have bound. The
 * quantity field's watcher keeps number and the total in step, and the confirm button re-reads the
 * field and calls getdata. A "00000" reply ends the screen with result code 300, carrying the gift
 * and the count; "E4000" opens a pay dialog, and any other code shows the server message.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.bean.GiftsBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.Log;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.AdvicePayDialog;
import com.fenvovan.widget.MyLinearLayout;
import com.fenvovan.widget.RoundAngleImageView;

import org.apache.http.Header;
import org.json.JSONObject;

public class GiftDetialActivity extends BaseActivity {

	private RoundAngleImageView gift_user;
	private ImageView gift_image;
	private TextView gift_price;
	private TextView gift_cost;
	private TextView gift_name;
	private EditText gift_number;
	private TextView gift_sure;

	/**
	 * Starts at 1 so the first total shown in processLogic equals the unit cost; the text watcher
	 * and the confirm button both overwrite it.
	 */
	private int number = 1;// 购买数量
	private int price;// 价格
	private Context context;
	/**
	 * Receiver id, read from the "id" extra and sent with the give request.
	 */
	private String id;
	private GiftsBean gift;
	private String user_url;

	private TextView top_left;
	private TextView top_right;
	private TextView top_title;

	private MyLinearLayout pb;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 图片显示配置
	protected DisplayImageOptions options = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.gift_sure:
			// 判断输入数量
			if ("".equals(gift_number.getText().toString())) {
				number = 0;
			} else {
				number = Integer.valueOf(gift_number.getText().toString());
			}
			// Only a positive count reaches the server; an empty field (counted as 0) or a
			// negative typed value shows the prompt instead.
			if (number > 0) {
				getdata();
			} else {
				ToastUtils.show(context, "请输入礼物数量!");
			}
			break;
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_gift_detail);
		// Resets the view before each load, caches in memory and on disk, scales exactly to the
		// view and decodes as RGB_565, which uses 2 bytes per pixel.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	protected void findViewById() {
		gift_user = (RoundAngleImageView) findViewById(R.id.gift_user);
		gift_image = (ImageView) findViewById(R.id.gift_image);
		gift_price = (TextView) findViewById(R.id.gift_price);
		gift_sure = (TextView) findViewById(R.id.gift_sure);
		gift_cost = (TextView) findViewById(R.id.gift_cost);
		gift_name = (TextView) findViewById(R.id.gift_name);
		gift_number = (EditText) findViewById(R.id.gift_number);
		top_left = (TextView) findViewById(R.id.top_left);
		top_left.setVisibility(View.VISIBLE);
		top_left.setText(R.string.cancel);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right = (TextView) findViewById(R.id.top_right);
		top_right.setVisibility(View.GONE);

		pb = (MyLinearLayout) findViewById(R.id.pb);
	}

	@Override
	protected void setListener() {
		gift_sure.setOnClickListener(this);
		top_left.setOnClickListener(this);
		gift_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("s", s);
				// Clearing the field gives number 0, so the total reads "0金币" rather than keeping
				// the old value.
				if (s.length() > 0) {
					number = Integer.parseInt(s.toString());
				} else {
					number = 0;
				}
				// Recomputed on every edit, e.g. cost 10 and text "3" gives 10 * 3 = "30金币".
				gift_price.setText(gift.getCost() * number + "金币");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void processLogic() {
		// Must be set here, before any click or network callback uses context.
		context = this;
		id = getIntent().getStringExtra("id");
		gift = (GiftsBean) getIntent().getSerializableExtra("gift");
		user_url = getIntent().getStringExtra("user_url");
		imageLoader.displayImage(com.fenvovan.utils.Constant.PHOTO_URI
				+ gift.getPicUrl(), gift_image);
		imageLoader.displayImage(com.fenvovan.utils.Constant.PHOTO_URI + user_url, gift_user);
		price = gift.getCost();
		gift_cost.setText(gift.getCost() + "金币");
		gift_name.setText(gift.getName());
		top_title.setText(gift.getName());
		// number is still 1 at this point, so the total starts equal to the cost.
		gift_price.setText(gift.getCost() * number + "金币");

	}

	/**
	 * Sends one give request with the receiver id, the gift id and number as text; the progress
	 * layout shows in onStart and is hidden on success, on parse errors and on failure.
	 */
	private void getdata() {
		// 赠送礼物
		FenvoVanRestClient.get(UrlUtil.givegift(context, id, gift.getId(),
				number + ""), context, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				StringUtil.getCookie(headers);
				try {
					String result = new String(responseBody, "utf-8");
					JSONObject json = new JSONObject(result);

					String code = json.getString("code").trim();
					if ("00000".equalsIgnoreCase(code)) {
						Intent intent = new Intent();
						// The sent count is stored on the bean as text and also put as the int
						// extra "number", so the caller can read it either way.
						gift.setGift_count(number + "");
						intent.putExtra("gift", gift);
						intent.putExtra("number", number);
						// 300 is the result code GiveGiftActivity checks before passing the result
						// on.
						setResult(300, intent);
						finish();
					} else if ("E4000".equalsIgnoreCase(code)) {
						// The pay dialog opens over this screen, which stays open so the user can
						// send again afterwards.
						AdvicePayDialog pay = new AdvicePayDialog(context,
								R.style.mydialogstyle);
						pay.show();
					} else {
						String msg = json.getString("msg").trim();
						StringUtil.ToastError(code, msg, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even when decoding or parsing throws, so the progress layout never
					// stays up after a reply.
					pb.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtils.show(context, "网络异常，请稍后再试");
				pb.setVisibility(View.GONE);
			}

		});

	}

}
