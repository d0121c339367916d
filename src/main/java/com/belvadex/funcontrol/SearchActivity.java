/*
 * Sends the text field's contents to the box as a movie search, from either the button or the
 * keyboard's search action. It packs the text into an intent, turns that into a URI, and flings it
 * through the shared command sender.
 */
package com.belvadex.funcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.apps.tvremote.BaseActivity;

/**
 * Sends the typed movie name to the box as a movie search.
 */
public class SearchActivity extends BaseActivity {

	private EditText et_search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		et_search = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled; returning false for any other action leaves
				// it to the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					return search();
				}
				return false;
			}
		});
	}

	/** Returns true so the keyboard's search action counts as handled. */
	private boolean search() {
		Intent mgIntent = new Intent();
		mgIntent.setAction("com.starcor.hunan.mgtv");
		mgIntent.putExtra("cmd_ex", "show_search");
		mgIntent.putExtra("key", et_search.getText().toString());
		// The intent is never started on the phone. Its intent: URI goes out as a fling, queued
		// until a box is connected.
		getCommands().flingUrl(mgIntent.toUri(Intent.URI_INTENT_SCHEME));
		return true;
	}
}
