/*
 * Hit-tests the round pad. The ACTION_DOWN of each press fixes a region, and that press's later
 * events go to the same callback, so a finger sliding across the pad stays on one direction.
 * Touches are always consumed, even with no listener set.
 */
package com.belvadex.funcontrol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Round D-pad image. The press's DOWN point picks the region (centre circle, else the dominant
 * axis of the offset from the middle); all events of that press go to the region's callback.
 */
public class PadControlView extends ImageView {

	public interface OnPadClickListener {
		void onTopClick(MotionEvent event);

		void onDownClick(MotionEvent event);

		void onLeftClick(MotionEvent event);

		void onRightClick(MotionEvent event);

		void onCenterClick(MotionEvent event);
	}

	private static final int CENTER = 0;
	private static final int TOP = 1;
	private static final int DOWN = 2;
	private static final int LEFT = 3;
	private static final int RIGHT = 4;

	private OnPadClickListener onPadClickListener;
	/**
	 * Kept between the events of one press; only ACTION_DOWN changes it.
	 */
	private int region = CENTER;

	public PadControlView(Context context) {
		super(context);
	}

	public PadControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPadClickListener(OnPadClickListener onPadClickListener) {
		this.onPadClickListener = onPadClickListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			region = regionAt(event.getX(), event.getY());
		}
		if (onPadClickListener == null) {
			return true;
		}
		switch (region) {
		case TOP:
			onPadClickListener.onTopClick(event);
			break;
		case DOWN:
			onPadClickListener.onDownClick(event);
			break;
		case LEFT:
			onPadClickListener.onLeftClick(event);
			break;
		case RIGHT:
			onPadClickListener.onRightClick(event);
			break;
		default:
			onPadClickListener.onCenterClick(event);
			break;
		}
		return true;
	}

	private int regionAt(float x, float y) {
		float dx = x - getWidth() / 2f;
		float dy = y - getHeight() / 2f;
		// The centre circle's radius is a sixth of the shorter side. Example: on a 300x300 view
		// the middle is (150,150) and r is 50. A touch at (160,100) gives dx 10 and dy -50, so
		// distance squared is 2600, which is more than 2500. The vertical offset is larger, so the
		// result is TOP.
		float r = Math.min(getWidth(), getHeight()) / 6f;
		if (dx * dx + dy * dy <= r * r) {
			return CENTER;
		}
		// Equal offsets on a diagonal fall to TOP or DOWN.
		if (Math.abs(dx) > Math.abs(dy)) {
			return dx < 0 ? LEFT : RIGHT;
		}
		return dy < 0 ? TOP : DOWN;
	}
}
