/*
 * Clips an ImageView's drawing to a rounded rectangle whose corner radii come from the roundWidth
 * and roundHeight attributes. The constructor reads the radii once, and each onDraw rebuilds the
 * clip path at the view's current size, so a resize needs no extra handling.
 */
package com.fenvovan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvovan.R;

/**
 * 圆角图片：圆角大小取自 roundWidth / roundHeight（默认 5dp）。
 */
public class RoundAngleImageView extends ImageView {

	private float roundWidth;
	private float roundHeight;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 5dp converted to pixels, for example 10px at density 2.0, used for whichever attribute
		// is absent.
		float def = 5 * context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, def);
		roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, def);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
		// Saving before the clip and restoring after it limits the clip to this image's drawing,
		// so nothing drawn later on the same canvas is cut off.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
