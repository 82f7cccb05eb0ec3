/*
 * Last registration step: the user picks a birthday, which is then submitted along with everything
 * gathered earlier. The DatePicker is limited to dates that give an age from MIN_AGE to MAX_AGE
 * years as of today. A date outside that range snaps the picker back to the last accepted date,
 * and an accepted one updates the constellation and age labels. Pressing Register writes the
 * birthday into RegActivity.regBean and POSTs phone, vercode, the password passed through
 * StringUtil.getPwd, and a fastjson-serialized RegUserBean. A "00000" reply starts LoginActivity.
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
import com.fenvovan.bean.RegUserBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.DateUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.TextUtils;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.HandyTextView;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

public class RegBirthdayActivity extends BaseActivity implements
		DatePicker.OnDateChangedListener {

	/**
	 * Age limits in years, counted back from the current date, that bound which birthdays the
	 * picker will accept.
	 */
	private static final int MAX_AGE = 100;
	private static final int MIN_AGE = 12;

	private Context context = this;
	private TextView topbar_tv_title;
	private TextView topbar_tv_step;
	private ImageView topbar_tv_back;
	private LinearLayout reg_birthday_myProgressBar;
	private DatePicker mDpBirthday;
	private HandyTextView mHtvConstellation;
	private HandyTextView mHtvAge;
	/**
	 * Holds the date currently selected. The Register handler reads the year, month and day from
	 * it.
	 */
	private Calendar mCalendar;
	private Date mMaxAgeDate;
	private Date mMinAgeDate;
	/**
	 * The last accepted date. onDateChanged restores the picker to it when a choice falls out of
	 * range.
	 */
	private Date mSelectDate;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reg_birthday);
		FenvoVanApplication.getInstance().addActivity(this);
		FenvoVanApplication.getInstance().addLoginActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		mDpBirthday = (DatePicker) findViewById(R.id.reg_birthday_dp_birthday);
		mHtvConstellation = (HandyTextView) findViewById(R.id.reg_birthday_htv_constellation);
		mHtvAge = (HandyTextView) findViewById(R.id.reg_birthday_htv_age);
		reg_birthday_myProgressBar = (LinearLayout) findViewById(R.id.reg_birthday_myProgressBar);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);

	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		initData();
	}

	private void initData() {
		topbar_tv_title.setText("设置生日(5/5)");
		String date = RegActivity.regBean.getBirthday();
		// A blank stored birthday falls back to this fixed default.
		if (StringUtil.isBlank(date)) {
			date = "19880101";
		}
		topbar_tv_step.setVisibility(View.VISIBLE);
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setText("注册");
		mSelectDate = DateUtil.getDate(date);
		Calendar minAgeCalendar = Calendar.getInstance();
		Calendar maxAgeCalendar = Calendar.getInstance();
		// mMinAgeDate is the latest allowed date (youngest age) and mMaxAgeDate
		// is the earliest. In year Y they fall in Y-12 and Y-100.
		minAgeCalendar.set(Calendar.YEAR, minAgeCalendar.get(Calendar.YEAR)
				- MIN_AGE);
		mMinAgeDate = minAgeCalendar.getTime();
		maxAgeCalendar.set(Calendar.YEAR, maxAgeCalendar.get(Calendar.YEAR)
				- MAX_AGE);
		mMaxAgeDate = maxAgeCalendar.getTime();
		mCalendar = Calendar.getInstance();
		mCalendar.setTime(mSelectDate);
		// Fills the labels before the picker is initialised, so they match the date the picker
		// first shows.
		flushBirthday(mCalendar);
		// Passing this as the listener sends every later user change to onDateChanged.
		mDpBirthday.init(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), this);
	}

	private void flushBirthday(Calendar calendar) {
		// Calendar.MONTH starts at 0, so one is added before the month goes to getConstellation.
		// getAge receives the month unchanged.
		String constellation = TextUtils.getConstellation(calendar
				.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		mSelectDate = calendar.getTime();
		mHtvConstellation.setText(constellation);
		int age = TextUtils.getAge(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		mHtvAge.setText(age + "");
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// A new Calendar keeps the current time of day, and only the date fields are replaced. The
		// range dates were also built from the current time, so they are compared on the same
		// footing.
		mCalendar = Calendar.getInstance();
		mCalendar.set(year, monthOfYear, dayOfMonth);
		// 超出允许的年龄范围时恢复为上次选择的日期
		if (mCalendar.getTime().after(mMinAgeDate)
				|| mCalendar.getTime().before(mMaxAgeDate)) {
			mCalendar.setTime(mSelectDate);
			// Re-initialising resets the picker without updating mSelectDate or the labels, which
			// still show the last accepted date.
			mDpBirthday.init(mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH), this);
		} else {
			flushBirthday(mCalendar);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.topbar_tv_step:
			Intent intent = new Intent();
			String year = mCalendar.get(Calendar.YEAR) + "";
			String month = null;
			String day = null;
			// The month and the day are zero-padded. For example, month 3 and day 5 give "-03-05".
			if ((mCalendar.get(Calendar.MONTH) + 1) < 10) {
				month = "0" + (mCalendar.get(Calendar.MONTH) + 1);
			} else {
				month = (mCalendar.get(Calendar.MONTH) + 1) + "";
			}
			day = (mCalendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + mCalendar.get(Calendar.DAY_OF_MONTH);
			// Saving into regBean lets initData show this date again if the user comes back to
			// this screen.
			RegActivity.regBean.setBirthday(year + "-" + month + "-" + day);
			// 注册
			RequestParams params = new RequestParams();
			params.put("phone", RegActivity.regBean.getPhone());
			params.put("vercode", RegActivity.regBean.getVercode());
			params.put("password", StringUtil.getPwd(RegActivity.regBean.getPassword()));
			RegUserBean userBean = new RegUserBean();
			// Always sends 1 for this field, whatever the user chose.
			userBean.setAcceptVirtualLovers(1);
			userBean.setBirthday(RegActivity.regBean.getBirthday());
			userBean.setNikename(RegActivity.regBean.getNikename());
			userBean.setSex(RegActivity.regBean.getSex());
			// The profile fields are sent as one JSON string in "user_json". Phone, vercode and
			// password travel as separate form fields.
			params.put("user_json", JSONObject.toJSONString(userBean));
			FenvoVanRestClient.post(UrlUtil.register(context), params, context,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							reg_birthday_myProgressBar.setVisibility(View.VISIBLE);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							StringUtil.getCookie(headers);
							try {
								String result = new String(responseBody, "utf-8");
								org.json.JSONObject json = new org.json.JSONObject(result);
								String code = json.getString("code").trim();
								if ("00000".equalsIgnoreCase(code)) {
									// On success the login screen is started, and this activity is
									// not finished here.
									Intent intent = new Intent(context,LoginActivity.class);
									startActivity(intent);
									reg_birthday_myProgressBar.setVisibility(View.GONE);
								} else {
									String msg = json.getString("msg").trim();
									StringUtil.ToastError(code, msg, context);
									reg_birthday_myProgressBar.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								System.out.println(e);
								e.printStackTrace();
								reg_birthday_myProgressBar.setVisibility(View.GONE);
							}
							reg_birthday_myProgressBar.setVisibility(View.GONE);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ToastUtils.show(context, "服务器异常，请稍后再试");
							reg_birthday_myProgressBar.setVisibility(View.GONE);
						}
					});
			break;
		default:
			break;
		}
	}
}
