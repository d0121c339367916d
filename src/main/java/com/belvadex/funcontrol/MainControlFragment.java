/*
 * Turns the remote-control screen into key events for a connected receiver. Every button, the
 * five-way pad and the volume slider call the hosting MyMainActivity's onTouch on press and
 * onRelease on release, so the activity must be a MyMainActivity as well as a BaseActivity. Keys
 * that may be held start a shared Timer that re-sends the press until release, and only one repeat
 * runs at a time. Focus switching and a long press on menu are sent instead as intent URIs through
 * the QueuingSender fetched in onCreateView. The power button asks for confirmation in a dialog
 * before anything is sent.
 */
package com.belvadex.funcontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.apps.tvremote.BaseActivity;
import com.google.android.apps.tvremote.protocol.QueuingSender;
import com.google.android.apps.tvremote.util.Action;
import com.google.anymote.Key;
import com.iflytek.cloud.SpeechUtility;
import com.belvadex.funcontrol.view.BreatheImageView;
import com.belvadex.funcontrol.view.DirectionSeekBar;
import com.belvadex.funcontrol.view.PadControlView;
import com.belvadex.funcontrol.view.PullPushView;

import java.util.Timer;
import java.util.TimerTask;

public class MainControlFragment extends SherlockFragment {

	private static final String TAG = "MainControlFragment";

	/**
	 * Action and extra of the intent flung to the receiver to move focus; the extra carries
	 * FOCUS_RIGHT (1) or FOCUS_LEFT (2).
	 */
	private static final String ACTION_CHANGE_FOUCS = "com.belvadex.change_focus";
	/**
	 * Action of the intent sent when the menu button is long-pressed.
	 */
	private static final String ACTION_LONGPRESS_MENU = "android.intent.action.LONG_PRESS_MENU_KEY";

	private static final String EXTRA_FOCUS_DIRECT = "foucs_direct";

	private static final int FOCUS_RIGHT = 1;
	private static final int FOCUS_LEFT = 2;

	private View mainPadView;

	private PullPushView rv_main;
	private PadControlView padControlView;
	private ImageView iv_poweroff;
	private ImageView iv_3d;
	private ImageView iv_home;
	private ImageView iv_menu;
	private ImageView iv_back;
	private ImageView iv_focus_left;
	private ImageView iv_focus_right;
	private ImageView down_tip;
	private ImageView iv_volume_add;
	private ImageView iv_volume_del;
	private BreatheImageView bi_tip;

	private SeekBar sb_voice;
	private DirectionSeekBar ds_view;

	private Dialog exitDialg;
	private View exitView;

