/*
 * Third registration step, where the user sets a password that is stored on the shared
 * RegActivity.regBean before moving on to RegBasePersonActivity. Both fields are pre-filled from
 * regBean, so coming back to this screen shows the password chosen earlier. The activity also
 * registers itself with the application's activity lists.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;

public class SetPwdActivity extends BaseActivity  {
	
	private Context context=this;
	private EditText set_pwd_et_pwd,set_pwd_et_repwd;
	private TextView topbar_tv_title,topbar_tv_step;
	private ImageView topbar_tv_back;	
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_set_pwd);
		FenvoVanApplication.getInstance()
		.addActivity(this);
		FenvoVanApplication.getInstance()
		.addLoginActivity(this);
	}
	
	@Override
	protected void findViewById() {
		topbar_tv_title=(TextView)findViewById(R.id.topbar_tv_title);
		set_pwd_et_pwd=(EditText)findViewById(R.id.set_pwd_et_pwd);
		set_pwd_et_repwd=(EditText)findViewById(R.id.set_pwd_et_repwd);
		topbar_tv_step=(TextView)findViewById(R.id.topbar_tv_step);
		topbar_tv_back=(ImageView)findViewById(R.id.topbar_tv_back);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		topbar_tv_step.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("设置密码(3/6)");
		// Both fields get the same stored value, so untouched fields pass the equality check on
		// the next tap.
		set_pwd_et_pwd.setText(RegActivity.regBean.getPassword());
		set_pwd_et_repwd.setText(RegActivity.regBean.getPassword());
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
			String pwd1=set_pwd_et_pwd.getText().toString();
			String pwd2=set_pwd_et_repwd.getText().toString();
			// Equality is checked before length, so "abc" against "abd" reports the mismatch,
			// while "12345" typed twice fails the six-character minimum and nothing is saved.
			if(pwd1.equals(pwd2)){
					if (pwd1.length()<6) {
						Toast.makeText(context, "密码至少为6位", Toast.LENGTH_SHORT).show();
						return;
					}
					// The password reaches regBean only after both checks pass; this activity is
					// not finished and stays beneath the next step.
					RegActivity.regBean.setPassword(pwd1);
					Intent intent = new Intent();
					intent.setClass(context, RegBasePersonActivity.class);
					startActivity(intent);
			}else {
				Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
