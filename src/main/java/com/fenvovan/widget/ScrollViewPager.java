/*
 * A ViewPager that only adds the layout-inflation constructor and has no behaviour of its own.
 */
package com.fenvovan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 照片浏览用的 ViewPager。
 */
public class ScrollViewPager extends ViewPager {

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
