/*
 * Runs a once-per-second chat timer on its own Timer thread and can charge the chat through the
 * server. Each tick adds one to the elapsed seconds, broadcasts 'timechange' with the formatted
 * time and the peer id, and takes one from the remaining seconds. When isPay is false or lover is
 * true, the chat state is written to preferences at construction and cleared in cancel. Construct
 * the object, then call schedule() once; cancel() ends the timer.
 */
package com.fenvovan.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.activity.AdvicePayActivity;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.net.FenvoVanRestClient;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天计时类
 */
public class ChatTimerTask extends Timer {
	
	/** 聊天计时器 */
	private TimerTask task;
	/** 开始时间 */
	private int time;
	/** id */
	private String uid;
	/** hxID */
	private String hxID;
	/** 金额 **/
	private float cost;
	/** 消息 */
	private Intent broadcastIntent = new Intent("timechange");
	/**计时*/
	private int hasTime = 0;
	/**是否是1对1聊*/
	private boolean isPay;
	/**是否亲密聊*/
	private boolean lover;
	/**密聊异常时间*/
	private int cancelTime = -1;
	/**异常提示次数*/
	private int size;
	/**私聊*/
	public static final int PAY_TIME = 5 * 60;
	/**亲密聊*/
	public static final int ADVICE_TIME = 2 * 60;
	private Context context;
	private float gold;
	private NealyBean bean;
	
	/**
	 * Starts with hasTime at PAY_TIME (300 seconds) and time at 0. Nothing ticks until schedule()
	 * is called.
	 */
	public ChatTimerTask(Context context, boolean isPay, boolean lover, NealyBean bean) {
		uid = bean.getId();
		hxID = bean.getEasemobId();
		this.context = context;
		this.isPay = isPay;
		this.lover = lover;
		this.bean = bean;
		hasTime = PAY_TIME;
		
		// The two conditions are exact complements, so a paid non-lover chat sends its charge
		// request at once and every other chat persists its state instead.
		if (isPay && !lover) {
			upData();
		}
		
		if (!isPay || lover) {
			PreferenceUtil.putString("privatechat", uid);
			PreferenceUtil.putLong("chattime", System.currentTimeMillis());
			PreferenceUtil.putBoolean("islover", lover);
			PreferenceUtil.putBoolean("ispay", isPay);
		}
		
		// cancelTime counts down only while positive, so -1 stays -1, and a value of 120 reaches 0
		// after 120 ticks.
		task = new TimerTask() {

			@Override
			public void run() {
				time ++;
				broadcastIntent.putExtra("time", StringUtil.SconvertH(time));
				Log.e("timeTask", StringUtil.SconvertH(time));
				broadcastIntent.putExtra("id", uid);
				context.sendBroadcast(broadcastIntent, null);
				hasTime --;
				if (cancelTime > 0) {
					cancelTime --;
				}
			}
		};
	}
	
	/**
	 * Same setup as the first constructor, but it sends no charge request and its tick leaves
	 * cancelTime alone.
	 */
	public ChatTimerTask(Context context, boolean isPay, boolean lover, NealyBean bean, int hasTime) {
		uid = bean.getId();
		hxID = bean.getEasemobId();
		this.context = context;
		this.isPay = isPay;
		this.lover = lover;
		this.bean = bean;
		this.hasTime = PAY_TIME;
		
		if (!isPay || lover) {
			PreferenceUtil.putString("privatechat", uid);
			PreferenceUtil.putLong("chattime", System.currentTimeMillis());
			PreferenceUtil.putBoolean("islover", lover);
			PreferenceUtil.putBoolean("ispay", isPay);
		}
		
		task = new TimerTask() {

			@Override
			public void run() {
				time ++;
				broadcastIntent.putExtra("time", StringUtil.SconvertH(time));
				broadcastIntent.putExtra("id", uid);
				context.sendBroadcast(broadcastIntent, null);
				// Qualified with ChatTimerTask.this because the constructor parameter hasTime
				// shadows the field inside the anonymous class.
				ChatTimerTask.this.hasTime --;
			}
		};
	}
	
	public boolean isLover() {
		return lover;
	}

	public void setLover(boolean lover) {
		this.lover = lover;
	}

	/**
	 * Ticks start immediately and repeat every 1000 ms. java.util.Timer throws
	 * IllegalStateException if this is called a second time or after cancel().
	 */
	public void schedule() {
		super.schedule(task, 0, 1000);
	}
	
	public String getUid() {
		return uid;
	}

	public String getHxID() {
		return hxID;
	}
	
	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public int getHasTime() {
		return hasTime;
	}

