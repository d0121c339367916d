package com.belvadex.funcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.tvremote.KeyboardActivity;
import com.google.android.apps.tvremote.RemoteDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;

/** The remote core's jobs, through MyMainActivity against box stand-ins on the loopback Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCoreTest {

	/**
	 * first and second stay null in tests that start fewer boxes, hence the null check when
	 * closing.
	 */
	private Host.Box first;
	private Host.Box second;

	@After
	public void stopBoxes() throws Exception {
		for (Host.Box box : new Host.Box[] {first, second}) {
			if (box != null) {
				box.close();
			}
		}
	}

	/**
	 * The title above the device list: a found-count while discovering, the connection state once
	 * connected.
	 */
	private static String title(MyMainActivity activity) {
		return ((TextView) activity.findViewById(R.id.title_devices)).getText().toString();
	}

	@Test
	public void findsBothBoxesAndConnectsToOne() throws Exception {
		first = new Host.Box("客厅", 9601);
		second = new Host.Box("卧室", 9602);
		MyMainActivity activity = Host.start();
		activity.findViewById(R.id.title_open).performClick();
		Host.row(activity, "客厅");
		Host.row(activity, "卧室");
		// Both boxes answered discovery, so the title reads two devices found.
		assertEquals("发现2台设备", title(activity));

		Host.connect(activity, "卧室");
		assertEquals("卧室", activity.getConnectionManager().getTarget().getName());
		activity.findViewById(R.id.title_open).performClick();
		assertEquals("已连接", title(activity));

		// discovery stopped: a box started now is not found
		Host.Box late = new Host.Box("书房", 9603);
		// Four seconds pass with the late box answering, yet the list must still hold only the two
		// rows.
		Host.run(4000);
		late.close();
		assertEquals(2, ((ListView) activity.findViewById(R.id.list_devices)).getAdapter().getCount());
	}

	@Test
	public void padUpReachesTheBoxAndStoppingTheBoxDisconnects() throws Exception {
		first = new Host.Box("客厅", 9611);
		MyMainActivity activity = Host.start();
		Host.connect(activity, "客厅");
		View pad = activity.findViewById(R.id.iv_pad);
		long now = SystemClock.uptimeMillis();
		// The upper middle of the pad, a tenth of its height from the top, which the pad maps to
		// the up arrow.
		float x = pad.getWidth() / 2f;
		float y = pad.getHeight() / 10f;
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		first.expect("KEY DOWN KEYCODE_DPAD_UP", "KEY UP KEYCODE_DPAD_UP");

		activity.findViewById(R.id.title_open).performClick();
		assertEquals("已连接", title(activity));
		first.close();
		// Closing the box ends its connections; the app must notice and drop its target, and after
		// a further 200 ms the title must read not connected.
		Host.until("not connected", () -> activity.getConnectionManager().getTarget() == null);
		Host.run(200);
		assertEquals("未连接", title(activity));
	}

	@Test
	public void keyboardTextReachesTheBox() throws Exception {
		first = new Host.Box("客厅", 9621);
		MyMainActivity activity = Host.start();
		Host.connect(activity, "客厅");
		KeyboardActivity keyboard = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
		EditText text = (EditText) keyboard.findViewById(R.id.et_keyboard);
		text.setText("你好 tv");
		// The send button here and the Enter key below both send the field's whole text as one
		// TEXT line.
		keyboard.findViewById(R.id.bt_keyboard_send).performClick();
		first.expect("TEXT 你好 tv");

		text.setText("ok");
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		first.expect("TEXT ok");
		// Enter's down and up together yield that single line, with nothing more within 300 ms.
		assertTrue(first.quiet(300));
	}

	@Test
	public void aQuickStopAndRestartKeepsFindingBoxes() throws Exception {
		first = new Host.Box("客厅", 9641);
		ActivityController<MyMainActivity> controller = Host.launch();
		for (int i = 0; i < 10; i++) {
			// Ten quick stop and restart cycles; discovery must still find the box afterwards.
			controller.pause().stop().restart().start().resume();
		}
		controller.get().findViewById(R.id.title_open).performClick();
		Host.row(controller.get(), "客厅");
	}

	@Test
	public void aRefusedConnectionLeavesTheAppNotConnected() throws Exception {
		MyMainActivity activity = Host.start();
		// No box listens on this port in this test, so the connection is refused.
		activity.connectToDevice(new RemoteDevice("off",
				InetAddress.getByName("127.0.0.1"), 9631));
		Host.until("the attempt to end", () -> activity.getConnectionManager().getTarget() == null);
		Host.run(200);
		assertEquals("未连接", title(activity));
		// The failure leaves the activity running, not finished, and not connected.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withoutWifiTheNoWifiDialogShows() throws Exception {
		Host.wifiOff();
		Host.speechService();
		// With Wi-Fi off, setup alone brings up the dialog asking for a Wi-Fi connection first.
		Robolectric.buildActivity(MyMainActivity.class).setup();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("WiFi不可用，请先连接WiFi网络", dialog.getMessage().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
