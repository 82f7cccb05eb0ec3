/*
 * Runs a one-to-one greeting conversation with another user, reading the partner's ids, title and
 * avatar from the intent extras and feeding the list through a ChatMessageAdapter. The send button
 * hands text straight to the adapter. When the ispay extra is 1, it first shows a confirm dialog
 * that charges through a server call, then sends, then asks the server to notify the partner by
 * SMS. The chat and lover ids query the server with the partner's uuid and, when the body flag is
 * true, send a CMD message naming the request. Every server call goes through request, which
 * reaches its Reply only when the response code is 00000.
 */
package com.fenvovan.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.fenvovan.BaseActivity;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.R;
import com.fenvovan.adapter.ChatMessageAdapter;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.AdvicePayDialog;
import com.fenvovan.widget.HelloMenu;
import com.fenvovan.widget.SelectedDaysDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打招呼：与对方的免费会话；菜单可申请私聊或恋人；ispay 为 1 时发招呼前付费并短信通知对方
 */
public class HelloActivity extends BaseActivity {
	/**
	 * Set to this in processLogic; the anonymous dialogs, server callbacks and toasts all use it
	 * as their Context.
	 */
	private Context context;
	/**
	 * Partner's chat id from the username extra; the adapter uses it to choose the conversation
	 * and to address sent messages.
	 */
	private String username;
	/**
	 * Partner's id from the uuid extra, passed into the URL builders for the chat, lover and SMS
	 * requests.
	 */
	private String uuid;
	/** 1：要付费短信通知对方 */
	private int ispay;
	private TextView top_left, top_title, top_right;
	private View chat_expression_uncheck, chat_expression_check, chat_send, chat_ll_expression;
	private ListView listView;
	private EditText chat_editText;
	private ViewPager chat_viewPage;
	private ChatMessageAdapter adapter;
	/**
	 * Replaced on every tap of the title bar's right button and kept only so the next click can
	 * dismiss it.
	 */
	private HelloMenu menu;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_hello);
		// Registers this screen with the application object, as MainActivity and
		// ShowTakePicActivity do.
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		top_left = (TextView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right = (TextView) findViewById(R.id.top_right);
		listView = (ListView) findViewById(R.id.listView);
		chat_editText = (EditText) findViewById(R.id.chat_editText);
		chat_expression_uncheck = findViewById(R.id.chat_expression_uncheck);
		chat_expression_check = findViewById(R.id.chat_expression_check);
		chat_send = findViewById(R.id.chat_send);
		chat_ll_expression = findViewById(R.id.chat_ll_expression);
		chat_viewPage = (ViewPager) findViewById(R.id.chat_viewPage);
	}

	@Override
	protected void setListener() {
		// Each of these five views routes its clicks to onClick below.
		for (View v : new View[] { top_left, top_right, chat_expression_uncheck, chat_expression_check, chat_send }) {
			v.setOnClickListener(this);
		}
	}

	@Override
	protected void processLogic() {
		context = this;
		username = getIntent().getStringExtra("username");
		uuid = getIntent().getStringExtra("uuid");
		// A missing ispay extra defaults to 0, meaning messages are sent free with no dialog.
		ispay = getIntent().getIntExtra("ispay", 0);
		top_title.setText(getIntent().getStringExtra("nickname"));
		adapter = new ChatMessageAdapter(this, username, getIntent().getStringExtra("user_url"));
		listView.setAdapter(adapter);
		// start registers the adapter's listener and loads the conversation; onDestroy calls stop
		// to undo the registration.
		adapter.start();
		// Reuses ChatActivity's static expression setup for this screen's pager and edit box.
		ChatActivity.initExpression(this, chat_viewPage, chat_editText);
	}

	@Override
	public void onClick(View v) {
		// Any click first closes an open menu, so choosing one of its entries also closes it.
		if (menu != null && menu.isShowing()) {
			menu.dismiss();
		}
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.top_right:
			menu = new HelloMenu(this, this);
			menu.showAsDropDown(top_right);
			break;
		case R.id.chat:
			// The private chat request passes 0 days, so check adds no day attribute to the
			// message.
			check(UrlUtil.checkChatstate(context, uuid), Constant.REQUEST_PRIVATE_CHAT, 0);
			break;
		case R.id.lover:
			// The lover request first asks for a number of days; doData receives it, closes the
			// dialog, then runs the server check.
			new SelectedDaysDialog(context, R.style.mydialogstyle) {
				@Override
				public void doData(int days) {
					dismiss();
					check(UrlUtil.checkLover(context, uuid), Constant.REQUEST_PRIVATE_LOVER, days);
				}
			}.show();
			break;
		case R.id.chat_expression_uncheck:
		case R.id.chat_expression_check:
			// show is true when the unchecked icon was tapped: the panel and the checked icon
			// appear and the unchecked icon hides, and tapping the checked icon reverses all
			// three.
			boolean show = v == chat_expression_uncheck;
			chat_ll_expression.setVisibility(show ? View.VISIBLE : View.GONE);
			chat_expression_uncheck.setVisibility(show ? View.GONE : View.VISIBLE);
			chat_expression_check.setVisibility(show ? View.VISIBLE : View.GONE);
			break;
		case R.id.chat_send:
			String text = chat_editText.getText().toString();
			// Only empty input is ignored; whitespace-only text is not empty and is sent.
			if (TextUtils.isEmpty(text)) {
				break;
			}
			// On the paid path the text stays in the edit box until the charge succeeds, because
			// only send clears it.
			if (ispay == 1) {
				payDialog(text);
			} else {
				send(text);
			}
			break;
		}
	}

	private void send(String text) {
		adapter.sendText(text);
		// Cleared only after the adapter has taken the text; the adapter's send callback refreshes
		// the list.
		chat_editText.setText("");
	}

	/** 付费短信通知：确定后扣费，成功才发出招呼并发短信 */
	private void payDialog(final String text) {
		final Dialog dialog = new Dialog(context, R.style.mydialogstyle);
		dialog.setContentView(R.layout.hello_chat_pay_dialog);
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the charge request, so a failed charge leaves the text
				// in the box for another try.
				dialog.dismiss();
				request(UrlUtil.helloPay(context), new Reply() {
					@Override
					void ok(JSONObject json) {
						// Cleared after the first successful charge, so later sends in this screen
						// skip the dialog and the charge.
						ispay = 0;
						send(text);
						// The SMS request is nested in the charge callback, so it runs only after
						// a successful charge. It does not wait for the message delivery result.
						request(UrlUtil.sayhellosms(context, uuid), new Reply() {
							@Override
							void ok(JSONObject json) {
								ToastUtils.show(context, "已短信通知对方");
							}
						});
					}
				});
			}
		});
		dialog.show();
	}

	/** 余额校验通过才向对方发申请，否则提示充值（同 UserActivity） */
	private void check(String url, final String action, final int day) {
		// The action string becomes the CMD body. The day attribute is added only when day is
		// positive, so the chat request (day 0) carries none.
		request(url, new Reply() {
			@Override
			void ok(JSONObject json) throws JSONException {
				// A true body.flag lets the request go out. A missing body or flag throws
				// JSONException, which request catches and only prints.
				if (json.getJSONObject("body").getBoolean("flag")) {
					EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
					message.addBody(new CmdMessageBody(action));
					message.setAttribute("time", System.currentTimeMillis() + "");
					message.setAttribute("userdata", PreferenceUtil.getString("userdata"));
					if (day > 0) {
						message.setAttribute("day", day);
					}
					adapter.send(message);
					ToastUtils.show(context, "正在申请对方同意,请稍后!");
				} else {
					// When flag is false, nothing is sent and the pay advice dialog is shown
					// instead.
					new AdvicePayDialog(context, R.style.mydialogstyle).show();
				}
			}
		});
	}

	/**
	 * Called only for responses whose trimmed code equals 00000; a JSONException thrown here is
	 * caught inside request.
	 */
	private abstract class Reply {
		abstract void ok(JSONObject json) throws JSONException;
	}

	/**
	 * Sends a GET through FenvoVanRestClient. On success the headers go to StringUtil.getCookie,
	 * the body is decoded as UTF-8 JSON and the trimmed code is compared with 00000, ignoring
	 * case. Any other code goes to StringUtil.ToastError together with the msg field. A transport
	 * failure shows only a generic toast, and reply is not called.
	 */
	private void request(String url, final Reply reply) {
		FenvoVanRestClient.get(url, context, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				StringUtil.getCookie(headers);
				try {
					JSONObject json = new JSONObject(new String(responseBody, "utf-8"));
					String code = json.getString("code").trim();
					if ("00000".equalsIgnoreCase(code)) {
						reply.ok(json);
					} else {
						StringUtil.ToastError(code, json.getString("msg").trim(), context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.show(context, "请求错误!");
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters the adapter's SDK listener and releases its media player before the activity
		// goes.
		adapter.stop();
		super.onDestroy();
	}
}
