/*
 * Acts as its own change listener. The start of a touch drag records the progress, and the drag's
 * end compares it with the final progress, calling the voice listener with both values and the
 * direction. Progress set through setCurVolume reports nothing.
 */
package com.belvadex.funcontrol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Volume bar (0..15). Each drag reports once, at its end, the new and the starting value when
 * they differ.
 */
public class DirectionSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

	public interface OnVoiceChangeListener {
		void onVoiceChange(int voice, int preSeekbarProgress, boolean isAdd);
	}

	private static final int MAX_VOLUME = 15;

	private OnVoiceChangeListener onVoiceChangeListener;
	private int preSeekbarProgress;

	public DirectionSeekBar(Context context) {
		super(context);
		init();
	}

	public DirectionSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setMax(MAX_VOLUME);
		setOnSeekBarChangeListener(this);
	}

	public void setOnVoiceChangeListener(OnVoiceChangeListener onVoiceChangeListener) {
		this.onVoiceChangeListener = onVoiceChangeListener;
	}

	public void setCurVolume(int volume) {
		setProgress(volume);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Captured before the drag moves the thumb, so it is the value the end of the drag
		// compares against.
		preSeekbarProgress = getProgress();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int voice = getProgress();
		if (voice != preSeekbarProgress && onVoiceChangeListener != null) {
			// Example: dragging from 7 to 10 reports (10, 7, true), while ending back on 7 reports
			// nothing.
			onVoiceChangeListener.onVoiceChange(voice, preSeekbarProgress, voice > preSeekbarProgress);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}
}
