/*
 * Fixes three settings of the inherited model: friends and blacklist are not kept on the chat
 * server, debug mode is on, and the package name serves as process name.
 */
package com.fenvovan.helper;

import android.content.Context;

public class FenvoVanModel extends DefaultHXSDKModel {

	public FenvoVanModel(Context ctx) {
		//参数传入application context
		super(ctx);
		
	}
	
	//是否使用环信服务器托管好友列表和黑名单
	@Override
	public boolean getUseHXRoster() {
		return false;
	}
	
	//是否是debug模式
	@Override
	public boolean isDebugMode() {
		return true;
	}
	
	/**
	 * 以包名作为进程名
	 * 
	 * @return
	 */
	@Override
	public String getAppProcessName() {
		return context.getPackageName();
	}
}
