/*
 * Dialog asking whether to agree to the other user's request to save the chat history. Either
 * button sends an advice_to_save_chat command to hxid, with isSure holding the answer, and then
 * closes; agreeing first stores hxid under id in the application's chatHistory map. onDestroy
 * marks id in the history map, and neither back nor outside touches dismiss the dialog.
 */
package com.fenvovan.activity;

import android.view.View;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.utils.PreferenceUtil;

public class AdviceReceivceToSaveChatActivity extends BaseActivity {

	private TextView cancel;
	private TextView sure;
	private TextView name;
	private String id;
	private String hxID;
	private float cost;
	private int profit;
	private int type;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_advice_to_end_chat);
		this.setFinishOnTouchOutside(false);

	}

	@Override
	protected void findViewById() {
		cancel = (TextView) findViewById(R.id.cancel);
		sure = (TextView) findViewById(R.id.sure);
		name = (TextView) findViewById(R.id.name);
	}

	@Override
	protected void setListener() {
		cancel.setOnClickListener(this);
		sure.setOnClickListener(this);

	}

	@Override
	protected void processLogic() {
		String username = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");
		hxID = getIntent().getStringExtra("hxid");
		type = getIntent().getIntExtra("type", 0);
		name.setText(username + "申请保存聊天记录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			sendToChat(hxID, false);
			finish();
			break;
		case R.id.sure:
			// The entry is stored before the reply is sent, so it exists even if the send fails.
			FenvoVanApplication.getInstance().chatHistory.put(id, hxID);
			sendToChat(hxID, true);
			finish();
			break;

		}
	}

	/**
	 * 发送消息
	 */
	private void sendToChat(String toUsername, boolean isSure) {
		// Only this user's stored id and isSure travel with the command; the callbacks are empty,
		// so a failed send goes unnoticed.
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		CmdMessageBody cmdBody = new CmdMessageBody("advice_to_save_chat");
		cmdMsg.setReceipt(toUsername);
		// 自己的帐号id
		cmdMsg.setAttribute("id", PreferenceUtil.getString("id"));
		cmdMsg.setAttribute("isSure", isSure);
		// 发送消息
		cmdMsg.addBody(cmdBody);
		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

			}
		});
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		// Runs for either answer, so id is marked in the history map with an empty value however
		// the dialog closes.
		FenvoVanApplication.getInstance().history.put(id, "");
		super.onDestroy();
	}

}
