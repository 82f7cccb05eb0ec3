/*
 * Abstract base screen: onCreate hides the title bar and then calls four subclass hooks in a fixed
 * order. A subclass therefore sets its layout before looking up views, wires listeners only on
 * views already found, and loads data last; each subclass is also its own click listener.
 */
package com.fenvovan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 所有界面的基类：onCreate 依次调用 loadViewLayout、findViewById、setListener、processLogic。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content view is set, which is why it comes
		// ahead of loadViewLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadViewLayout();
		findViewById();
		setListener();
		processLogic();
	}

	/** 加载布局 */
	protected abstract void loadViewLayout();

	/** 查找控件 */
	protected abstract void findViewById();

	/** 设置监听 */
	protected abstract void setListener();

	/** 处理数据 */
	protected abstract void processLogic();

	@Override
	public abstract void onClick(View v);
}
