/*
 * Dialog shown when the other user asks to end a private chat (type 0) or the lover relationship
 * (type 1). processLogic reads that user's name, server id and chat id from the intent. Cancel
 * sends an end_chat_error command back and closes. Sure calls the remove or end-chat endpoint and,
 * on a success code, broadcasts chatcancel, opens SendCancelChatActivity, cancels the task stored
 * under id in the application's chatTask map and closes. onDestroy marks id in the application's
 * lover or chat map, and the back key is ignored.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.Log;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceReceivceEndChatActivity extends BaseActivity {

	private TextView cancel;
	private TextView sure;
	private TextView name;
	private String username;
	private String id;
	private String hxID;
	/**
	 * Set from the end-chat reply and sent as text in the command message and in broadcasts; it
	 * holds 0 until upData succeeds.
	 */
	private float cost;
	private int profit;
	private Context context;
	/**
	 * 1 means the lover relationship and any other value (default 0) a private chat; it chooses
	 * the text, the request sent on sure and the map marked in onDestroy.
	 */
	private int type;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_advice_to_end_chat);
		// Together with the empty onBackPressed, neither touching outside nor pressing back
		// dismisses the dialog, so it closes through the buttons, a successful request or the
		// check in processLogic.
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
		// Kept so the anonymous response handlers can pass the activity as a Context.
		context = this;
		username = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");
		hxID = getIntent().getStringExtra("hxid");
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			name.setText(username + "申请结束结束恋人");
			// When the application's lover map already has hxID as a key, the dialog closes at
			// once without asking; the private-chat branch below makes the same check.
			if (FenvoVanApplication.getInstance().lover.containsKey(hxID)) {
				finish();
			}
		} else {
			name.setText(username + "申请结束私聊");
			if (FenvoVanApplication.getInstance().lover.containsKey(hxID)) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// Declining still replies to the other user: the command carries isSure true and the
			// current cost, which is 0 unless upData has already succeeded.
			sendToChat(hxID, true);
			finish();
			break;
		case R.id.sure:
			// The dialog finishes only when removeLover or upData gets a success code, so a
			// failed request leaves it open.
			if (type == 1) {
				removeLover();
			} else {
				upData();
			}

			break;

		}
	}

	/**
	 * Asks the server to end the chat for id. Only code "00000" counts as success. A network
	 * error is reported and leaves the dialog open.
	 */
	private void upData() {
		FenvoVanRestClient.get(UrlUtil.endChat(this, id), this,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						ToastUtils.show(context, "请求错误!");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("tag", "success");
						StringUtil.getCookie(arg1);
						try {
							String json = new String(arg2, "utf-8");
							JSONObject object = new JSONObject(json);

							String code = object.getString("code").trim();
							// body is read before code is checked. A reply without "body" gives null
							// here, so its msg is still shown.
							JSONObject o = object.optJSONObject("body");
							if ("00000".equalsIgnoreCase(code)) {

								// cost arrives as a string, so "12.5" becomes 12.5f; it is kept in
								// the field so that sendToChat below sends the same value.
								cost = Float.parseFloat(o.getString("cost"));
								profit = o.getInt("profit");
								Intent intent = new Intent("chatcancel");
								intent.putExtra("id", id);
								intent.putExtra("ispay", true);
								intent.putExtra("cost", cost);
								sendBroadcast(intent, null);
								Intent intent2 = new Intent(
										AdviceReceivceEndChatActivity.this,
										SendCancelChatActivity.class);
								intent2.putExtra("cost", cost);
								intent2.putExtra("name", username);
								startActivity(intent2);
								// The task stored under id is cancelled and then removed, so no
								// later lookup finds a cancelled task; if there is no entry, this
								// step is skipped.
								if (FenvoVanApplication.getInstance().chatTask
										.get(id) != null) {
									FenvoVanApplication.getInstance().chatTask
											.get(id).cancel();
									FenvoVanApplication.getInstance().chatTask
											.remove(id);
								}
								// Tells the other user that the end went through, with isSure
								// false and the cost parsed above.
								sendToChat(hxID, false);
								AdviceReceivceEndChatActivity.this.finish();

							} else {
								String msg = object.getString("msg").trim();
								StringUtil.ToastError(code, msg, context);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 发送消息
	 */
	private void sendToChat(String toUsername, boolean isSure) {
		// Builds an end_chat_error command to toUsername carrying this user's stored id, the cost,
		// isSure and type, and sends it asynchronously; every callback is empty, so a failed send
		// is not reported.
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		CmdMessageBody cmdBody = new CmdMessageBody("end_chat_error");
		cmdMsg.setReceipt(toUsername);
		// 自己的帐号id
		cmdMsg.setAttribute("id", PreferenceUtil.getString("id"));
		// Concatenation turns the float into text; for example, 0.0f becomes "0.0".
		cmdMsg.setAttribute("cost", "" + cost);
		cmdMsg.setAttribute("isSure", isSure);
		cmdMsg.setAttribute("type", type);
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

	/**
	 * Asks the server to remove the lover relationship for id. On code "00000" it notifies the
	 * other user with an on_lover_force_terminated command, cancels the chat task, opens
	 * SendCancelChatActivity marked isLover, broadcasts chatcancel and closes. Any other code
	 * shows msg; a network error shows a toast and leaves the dialog open.
	 */
	private void removeLover() {
		FenvoVanRestClient.get(UrlUtil.remove(context, id), context,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						StringUtil.getCookie(arg1);
						try {
							String result = new String(arg2, "utf-8");

							JSONObject object = new JSONObject(result);
							JSONObject o = object.optJSONObject("body");

							String code = object.getString("code").trim();
							if ("00000".equalsIgnoreCase(code)) {
								ToastUtils.show(context, "恋人关系已经解除");
								// loverCost is read as a double and narrowed to float, so 30.0
								// becomes 30.0f. It is then sent as text in the command and as a
								// float extra.
								float loverCost = (float) o
										.getDouble("loverCost");
								EMMessage cmdMsg = EMMessage
										.createSendMessage(EMMessage.Type.CMD);
								CmdMessageBody cmdBody = new CmdMessageBody(
										"on_lover_force_terminated");
								cmdMsg.setReceipt(hxID);
								// 自己的帐号id
								cmdMsg.setAttribute("userId",
										PreferenceUtil.getString("id"));
								cmdMsg.setAttribute("targetId", id);
								cmdMsg.setAttribute("targetNickname",
										PreferenceUtil.getString("nickname"));
								cmdMsg.setAttribute("loverCost", "" + loverCost);
								// 发送消息
								cmdMsg.addBody(cmdBody);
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
											public void onError(int arg0,
													String arg1) {

											}
										});
								if (FenvoVanApplication.getInstance().chatTask
										.get(id) != null) {
									FenvoVanApplication.getInstance().chatTask
											.get(id).cancel();
									FenvoVanApplication.getInstance().chatTask
											.remove(id);
								}
								Intent intent = new Intent(context,
										SendCancelChatActivity.class);
								intent.putExtra("isLover", true);
								intent.putExtra("cost", loverCost);
								intent.putExtra("name", username);
								startActivity(intent);
								Intent intent2 = new Intent("chatcancel");
								intent2.putExtra("id", id);
								intent2.putExtra("ispay", true);
								intent2.putExtra("cost", cost);
								sendBroadcast(intent2, null);
								AdviceReceivceEndChatActivity.this.finish();

							} else {
								String msg = object.getString("msg").trim();
								StringUtil.ToastError(code, msg, context);
							}

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						ToastUtils.show(context, "请求错误!");

					}
				});
	}

	@Override
	protected void onDestroy() {
		// Runs on every close, including the early finish in processLogic. It records id with an
		// empty value in the lover map for type 1 and in the chat map otherwise.
		if (type == 1) {
			FenvoVanApplication.getInstance().lover.put(id, "");
		} else {
			FenvoVanApplication.getInstance().chat.put(id, "");
		}
		super.onDestroy();
	}

}
