/*
 * Notice screen that says a chat ended, built from the intent extras "cost" and "isLover"; the
 * sure button finishes it.
 */
package com.fenvovan.activity;

import android.view.View;
import android.widget.TextView;

import com.fenvovan.BaseActivity;
import com.fenvovan.R;

public class RevciverCancelChatActivity extends BaseActivity{
	
	private TextView sure;
	private TextView name;
	private TextView cost;
	private boolean isLover;

	@Override
	protected void loadViewLayout() {
	setContentView(R.layout.activity_receiver_cancel_chat);
	}

	@Override
	protected void findViewById() {
		sure=(TextView) findViewById(R.id.sure);
		name=(TextView) findViewById(R.id.name);
		cost=(TextView) findViewById(R.id.cost);
	}

	@Override
	protected void setListener() {
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}

	@Override
	protected void processLogic() {
		float usercost=getIntent().getFloatExtra("cost", 0);
		if(usercost>0){
			// The shown amount is 80% of the "cost" extra. For example, a cost of 10 goes through
			// the double 8.0 and its string form back to 8.0f.
			usercost=Float.parseFloat((usercost*0.8)+"");
		}
		 isLover=getIntent().getBooleanExtra("isLover", false);
		// Only when "isLover" is true is the name text replaced. Otherwise the layout's own text
		// stays.
		if(isLover){
			name.setText("对方结束了与你的恋人关系!");
		}
		// A cost of zero or less, including a missing extra (which defaults to 0), hides the
		// amount line.
		if(usercost>0){
			String text="累计获得了"+usercost+"个金币";
			cost.setText(text);
			
		}else{
			cost.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
