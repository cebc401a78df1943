package com.pribenix.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose drawn image turns by degree about its centre. setDegree may be called from
 * any thread, so it redraws with postInvalidate.
 */
public class CircleImageView extends ImageView {
	/**
	 * Volatile so the UI thread's onDraw sees a degree set on another thread.
	 */
	private volatile float degree;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getDegree() {
		return degree;
	}

	public void setDegree(float degree) {
		this.degree = degree;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the rotation from applying to anything drawn after this view's
		// image.
		canvas.save();
		canvas.rotate(degree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
