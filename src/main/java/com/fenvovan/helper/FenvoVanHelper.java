/*
 * Connects the chat SDK helper to the app's screens, notifications and chat state. It shapes
 * notification text and opens the main screen when the connection conflicts or the account is
 * removed. It supplies the data model and ends any call before logout. It also registers one
 * global event listener that routes each command message by its action string. Most actions drive
 * a private-chat handshake: a request opens an apply screen, the reply goes back through
 * sendToChat, and a termination resets preference keys and cancels the matching ChatTimerTask in
 * the application's chatTask map. Branches decide what to do from ChatActivity.activityInstance,
 * the chatTask map, the lover, chat and history maps, and the locally stored "id" preference.
 */
package com.fenvovan.helper;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.exceptions.EaseMobException;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.activity.AdvicePayActivity;
import com.fenvovan.activity.AdviceReceivceEndChatActivity;
import com.fenvovan.activity.AdviceReceivceToSaveChatActivity;
import com.fenvovan.activity.ApplyAddActivity;
import com.fenvovan.activity.ApplyChatActivity;
import com.fenvovan.activity.ApplyLoverActivity;
import com.fenvovan.activity.ChatActivity;
import com.fenvovan.activity.MainActivity;
import com.fenvovan.activity.SendCancelChatActivity;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.db.MyBaseDb;
import com.fenvovan.utils.ChatTimerTask;
import com.fenvovan.utils.NetworkUtil;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * Overrides the base helper's hooks with app-specific behavior; its own state is the one listener
 * field, and everything else lives in the application object, preferences and the local database.
 */
public class FenvoVanHelper extends HXSDKHelper {
	
