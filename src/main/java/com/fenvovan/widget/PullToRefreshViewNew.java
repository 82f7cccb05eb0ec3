/*
 * Vertical layout that puts a pull-down header and a pull-up footer around a list or scroll view
 * and turns drags at either end into refresh callbacks. All movement comes from changing the
 * header's top margin. At rest it sits at -headerHeight, a pull-down raises it toward 0, and a
 * pull-up makes it more negative, pushing the content and footer up. onInterceptTouchEvent takes a
 * gesture only when startPull sees a drag past the touch slop with the child at the matching edge.
 * onTouchEvent then moves the margin and, on release, starts a refresh or snaps back; a running
 * refresh blocks new pulls until the caller calls the matching complete method.
 */
package com.fenvovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvovan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载：头部和底部包住一个 AdapterView 或 ScrollView。
 * 列表在顶部时下拉超过头部高度松手即 onHeaderRefresh，在底部时上拉露出整个底部松手即 onFooterRefresh。
 */
public class PullToRefreshViewNew extends LinearLayout {

	public interface OnRefreshListener {
		void onHeaderRefresh(PullToRefreshViewNew view);

		void onFooterRefresh(PullToRefreshViewNew view);
	}

	/**
	 * Direction of the current drag; it stays NONE until startPull picks one.
	 */
	private static final int NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private final View header;
	private final ImageView headerImage;
	private final ProgressBar headerProgress;
	private final TextView headerText;
	private final TextView headerUpdatedAt;
	private final int headerHeight;
	private View footer;
	private ImageView footerImage;
	private ProgressBar footerProgress;
	private TextView footerText;
	private int footerHeight;

