/*
 * Shows incoming requests to become lovers for a stated number of days, with the applicant's
 * profile and cancel and confirm buttons. While ChatActivity.activityInstance is set, either
 * button only finishes the hosting Activity. Otherwise cancel drops the row. Confirm drops an
 * expired request with a toast, or answers a live one with an Easemob command message
 * "result_private_lover" that includes the requested days. Dropping the last row finishes the
 * Activity, so the context must be an Activity.
 */
package com.fenvovan.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.fenvovan.R;
import com.fenvovan.activity.ChatActivity;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;

import java.util.List;

public class ApplyLoveradapter extends ModuleAdpaer<NealyBean>{

	public ApplyLoveradapter(Context context, List<NealyBean> result) {
		super(context, result);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.apply_private_lover_item,
					null);
		ImageView icon = (ImageView) getViewHolder(convertView, R.id.nealy_icon);
		TextView boy_age = (TextView) getViewHolder(convertView,
				R.id.nealy_bt_boy_age);
		TextView girl_age = (TextView) getViewHolder(convertView,
				R.id.nealy_bt_gril_age);
		TextView name = (TextView) getViewHolder(convertView,
				R.id.nealy_tv_name);
		TextView lover = (TextView) getViewHolder(convertView,
				R.id.nealy_tv_lover);
		TextView chat = (TextView) getViewHolder(convertView,
				R.id.nealy_tv_private_chat);
		TextView disposition = (TextView) getViewHolder(convertView,
				R.id.nealy_tv_disposition);
		
		// This label holds the sentence naming how many days the applicant asked for.
		TextView description = (TextView) getViewHolder(convertView,
				R.id.description);
		
		TextView cancel = (TextView) getViewHolder(convertView,
				R.id.cancel);
		
		TextView sure = (TextView) getViewHolder(convertView,
				R.id.sure);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While a chat screen instance exists, cancel only closes this screen and keeps
				// the list as it is.
				if(ChatActivity.activityInstance != null)
				{
					Activity activity = (Activity) context;
					activity.finish();
				}
				else
				{
					// Removing the only item closes the screen. Otherwise the rows are rebound, so
					// each listener gets its row's new index.
					if(result.size() == 1)
					{
						result.remove(position);
						Activity activity = (Activity) context;
						activity.finish();
					}
					else
					{
						result.remove(position);
						ApplyLoveradapter.this.notifyDataSetChanged();					
					}
				}
					
				
			}
		});
		
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ChatActivity.activityInstance != null)
				{
					Activity activity = (Activity) context;
					activity.finish();
				}
				else
				{
				String time = result.get(position).getTime();
				// An expired request shows the "该申请已超时" toast and is dropped the same way as on
				// cancel.
				if(StringUtil.isTimeOut(time))
				{
					ToastUtils.show(context, "该申请已超时");
					if(result.size() == 1)
					{
						result.remove(position);
						Activity activity = (Activity) context;
						activity.finish();
					}
					else
					{
						result.remove(position);
						ApplyLoveradapter.this.notifyDataSetChanged();					
					}
				}
				else{
					// The reply goes to the applicant's Easemob id with the stored "userdata"
					// preference and this row's index as "position".
					EMMessage cmdMsg = EMMessage
							.createSendMessage(EMMessage.Type.CMD);
					CmdMessageBody cmdBody = new CmdMessageBody(
							"result_private_lover");							
					String toUsername = result.get(position).getEasemobId();// 获取接受者的环信ID
					cmdMsg.setReceipt(toUsername);
					cmdMsg.setAttribute("userdata",
							PreferenceUtil.getString("userdata"));
					cmdMsg.setAttribute("position", position);
					// "day" comes from the same item whose duration appears in the description, so
					// the reply repeats the length the applicant requested.
					cmdMsg.setAttribute("day", result.get(position).getApplyloverday());
					cmdMsg.addBody(cmdBody);
					// The callbacks are empty, so the row stays and nothing is shown whether the
					// send succeeds or fails.
					EMChatManager.getInstance().sendMessage(cmdMsg,
							new EMCallBack() {

								@Override
								public void onSuccess() {

								}

								@Override
								public void onProgress(int arg0,
										String arg1) {

								}

								@Override
								public void onError(int arg0, String arg1) {

								}
							});
				}
				}
			}
		});		

		NealyBean bean = result.get(position);
		if(bean != null)
		{
			dispayImage(com.fenvovan.utils.Constant.PHOTO_URI + bean.getPhotoUrl(), icon);			
			// For an applyloverday of 7 this reads "申请与你成为7天的恋人".
			description.setText("申请与你成为"+bean.getApplyloverday()+"天的恋人");
			boy_age.setVisibility(bean.getSex() == Constant.FEMALE ? View.GONE : View.VISIBLE);		
			girl_age.setVisibility( bean.getSex()== Constant.FEMALE ? View.VISIBLE : View.GONE);
			boy_age.setText(bean.getAge() + "");
			girl_age.setText(bean.getAge() + "");
			
			name.setText(bean.getNikename());
			chat.setText("私聊 "+bean.getGradeChat());
			
			if(bean.getAcceptVirtualLovers() == Constant.ACCEPTVIRTUALLOVERS)//如果该项值为1，则接受虚拟恋人
			{
				lover.setVisibility(View.VISIBLE);
				lover.setText("恋人 "+bean.getGradeLover());
			}
			else
			{
				lover.setVisibility(View.GONE);
			}			
			
			StringUtil.setBackGroundByevaluation(disposition, bean.getEvaluation());
		}		
		return convertView;
	}
	
}
