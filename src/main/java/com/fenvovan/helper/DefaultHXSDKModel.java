/*
 * Abstract HXSDKModel that keeps the Context from its constructor for subclasses to use.
 */
package com.fenvovan.helper;

import android.content.Context;

/**
 * 持有 application context 的模型，子类给出各项配置
 */
public abstract class DefaultHXSDKModel extends HXSDKModel {
	protected Context context;

	public DefaultHXSDKModel(Context ctx) {
		context = ctx;
	}
}
