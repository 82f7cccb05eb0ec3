/*
 * Lets the user pick a birth date in a DatePicker bounded to ages 12 to 100, starting from the
 * birthday extra, and saves it as yyyy-MM-dd. initData sets up the bounds and the picker.
 * onDateChanged keeps mCalendar on the chosen date, or snaps it back to the starting date when the
 * pick falls outside the range. The save button posts mCalendar's date as user_json to the
 * profile-modify URL. On code "00000" the activity returns result 201 with the date in txt; the
 * back button and the system back key both return 3000 with an empty txt.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.bean.ModifyPersonInfoBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.DateUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

public class BirthdayActivity extends BaseActivity implements DatePicker.OnDateChangedListener {

	private TextView topbar_tv_title, topbar_tv_step;
	private ImageView topbar_tv_back;
	private DatePicker mDpBirthday;
	private Date mMinAgeDate;
	private Date mMaxAgeDate;
	/**
	 * Set once from the extra and never changed, so every out-of-range pick snaps back to the
	 * starting date, not to the last valid pick.
	 */
	private Date mSelectDate;
	/**
	 * Holds the date that save formats; until the picker changes it, that is the starting date set
	 * in initData.
	 */
	private Calendar mCalendar;
	private Context context = BirthdayActivity.this;
	/**
	 * The literal default lasts only until processLogic replaces it with the birthday extra.
	 */
	private String birthday = "1988-01-01";
	private LinearLayout birthday_myProgressBar;// 自定义等待条

	private static final int MIN_AGE = 12;// 最小12岁
	private static final int MAX_AGE = 100;// 最大100岁

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_birthday);

		FenvoVanApplication.getInstance().addActivity(this);
		FenvoVanApplication.getInstance().addLoginActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);

		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);

		mDpBirthday = (DatePicker) findViewById(R.id.birthday_dp_birthday);
		birthday_myProgressBar = (LinearLayout) findViewById(R.id.birthday_myProgressBar);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);

	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		birthday = intent.getStringExtra("birthday");
		System.out.println(birthday);
		
		initData();

	}

	/**
	 * 填充数据
	 * */
	private void initData() {
		topbar_tv_title.setText("出生日期");

		topbar_tv_step.setText("保存");
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setVisibility(View.VISIBLE);

		// The extra is parsed by DateUtil.strToDate, and the result is both the revert target and
		// the picker's first date.
		mSelectDate = DateUtil.strToDate(birthday);
		Calendar minAgeCalendar = Calendar.getInstance();
		Calendar maxAgeCalendar = Calendar.getInstance();

		// mMinAgeDate is the latest allowed birth date (today minus 12 years) and mMaxAgeDate the
		// earliest (today minus 100 years). The names follow age, not date order.
		minAgeCalendar.set(Calendar.YEAR, minAgeCalendar.get(Calendar.YEAR) - MIN_AGE);
		mMinAgeDate = minAgeCalendar.getTime();
		maxAgeCalendar.set(Calendar.YEAR, maxAgeCalendar.get(Calendar.YEAR) - MAX_AGE);// 设置最小时间
		mMaxAgeDate = maxAgeCalendar.getTime();

		mCalendar = Calendar.getInstance();
		mCalendar.setTime(mSelectDate);
		// DatePicker months are 0-based like Calendar.MONTH, so the fields pass straight through.
		mDpBirthday.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), this);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// A fresh Calendar carries the current time of day, the same as mMinAgeDate and mMaxAgeDate, so
		// the bounds compare like with like.
		mCalendar = Calendar.getInstance();

		mCalendar.set(year, monthOfYear, dayOfMonth);

		// 超出年龄范围时恢复为原来的日期
		if (mCalendar.getTime().after(mMinAgeDate) || mCalendar.getTime().before(mMaxAgeDate)) {
			mCalendar.setTime(mSelectDate);
			mDpBirthday.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			Intent back = new Intent();

			back.putExtra("txt", "");
			this.setResult(3000, back);

			finish();
			break;

		case R.id.topbar_tv_step:
			// Calendar.MONTH is 0-based, so 1 is added and single digits are padded: index 8
			// becomes "09", index 10 becomes "11".
			String year = mCalendar.get(Calendar.YEAR) + "";
			String month;
			if (mCalendar.get(Calendar.MONTH) + 1 < 10) {
				month = "0" + (mCalendar.get(Calendar.MONTH) + 1) + "";
			} else {
				month = "" + (mCalendar.get(Calendar.MONTH) + 1) + "";
			}
			// The day is padded like the month, so the 5th becomes "05".
			String day = (mCalendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + mCalendar.get(Calendar.DAY_OF_MONTH);
			// For example, year 1988, month index 0 and day 5 give "1988-01-05".
			birthday = year + "-" + month + "-" + day;
			RequestParams params = new RequestParams();
			// Only birthday is set on the bean before it is serialized into user_json.
			ModifyPersonInfoBean modifyPersonInfoBean = new ModifyPersonInfoBean();
			modifyPersonInfoBean.setBirthday(birthday);
			String json = JSONObject.toJSONString(modifyPersonInfoBean);
			params.put("user_json", json);
			FenvoVanRestClient.post(UrlUtil.modifyPersonInfo(context), params, context, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					birthday_myProgressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(int statuscode, Header[] headers, byte[] bytes) {
					StringUtil.getCookie(headers);
					try {
						String result = new String(bytes, "utf-8");

						org.json.JSONObject ob = new org.json.JSONObject(result);
						String code = ob.getString("code").trim();
						if ("00000".equalsIgnoreCase(code)) {
							Intent intent = new Intent();
							intent.putExtra("txt", birthday);
							// Result 201 carries the saved date back; the toast and the progress
							// update still run after finish() is called.
							BirthdayActivity.this.setResult(201, intent);
							BirthdayActivity.this.finish();
							ToastUtils.show(context, "修改成功");
							birthday_myProgressBar.setVisibility(View.GONE);
							// 把数据保存再主页面
						} else {
							String msg = ob.getString("msg").trim();
							StringUtil.ToastError(code, msg, context);
							birthday_myProgressBar.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						System.out.println(e);
						e.printStackTrace();
						birthday_myProgressBar.setVisibility(View.GONE);
					}

					// Runs after every branch, so the bar is hidden even after an exception.
					birthday_myProgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(int statuscode, Header[] headers, byte[] bytes, Throwable error) {
					ToastUtils.show(context, "服务器异常，请稍后再试");
					birthday_myProgressBar.setVisibility(View.GONE);
				}
			});
			break;
		}

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();

		intent.putExtra("txt", "");
		BirthdayActivity.this.setResult(3000, intent);

		finish();
	}
}
