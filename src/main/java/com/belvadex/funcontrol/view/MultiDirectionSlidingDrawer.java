package com.belvadex.funcontrol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Drawer that slides down from the top: GONE when closed, VISIBLE when open. The state changes at
 * once; the slide is only a short animation.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

	private static final int DURATION = 250;

	public MultiDirectionSlidingDrawer(Context context) {
		super(context);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isOpened() {
		return getVisibility() == VISIBLE;
	}

	public void animateOpen() {
		if (isOpened()) {
			return;
		}
		setVisibility(VISIBLE);
		startAnimation(slide(-1, 0));
	}

	public void animateClose() {
		if (!isOpened()) {
			return;
		}
		startAnimation(slide(0, -1));
		setVisibility(GONE);
	}

	private Animation slide(float fromY, float toY) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		a.setDuration(DURATION);
		return a;
	}
}
