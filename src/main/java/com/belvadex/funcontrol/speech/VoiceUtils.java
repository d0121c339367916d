/*
 * Wraps four speech SDK engines created once in initVoice: a synthesizer, a dictation recognizer,
 * a spoken-language understander and a text understander. Results are never returned to callers.
 * The three recognition listeners reduce each result to a string for sendReceMSg, and their errors
 * go to onRecognizerError. Those two methods, like startMoive, startApp, startWeather and
 * startMusic, build an intent, serialize it with URI_INTENT_SCHEME and pass it to the
 * QueuingSender's flingUrl. getVoiceUtils keeps one shared instance built from the first context
 * and sender it receives, and ignores the arguments of later calls.
 */
package com.belvadex.funcontrol.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.apps.tvremote.protocol.QueuingSender;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.TextUnderstander;
import com.iflytek.cloud.TextUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;

import net.rentavan.app.module.systemutils.ChineseToPY;

public class VoiceUtils {
	private static final String TAG = "VoiceUtils";
	// 语音听写对象
	private SpeechRecognizer mIat;
	// 语音识别： SpeechUnderstander
	private SpeechUnderstander mSpeechUnderstander;
	// 语音合成：SpeechSynthesizer
	private SpeechSynthesizer mTts;
	// 语音语义：TextUnderstander
	private TextUnderstander mTextUnderstander;

	/**
	 * Static, so the instance and the Context it was built with last for the life of the process.
	 */
	private static VoiceUtils voiceUtils;
	private QueuingSender queuingSender;

	public static final int MSG_TEXTUNDERSTANDER = 1;
	public static final int MSG_SPEECHRECONGNIZER = 2;
	public static final int MSG_SPEECHSYNTHESIZER = 3;
	public static final int MSG_ON_BEGINOFSPEECH = 4;
	public static final int MSG_ON_ENDOFSPEECH = 5;
	public static final int MSG_ON_ERROR = 6;

	private Context context;

	/**
	 * Init codes are ignored. Engine failures surface only through the listeners' onError.
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};

	public VoiceUtils(Context context, QueuingSender queuingSender) {
		this.queuingSender = queuingSender;
		this.context = context;
		initVoice(context);
	}

	public VoiceUtils(Context context) {
		initVoice(context);
		this.context = context;
	}

	/**
	 * The null check inside the lock stops two threads that both saw null from each building an
	 * instance.
	 */
	public static VoiceUtils getVoiceUtils(Context context,
			QueuingSender queuingSender) {
		if (voiceUtils == null) {
			synchronized (VoiceUtils.class) {
				if (voiceUtils == null) {
					voiceUtils = new VoiceUtils(context, queuingSender);
				}
			}
		}
		return voiceUtils;
	}

	/**
	 * Both constructors call this before any play, understand or recognize method can run, and
	 * those methods dereference the engines set here.
	 */
	public void initVoice(Context context) {
		// 创建合成对象
		mTts = SpeechSynthesizer.createSynthesizer(context, null);
		// 设置发音人
		mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
		// 设置语速
		mTts.setParameter(SpeechConstant.SPEED, "50");
		// 设置音量
		mTts.setParameter(SpeechConstant.VOLUME, "80");
		// 设置合成音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, "./sdcard/iflytek.pcm");

		// 初始化语义理解对象
		mTextUnderstander = new TextUnderstander(context, mInitListener);

		// 初始化识别无UI识别对象
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(context, null);
		// 设置听写参数，具体参数设置可查看文档
		mIat.setParameter(SpeechConstant.DOMAIN, "iat");
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
		// 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
		// 注：该参数暂时只对在线听写有效
		mIat.setParameter(SpeechConstant.ASR_PTT, "1");

		// 初始化
		mSpeechUnderstander = SpeechUnderstander.createUnderstander(context,
				null);
		// This engine returns XML, set below, which mUnderstanderListener reads with XmlParser;
		// mIat's results are read with JsonParser.parseIatResult instead.
		mSpeechUnderstander.setParameter(SpeechConstant.ACCENT, "mandarin");
		// 设置语音前端点:静音超时时间
		mSpeechUnderstander.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点:后端点静音检测时间
		mSpeechUnderstander.setParameter(SpeechConstant.VAD_EOS, "1000");
		mSpeechUnderstander.setParameter(SpeechConstant.NLP_VERSION, "1.0");
		// 设置返回结果格式
		mSpeechUnderstander.setParameter(SpeechConstant.RESULT_TYPE, "xml");
		// 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
		// 注：该参数暂时只对在线听写有效
		mSpeechUnderstander.setParameter(SpeechConstant.ASR_PTT, "1");

	}

