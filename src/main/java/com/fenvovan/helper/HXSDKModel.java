package com.fenvovan.helper;

/**
 * 聊天 SDK 的配置模型
 */
public abstract class HXSDKModel {

	/** 是否使用聊天服务器托管好友列表和黑名单 */
	public abstract boolean getUseHXRoster();

	public abstract boolean isDebugMode();

	/** 应用进程名 */
	public abstract String getAppProcessName();
}
