/*
 * Fourth registration step, collecting a nickname and a gender. Both are pre-filled from
 * RegActivity.regBean and, after validate passes, written back to it before RegBirthdayActivity is
 * started. The first gender change while RegActivity.mIsChange is false shows a notice dialog and
 * sets that flag.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvovan.BaseActivity;
import com.fenvovan.BaseDialog;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;

public class RegBasePersonActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private Context context = this;
	private TextView topbar_tv_title;
	private TextView topbar_tv_step;
	private ImageView topbar_tv_back;
	private EditText reg_et_nikename;
	private RadioGroup reg_rg_gender;
	private RadioButton reg_rb_male;
	private RadioButton reg_rb_female;

	private BaseDialog mBaseDialog;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reg_base_person);
		FenvoVanApplication.getInstance().addActivity(this);
		FenvoVanApplication.getInstance().addLoginActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		reg_et_nikename = (EditText) findViewById(R.id.reg_et_nikename);
		reg_rg_gender = (RadioGroup) findViewById(R.id.reg_rg_gender);
		reg_rb_male = (RadioButton) findViewById(R.id.reg_rb_male);
		reg_rb_female = (RadioButton) findViewById(R.id.reg_rb_female);
		topbar_tv_step = (TextView) findViewById(R.id.topbar_tv_step);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
	}

	@Override
	protected void setListener() {
		reg_rg_gender.setOnCheckedChangeListener(this);
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("设置基本资料(4/5)");
		reg_et_nikename.setText(RegActivity.regBean.getNikename());
		
		// A stored sex of 0 checks female and 1 checks male. Any other value leaves both
		// unchecked, so validate will ask for a choice.
		switch(RegActivity.regBean.getSex()){
		case 0:
			reg_rb_female.setChecked(true);
			break;
		case 1:
			reg_rb_male.setChecked(true);
			break;
		}
		topbar_tv_step.setVisibility(View.VISIBLE);
		topbar_tv_back.setVisibility(View.VISIBLE);
		topbar_tv_step.setText("下一步");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		case R.id.topbar_tv_step:
			if (validate()) {
				Intent intent = new Intent();
				// validate has already ensured that a button in the group is checked. Sex is
				// written as 1 for male and 0 for female, the same mapping that processLogic
				// reads.
				if (reg_rb_male.isChecked()) {
					RegActivity.regBean.setSex(1);
				} else if (reg_rb_female.isChecked()) {
					RegActivity.regBean.setSex(0);
				}
				RegActivity.regBean
						.setNikename(reg_et_nikename.getText()
								.toString().trim());
				intent.setClass(context, RegBirthdayActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when the nickname is filled in and a gender is checked. Otherwise it shows
	 * a toast for the first missing item, and for a missing nickname it also moves focus to that
	 * field.
	 */
	public boolean validate() {
		if (StringUtil.isNull(reg_et_nikename)) {
			ToastUtils.show(context, "请输入用户名");
			reg_et_nikename.requestFocus();
		} else if (reg_rg_gender.getCheckedRadioButtonId() < 0) {
			ToastUtils.show(context, "请选择性别");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The flag lives in RegActivity and is static, so the notice appears once and is skipped
		// on every later change, even after this screen is recreated.
		if (!RegActivity.mIsChange) {
			mBaseDialog = BaseDialog.getDialog(context, "提示", "注册成功后性别将不可更改",
					"确认", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			mBaseDialog.show();
			RegActivity.mIsChange = true;
		}
		switch (checkedId) {
		case R.id.reg_rb_male:
			reg_rb_male.setChecked(true);
			break;
		case R.id.reg_rb_female:
			reg_rb_female.setChecked(true);
			break;
		default:
			break;
		}
	}
}
