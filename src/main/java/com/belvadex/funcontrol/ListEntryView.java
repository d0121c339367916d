/*
 * Fills one device-list row from a RemoteDevice, looking up its two child TextViews by id on each
 * call, so setListEntry only works once the row's children have been inflated.
 */
package com.belvadex.funcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.tvremote.RemoteDevice;

/**
 * One row of the device list: the box's name and address, and the connect button.
 */
public class ListEntryView extends LinearLayout {

	public ListEntryView(Context context) {
		super(context);
	}

	public ListEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListEntry(RemoteDevice device) {
		TextView name = (TextView) findViewById(R.id.device_name);
		TextView address = (TextView) findViewById(R.id.device_address);
		// A null device shows empty text in both fields rather than failing.
		name.setText(device == null ? "" : device.getName());
		address.setText(device == null ? "" : device.getAddress().getHostAddress());
	}
}