	private AdapterView<?> adapterView;
	private ScrollView scrollView;
	/**
	 * While either flag is set, startPull refuses new drags.
	 */
	private boolean headerRefreshing;
	private boolean footerRefreshing;
	private int pullState = NONE;
	/**
	 * downY is where the finger went down; startY is where the pull was recognized, so movement
	 * within the slop is not added to the offset.
	 */
	private float downY;
	private float startY;
	private final int touchSlop;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerUpdatedAt = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		// Measured with unspecified size because no layout pass has run yet in the constructor.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative margin equal to the header's height keeps it just above the visible area.
		lp.topMargin = -headerHeight;
		addView(header, 0, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after the XML children, so the footer sits below the content; this only happens
		// when the view is inflated from XML.
		footer = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		footerImage = (ImageView) footer.findViewById(R.id.pull_to_load_image);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
		footer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		footerHeight = footer.getMeasuredHeight();
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// If several children qualify, the last of each kind wins, and the adapter view takes
			// precedence in the edge checks.
			if (child instanceof AdapterView) {
				adapterView = (AdapterView<?>) child;
			} else if (child instanceof ScrollView) {
				scrollView = (ScrollView) child;
			}
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only records the start; nothing is taken on DOWN, so children still get taps.
			downY = e.getY();
			pullState = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true hands the rest of the gesture to onTouchEvent.
			return startPull(e.getY());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child consumed the down event.
			downY = y;
			pullState = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move can still start the pull here; if it doesn't, the move is ignored.
			if (pullState == NONE && !startPull(y)) {
				break;
			}
			// Half the finger travel since startY. Example: with a 60 px header, moving 150 px
			// down gives -60 + 75 = 15.
			int top = -headerHeight + (int) ((y - startY) / 2);
			if (pullState == PULL_DOWN) {
				top = Math.max(top, -headerHeight);
				setHeaderTop(top);
				// At 0 the header is fully shown, so releasing now refreshes.
				boolean release = top >= 0;
				headerText.setText(release ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				headerImage.setImageResource(release ? R.drawable.ic_pulltorefresh_arrow_up : R.drawable.ic_pulltorefresh_arrow);
			} else {
				// Clamped so a pull-up never shows the header.
				top = Math.min(top, -headerHeight);
				setHeaderTop(top);
				// Release needs the footer fully exposed: with a 60 px header and a 50 px footer
				// the margin must reach -110, which takes 100 px of upward finger travel.
				boolean release = -top >= headerHeight + footerHeight;
				footerText.setText(release ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
				footerImage.setImageResource(release ? R.drawable.ic_pulltorefresh_arrow : R.drawable.ic_pulltorefresh_arrow_up);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The final margin, not the last finger position, decides the outcome.
			int current = ((LayoutParams) header.getLayoutParams()).topMargin;
			if (pullState == PULL_DOWN && current >= 0) {
				headerRefresh();
			} else if (pullState == PULL_UP && -current >= headerHeight + footerHeight) {
				footerRefresh();
			} else if (pullState != NONE) {
				// Short pulls snap back to the resting position.
				setHeaderTop(-headerHeight);
			}
			pullState = NONE;
			break;
		}
		// Always true, so this view keeps receiving the gesture.
		return true;
	}

	private boolean startPull(float y) {
		// Once a direction is chosen, every later move continues it.
		if (pullState != NONE) {
			return true;
		}
		if (headerRefreshing || footerRefreshing) {
			return false;
		}
		float dy = y - downY;
		// The drag must exceed touchSlop, so small moves stay with the child.
		if (dy > touchSlop && isChildAtTop()) {
			pullState = PULL_DOWN;
		} else if (dy < -touchSlop && isChildAtBottom()) {
			pullState = PULL_UP;
		} else {
			return false;
		}
		startY = y;
		return true;
	}

	private boolean isChildAtTop() {
		if (adapterView != null) {
			// An empty list counts as being at the top, so it can still be refreshed.
			if (adapterView.getChildCount() == 0) {
				return true;
			}
			// At the top when the first item is visible and its top is not above the padding.
			return adapterView.getFirstVisiblePosition() == 0
					&& adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
		}
		return scrollView != null && scrollView.getScrollY() <= 0;
	}

	private boolean isChildAtBottom() {
		if (adapterView != null) {
			int n = adapterView.getChildCount();
			// An empty list never allows pull-up loading.
			if (n == 0) {
				return false;
			}
			return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
					&& adapterView.getChildAt(n - 1).getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
		}
		if (scrollView != null && scrollView.getChildCount() > 0) {
			// Bottom is reached when the content height fits within the visible height plus the
			// scroll offset.
			return scrollView.getChildAt(0).getMeasuredHeight() <= scrollView.getHeight() + scrollView.getScrollY();
		}
		// With no recognized child neither edge check passes, so no pull ever starts.
		return false;
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		// Setting the params again requests a new layout with the new margin.
		header.setLayoutParams(lp);
	}

	private void headerRefresh() {
		headerRefreshing = true;
		// Margin 0 keeps the header fully visible during the refresh.
		setHeaderTop(0);
		headerImage.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		if (onRefreshListener != null) {
			onRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefresh() {
		footerRefreshing = true;
		// Shifts everything up by the footer height, so the footer stays in view while loading.
		setHeaderTop(-headerHeight - footerHeight);
		footerImage.setVisibility(View.GONE);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (onRefreshListener != null) {
			onRefreshListener.onFooterRefresh(this);
		}
	}

	/** 下拉刷新结束，收起头部 */
	public void onHeaderRefreshComplete() {
		// The update time is stamped only if a header refresh was running; the reset below runs
		// regardless.
		if (headerRefreshing) {
			headerUpdatedAt.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
			headerUpdatedAt.setVisibility(View.VISIBLE);
		}
		headerRefreshing = false;
		setHeaderTop(-headerHeight);
		headerImage.setVisibility(View.VISIBLE);
		headerImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
	}

	/** 上拉加载结束，收起底部 */
	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		// Back to the resting margin, which hides the footer again.
		setHeaderTop(-headerHeight);
		footerImage.setVisibility(View.VISIBLE);
		footerImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.pull_to_refresh_footer_pull_label);
	}
}
