package com.belvadex.funcontrol;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;

public class ActionItems extends SherlockActivity{

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Action flag 2 keeps an item in the action bar and 0 sends it to the overflow menu, so
		// only the third item is in overflow.
		menu.add("大片").setShowAsAction(2);
		menu.add("遥控").setShowAsAction(2);
		menu.add("空鼠").setShowAsAction(0);
		menu.add("论坛").setShowAsAction(2);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so the action bar is built with it.
		setTheme(R.style.Theme_Sherlock);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
	}

	protected void setContent(TextView view) {
		view.setText("fuck");
	}

}
