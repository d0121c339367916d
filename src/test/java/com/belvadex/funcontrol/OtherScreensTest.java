package com.belvadex.funcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import net.rentavan.app.module.systemutils.CMDExecute;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** ActionItems' action bar, the protocol page, the air-mouse page (MainMouseFragment) and CMDExecute. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	/**
	 * Set only by connected(); tests that never connect leave it null, and stopBox skips it.
	 */
	private Host.Box box;

	@After
	public void stopBox() throws Exception {
		if (box != null) {
			box.close();
		}
	}

	/**
	 * Walks the tree depth first, parent before children in child order, collecting the text of
	 * each shown TextView, so the list follows layout order, which the string comparisons below
	 * rely on.
	 */
	private static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		// The instanceof check in the loop condition ends the loop at once for a view with no
		// children, so no separate branch is needed.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	private MyMainActivity connected(int port, Intent intent) throws Exception {
		// Created first and stored in the field, so stopBox closes it even if a later step fails.
		box = new Host.Box("客厅", port);
		Host.wifiOn();
		Host.speechService();
		// Wi-Fi and the speech service are set up before the build because setup() runs the
		// activity's start-up at once; the intent, null or a share, becomes its starting intent.
		MyMainActivity activity = Robolectric.buildActivity(MyMainActivity.class, intent).setup().visible().get();
		Host.connect(activity, "客厅");
		return activity;
	}

	private static View mousePage(MyMainActivity activity, MainMouseFragment fragment) {
		// Adds the fragment over the whole content view, then lets 100 ms of work run so the
		// commit and whatever it starts have happened before the view is returned.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		Host.run(100);
		return fragment.getView();
	}

	private static void press(View view) {
		// A down and then an up at (0, 0) with time 0 are enough for the views under test to send
		// a key down and a key up.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void actionItemsShowsThreeActionsAndOneInTheOverflow() {
		ActionItems activity = Robolectric.buildActivity(ActionItems.class).setup().visible().get();
		ArrayList<View> more = new ArrayList<>();
		// Finds the overflow button by its content description; its parent is the action row whose
		// shown texts are the three actions.
		activity.getWindow().getDecorView().findViewsWithText(more, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals("[大片, 遥控, 论坛]", shownTexts((View) more.get(0).getParent()).toString());
		more.get(0).performClick();
		Host.run(100);
		// The overflow menu opens in a window of its own, so the last view added to the window
		// manager holds the one item that did not fit.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		assertEquals("[空鼠]", shownTexts(windows.get(windows.size() - 1)).toString());
	}

	@Test
	public void protocolPageLoadsItsAsset() throws Exception {
		ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
		// Checks the URL the WebView was asked to load; the open below throws if the asset is
		// missing, so the page has a file to show.
		assertEquals("file:///android_asset/protocol.htm", shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl());
		activity.getAssets().open("protocol.htm").close();
	}

	@Test
	public void airMouseMovesWithTheGyroscope() throws Exception {
		MyMainActivity activity = connected(9811, null);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added to the sensor manager before the fragment exists, so it can be found
		// when the fragment is switched on.
		Sensor gyro = ShadowSensor.newInstance(16);
		shadowOf(sensors).addSensor(gyro);
		MainMouseFragment fragment = new MainMouseFragment();
		View page = mousePage(activity, fragment);
		View onOff = page.findViewById(R.id.btn_open_close);
		// Switching on swaps the control centre for the click button and registers the fragment as
		// the sensor's listener.
		onOff.performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.control_center_mouse_click).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.control_center).getVisibility());
		assertTrue(shadowOf(sensors).hasListener(fragment, gyro));
		// The box line carries the movement the fragment computed from these three readings.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(gyro).setValues(new float[] {1f, 0.5f, -2f}).build(), gyro);
		box.expect("MOVE 6 -3");
		onOff.performClick();
		assertFalse(shadowOf(sensors).hasListener(fragment));
		assertEquals(View.VISIBLE, page.findViewById(R.id.control_center).getVisibility());

		// Switched on again so that the removal below, not the button, has to unregister the
		// listener.
		onOff.performClick();
		activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		Host.run(100);
		assertFalse(shadowOf(sensors).hasListener(fragment));
	}

	@Test
	public void mouseButtonClicks() throws Exception {
		View page = mousePage(connected(9821, null), new MainMouseFragment());
		press(page.findViewById(R.id.control_center_mouse_click));
		box.expect("KEY DOWN BTN_MOUSE", "KEY UP BTN_MOUSE");
	}

	@Test
	public void arrowsSendTheirDpadKeys() throws Exception {
		View page = mousePage(connected(9831, null), new MainMouseFragment());
		int[] arrows = {R.id.control_arrow_up, R.id.control_arrow_down, R.id.control_arrow_left, R.id.control_arrow_right};
		for (int i = 0; i < arrows.length; i++) {
			// Builds the Dpad key name for the i-th arrow, in the same order as the ids above.
			String key = "KEYCODE_DPAD_" + new String[] {"UP", "DOWN", "LEFT", "RIGHT"}[i];
			press(page.findViewById(arrows[i]));
			box.expect("KEY DOWN " + key, "KEY UP " + key);
		}
	}

	@Test
	public void sharedUrlIsFlung() throws Exception {
		// A share intent with a URL as its text; once the mouse page is up, the URL is flung to
		// the box.
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "http://example.com/v?id=1");
		mousePage(connected(9841, send), new MainMouseFragment());
		box.expect("FLING http://example.com/v?id=1");
	}

	@Test
	public void sharedTextThatIsNoUrlShowsTheError() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "打开电视");
		MyMainActivity activity = connected(9851, send);
		mousePage(activity, new MainMouseFragment());
		assertEquals(activity.getString(R.string.error_could_not_send_url), ShadowToast.getTextOfLatestToast());
		// Text that is not a URL brings the error toast, and no line reaches the box within 500
		// ms.
		assertTrue(box.quiet(500));
	}

	@Test
	public void cmdExecuteReturnsTheOutputOrNull() throws Exception {
		// ls in the assets folder lists only the protocol page; with no folder given, or a command
		// that cannot be run, run returns null.
		assertEquals("protocol.htm\n", new CMDExecute().run(new String[] {"ls"}, "src/main/assets"));
		assertNull(new CMDExecute().run(new String[] {"ls"}, null));
		assertNull(new CMDExecute().run(new String[] {"no-such-command"}, "."));
	}
}
