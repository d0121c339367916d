/*
 * Builds an action-bar screen from the activity_main layout with four text menu items: three are
 * always shown in the bar and one is kept in the overflow menu.
 */
package com.belvadex.funcontrol;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class ActionItems extends SherlockActivity{

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("大片").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("遥控").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("空鼠").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add("论坛").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it is in place when the window and action
		// bar are first built.
		setTheme(R.style.Theme_Sherlock);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
	}

	protected void setContent(TextView view) {
		view.setText("fuck");
	}

}
