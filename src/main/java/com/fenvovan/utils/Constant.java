/*
 * Holds app-wide constants: server addresses, local storage paths, numeric codes for user
 * attributes and screens, and string action names shared by chat command messages and broadcasts.
 * The two server addresses can be overridden through the system properties fenvovan.base_uri and
 * fenvovan.monitor_uri. The download addresses are built from the base address when the class
 * loads. defaultIndex is the only mutable value and is shared by every user of the class.
 */
package com.fenvovan.utils;

import android.os.Environment;

/**
 * FILE_URI and PHOTO_URI append directly to BASE_URI, so an override must end with '/'; the
 * default gives .../fenvovan/sys/download/. IMAGE_PATH is fixed from external storage when the
 * class loads, and RotaingActivity writes saved images there.
 */
public class Constant {
	/** 基URI */
	public static final String BASE_URI = System.getProperty("fenvovan.base_uri", "http://203.0.113.10:8082/fenvovan/");
	/** 授权检查URI */
	public static final String MONITOR_URI = System.getProperty("fenvovan.monitor_uri", "http://203.0.113.10:8080/monitor/project/check?key=fenvovan");
	/** 头文件下载URI */
	public static final String FILE_URI = BASE_URI + "sys/download/";
	/** 照片下载URI */
	public static final String PHOTO_URI = BASE_URI + "sys/download_photo/";
	/** 程序缓存文件夹名 */
	public static final String CACHE = "FenvoVanCache";
	/** 默认Index **/
	public static int defaultIndex = 0;
	
	/** 男  */
	public static final int MALE = 1;
	/**女*/
	public static final int FEMALE = 0;
	
	/** 不可以被找虚拟密友 */
	public static final int NOACCEPTVIRTUALLOVERS = 0;
	/** 可以被找虚拟密友 */
	public static final int ACCEPTVIRTUALLOVERS = 1;
	
	/** 未认证  */
	public static final int UNCERTIFICATED = 0;
	/** 已认证  */
	public static final int CERTIFICATED = 1;
	
	/** 百赏币*/
	public static final int GRATE_MONEY = 100;
	
	/** 身份购买金额 */
	public static final int IDENTITY_MONEY = 100;
	
	/** 报名 */
	public static final int EVENT = 2;
	/** 2 咨询  */
	public static final int CHART = 2;
	/** 3 语音  */
	public static final int FILM = 3;
	/** 4 图片 */
	public static final int MUSIC = 4;
	/** 5 视频 */
	public static final int GAME = 5;
	/** 0 我的礼物,1搜索礼物 */
	public static final int BOOKRACK = 0;
	/**
	 * Codes overlap across groups: EVENT, CHART and BOOK are all 2, and SEARCH, SIGNATURE and
	 * LOVER are all 1. A bare int therefore can't tell the groups apart, so compare only within
	 * one group.
	 */
	public static final int SEARCH = 1;
	public static final int BOOK = 2;
	public static final int MINE = 3;
	public static final int COUNT = 5;
	/**昵称*/
	public static final int NIKENAME = 0;
	/**签名*/
	public static final int SIGNATURE = 1;
	/**我的密友*/
	public final static int LOVER = 1;
	
	
	/**
	 * Receivers must match the value 'chane_data', not the constant's name.
	 */
	public static final String CONTACT_DATA_CHANGE = "chane_data";

	/** 本地照片路径 */
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvovan/images";
	/** 本地截屏路径 */
	public static final String PIC_SCREENSHOT = IMAGE_PATH + "/screenshots";
	
	//--------------------------------------打赏部分心跳参数
	/** 开始打赏  */		
	public static final String REQUEST_PRIVATE_LOVER = "request_private_lover";
	/** 接受打赏 */
	public static final String RESULT_PRIVATE_LOVER = "result_private_lover";
	/** 开始私聊  */		
	public static final String REQUEST_PRIVATE_CHAT = "request_private_chat";
	/** 接受私聊  */		
	public static final String RESULT_PRIVATE_CHAT = "result_private_chat";
	/** 请求检测聊天状态  */		
	public static final String REQUEST_CHECK_CHAT_STATE = "request_check_state";
	/** 返回聊天状态  */		
	public static final String RESULT_CHECK_CHAT_STATE = "result_check_state";
	/** 申加好友  */		
	public static final String REQUEST_ADD_CONTACT = "request_contact";
	/** 聊天返回  */		
	public static final String RESULT_ADD_CONTACT = "result_contact";
	/** 聊天结束  */	
	public static final String REQUEST_END_CHAT = "request_end_chat";	
	public static final String ADIVCE_TO_SAVE_CHAT = "advice_to_save_chat";
	public static final String APPLY_TO_SAVE_CHAT = "apply_to_save_chat";
	/**哥/姐*/
	public static final String advice_to_chat_love = "advice_to_chatlove";
	/**聊天返回*/
	public static final String RESULT_ADVICE_TO_CHAT = "advice_to_chat";
	/**聊天结束*/
	public static final String END_CHAT = "end_chat";
	/**聊天异常结束*/
	public static final String END_CHAT_ERROR = "end_chat_error";
	
	//-----------------------------------------------------------------------------------消息广播参数
	// group和contact列表展示需要的extra
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	
	/** 新好友 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/** 群组 */
	public static final String GROUP_USERNAME = "item_groups";
	
	/** 后台返回键信息  */		
	public static final String CMDMESSAGGE_BACK = "background";
	
	/**账号被移除  */		
	public static final String ACCOUNT_REMOVED = "account_removed";
	
}
