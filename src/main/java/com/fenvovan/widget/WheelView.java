/*
 * Vertical wheel picker that draws adapter item views itself instead of adding them as children.
 * Item views are measured to the wheel's width, cached by index in itemViews, and reused from
 * recycled. The position is currentItem plus a pixel scrollingOffset. Drags, and Scroller flings
 * stepped on a Handler every FRAME_DELAY ms, all go through doScroll. doScroll turns whole item
 * heights into currentItem changes, which listeners are told about. When motion ends, justify
 * animates to the nearest item.
 */
package com.fenvovan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fenvovan.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：拖动、惯性滑动，停下后对齐到最近的条目；当前条目变化时通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	/** 高度不定时显示的条目数 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Milliseconds between animation steps posted to the handler.
	 */
	private static final int FRAME_DELAY = 16;
	/**
	 * Milliseconds the snap animation started by justify takes.
	 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	/**
	 * Index drawn in the centre slot; it changes only through setCurrentItem, so listeners are
	 * notified.
	 */
	private int currentItem;
	/** 条目相对居中位置的偏移，正数表示向下 */
	private int scrollingOffset;
	/**
	 * Height of one item, 0 until getItemHeight computes it; every item is drawn at this height.
	 */
	private int itemHeight;
	private int itemWidth;
	private final LinearLayout itemsParent;
	/**
	 * Built views for indices near currentItem, keyed by index. onDraw moves views outside the
	 * drawn range to recycled.
	 */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	/**
	 * Detached views handed back to the adapter as convertView by itemView.
	 */
	private final List<View> recycled = new ArrayList<View>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Drawable centerDrawable;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private final Scroller scroller;
	/**
	 * Scroller y at the previous step. Only the difference is passed to doScroll, so this is reset
	 * to 0 before each new fling or snap.
	 */
	private int lastScrollY;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private final int minFlingVelocity;
	private final Handler handler = new Handler();
	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			stepAnimation();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/** 居中条目的选中底框 */
	public void setWheelForeground(int resource) {
		centerDrawable = getResources().getDrawable(resource);
		invalidate();
	}

	/** 上下两端渐隐的颜色：边缘、中间、居中条目处 */
	public void setShadowColor(int start, int middle, int end) {
		int[] shadowColors = { start, middle, end };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
		invalidate();
	}

	/**
	 * Both caches are cleared, so the new adapter is never given a view built by the old one.
	 * currentItem is clamped into the new range: 7 with 5 items becomes 4. With no items, min
	 * gives -1 and max turns it into 0.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		itemViews.clear();
		recycled.clear();
		itemHeight = 0;
		scrollingOffset = 0;
		setCurrentItem(Math.max(0, Math.min(currentItem, count() - 1)));
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int count() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Returns early for an unchanged index, so listeners fire only on real changes, with the old
	 * and new index.
	 */
	private void setCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, old, index);
		}
		invalidate();
	}

	/**
	 * A new view is laid out at the origin with the wheel's width and its natural height. onDraw
	 * positions it by translating the canvas. Callers check for a nonzero item count first,
	 * because this needs an adapter.
	 */
	private View itemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
			view = viewAdapter.getItem(index, convert, itemsParent);
			view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, itemWidth, view.getMeasuredHeight());
			itemViews.put(index, view);
		}
		return view;
	}

	/**
	 * Measured once from the current item's view and cached after that. It stays 0 without items
	 * or before a width is known, and falls back to 40dp if the view measures 0 high.
	 */
	private int getItemHeight() {
		if (itemHeight == 0 && count() > 0 && itemWidth > 0) {
			itemHeight = itemView(currentItem).getMeasuredHeight();
			if (itemHeight == 0) {
				itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// A new width invalidates every cached layout, so all views move to recycled and the item
		// height is measured again.
		if (width != itemWidth) {
			for (int i = 0; i < itemViews.size(); i++) {
				recycled.add(itemViews.valueAt(i));
			}
			itemViews.clear();
			itemWidth = width;
			itemHeight = 0;
		}
		// With a 40px item the wheel asks for 200px. EXACTLY takes the given size, AT_MOST caps
		// 200 at it, and UNSPECIFIED takes 200.
		int desired = getItemHeight() * VISIBLE_ITEMS;
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		int height = mode == MeasureSpec.EXACTLY ? size : mode == MeasureSpec.AT_MOST ? Math.min(desired, size) : desired;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = count();
		int ih = getItemHeight();
		if (n == 0 || ih == 0) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		// Top of the centre slot. Item i is drawn (i - currentItem) item heights away from it,
		// shifted by scrollingOffset.
		int centerTop = h / 2 - ih / 2;
		// Rows kept on each side are half of what fits plus two spares for rows half scrolled in.
		// For h 200 and ih 40 that is 200/40/2 + 2 = 4.
		int half = h / ih / 2 + 2;
		int first = Math.max(0, currentItem - half);
		int last = Math.min(n - 1, currentItem + half);
		// Walking backwards means removeAt never shifts an entry that has not been visited yet.
		for (int i = itemViews.size() - 1; i >= 0; i--) {
			int key = itemViews.keyAt(i);
			if (key < first || key > last) {
				recycled.add(itemViews.valueAt(i));
				itemViews.removeAt(i);
			}
		}
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, centerTop, w, centerTop + ih);
			centerDrawable.draw(canvas);
		}
		for (int i = first; i <= last; i++) {
			int top = centerTop + (i - currentItem) * ih + scrollingOffset;
			// Rows wholly above or below the view are skipped, so their views are never built.
			if (top >= h || top + ih <= 0) {
				continue;
			}
			View view = itemView(i);
			int save = canvas.save();
			canvas.translate(0, top);
			view.draw(canvas);
			canvas.restoreToCount(save);
		}
		// The shadows cover the bands above and below the centre slot. setShadowColor sets both
		// drawables together, so bottomShadow is non-null here.
		if (topShadow != null && centerTop > 0) {
			topShadow.setBounds(0, 0, w, centerTop);
			topShadow.draw(canvas);
			bottomShadow.setBounds(0, h - centerTop, w, h);
			bottomShadow.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With nothing to scroll the event gets default handling, which also keeps doScroll from
		// dividing by a zero item height.
		if (!isEnabled() || count() == 0 || getItemHeight() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopAnimation();
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Stops parent containers from intercepting the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only whole pixels are used. lastTouchY moves by the amount used, so a fraction
			// carries over to the next move.
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second. The tracker is released here and obtained again on
			// the next event.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A cancel never flings, and an up below the system's minimum fling velocity only
			// snaps.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
				lastScrollY = 0;
				// The fling starts from y 0; stepAnimation feeds each change in y to doScroll.
				scroller.fling(0, 0, 0, velocity, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
				startAnimation();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	/**
	 * 滚动 delta 像素，越过整条目时切换当前条目；两端最多超出半个条目。返回是否碰到两端。
	 */
	private boolean doScroll(int delta) {
		// Positive deltas move towards lower indices. With ih 40, currentItem 3, offset 0 and
		// delta 90: offset becomes 90, steps 2, pos 1, and offset 90 - 80 = 10. Steps past either
		// end are clamped, and the offset is capped at half an item. For example, currentItem 1
		// and delta 130 give pos 0 with offset capped from 90 to 20, and the edge is reported.
		int n = count();
		int ih = itemHeight;
		scrollingOffset += delta;
		// Division truncates toward zero, so the remainder keeps the drag's sign. For example, -50
		// with ih 40 gives one step towards a higher index and a -10 offset.
		int steps = scrollingOffset / ih;
		int pos = currentItem - steps;
		if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= n) {
			steps = currentItem - n + 1;
			pos = n - 1;
		}
		scrollingOffset -= steps * ih;
		boolean edge = false;
		if (pos == 0 && scrollingOffset > ih / 2) {
			scrollingOffset = ih / 2;
			edge = true;
		}
		if (pos == n - 1 && scrollingOffset < -ih / 2) {
			scrollingOffset = -ih / 2;
			edge = true;
		}
		setCurrentItem(pos);
		invalidate();
		return edge;
	}

	/** 对齐到最近的条目 */
	private void justify() {
		int ih = itemHeight;
		int offset = scrollingOffset;
		if (offset == 0) {
			return;
		}
		// By default the wheel snaps back to the current item. Past half an item it moves on to
		// the neighbour when one exists. With ih 40, offset 25 and currentItem above 0, the
		// distance is 15, and doScroll then crosses into the previous item with offset 0.
		int distance = -offset;
		if (offset > ih / 2 && currentItem > 0) {
			distance = ih - offset;
		} else if (offset < -ih / 2 && currentItem < count() - 1) {
			distance = -ih - offset;
		}
		lastScrollY = 0;
		// The scroller only produces y values; stepAnimation turns them into doScroll deltas.
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		startAnimation();
	}

	private void startAnimation() {
		// Removing first leaves at most one step pending.
		handler.removeCallbacks(animationStep);
		handler.postDelayed(animationStep, FRAME_DELAY);
	}

	private void stopAnimation() {
		handler.removeCallbacks(animationStep);
		// Drops the pending step and finishes the scroller, so a touch down freezes the wheel
		// where it is.
		scroller.forceFinished(true);
	}

	private void stepAnimation() {
		scroller.computeScrollOffset();
		int y = scroller.getCurrY();
		int delta = y - lastScrollY;
		lastScrollY = y;
		// Reaching an end stops a fling. The finished branch then calls justify, which pulls the
		// half-item overscroll back to 0.
		if (delta != 0 && doScroll(delta)) {
			scroller.forceFinished(true);
		}
		if (!scroller.isFinished()) {
			handler.postDelayed(animationStep, FRAME_DELAY);
		} else {
			// Each finished fling or snap passes through justify, which returns without animating
			// once the offset is 0.
			justify();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes posted steps so the handler stops driving a detached view.
		stopAnimation();
	}
}
