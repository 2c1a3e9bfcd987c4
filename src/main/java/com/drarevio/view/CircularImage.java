/*
 * Clips every draw to a circle centred in the view whose diameter equals the shorter side, so the
 * drawable outside that circle is never drawn.
 */
package com.drarevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片只画在View中间的圆里。
 */
public class CircularImage extends ImageView {
	private final Path mCircle = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw because the view's size may change; for example, a
		// 200x100 view gives centre (100, 50) and radius 50.
		mCircle.reset();
		mCircle.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip from carrying over to later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(mCircle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