	public TimerTask getTask() {
		return task;
	}
	
	/**
	 * Sends a charge request for uid. On code '00000', startChat false ends the chat. Otherwise,
	 * gold at or below 0 opens AdvicePayActivity and starts a 120-second cancelTime, while
	 * positive gold resets cancelTime to -1. Other codes show a toast, and network failures change
	 * nothing.
	 */
	public void upData() {
		FenvoVanRestClient.get(UrlUtil.addChat(context, uid), context,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("tag", "success");
				Log.e("tag", "扣费请求");
				StringUtil.getCookie(arg1);
				
				try {
					JSONObject json = new JSONObject(new String(arg2,"utf-8"));

					String code = json.getString("code").trim();
					
					// body is read before the code check, so any reply without a body object,
					// error replies included, ends in the JSONException catch with no toast.
					JSONObject body = json.getJSONObject("body");

					if ("00000".equalsIgnoreCase(code)) {
						boolean startChat = body.getBoolean("startChat");
						cost = Float.parseFloat(body.getString("cost"));
						gold = Float.parseFloat(body.getString("gold"));
						if (!startChat) {
							//关闭点
							Log.e("tag", "金币已不足以支付初始付款;");
							Intent broadcastIntent = new Intent("chatcancel");
							broadcastIntent.putExtra("id", uid);
							broadcastIntent.putExtra("cost", cost);
							broadcastIntent.putExtra("ispay", true);
							context.sendBroadcast(broadcastIntent, null);
							if (FenvoVanApplication.getInstance().chatTask.get(uid) != null) {
								FenvoVanApplication.getInstance().chatTask.remove(uid);
							}
							sendToChat(hxID);
							cancel();
						} else if (gold <= 0) {
							// A size of 1, set by upData(int), skips the prompt for this one reply
							// and is reset to 0 here; the other branches leave size unchanged.
							if (size == 0) {
								Log.e("tag", "金币已不足;");
								cancelTime = 120;
								Intent cancelintent = new Intent(context, AdvicePayActivity.class);
								cancelintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(cancelintent);	
								
							} else {
								size = 0;
							}
						} else {
							cancelTime = -1;
						}
						
					} else {
						String msg = json.getString("msg").trim();
						StringUtil.ToastError(code, msg, context);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}			
		});
	}

	public void setTime(int time) {
		this.time = time;
	}
	
	public void setHasTime(int hasTime) {
		this.hasTime = hasTime;
	}

		/**
	 * 发送结束信息到聊天窗口
	 * @param username 对方环信id
	 */
	private void sendToChat(String username) {
		// Sends a CMD message with action END_CHAT_ERROR to the peer, carrying the user's own id
		// from preferences and a cost of -1; the send result is ignored.
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        CmdMessageBody cmdBody = new CmdMessageBody(Constant.END_CHAT_ERROR);
        cmdMsg.setReceipt(username);// 发送给某个人
        cmdMsg.setAttribute("id", PreferenceUtil.getString("id"));
        cmdMsg.setAttribute("cost", -1);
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
	
	/**
	 * Sets size so that the next low-balance reply skips the pay prompt, then sends the same
	 * charge request.
	 */
	public void upData(int flag) {
		size = 1;
		upData();
	}

	
	public boolean isPay() {
		return isPay;
	}

	/**
	 * A value of -1 means no countdown is running; a positive value is the seconds left after the
	 * pay prompt.
	 */
	public int getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(int cancelTime) {
		this.cancelTime = cancelTime;
	}

	public NealyBean getBean() {
		return bean;
	}

	public void setBean(NealyBean bean) {
		this.bean = bean;
	}
	
	public Intent getIntent() {
		Intent intent = new Intent();
		intent.putExtra("isPay", isPay());
		intent.putExtra("day", 0);
		intent.putExtra("isLover", isLover());
		intent.putExtra("bean", getBean());
		return intent;
	}
	
	/**
	 * Clears the preferences under the same condition the constructors used to write them. The
	 * local conversation with the peer is deleted only when chatHistory has no entry for uid.
	 * super.cancel() then stops the timer for good.
	 */
	@Override
	public void cancel() {
		if (!isPay || lover) {
			PreferenceUtil.putString("privatechat", "");
			PreferenceUtil.putLong("chattime", 0);
			PreferenceUtil.putBoolean("islover", false);
			PreferenceUtil.putBoolean("ispay", false);
		}
		String hxid = FenvoVanApplication.getInstance().chatHistory.get(uid);
		if (TextUtils.isEmpty(hxid)) {
			EMChatManager.getInstance().clearConversation(hxID);
		}
		super.cancel();
	}
}
