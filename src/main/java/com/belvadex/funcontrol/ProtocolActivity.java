/*
 * Shows a bundled HTML page from the app's assets in a WebView, with JavaScript enabled for that
 * page.
 */
package com.belvadex.funcontrol;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class ProtocolActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		WebView wView = (WebView) findViewById(R.id.web);
		wView.getSettings().setJavaScriptEnabled(true);
		wView.loadUrl("file:///android_asset/protocol.htm");
	}

}