	/**
	 * EMEventListener
	 */
	protected EMEventListener eventListener = null;
	
	
	/**
	 * Runs the base option setup first and only then builds and registers the global listener, so
	 * command handling is tied to option initialization.
	 */
	@Override
	protected void initHXOptions() {
	    super.initHXOptions();
	    
	    initEventListener();
	}

	
	/**
	 * Builds the notification text callbacks; only the per-message text is customized, and the
	 * other three callbacks return empty values.
	 */
	@Override
	protected OnMessageNotifyListener getMessageNotifyListener() {
		return new OnMessageNotifyListener() {
			@Override
			public String onNewMessageNotify(EMMessage message) {
			    // Starts from the digest NetworkUtil produces for the message, so non-text
			    // messages keep whatever summary that helper gives them.
			    String ticker = NetworkUtil.getMessageDigest(message, appContext);
			    if(message.getType() == EMMessage.Type.TXT){
                    // Replaces any bracketed token of two or three characters with a fixed
                    // placeholder. For example, "hi [ab]" becomes "hi " followed by the
                    // placeholder, while "[a]" and "[abcd]" stay as they are.
                    ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                }
                // The ticker is prefixed with the sender's id, not a nickname, giving a result
                // like "u1: hi " plus the placeholder.
                return message.getFrom() + ": " + ticker;
			}
			
			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
				// Returns null, so no custom summary text is supplied when several messages are
				// pending.
				return null;
			}
			
			@Override
			public String onSetNotificationTitle(EMMessage message) {
				return null;
			}
			
			@Override
			public int onSetSmallIcon(EMMessage message) {
				// Returns 0, so no custom small icon resource is supplied.
				return 0;
			}
		};
	}
	
	@Override
	protected OnNotificationClickListener getNotificationClickListener() {
		return new OnNotificationClickListener() {
			
			@Override
			public Intent onNotificationClick(EMMessage message) {
				// Returns null, so no custom intent is supplied for a tapped notification.
				return null;
			}
		};
	}

	@Override
	protected void onConnectionConflict() {
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context rather than from an Activity.
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// MainActivity reads the "conflict" extra to tell this case apart from the account-removed
		// case below.
		intent.putExtra("conflict", true);
		appContext.startActivity(intent);
	}

	@Override
	protected void onCurrentAccountRemoved() {
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Uses the same launch as the conflict handler, but marks it with "account_removed"
		// instead.
		intent.putExtra("account_removed", true);
		appContext.startActivity(intent);
	}
	
	@Override
    protected HXSDKModel createModel() {
        // getModel casts hxModel to FenvoVanModel, so this factory must keep returning that type.
        return new FenvoVanModel(appContext);
    }
	
	/**
     * 获取数据模型
     */
    @Override
    public FenvoVanModel getModel(){
        // The cast holds only because createModel above builds a FenvoVanModel; any other model
        // type would throw ClassCastException here.
        return (FenvoVanModel)hxModel;
    }

    @Override
    public void logout(final EMCallBack callback){
        // Any active call is ended before the session is torn down, and endCall swallows its own
        // failures, so logout always proceeds.
        endCall();
        // Wraps the caller's callback so that a null callback is allowed; each event is forwarded
        // unchanged when one is given.
        super.logout(new EMCallBack(){

            @Override
            public void onSuccess() {
                if(callback != null){
                    callback.onSuccess();
                }

            }

            @Override
            public void onError(int code, String message) {
                if(callback != null){
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if(callback != null){
                    callback.onProgress(progress, status);
                }
            }
        });

    }

    /**
     * Catches every exception from ending a call, for example when no call is in progress, so
     * callers never see a failure.
     */
    void endCall(){
        try {
            EMChatManager.getInstance().endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set global listener
     */
    protected void initEventListener() {
    		// One listener handles every SDK event; only new normal messages and new command
    		// messages are acted on.
    		eventListener = new EMEventListener() {
                @Override
                public void onEvent(EMNotifierEvent event) {
                	
                	switch (event.getEvent()) {
    				case EventNewMessage:{//普通消息
    					// Normal messages only raise a notification through the base helper's
    					// notifier; nothing is stored here.
    					EMMessage message = (EMMessage)event.getData();
    					 
    					// 提示新消息
    			    	HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
    					break;
    				}
    				case EventNewCMDMessage://透传消息
    					
    					// Command messages carry their meaning in the body's action string plus
    					// string, int and boolean attributes, read per branch below.
    					EMMessage message = (EMMessage) event.getData();
    					// The sender id is kept for the profile and nickname branches, which key
    					// their database updates on it.
    					String hxid = message.getFrom();
    					CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
    					String action = cmdMsgBody.action;
    					if(action.equals("background")){//更换聊天背景
    					// The path defaults to an empty string, and an empty path is ignored
    					// entirely.
    					String path = message.getStringAttribute("path", "");
    						if(!path.equals("")){
    							// Clears the sender's local background key before storing the
    							// remote path, so the remote path takes over for that
    							// conversation.
    							PreferenceUtil.putString(StringUtil.getLoaclBkKey(message.getFrom()), "");
    							PreferenceUtil.putString(StringUtil.getBkKey(message.getFrom()), path);
    							// Broadcasts only while a chat screen exists; otherwise the stored
    							// preference alone carries the new background.
    							if(ChatActivity.activityInstance != null && !"".equals(path)){
    								//更换背景广播
        							Intent broadcastIntent = new Intent("background");
        							broadcastIntent.putExtra("username", message.getFrom());
        							broadcastIntent.putExtra("path", path);
        							appContext.sendBroadcast(broadcastIntent, null);
    							}
    						}
    					}else if(action.equals("request_contact")){//好友添加申请
    						try {
    							// Parses the "userdata" JSON into a NealyBean and hands it to the
    							// contact-request screen; if the attribute is missing, the SDK
    							// throws and no screen opens.
    							NealyBean bean = JSON.parseObject(message.getStringAttribute("userdata"), NealyBean.class);
    							Intent intent = new Intent(appContext, ApplyAddActivity.class);
    							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    							intent.putExtra("bean", bean);
    							appContext.startActivity(intent);
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    						
    					}else if(action.equals("request_check_state")){//检查当前是否在聊天
    						try {
    							// Refreshes the stored user row from the sender's userdata before
    							// anything else, so the row updates even when no reply follows.
    							NealyBean bean = JSON.parseObject(message.getStringAttribute("userdata"), NealyBean.class);
    							if(bean != null){
    								//更改聊天用户数据，达到实时
    								MyBaseDb db = new MyBaseDb(appContext);
    								db.replaceUser(bean);
    							}
    							
    							// Read without a default: if "time" is missing, the exception
    							// skips the reply, although the database update above has already
    							// happened.
    							String time = message.getStringAttribute("time");
    							if(!StringUtil.isTimeOut(time)){
    								// 正在聊天时回复对方
	    							if(ChatActivity.activityInstance != null || !FenvoVanApplication.getInstance().chatTask.isEmpty()){
	    								
	    								// Replies only while this device is chatting, meaning a
	    								// chat screen is open or any chat timer is running.
	    								// Otherwise no reply is sent at all, so the requester
	    								// receives nothing rather than a false value.
	    								EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
	    								CmdMessageBody cmdBody = new CmdMessageBody("result_check_state");
	    								String toUsername = message.getFrom();
	    								cmdMsg.setReceipt(toUsername);
	    								cmdMsg.setAttribute("ischating",true);
	    								cmdMsg.addBody(cmdBody);
	    								// The reply is sent once with no retry; all three
	    								// callbacks are empty, so failures are dropped.
	    								EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
	    									
	    									@Override
	    									public void onSuccess() {
	    										
	    									}
	    									
	    									@Override
	    									public void onProgress(int progress, String status) {
	    										
	    									}
	    									
	    									@Override
	    									public void onError(int code, String error) {
	    										
	    									}
	    								});
	    							}
    							}
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    					}else if(action.equals("result_check_state")){
    						// The flag defaults to false, and only a true value is broadcast, so
    						// listeners never receive a negative result.
    						boolean ischating = message.getBooleanAttribute("ischating", false);
    						if(ischating){
    							Intent broadcastIntent = new Intent("result_check_state");
    							broadcastIntent.putExtra("ischating",ischating);
    							broadcastIntent.putExtra("user", message.getFrom());
    							appContext.sendBroadcast(broadcastIntent, null);
    						}
    					}else if(action.equals("request_private_chat")){//即时申请聊天
    						try {
    							
    							// A chat request is shown only when this device is idle, with no
    							// chat screen and no running timers; otherwise it is silently
    							// ignored.
    							if(ChatActivity.activityInstance == null && FenvoVanApplication.getInstance().chatTask.isEmpty()){
    								String time = message.getStringAttribute("time");
    								if(! StringUtil.isTimeOut(time)){//请求没超时
	    								NealyBean bean = JSON.parseObject(message.getStringAttribute("userdata"), NealyBean.class);
										// The original request time is passed on, so the apply
										// screen can send it back or check it again.
										Intent intent = new Intent(appContext, ApplyChatActivity.class);
										intent.putExtra("time", time);
										intent.setAction("request_private_chat");
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("bean", bean);
										appContext.startActivity(intent);
    								}
    							}
								
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    						
    					}else if(action.equals("result_private_chat")){//对方同意即时聊天
    						try {
								NealyBean bean = JSON.parseObject(message.getStringAttribute("userdata"), NealyBean.class);
								// Read without a default, so a message lacking "position" fails
								// into the catch and nothing happens.
								int position = message.getIntAttribute("position");
								// If a free, non-paying chat screen is already open, the
								// acceptance is answered with isSuccess false and the received
								// position.
								if((ChatActivity.activityInstance != null) && ChatActivity.activityInstance.isPay == false){
									//已经在聊天中的申请
									sendToChat(message.getFrom(), false, position, false);
								}else{
									// Otherwise a success reply (position -1) and a paying chat
									// screen follow only when no timer exists for the bean's id
									// and no chat screen is open. An open paying chat screen falls
									// through both branches and does nothing.
									if(FenvoVanApplication.getInstance().chatTask.get(bean.getId()) == null && (ChatActivity.activityInstance == null)){
										//成功
										sendToChat(bean.getEasemobId(), true,-1,false);
										
										// Opens the chat in paying mode with the partner's bean
										// from the message.
										Intent intentprivate = new Intent(appContext, ChatActivity.class);
										intentprivate.putExtra("bean", bean);
										intentprivate.putExtra("isPay", true);
										intentprivate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										appContext.startActivity(intentprivate);
									}
								}
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    						
    					}else if(action.equals("advice_to_chat")){//对方同意为我私聊和
    						try {
								// isSuccess has no default, so a missing attribute aborts the
								// branch, while position falls back to -1, the value sendToChat
								// uses for fresh chats.
								boolean isSuccess = message.getBooleanAttribute("isSuccess");
								int position = message.getIntAttribute("position",-1);
								boolean isLover = message.getBooleanAttribute("isLover", false);
								
								Intent intent = new Intent();
								// The isLover flag chooses which apply screen shows the outcome;
								// both are started with the same action, so they can tell this
								// result from a new request.
								if(isLover){
									intent.setClass(appContext, ApplyLoverActivity.class);
								}else{
									intent.setClass(appContext, ApplyChatActivity.class);
								}
								intent.setAction("advice_to_chat");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("isSuccess", isSuccess);
								intent.putExtra("position", position);
								intent.putExtra("isLover", isLover);//是否为我私聊贺
								intent.putExtra("bean", JSON.parseObject(message.getStringAttribute("userdata"), NealyBean.class));
								appContext.startActivity(intent);
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    					}else if(action.equals("end_chat_error")){//私聊中止
    						try {
								// Both the broadcast and the preference reset happen for every
								// end_chat_error; only the timer cancel depends on isSure.
								boolean isSure = message.getBooleanAttribute("isSure", false);
    							String id = message.getStringAttribute("id");
    							// The cost arrives as a string and defaults to "0"; for example
    							// "12.5" becomes 12.5f in the broadcast.
    							float cost = Float.parseFloat(message.getStringAttribute("cost","0"));
    							//私聊中止广播
    							Intent broadcastIntent = new Intent("chatcancel");
    							broadcastIntent.putExtra("id", id);
    							broadcastIntent.putExtra("isSure", isSure);
    							broadcastIntent.putExtra("cost",cost);
    							broadcastIntent.putExtra("type", message.getIntAttribute("type", 0));
    							appContext.sendBroadcast(broadcastIntent, null);
    							// Clears the four preference keys that describe the current
    							// private chat: partner, start time, lover flag and pay flag.
    							PreferenceUtil.putString("privatechat", "");
    							PreferenceUtil.putLong("chattime",0);
    							PreferenceUtil.putBoolean("islover", false);
    							PreferenceUtil.putBoolean("ispay", false);
    							if(!isSure){//不是我发出的私聊终止，结束私聊计时
    								// The timer is removed from the map before it is cancelled, so
    								// other branches no longer see this chat as running.
    								ChatTimerTask task = FenvoVanApplication.getInstance().chatTask.get(id);
    								if (task != null) {
    									FenvoVanApplication.getInstance().chatTask.remove(id);
    									task.cancel();
    								}
    							}
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    						
    					}else if(action.equals("end_chat")){//完成聊天结束意见
    						try {
								String id = message.getStringAttribute("id");
								String name = message.getStringAttribute("name");
								// Type 1 uses the application's lover map and any other type uses
								// the chat map, so each id opens the end-of-chat screen only once.
								// For example, the first end_chat for id "7" stores "7" and opens
								// the screen; a second one finds "7" and returns.
								int type = message.getIntAttribute("type", 0);
								if(type == 1){
									
									if(TextUtils.isEmpty(FenvoVanApplication.getInstance().lover.get(id))){
										
										FenvoVanApplication.getInstance().lover.put(id, id);
									}else{
										
										// This return leaves onEvent entirely, which matches the
										// break at the end of the case because nothing follows the
										// if-chain.
										return;
									}
									
								}else{
									if(TextUtils.isEmpty(FenvoVanApplication.getInstance().chat.get(id))){
										
										FenvoVanApplication.getInstance().chat.put(id, id);
									}else{
										
										return;
									}
								}
								// The sender's id is passed as "hxid" so the screen can reply to
								// the right user.
								Intent intent = new Intent(appContext, AdviceReceivceEndChatActivity.class);
								intent.putExtra("id", id);
								intent.putExtra("name", name);
								intent.putExtra("hxid", message.getFrom());
								intent.putExtra("type", message.getIntAttribute("type", 0));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								appContext.startActivity(intent);
								
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    						
    					}else if(action.equals("request_private_lover")){//我为恋人申请私聊贺
    						
    						try {
    							
    							// Follows the same idle and timeout rules as request_private_chat,
    							// and adds the requested day count (default 0) onto the bean.
    							if(ChatActivity.activityInstance == null && FenvoVanApplication.getInstance().chatTask.isEmpty()){
    								String time = message.getStringAttribute("time");
    								int day = message.getIntAttribute("day",0);
    								if(! StringUtil.isTimeOut(time)){//请求没超时
	    								NealyBean bean = JSON.parseObject(message.getStringAttribute("userdata"), NealyBean.class);
										Intent intent = new Intent(appContext, ApplyLoverActivity.class);
										intent.putExtra("time", time);
										intent.setAction("request_private_lover");
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										// The day is stored on the bean rather than as its own
										// extra, so ApplyLoverActivity reads it from the bean.
										bean.setApplyloverday(day);
										intent.putExtra("bean", bean);
										appContext.startActivity(intent);
    								}
    							}
								
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    						
    					}else if(action.equals("result_private_lover")){//恋人同意我为ta私聊贺
    						
    						try {
								NealyBean bean = JSON.parseObject(message.getStringAttribute("userdata"), NealyBean.class);
								// Mirrors result_private_chat with isLover set to true: a free
								// chat already open gets a failure reply, and an idle device gets
								// a success reply and a paying lover chat.
								int position = message.getIntAttribute("position");
								if((ChatActivity.activityInstance != null) && ChatActivity.activityInstance.isPay == false){
									//已经在聊天中的申请
									sendToChat(message.getFrom(), false, position,true);
								}else{
									if(FenvoVanApplication.getInstance().chatTask.get(bean.getId()) == null && (ChatActivity.activityInstance == null)){
										//不在聊天中
										sendToChat(bean.getEasemobId(), true, -1,true);
										
										Intent intentprivate = new Intent(appContext, ChatActivity.class);
										intentprivate.putExtra("bean", bean);
										intentprivate.putExtra("isPay", true);
										intentprivate.putExtra("isLover", true);
										// Unlike the plain chat path, the day count from the
										// message is forwarded to the chat screen.
										intentprivate.putExtra("day", message.getIntAttribute("day",0));
										intentprivate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										appContext.startActivity(intentprivate);
									}
								}
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    						
    					}else if(action.equals("advice_to_chatlove")){//用户同意了自己提出的即时贺
    						
    						try {
    							// Opens a non-paying lover chat with day 0, and only when the
    							// device is idle and the request has not timed out.
    							if(ChatActivity.activityInstance == null && FenvoVanApplication.getInstance().chatTask.isEmpty()){
    								String time = message.getStringAttribute("time");
	    								if(! StringUtil.isTimeOut(time)){//请求没超时
		    								NealyBean bean = JSON.parseObject(message.getStringAttribute("userdata"), NealyBean.class);
											Intent intent = new Intent(appContext, ChatActivity.class);
											intent.putExtra("isPay", false);
											intent.putExtra("day", 0);
											intent.putExtra("isLover", true);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra("bean", bean);
											appContext.startActivity(intent);
	    								}
    							}
								
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    						
    					}else if(action.equals("on_chat_closed")){//商城消息用户私聊已关闭
    						
							try {
								String userId = message.getStringAttribute("userId");
    							String targetId = message.getStringAttribute("targetId");
    							// The cost is read as an int (default 1) and converted through a
    							// string to float, so 5 becomes 5.0f.
    							float cost = Float.parseFloat(message.getIntAttribute("cost",1)+"");
    							// Compares the locally stored user id with the message's userId to
    							// decide which side of the closed chat this device is on.
    							if(PreferenceUtil.getString("id").equals(userId)){
    								
    								// On the userId side, the broadcast and timer are keyed by
    								// targetId and a cost dialog opens; the four chat preferences
    								// are not reset in this branch.
    								Intent broadcastIntent = new Intent("chatcancel");
        							broadcastIntent.putExtra("id", targetId);
        							broadcastIntent.putExtra("ispay", true);
        							broadcastIntent.putExtra("cost",cost);
        							appContext.sendBroadcast(broadcastIntent, null);
        							if(FenvoVanApplication.getInstance().chatTask.get(targetId) != null){//计时存在,取消
        								FenvoVanApplication.getInstance().chatTask.get(targetId).cancel();
        								FenvoVanApplication.getInstance().chatTask.remove(targetId);
        							}
        							Intent intent = new Intent(appContext, SendCancelChatActivity.class);
        							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        							intent.putExtra("cost", cost);
        							appContext.startActivity(intent);
        							
    							}else{
    								// On the other side, the broadcast is keyed by userId with
    								// type 0, the chat preferences are cleared, and the userId
    								// timer is cancelled.
    								Intent broadcastIntent = new Intent("chatcancel");
        							broadcastIntent.putExtra("id", userId);
        							broadcastIntent.putExtra("isSure", false);
        							broadcastIntent.putExtra("cost",cost);
        							broadcastIntent.putExtra("type", 0);
        							appContext.sendBroadcast(broadcastIntent, null);
        							PreferenceUtil.putString("privatechat", "");
        							PreferenceUtil.putLong("chattime",0);
        							PreferenceUtil.putBoolean("islover", false);
        							PreferenceUtil.putBoolean("ispay", false);
    								ChatTimerTask task = FenvoVanApplication.getInstance().chatTask.get(userId);
    								if (task != null) {
    									FenvoVanApplication.getInstance().chatTask.remove(userId);
    									task.cancel();
    								}
    							}
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    						
    					}else if(action.equals("apply_to_save_chat")){//申请保存聊天
    						
    						try {
								String id = message.getStringAttribute("id");
	    						String name = message.getStringAttribute("name");
	    						if(TextUtils.isEmpty(FenvoVanApplication.getInstance().history.get(id))){
	    							
	    							FenvoVanApplication.getInstance().history.put(id, id);
	    						}else{
	    							
	    							return;
	    						}
	    						Intent intent = new Intent(appContext, AdviceReceivceToSaveChatActivity.class);
	    						intent.putExtra("id", id);
	    						intent.putExtra("name", name);
	    						intent.putExtra("hxid", message.getFrom());
	    						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    						appContext.startActivity(intent);
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    						
    					}else if(action.equals("advice_to_save_chat")){//意见收到保存聊天
    						try {
								String id = message.getStringAttribute("id");
	    						boolean isSure = message.getBooleanAttribute("isSure",false);
	    						//请求保存聊天返回广播
								Intent intent = new Intent("advice_to_save_chat");
								intent.putExtra("id", id);
								intent.putExtra("isSure", isSure);
								intent.putExtra("hxid", message.getFrom());
								appContext.sendBroadcast(intent, null);
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    					}else if(action.equals("on_lover_insufficient")){//恋人余额不足(恋人专有)
							// Reads no attributes; it only opens the payment prompt in lover mode.
							Intent cancelintent = new Intent(appContext, AdvicePayActivity.class);
							cancelintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							cancelintent.putExtra("isLover", true);
							appContext.startActivity(cancelintent);
    					}else if(action.equals("on_lover_force_terminated")){//恋人强制中止私聊贺
    						try {
								String userId = message.getStringAttribute("userId");
    							String targetId = message.getStringAttribute("targetId");
    							String targetNickname = message.getStringAttribute("targetNickname");
    							// Matches on_chat_closed, but the cost comes from a "loverCost"
    							// string (default "0"), the other side's broadcast uses type 1
    							// with isLover, and the cost dialog also shows the target's
    							// nickname.
    							float cost = Float.parseFloat(message.getStringAttribute("loverCost","0"));
    							if(PreferenceUtil.getString("id").equals(userId)){//是自己被终止私聊贺
    								
    								Intent broadcastIntent = new Intent("chatcancel");
        							broadcastIntent.putExtra("id", targetId);
        							broadcastIntent.putExtra("ispay", true);
        							broadcastIntent.putExtra("cost",cost);
        							appContext.sendBroadcast(broadcastIntent, null);
        							if(FenvoVanApplication.getInstance().chatTask.get(targetId) != null){//计时存在,取消
        								FenvoVanApplication.getInstance().chatTask.get(targetId).cancel();
        								FenvoVanApplication.getInstance().chatTask.remove(targetId);
        							}
        							Intent intent = new Intent(appContext, SendCancelChatActivity.class);
        							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        							intent.putExtra("isLover", true);
        							intent.putExtra("cost", cost);
        							intent.putExtra("name", targetNickname);
        							appContext.startActivity(intent);
        							
    							}else{
    								Intent broadcastIntent = new Intent("chatcancel");
        							broadcastIntent.putExtra("id", userId);
        							broadcastIntent.putExtra("isSure", false);
        							broadcastIntent.putExtra("cost",cost);
        							broadcastIntent.putExtra("type", 1);
        							broadcastIntent.putExtra("isLover", true);
        							appContext.sendBroadcast(broadcastIntent, null);
        							PreferenceUtil.putString("privatechat", "");
        							PreferenceUtil.putLong("chattime",0);
        							PreferenceUtil.putBoolean("islover", false);
        							PreferenceUtil.putBoolean("ispay", false);
    								ChatTimerTask task = FenvoVanApplication.getInstance().chatTask.get(userId);
    								if (task != null) {
    									FenvoVanApplication.getInstance().chatTask.remove(userId);
    									task.cancel();
    								}
    							}
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    					}else if(action.equals("on_recharge_payed")){
    						//充值支付成功，不做处理
					    }else if(action.equals("on_lover_terminated")){//恋人终止私聊贺
    						try {
    							// Matches on_lover_force_terminated in every step except the
    							// nickname re-decoding below.
    							String userId = message.getStringAttribute("userId");
    							String targetId = message.getStringAttribute("targetId");
    							String targetNickname = message.getStringAttribute("targetNickname");
    							try {
									// Encodes the nickname as GBK and decodes those bytes as
									// UTF-8; ASCII-only names give the same bytes in both
									// charsets, so they come out unchanged.
									targetNickname = new String (targetNickname.getBytes("GBK"), "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
    							// The cost is parsed from the "loverCost" string, so "3" becomes
    							// 3.0f and a missing value gives 0.0f.
    							float cost = Float.parseFloat(message.getStringAttribute("loverCost","0"));
    							if(PreferenceUtil.getString("id").equals(userId)){//是自己被终止私聊贺
    								
    								Intent broadcastIntent = new Intent("chatcancel");
        							broadcastIntent.putExtra("id", targetId);
        							broadcastIntent.putExtra("ispay", true);
        							broadcastIntent.putExtra("cost",cost);
        							appContext.sendBroadcast(broadcastIntent, null);
        							if(FenvoVanApplication.getInstance().chatTask.get(targetId) != null){//计时存在,取消
        								FenvoVanApplication.getInstance().chatTask.get(targetId).cancel();
        								FenvoVanApplication.getInstance().chatTask.remove(targetId);
        							}
        							Intent intent = new Intent(appContext, SendCancelChatActivity.class);
        							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        							intent.putExtra("isLover", true);
        							intent.putExtra("cost", cost);
        							intent.putExtra("name", targetNickname);
        							appContext.startActivity(intent);
        							
    							}else{
    								Intent broadcastIntent = new Intent("chatcancel");
        							broadcastIntent.putExtra("id", userId);
        							broadcastIntent.putExtra("isSure", false);
        							broadcastIntent.putExtra("cost",cost);
        							broadcastIntent.putExtra("type", 1);
        							broadcastIntent.putExtra("isLover", true);
        							appContext.sendBroadcast(broadcastIntent, null);
        							PreferenceUtil.putString("privatechat", "");
        							PreferenceUtil.putLong("chattime",0);
        							PreferenceUtil.putBoolean("islover", false);
        							PreferenceUtil.putBoolean("ispay", false);
    								ChatTimerTask task = FenvoVanApplication.getInstance().chatTask.get(userId);
    								if (task != null) {
    									FenvoVanApplication.getInstance().chatTask.remove(userId);
    									task.cancel();
    								}
    							}
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    					}else if(action.equals("on_profile_changed")){
    						
    						try {
    							String photoUrl = message.getStringAttribute("photoUrl");
	    						MyBaseDb db = new MyBaseDb(appContext);
	    						// Updates the sender's stored row with an empty nickname and the
	    						// new photo URL; the nickname branch below passes the reverse
	    						// pair.
	    						db.UpdateUserById(hxid, "", photoUrl);
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    					}else if(action.equals("on_nickname_changed")){
    						try {
    							String nickname = message.getStringAttribute("nickname");
	    						MyBaseDb db = new MyBaseDb(appContext);
	    						// The nickname is written for the sender's id with an empty photo
	    						// URL.
	    						db.UpdateUserById(hxid, nickname, "");
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
    					}
    					// Actions not listed above fall through the if-chain and are ignored.
    					break;
    				default:
    					break;
    				}
                	
                }
               
            };
    		// Registers the listener with the chat manager singleton; the field keeps the
    		// reference to the registered instance.
    		EMChatManager.getInstance().registerEventListener(eventListener);
        
    }
    
    /**
     * Sends the "advice_to_chat" command that the receiver handles in its advice_to_chat branch; a
     * position of -1 marks a fresh chat rather than a reply tied to an existing request.
     */
    private void sendToChat(String username,boolean success,int position,boolean isLover){
    	
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		CmdMessageBody cmdBody = new CmdMessageBody("advice_to_chat");
		cmdMsg.setReceipt(username);
		cmdMsg.setAttribute("isSuccess", success);
		cmdMsg.setAttribute("position", position);
		cmdMsg.setAttribute("isLover", isLover);
		// The local "userdata" preference is sent as its raw JSON string, which the receiver
		// parses back into a NealyBean.
		cmdMsg.setAttribute("userdata", PreferenceUtil.getString("userdata"));
		cmdMsg.addBody(cmdBody);
		// Sent once, fire and forget: the empty callbacks mean a failed send is neither retried
		// nor reported.
		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String error) {
				
			}
		});
	}
}
