/*
 * Runs as a bound service that places a draggable floating button over other apps and uses that
 * button to drive cloud speech dictation. onCreate adds the overlay, creates the recognizer and
 * sets its parameters, and onDestroy undoes both. A tap on the button opens KeyboardActivity and a
 * long press starts listening. Each recognized result is parsed from JSON and posted to the
 * Handler that a client supplies through setHandler, after binding and obtaining the service from
 * MyBinder. showTip toasts report the start and end of speech and any errors.
 */
package com.belvadex.funcontrol.speech;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.apps.tvremote.KeyboardActivity;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.belvadex.funcontrol.R;

import java.util.concurrent.TimeUnit;

public class SpeechService extends Service {
	private static final long MIN_TOAST_PERIOD = TimeUnit.SECONDS.toMillis(3);
	public static final String PREFER_NAME = "com.iflytek.setting";
	private static final String TAG = "SpeechService";
	LinearLayout mFloatLayout;
	ImageView mFloatView;
	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;
	private Toast mToast;
	private SpeechRecognizer mSpeechRecognizer;

	private Handler handler;

	/**
	 * The init result code is ignored. The only error checks are the return value of
	 * startListening and onError.
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};

	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int volume) {
			Log.d(TAG, "onVolumeChanged " + volume);
		}

		@Override
		public void onBeginOfSpeech() {
			Log.d(TAG, "onBeginOfSpeech ");
			showTip("onBeginOfSpeech");
		}

		@Override
		public void onEndOfSpeech() {
			Log.d(TAG, "onEndOfSpeech ");
			showTip("onEndOfSpeech");
		}

		// Each non-null result is posted under the key "str" to the handler set through setHandler;
		// before any client has set one, results are dropped. Partial and final results are
		// posted alike; isLast is ignored.
		@Override
		public void onResult(RecognizerResult recognizerResult, boolean isLast) {
			Log.d(TAG, "onResult..result = "
					+ (recognizerResult == null ? null : recognizerResult.getResultString()));
			if (recognizerResult != null) {
				String text = JsonParser.parseIatResult(recognizerResult
						.getResultString());
				Log.d(TAG, "text = " + text);
				// The message's what stays 0, so a handler can tell these messages apart only by
				// the bundle contents.
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("str", text);
				m.setData(b);
				if (handler != null) {
					handler.sendMessage(m);
				}
			} else {
				Log.d(TAG, "understander result:null");
				showTip("识别结果不正确。");
			}
		}

		@Override
		public void onError(SpeechError speechError) {
			Log.d(TAG, "onError " + speechError.getErrorCode());
			showTip("onError Code：" + speechError.getErrorCode());
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
		}
	};

	private MyBinder myBinder = new MyBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		createFloatView();
		// 初始化SpeechUtility
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		// 初始化对象
		mSpeechRecognizer = SpeechRecognizer.createRecognizer(this,
				mInitListener);
		// 设置参数
		setParam();

		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// If the process is killed after a start, the system recreates the service and redelivers
		// the last intent; the intent itself is never read.
		return START_REDELIVER_INTENT;
	}

	@SuppressWarnings("deprecation")
	private void createFloatView() {
		Log.d(TAG, "createFloatView..");
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);

		// TYPE_PHONE places the overlay above ordinary app windows and needs the system alert
		// window permission. FLAG_NOT_FOCUSABLE leaves key input with the window underneath.
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

		// With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, and the
		// button starts at 100,100.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 100;
		wmParams.y = 100;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.hovering_tool,
				null);
		mWindowManager.addView(mFloatLayout, wmParams);

		mFloatView = (ImageView)mFloatLayout.findViewById(R.id.iv_hovering_tool);

		// Unspecified measure specs give the image a measured size before the first layout pass;
		// the drag handler needs that size to center the button under the finger.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		mFloatView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Centers the button on the finger, 25 px higher. With a 60x60 button touched
					// at raw (400, 300), x = 400 - 30 = 370 and y = 300 - 30 - 25 = 245.
					wmParams.x = (int) event.getRawX()
							- mFloatView.getMeasuredWidth() / 2;
					wmParams.y = (int) event.getRawY()
							- mFloatView.getMeasuredHeight() / 2 - 25;
					mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				}
				// Returning false passes the event on, so click and long-click detection still
				// run.
				return false;
			}
		});

		mFloatView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SpeechService.this,KeyboardActivity.class);
				// NEW_TASK is required when an activity is started from a service context rather
				// than an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SpeechService.this.startActivity(i);
			}
		});

		mFloatView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 开始识别，并设置监听器
				int scode = mSpeechRecognizer.startListening(mRecognizerListener);
				showTip("startUnderstanding...");
				if (scode != 0) {
					showTip("Error Code：" + scode);
				}
				// Returning true consumes the long press, so the tap handler does not also open
				// KeyboardActivity.
				return true;
			}
		});
	}

	/**
	 * 参数设置
	 */
	public void setParam() {
		// Runs from onCreate right after the recognizer is created, since every line dereferences
		// it. The JSON result type matches the JsonParser.parseIatResult call in onResult.
		Log.d(TAG, "setParam ");
		// 设置语言
		mSpeechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 设置语音前端点:静音超时时间
		mSpeechRecognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
		mSpeechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
		// 设置语音后端点:后端点静音检测时间
		mSpeechRecognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
		mSpeechRecognizer.setParameter(SpeechConstant.NLP_VERSION, "1.0");
		// 设置返回结果格式
		mSpeechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
		// 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
		// 注：该参数暂时只对在线听写有效
		mSpeechRecognizer.setParameter(SpeechConstant.ASR_PTT, "1");
		mSpeechRecognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, "/sdcard/iflytek/wavaudio.pcm");
	}

	private void showTip(final String tip) {
		// A single toast is reused. Cancelling it before setText makes a new tip replace the
		// current one at once instead of queuing behind it.
		mToast.cancel();
		mToast.setText(tip);
		mToast.show();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind..");
		return myBinder;
	}

	/**
	 * Local binder: a client in the same process casts the IBinder from onBind to MyBinder and
	 * calls getService to reach setHandler.
	 */
	public class MyBinder extends Binder {
		public SpeechService getService() {
			return SpeechService.this;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind..");
		return super.onUnbind(intent);
	}

	/**
	 * The overlay is added straight to WindowManager, so it must be removed here or it stays on
	 * screen. The recognizer is released too, so it stops listening and calls back no more.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy..");
		mSpeechRecognizer.destroy();
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}

	/**
	 * Replaces any earlier handler; passing null stops result delivery.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
