/*
 * Shows a forum page in a WebView with JavaScript and pinch zoom enabled, and uses a progress bar
 * to follow page loads. Links clicked inside the page load in the same WebView. A fling listener
 * slides a bottom view out on an upward fling and back in otherwise; a GestureDetector drives it,
 * and GestureOnTouchListener feeds that detector with touch events. onKeyDown walks back through
 * the WebView history on the back key.
 */
package com.belvadex.funcontrol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * <pre>
 * @Description: 论坛
 * </pre>
 */
public class Fragment_bbs extends Fragment {

	private static final String TAG = "Fragment_bbs";
	private View view;
	private WebView webView;
	private ProgressBar pb_loading;

	private View main_bootom_view;

	GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Either event may be null, in which case the default handling runs and the bottom
			// view is left alone.
			if (e1 == null || e2 == null) {
				return super.onFling(e1, e2, velocityX, velocityY);
			}
			// e1 is where the fling started and e2 where it ended, so a larger start Y means the
			// finger moved up. Only an upward fling while the view is visible hides it; every
			// other fling runs the show animation, even when the view is already showing.
			if (e1.getY() > e2.getY() && main_bootom_view.getVisibility() == View.VISIBLE) {
				// 上滑时隐藏底部菜单
				Log.d(TAG, "filing Down");
				// Y moves from 0 to 1 times the view's own height, so the view slides down by its
				// full height over 300 ms.
				Animation mhideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
				mhideAnimation.setDuration(300);
				main_bootom_view.setAnimation(mhideAnimation);
				main_bootom_view.setVisibility(View.INVISIBLE);
			} else {
				// 否则显示底部菜单
				Log.d(TAG, "fling up");
				// The reverse move: the view starts one own height below its place and slides back
				// up to it.
				Animation mshowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
				mshowAnimation.setDuration(300);
				main_bootom_view.setAnimation(mshowAnimation);
				main_bootom_view.setVisibility(View.VISIBLE);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};

	GestureDetector gestureDetector = new GestureDetector(getActivity(), gestureListener);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bbs, null);
		webView = (WebView) view.findViewById(R.id.wv_content);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.supportZoom();
		// Pinch zoom stays active while the on-screen zoom buttons are hidden.
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setLoadWithOverviewMode(true);
		webView.requestFocus();
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At 100 the bar is hidden. A later page load reports lower values, so the bar is
				// shown again: for example 100 and then 10 shows the bar at 10.
				if (newProgress == 100) {
					pb_loading.setVisibility(View.GONE);
				} else {
					if (pb_loading.getVisibility() == View.GONE) {
						pb_loading.setVisibility(View.VISIBLE);
					}
					pb_loading.setProgress(newProgress);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl("http://bbs.example");
		return view;
	}

	class GestureOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	}

	/**
	 * Returns false when it has handled the back key by going back in history. It returns true for
	 * any other key, or when there is no history.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& webView != null
				&& webView.canGoBack()) {
			webView.goBack();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