	/**
	 * Command sender taken from the activity in onCreateView, used to fling intent URIs rather
	 * than key codes.
	 */
	private QueuingSender mQueuingSender;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets up the speech SDK with its app id each time the fragment is created.
		SpeechUtility.createUtility(getActivity(), "appid=" + "YOUR_IFLYTEK_APPID");
	}

	/**
	 * Handles the power button and the two buttons of the confirmation dialog inflated in
	 * initDialog.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_cancle:
				if (exitDialg != null) {
					exitDialg.dismiss();
				}
				break;
			case R.id.iv_sure:
				// OK sends a full power press on a new thread, so the 20 ms sleep between touch
				// and release does not block the UI thread. When the previously connected device's
				// name matches the given model string, ignoring case, the early-power key code is
				// used instead of the plain power key.
				new Thread(new Runnable() {

					@Override
					public void run() {

						Log.d(TAG, "get name = "
								+ ((MyMainActivity) getActivity()).previousRemoteDevice.getName());
						if (((MyMainActivity) getActivity()).previousRemoteDevice.getName()
								.equalsIgnoreCase("JmGO_G1pro")) {
							((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_EARLY_POWER);
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_EARLY_POWER);
						} else {
							((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_POWER);
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_POWER);
						}

						// The dialog is dismissed only after the release has been sent.
						if (exitDialg != null) {
							exitDialg.dismiss();
						}
					}
				}).start();

				break;
			case R.id.iv_poweroff:
				showExitDialog();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Receives the new level from the direction slider and replays the change on the receiver as
	 * single volume steps.
	 */
	private DirectionSeekBar.OnVoiceChangeListener onVoiceChangeListener = new DirectionSeekBar.OnVoiceChangeListener() {

		@Override
		public void onVoiceChange(int voice, int preSeekbarProgress,
				boolean isAdd) {
			Log.d(TAG, "voice = " + voice + "  preSeekbarProgress = " + preSeekbarProgress);
			// With no connected target, nothing is stored or sent.
			if (((MyMainActivity) getActivity()).getConnectionManager().getTarget()==null) {
				return;
			}
			((BaseActivity)getActivity()).getConnectionManager().getTarget().setCurVolume(voice);
			// Runs once per step of difference. For example, voice 12 and preSeekbarProgress 9
			// give i = 1, 2, 3, so three VOLUME_UP actions; equal values send none. Only isAdd
			// picks the direction.
			for (int i = 1; Math.abs(voice - preSeekbarProgress) - i >= 0; i++) {
				if (isAdd) {
					Action.VOLUME_UP
					.execute(((BaseActivity)getActivity()).getCommands());
				} else {
					Action.VOLUME_DOWN
					.execute(((BaseActivity)getActivity()).getCommands());
				}
				
			}
		}
	};
	/**
	 * Shared by the 3D, home, menu, back, volume and focus buttons; the view id decides what is
	 * sent.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only DOWN and UP are handled, with CANCEL taken as UP, so MOVE events send nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Home, menu and volume keys also start the repeat timer, while 3D and back send a
				// single press.
				switch (v.getId()) {
				case R.id.iv_poweroff:
					Log.d(TAG, "get name = "
							+ ((MyMainActivity) getActivity()).previousRemoteDevice.getName());
					if (((MyMainActivity) getActivity()).previousRemoteDevice.getName()
							.equalsIgnoreCase("JmGO_G1pro")
							|| ((MyMainActivity) getActivity()).previousRemoteDevice.getName()
									.equalsIgnoreCase("JmGO_G1pr")) {
						((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_EARLY_POWER);
					} else {
						((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_POWER);
					}

					break;
				case R.id.iv_3d:
					((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_ONKEY3D);
					break;
				case R.id.iv_home:
					((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_HOME);
					onRepeatTask(event, Key.Code.KEYCODE_HOME);
					break;
				case R.id.iv_menu:
					((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_MENU);
					onRepeatTask(event, Key.Code.KEYCODE_MENU);
					break;
				case R.id.iv_back:
					((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_BACK);
					break;
				case R.id.iv_focus_left:
					((MyMainActivity) getActivity()).onTouch(null);
					Intent i1 = new Intent(ACTION_CHANGE_FOUCS);
					i1.putExtra(EXTRA_FOCUS_DIRECT, FOCUS_LEFT);
					mQueuingSender.flingUrl(i1.toUri(Intent.URI_INTENT_SCHEME));
					break;
				case R.id.iv_focus_right:
					((MyMainActivity) getActivity()).onTouch(null);
					Intent i2 = new Intent(ACTION_CHANGE_FOUCS);
					i2.putExtra(EXTRA_FOCUS_DIRECT, FOCUS_RIGHT);
					mQueuingSender.flingUrl(i2.toUri(Intent.URI_INTENT_SCHEME));
					break;
				case R.id.iv_volume_add:
					((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_VOLUME_UP);
					onRepeatTask(event, Key.Code.KEYCODE_VOLUME_UP);
					break;
				case R.id.iv_volume_del:
					((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_VOLUME_DOWN);
					onRepeatTask(event, Key.Code.KEYCODE_VOLUME_DOWN);
					break;
				default:
					break;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Each release mirrors its press, and the keys that repeat also stop the timer
				// here.
				switch (v.getId()) {
				case R.id.iv_poweroff:
					((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_POWER);
					break;
				case R.id.iv_3d:
					((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_ONKEY3D);
					break;
				case R.id.iv_home:
					((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_HOME);
					onRepeatTask(event, Key.Code.KEYCODE_HOME);
					break;
				case R.id.iv_menu:
					((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_MENU);
					onRepeatTask(event, Key.Code.KEYCODE_MENU);
					break;
				case R.id.iv_back:
					((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_BACK);
					break;
				case R.id.iv_volume_add:
					((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_VOLUME_UP);
					onRepeatTask(event, Key.Code.KEYCODE_VOLUME_UP);
					break;
				case R.id.iv_volume_del:
					((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_VOLUME_DOWN);
					onRepeatTask(event, Key.Code.KEYCODE_VOLUME_DOWN);
					break;
				default:
					break;
				}
			}

			// Returning false leaves the event unconsumed, so the view still runs its own click
			// and long-click handling, which the menu button's long-press listener depends on.
			return false;
		}
	};
	/**
	 * All five pad regions follow one pattern: DOWN presses the key and starts repeating it, and
	 * UP or CANCEL releases it and stops the repeat. The center maps to ENTER and each side to its
	 * matching DPAD key.
	 */
	private PadControlView.OnPadClickListener onPadClickListener = new PadControlView.OnPadClickListener() {

		@Override
		public void onCenterClick(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_ENTER);
				onRepeatTask(event, Key.Code.KEYCODE_ENTER);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_ENTER);
				onRepeatTask(event, Key.Code.KEYCODE_ENTER);
				break;

			default:
				break;
			}

		}

		@Override
		public void onLeftClick(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_DPAD_LEFT);
				onRepeatTask(event, Key.Code.KEYCODE_DPAD_LEFT);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_DPAD_LEFT);
				onRepeatTask(event, Key.Code.KEYCODE_DPAD_LEFT);
				break;

			default:
				break;
			}

		}

		@Override
		public void onRightClick(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_DPAD_RIGHT);
				onRepeatTask(event, Key.Code.KEYCODE_DPAD_RIGHT);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_DPAD_RIGHT);
				onRepeatTask(event, Key.Code.KEYCODE_DPAD_RIGHT);
				break;

			default:
				break;
			}

		}

		@Override
		public void onTopClick(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_DPAD_UP);
				onRepeatTask(event, Key.Code.KEYCODE_DPAD_UP);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_DPAD_UP);
				onRepeatTask(event, Key.Code.KEYCODE_DPAD_UP);
				break;

			default:
				break;
			}

		}

		@Override
		public void onDownClick(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((MyMainActivity) getActivity()).onTouch(Key.Code.KEYCODE_DPAD_DOWN);
				onRepeatTask(event, Key.Code.KEYCODE_DPAD_DOWN);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				((MyMainActivity) getActivity()).onRelease(Key.Code.KEYCODE_DPAD_DOWN);
				onRepeatTask(event, Key.Code.KEYCODE_DPAD_DOWN);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The sender must be set before initView, because the long-click and focus handlers use
		// it.
		mQueuingSender = (QueuingSender) ((BaseActivity) getActivity()).getCommands();
		// Inflated without attaching; the container only supplies layout parameters.
		mainPadView = inflater.inflate(R.layout.layout_mianpad, container, false);
		initView();
		initDialog();
		return mainPadView;
	}

	private void initDialog() {
		// The dialog is built once per view creation and reused on every power press.
		exitDialg = new AlertDialog.Builder(getActivity(), R.style.dialog).create();

		// Inflated without a parent; it becomes the dialog's content only in showExitDialog.
		exitView = LayoutInflater.from(getActivity()).inflate(R.layout.exit_dialog, null);

		exitView.findViewById(R.id.iv_cancle).setOnClickListener(onClickListener);
		exitView.findViewById(R.id.iv_sure).setOnClickListener(onClickListener);
	}

	private void showExitDialog() {
		// Content is set after show() because an AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		exitDialg.show();
		exitDialg.getWindow().setContentView(exitView);
	}

	private void initView() {
		rv_main = (PullPushView) mainPadView.findViewById(R.id.rv_main);
		// 初始化整个高度
		DisplayMetrics dm = new DisplayMetrics();
		// The screen height in pixels sizes the pull-down panel.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		rv_main.initView(dm.heightPixels);

		padControlView = (PadControlView) mainPadView.findViewById(R.id.iv_pad);

		iv_poweroff = (ImageView) mainPadView.findViewById(R.id.iv_poweroff);
		iv_3d = (ImageView) mainPadView.findViewById(R.id.iv_3d);
		iv_home = (ImageView) mainPadView.findViewById(R.id.iv_home);
		iv_menu = (ImageView) mainPadView.findViewById(R.id.iv_menu);
		iv_back = (ImageView) mainPadView.findViewById(R.id.iv_back);
		iv_focus_left = (ImageView) mainPadView.findViewById(R.id.iv_focus_left);
		iv_focus_right = (ImageView) mainPadView.findViewById(R.id.iv_focus_right);
		down_tip = (ImageView) mainPadView.findViewById(R.id.down_tip);
		iv_volume_add = (ImageView) mainPadView.findViewById(R.id.iv_volume_add);
		iv_volume_del = (ImageView) mainPadView.findViewById(R.id.iv_volume_del);
		bi_tip = (BreatheImageView) mainPadView.findViewById(R.id.bi_tip);

		sb_voice = (SeekBar) mainPadView.findViewById(R.id.sb_voice);
		ds_view = (DirectionSeekBar) mainPadView.findViewById(R.id.ds_view);

		padControlView.setOnPadClickListener(onPadClickListener);
		ds_view.setOnVoiceChangeListener(onVoiceChangeListener);

		iv_3d.setOnTouchListener(onTouchListener);
		iv_home.setOnTouchListener(onTouchListener);
		iv_menu.setOnTouchListener(onTouchListener);
		iv_back.setOnTouchListener(onTouchListener);
		iv_volume_add.setOnTouchListener(onTouchListener);
		iv_volume_del.setOnTouchListener(onTouchListener);
		iv_focus_left.setOnTouchListener(onTouchListener);
		iv_focus_right.setOnTouchListener(onTouchListener);
		// Power uses a click listener, so a tap opens the confirmation dialog instead of sending a
		// key.
		iv_poweroff.setOnClickListener(onClickListener);
		// The flag starts absent and reads as false, so the first launch hides down_tip. Because
		// both branches store true, every later launch hides bi_tip instead.
		SharedPreferences sp = getActivity().getSharedPreferences("jianguoconfig", Context.MODE_PRIVATE);
		if (sp.getBoolean("firsttime", false)) {
			bi_tip.setVisibility(View.INVISIBLE);
			sp.edit().putBoolean("firsttime", true).commit();
		} else {
			down_tip.setVisibility(View.INVISIBLE);
			sp.edit().putBoolean("firsttime", true).commit();
		}
		// 长按 menu 按钮
		iv_menu.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Sends only the intent URI; no key code is pressed for the long press.
				Intent i1 = new Intent(ACTION_LONGPRESS_MENU);
				mQueuingSender.flingUrl(i1.toUri(Intent.URI_INTENT_SCHEME));
				return false;
			}
		});
		// Each time the panel is shown, the direction slider is refreshed from the target's stored
		// level.
		rv_main.setOnShowStatusChangeListener(new PullPushView.OnShowStatusChangeListener() {

			@Override
			public void isShow(boolean isShow) {
				if (isShow) {
					updataCurVolumeUI();
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Copies the target's stored volume into sb_voice, and isadd does not change the result.
	 * Returns early with no connected target.
	 */
	public void addVoice(boolean isadd) {
		if (((MyMainActivity) getActivity()).getConnectionManager().getTarget()==null) {
			return;
		}
		int curVolume = ((MyMainActivity) getActivity()).getConnectionManager().getTarget().getCurVolume();
		if (isadd) {
			sb_voice.setProgress(curVolume);
		} else {
			sb_voice.setProgress(curVolume);
		}
	}

	/**
	 * Pushes the target's stored volume into the direction slider; skipped when no target is
	 * connected.
	 */
	public void updataCurVolumeUI() {
		if (((MyMainActivity) getActivity()).getConnectionManager().getTarget()==null) {
			return;
		}
		int curVolume = ((MyMainActivity) getActivity()).getConnectionManager().getTarget().getCurVolume();
		Log.d(TAG, "updataCurVolumeUI curVolume = " + curVolume);
		ds_view.setCurVolume(curVolume);
	}

	/**
	 * One timer and task are shared by every repeating key, so only the most recently pressed key
	 * keeps repeating.
	 */
	private Timer timer;
	private TimerTask task;

	// Repeats the key while the button stays pressed; a new press ends the repeat of an earlier one
	private void onRepeatTask(final MotionEvent event, final Key.Code keyCode) {
		// DOWN cancels any running timer, then a new one waits 350 ms and re-sends the touch every
		// 100 ms on the timer thread. Holding for 700 ms gives repeats at 350, 450, 550 and 650
		// ms.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (timer != null) {
				timer.cancel();
			}
			task = new TimerTask() {

				@Override
				public void run() {
					((MyMainActivity) getActivity()).onTouch(keyCode);
				}
			};

			timer = new Timer();
			timer.schedule(task, 350, 100);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Cancelling ends the repeats; this branch expects an earlier DOWN to have created the
			// timer.
			timer.cancel();
		}
	}

	/**
	 * hide true swaps the focus arrows for the volume buttons, turns off pulling and hides
	 * down_tip; false restores the arrows and pulling and shows down_tip.
	 */
	public void hideFocus(boolean hide) {
		if (hide) {
			iv_focus_left.setVisibility(View.GONE);
			iv_focus_right.setVisibility(View.GONE);
			iv_volume_del.setVisibility(View.VISIBLE);
			iv_volume_add.setVisibility(View.VISIBLE);
			// 设置滑动隐藏
			rv_main.enablePull(false);
			down_tip.setVisibility(View.GONE);
		} else {
			iv_focus_left.setVisibility(View.VISIBLE);
			iv_focus_right.setVisibility(View.VISIBLE);
			iv_volume_del.setVisibility(View.GONE);
			iv_volume_add.setVisibility(View.GONE);
			// 设置滑动显示
			rv_main.enablePull(true);
			down_tip.setVisibility(View.VISIBLE);
		}

	}
}