	/**
	 * 语音播放
	 */
	public void playVoice(String voiceStr) {
		mTts.startSpeaking(voiceStr, mSynListener);
	}

	/**
	 * 语义识别
	 * 
	 * @param textStr
	 */
	public void understanderText(String textStr) {
		mTextUnderstander.understandText(textStr, searchListener);
	}

	/**
	 * 语音识别
	 */
	public void understanderVoice() {
		// Any session in progress is stopped before a new one starts.
		if (mSpeechUnderstander.isUnderstanding()) {
			mSpeechUnderstander.stopUnderstanding();
		}
		mSpeechUnderstander.startUnderstanding(mUnderstanderListener);
	}

	/**
	 * 停止语音理解
	 */
	public void stopUnderstanderVoice() {
		if (mSpeechUnderstander.isUnderstanding()) {
			mSpeechUnderstander.stopUnderstanding();
		}
	}

	/**
	 * 语音转换
	 */
	public void recognizerVoice() {
		// Partial results build up in recognizerResult and are sent once as a whole when isLast
		// arrives.
		mIat.startListening(mRecoListener);
	}

	private SynthesizerListener mSynListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
		}
	};

	/**
	 * Parses the result with JsonParser.parseGrammarResult and sends the text through sendReceMSg
	 * as command 3.
	 */
	private TextUnderstanderListener searchListener = new TextUnderstanderListener() {
		@Override
		public void onResult(final UnderstanderResult result) {
			Log.d("Result:", result.getResultString());
			String res = JsonParser.parseGrammarResult(result
					.getResultString());
			Log.d("Result:", res);

			Message m = new Message();
			m.what = MSG_TEXTUNDERSTANDER;
			Bundle b = new Bundle();
			b.putString("result", res);
			m.setData(b);
			sendReceMSg(res);
		}

		@Override
		public void onError(SpeechError error) {
			onRecognizerError();
		}

	};

	/**
	 * Dictation text collected across onResult calls. It is null between sessions and is reset to
	 * null after the last result and on error.
	 */
	private StringBuilder recognizerResult = null;
	/**
	 * 关键字识别监听器
	 */
	private RecognizerListener mRecoListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume) {
		}

		/**
		 * 返回结果
		 * 
		 * @param results
		 *            回调对象
		 * @param isLast
		 *            是否说完,说话音量低的时候，不会识别出结果
		 */
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Pieces are appended in arrival order, and only the last one triggers a send. Partial
			// pieces "hello " and "big " followed by a last "world" send "hello big world".
			String result = JsonParser.parseIatResult(results.getResultString());
			if (!isLast) {
				if (recognizerResult == null) {
					recognizerResult = new StringBuilder(result);
				} else {
					recognizerResult.append(result);
				}
			} else {
				if (recognizerResult == null) {
					recognizerResult = new StringBuilder(result);
				} else {
					recognizerResult.append(result);
				}
				String res = recognizerResult.toString();
				Message m = new Message();
				m.what = MSG_SPEECHRECONGNIZER;
				Bundle b = new Bundle();
				b.putString("result", res);
				m.setData(b);
				sendReceMSg(res);
				// Clearing and then nulling the builder makes the next session start a fresh one,
				// so earlier text never leaks into it.
				recognizerResult.delete(0, recognizerResult.length());
				recognizerResult = null;
			}
		}

		@Override
		public void onError(SpeechError error) {
			error.getPlainDescription(true);
			recognizerResult = null;
			onRecognizerError();
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
		}
	};

	private SpeechUnderstanderListener mUnderstanderListener = new SpeechUnderstanderListener() {

		@Override
		public void onResult(UnderstanderResult result) {
			Log.d(TAG, "Speech understander result：" + result);
			String resultStr = result.getResultString();
			String text = XmlParser.parseNluResultWithoutSrc(resultStr);
			Log.d(TAG, "Speech understander text：" + text);

			// Fields are split on ";;" and matched as label:value. Text without ";;" sends
			// nothing. A field is tested for "rawtext:" first, then "name:", then "focus".
			if (text.contains(";;")) {
				String[] texts = text.split(";;");
				String rawtext = null;
				String cityString = "";
				String focus = null;
				for (int i = 0; i < texts.length; i++) {
					if (texts[i].contains("rawtext:")) {
						rawtext = texts[i].substring("rawtext:".length());
					} else if (texts[i].contains("name:")) {
						cityString = texts[i].substring("name:".length());
					} else if (texts[i].contains("focus")) {
						focus = texts[i].substring("focus:".length());
					}
				}
				Log.d(TAG, "rawtext = " + rawtext);
				// When a focus is present, cityString is sent whatever the focus is; rawtext is
				// sent only when no focus was found. For "rawtext:weather;;focus:weather" with
				// <city_s>Beijing</city_s> in the XML, "Beijing" is sent.
				if (focus != null) {
					if (focus.equals("weather")) {
						if (resultStr.contains("city_s")) {
							// Takes the text between the first <city_s> and </city_s>, overriding
							// any name: field. The guard tests only for "city_s", so both tags
							// must be present.
							int startInt = resultStr.indexOf("<city_s>")
									+ "<city_s>".length();
							int endInt = resultStr.indexOf("</city_s>");
							cityString = resultStr
									.substring(startInt, endInt);
						}
					} else if (focus.equals("video")) {

					} else if (focus.equals("app")) {

					} else if (focus.equals("music")) {

					}
					sendReceMSg(cityString);
				} else if (rawtext != null) {
					sendReceMSg(rawtext);
				}
			}
		}

		@Override
		public void onError(SpeechError error) {
			onRecognizerError();
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
		}

		@Override
		public void onVolumeChanged(int volume) {
		}
	};

	private void sendSendMSg(String msg) {
		Message m = new Message();
		m.what = MSG_SPEECHRECONGNIZER;
		Bundle b = new Bundle();
		b.putString("result", msg);
		m.setData(b);
	}

	/**
	 * The receiver tells these messages apart by the int "command" extra on action
	 * com.belvadex.voice: 3 here, 4 for weather, 5 for music and 0 for errors.
	 */
	public void sendReceMSg(String msg) {
		Log.d(TAG, "sendReceMSg...");
		Intent mgIntent = new Intent();
		mgIntent.setAction("com.belvadex.voice");
		mgIntent.putExtra("command", 3);
		mgIntent.putExtra("result", msg);
		queuingSender.flingUrl(mgIntent.toUri(Intent.URI_INTENT_SCHEME));
	}

	/**
	 * Uses the same action as the adapter's play button, but with cmd_ex "show_search" and the
	 * movie name under "key", so the TV searches instead of opening a detail page.
	 */
	public void startMoive(String movieName) {
		Intent mgIntent = new Intent();
		mgIntent.setAction("com.starcor.hunan.mgtv");
		mgIntent.putExtra("cmd_ex", "show_search");
		mgIntent.putExtra("key", movieName);
		queuingSender.flingUrl(mgIntent.toUri(Intent.URI_INTENT_SCHEME));
	}

	public void startApp(String appName) {
		// The receiver gets ChineseToPY.getPinYinHeadChar's output under "data", not the app name
		// itself.
		String appHeadChar = ChineseToPY.getPinYinHeadChar(appName);
		Intent intent = new Intent();
		intent.setAction("com.branotro.market.command");
		intent.putExtra("command", "search");
		intent.putExtra("data", appHeadChar);
		queuingSender.flingUrl(intent.toUri(Intent.URI_INTENT_SCHEME));
	}

	public void startWeather(String cityName) {
		Intent mgIntent = new Intent();
		mgIntent.setAction("com.belvadex.voice");
		mgIntent.putExtra("command", 4);
		mgIntent.putExtra("select_city", cityName);
		queuingSender.flingUrl(mgIntent.toUri(Intent.URI_INTENT_SCHEME));
	}

	public void startMusic(String musicName) {
		Intent mgIntent = new Intent();
		mgIntent.setAction("com.belvadex.voice");
		mgIntent.putExtra("command", 5);
		mgIntent.putExtra("musicName", musicName);
		queuingSender.flingUrl(mgIntent.toUri(Intent.URI_INTENT_SCHEME));
	}

	/**
	 * Called on any understanding or dictation error. It sends command 0 with no result extra.
	 */
	public void onRecognizerError() {
		Intent mgIntent = new Intent();
		mgIntent.setAction("com.belvadex.voice");
		mgIntent.putExtra("command", 0);
		queuingSender.flingUrl(mgIntent.toUri(Intent.URI_INTENT_SCHEME));
	}
}
