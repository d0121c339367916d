/*
 * Runs an endless alpha pulse only while the view is in a window: it starts on attach and is
 * cleared on detach.
 */
package com.belvadex.funcontrol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Hint image that slowly fades in and out while attached.
 */
public class BreatheImageView extends ImageView {

	private static final int PERIOD = 1200;

	public BreatheImageView(Context context) {
		super(context);
	}

	public BreatheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Fades from full opacity to 0.2 over PERIOD ms, then REVERSE plays it back, so one full
		// breath in and out takes 2400 ms.
		Animation breathe = new AlphaAnimation(1f, 0.2f);
		breathe.setDuration(PERIOD);
		breathe.setRepeatCount(Animation.INFINITE);
		breathe.setRepeatMode(Animation.REVERSE);
		startAnimation(breathe);
	}

	@Override
	protected void onDetachedFromWindow() {
		clearAnimation();
		super.onDetachedFromWindow();
	}
}
