/*
 * Drives MyMainActivity under Robolectric against Host.Box objects listening on loopback ports,
 * and asserts on the exact lines each box receives. These are "KEY DOWN", "KEY UP" and "FLING
 * intent:" lines. Boxes are made through box(), which records them so that stopBoxes closes them
 * after each test. Most tests begin with connected(), which leaves the device drawer closed. touch
 * and press dispatch synthetic MotionEvents straight to views. Host.run and Host.until turn the
 * main looper in real time so replies from network threads reach the UI. Each test in this class
 * uses its own ports.
 */
package com.belvadex.funcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvadex.funcontrol.view.DirectionSeekBar;
import com.belvadex.funcontrol.view.PadControlView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The main screen's jobs, through MyMainActivity against box stand-ins on the loopback Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Every box made in a test, closed after it whether the test passed or not.
	 */
	private final List<Host.Box> boxes = new ArrayList<>();
	/**
	 * The box connected() attached to; tests that make more boxes keep their own references.
	 */
	private Host.Box box;

	@After
	public void stopBoxes() throws Exception {
		for (Host.Box b : boxes) {
			b.close();
		}
	}

	private Host.Box box(String name, int port) throws Exception {
		Host.Box b = new Host.Box(name, port);
		boxes.add(b);
		return b;
	}

	private MyMainActivity connected(String name, int port) throws Exception {
		box = box(name, port);
		MyMainActivity activity = Host.start();
		Host.connect(activity, name);
		// Connecting leaves the drawer open; this title click closes it so the pad and buttons are
		// reachable.
		activity.findViewById(R.id.title_open).performClick();
		return activity;
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now, with metaState 0.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Both events land at (1,1), the view's top-left corner, so this suits views that act as a
	 * single button over their whole area.
	 */
	private static void press(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_UP, 1, 1);
	}

	private static String text(MyMainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Indexes follow the arrays: ll_moive_main, ll_control_main, ll_bbs_main. The lit tab must
	 * show bottom_pressed with white text; the others show bottom_normal with gray3.
	 */
	private static void assertLit(MyMainActivity activity, int lit) {
		int[] tabs = {R.id.ll_moive_main, R.id.ll_control_main, R.id.ll_bbs_main};
		int[] texts = {R.id.tv_moive_main, R.id.tv_control_main, R.id.tv_bbs_main};
		for (int i = 0; i < 3; i++) {
			View tab = activity.findViewById(tabs[i]);
			assertTrue(tab.isShown());
			assertTrue(Host.shows(tab, i == lit ? R.drawable.bottom_pressed : R.drawable.bottom_normal));
			assertEquals(activity.getResources().getColor(i == lit ? R.color.white : R.color.gray3),
					((TextView) activity.findViewById(texts[i])).getCurrentTextColor());
		}
	}

	@Test
	public void screenShowsWifiStatePadAndLitControlTab() throws Exception {
		ActivityController<MyMainActivity> controller = Host.launch();
		MyMainActivity activity = controller.get();
		// The status line is expected to show the SSID wrapped in double quotes.
		assertEquals("\"" + Host.SSID + "\"", text(activity, R.id.wifi_name));
		assertEquals("未连接", text(activity, R.id.title_devices));
		// getGlobalVisibleRect returning true means the pad is actually on screen, not only
		// attached.
		assertTrue(activity.findViewById(R.id.iv_pad).getGlobalVisibleRect(new Rect()));
		assertLit(activity, 1);

		Host.wifiOff();
		// The Wi-Fi text is expected to change only after the pause and resume, not when Wi-Fi
		// turns off.
		controller.pause().resume();
		assertEquals("未连接WiFi", text(activity, R.id.wifi_name));
	}

	@Test
	public void tabsSwitchPagesAndBackStepsBackInTheForum() throws Exception {
		MyMainActivity activity = Host.start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_page);
		// The forum tab opens page 1 but lights tab 2; the control tab opens page 0, so tab order
		// and page order differ.
		activity.findViewById(R.id.ll_bbs_main).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertLit(activity, 2);

		WebView web = (WebView) activity.findViewById(R.id.wv_content);
		assertEquals("http://bbs.example", shadowOf(web).getLastLoadedUrl());
		// History entries are pushed by hand so the WebView has a first entry to go back to.
		shadowOf(web).pushEntryToHistory("http://bbs.example");
		// This acts as following a link inside the forum; the client is expected to load it in the
		// same WebView, and that URL becomes the second history entry.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://bbs.example/t/1");
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		// On the forum page, back should step the WebView back to the first URL, keep the pager on
		// page 1, and return false.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("http://bbs.example", web.getOriginalUrl());
		assertEquals(1, pager.getCurrentItem());

		activity.findViewById(R.id.ll_control_main).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertLit(activity, 1);
	}

	@Test
	public void titleOpensAndClosesTheDrawerWithTheFoundCount() throws Exception {
		// Made before start so discovery can find it.
		box("main-drawer", 9700);
		MyMainActivity activity = Host.start();
		View drawer = activity.findViewById(R.id.drawer);
		activity.findViewById(R.id.title_open).performClick();
		Host.row(activity, "main-drawer");
		assertTrue(drawer.isShown());
		// The count is read from the list itself, so the check holds however many boxes discovery
		// finds.
		Host.until("the count", () -> text(activity, R.id.title_devices).equals("发现"
				+ ((ListView) activity.findViewById(R.id.list_devices)).getCount() + "台设备"));

		activity.findViewById(R.id.title_open).performClick();
		// With nothing connected, closing the drawer restores the not-connected title.
		assertFalse(drawer.isShown());
		assertEquals("未连接", text(activity, R.id.title_devices));
	}

	@Test
	public void padSendsItsKeysAndHeldCenterRepeatsEnter() throws Exception {
		MyMainActivity activity = connected("main-pad", 9710);
		View pad = activity.findViewById(R.id.iv_pad);
		// Fractions of the pad's size for top, bottom, left, right and centre; they pair by index
		// with keys.
		float[][] at = {{.5f, .1f}, {.5f, .9f}, {.1f, .5f}, {.9f, .5f}, {.5f, .5f}};
		String[] keys = {"DPAD_UP", "DPAD_DOWN", "DPAD_LEFT", "DPAD_RIGHT", "ENTER"};
		for (int i = 0; i < keys.length; i++) {
			touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() * at[i][0], pad.getHeight() * at[i][1]);
			touch(pad, MotionEvent.ACTION_UP, pad.getWidth() * at[i][0], pad.getHeight() * at[i][1]);
			box.expect("KEY DOWN KEYCODE_" + keys[i], "KEY UP KEYCODE_" + keys[i]);
		}

		touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, pad.getHeight() / 2f);
		Host.run(200);
		// Lines that arrived in the first 200 ms of holding the centre; at most one, the first
		// DOWN, may be there, so repeats start later than that.
		int early = box.lines.size();
		Host.run(400);
		touch(pad, MotionEvent.ACTION_UP, pad.getWidth() / 2f, pad.getHeight() / 2f);
		assertTrue(early <= 1);
		int downs = 0;
		String line;
		// A held centre arrives as repeated DOWN lines and a single UP at release; a hold of about
		// 600 ms must give at least three DOWNs.
		while ((line = box.next()).equals("KEY DOWN KEYCODE_ENTER")) {
			downs++;
		}
		assertEquals("KEY UP KEYCODE_ENTER", line);
		assertTrue("" + downs, downs >= 3);
		// Nothing after the UP, so the repeat stopped on release.
		assertTrue(box.quiet(300));
	}

	@Test
	public void overlappingAndCancelledHoldsReleaseTheirKeysAndStopRepeating() throws Exception {
		// Two overlapping holds both get ACTION_CANCEL. Each cancel must send its key's UP in
		// cancel order, and the held centre must not keep repeating during the 700 ms that follow.
		MyMainActivity activity = connected("main-cancel", 9760);
		View menu = activity.findViewById(R.id.iv_menu);
		View pad = activity.findViewById(R.id.iv_pad);
		touch(menu, MotionEvent.ACTION_DOWN, 1, 1);
		touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, pad.getHeight() / 2f);
		touch(menu, MotionEvent.ACTION_CANCEL, 1, 1);
		touch(pad, MotionEvent.ACTION_CANCEL, pad.getWidth() / 2f, pad.getHeight() / 2f);
		box.expect("KEY DOWN KEYCODE_MENU", "KEY DOWN KEYCODE_ENTER", "KEY UP KEYCODE_MENU", "KEY UP KEYCODE_ENTER");
		assertTrue(box.quiet(700));
	}

	@Test
	public void buttonsSendKeysAndFlingIntents() throws Exception {
		MyMainActivity activity = connected("main-keys", 9720);
		View menu = activity.findViewById(R.id.iv_menu);
		touch(menu, MotionEvent.ACTION_DOWN, 1, 1);
		// Advances the looper 600 ms in virtual time so menu counts as a long press. The
		// long-press fling may come anywhere before the UP, so lines are collected up to the UP
		// and only checked for containing it.
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		touch(menu, MotionEvent.ACTION_UP, 1, 1);
		List<String> got = new ArrayList<>();
		while (got.isEmpty() || !got.get(got.size() - 1).equals("KEY UP KEYCODE_MENU")) {
			got.add(box.next());
		}
		assertTrue(got.toString(), got.contains("FLING intent:#Intent;action=android.intent.action.LONG_PRESS_MENU_KEY;end"));

		press(activity.findViewById(R.id.iv_3d));
		press(menu);
		press(activity.findViewById(R.id.iv_back));
		box.expect("KEY DOWN KEYCODE_ONKEY3D", "KEY UP KEYCODE_ONKEY3D", "KEY DOWN KEYCODE_MENU",
				"KEY UP KEYCODE_MENU", "KEY DOWN KEYCODE_BACK", "KEY UP KEYCODE_BACK");
		press(activity.findViewById(R.id.iv_focus_left));
		press(activity.findViewById(R.id.iv_focus_right));
		// Focus left sends foucs_direct=2 and focus right sends 1.
		box.expect("FLING intent:#Intent;action=com.belvadex.change_focus;i.foucs_direct=2;end",
				"FLING intent:#Intent;action=com.belvadex.change_focus;i.foucs_direct=1;end");
	}

	@Test
	public void powerAsksThenSendsPowerOrEarlyPower() throws Exception {
		// Made before connecting so discovery lists it too.
		Host.Box jmgo = box("JmGO_G1pro", 9731);
		MyMainActivity activity = connected("main-power", 9730);
		View power = activity.findViewById(R.id.iv_poweroff);
		power.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancel must send nothing: the next lines this box receives are the POWER pair from the
		// later confirm.
		dialog.findViewById(R.id.iv_cancle).performClick();
		assertFalse(dialog.isShowing());

		power.performClick();
		dialog.findViewById(R.id.iv_sure).performClick();
		box.expect("KEY DOWN KEYCODE_POWER", "KEY UP KEYCODE_POWER");
		// After confirming, the dialog closes on its own, possibly later on the looper.
		Host.until("the dialog to close", () -> !dialog.isShowing());

		// Connecting to the box with this name switches the target; the same confirm then sends
		// EARLY_POWER instead of POWER. The same dialog object is expected to show again.
		Host.connect(activity, "JmGO_G1pro");
		power.performClick();
		dialog.findViewById(R.id.iv_sure).performClick();
		jmgo.expect("KEY DOWN KEYCODE_EARLY_POWER", "KEY UP KEYCODE_EARLY_POWER");
	}

	@Test
	public void volumeKeysReachTheBoxAndDraggingThePulledBarSendsSteps() throws Exception {
		MyMainActivity activity = connected("main-volume", 9740);
		// Five steps up and one down give the expected volume of 4; each onKeyDown must return
		// true, consuming the key.
		for (int i = 0; i < 5; i++) {
			assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			box.expect("KEY DOWN KEYCODE_VOLUME_UP", "KEY UP KEYCODE_VOLUME_UP");
		}
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		box.expect("KEY DOWN KEYCODE_VOLUME_DOWN", "KEY UP KEYCODE_VOLUME_DOWN");
		assertEquals(4, activity.getConnectionManager().getTarget().getCurVolume());
		assertEquals(4, ((SeekBar) activity.findViewById(R.id.sb_voice)).getProgress());

		View panel = (View) activity.findViewById(R.id.iv_pad).getParent();
		// Blocks AsyncTask's serial executor so work the panel queues there stays pending. The
		// second tap then comes before the first release has settled, and the bar must still
		// appear.
		CountDownLatch settling = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				settling.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		// Dragging the panel 300 px down pulls out the volume bar, ds_view.
		touch(panel, MotionEvent.ACTION_DOWN, 5, 10);
		touch(panel, MotionEvent.ACTION_MOVE, 5, 310);
		touch(panel, MotionEvent.ACTION_UP, 5, 310);
		// a second tap before the first release has settled
		touch(panel, MotionEvent.ACTION_DOWN, 5, 310);
		touch(panel, MotionEvent.ACTION_UP, 5, 310);
		settling.countDown();
		SeekBar bar = (SeekBar) activity.findViewById(R.id.ds_view);
		Host.until("the volume bar", () -> bar.isShown() && bar.getWidth() > 0);
		assertEquals(4, bar.getProgress());
		// The track between paddings is treated as 15 steps. Dragging from step 4 to step 7 must
		// send exactly three VOLUME_UP pairs. Example: a 300 px track gives 20 px per step, so the
		// drag goes from left+80 to left+140.
		float step = (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 15f;
		touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 4 * step, 5);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getPaddingLeft() + 7 * step, 5);
		touch(bar, MotionEvent.ACTION_UP, bar.getPaddingLeft() + 7 * step, 5);
		for (int i = 0; i < 3; i++) {
			box.expect("KEY DOWN KEYCODE_VOLUME_UP", "KEY UP KEYCODE_VOLUME_UP");
		}
		assertTrue(box.quiet(200));
		assertEquals(7, activity.getConnectionManager().getTarget().getCurVolume());
		// A task queued now must run within 2 s, so nothing is left blocking the serial executor
		// after the latch opens.
		CountDownLatch settled = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(settled::countDown);
		assertTrue(settled.await(2, TimeUnit.SECONDS));
	}

	@Test
	public void padRegionFollowsTheDownPoint() {
		// A bare 300x300 pad with no activity, to test region choice directly. Each callback
		// appends a letter and the action code: 0 down, 1 up, 2 move.
		PadControlView pad = new PadControlView(RuntimeEnvironment.getApplication());
		pad.layout(0, 0, 300, 300);
		StringBuilder got = new StringBuilder();
		pad.setOnPadClickListener(new PadControlView.OnPadClickListener() {
			public void onTopClick(MotionEvent e) {
				got.append('T').append(e.getAction());
			}

			public void onDownClick(MotionEvent e) {
				got.append('D').append(e.getAction());
			}

			public void onLeftClick(MotionEvent e) {
				got.append('L').append(e.getAction());
			}

			public void onRightClick(MotionEvent e) {
				got.append('R').append(e.getAction());
			}

			public void onCenterClick(MotionEvent e) {
				got.append('C').append(e.getAction());
			}
		});
		// Points pair with the expected letters by index. (150,101) is centre but (150,99) is top,
		// so the centre's upper edge lies between y 99 and 101; (200,140) is right.
		float[][] downs = {{150, 101}, {150, 99}, {150, 299}, {1, 150}, {299, 150}, {185, 185}, {200, 140}};
		for (float[] p : downs) {
			touch(pad, MotionEvent.ACTION_DOWN, p[0], p[1]);
		}
		assertEquals("C0T0D0L0R0C0R0", got.toString());

		got.setLength(0);
		// The region is chosen on DOWN and kept, so the MOVE and UP over other regions still go to
		// top.
		touch(pad, MotionEvent.ACTION_DOWN, 150, 10);
		touch(pad, MotionEvent.ACTION_MOVE, 290, 150);
		touch(pad, MotionEvent.ACTION_UP, 150, 290);
		assertEquals("T0T2T1", got.toString());
	}

	@Test
	public void volumeStepsFollowTheDistanceAndIsAdd() throws Exception {
		MyMainActivity activity = connected("main-steps", 9750);
		// Reflection reads the fragment's private listener so volume changes can be fed without
		// dragging.
		Field field = MainControlFragment.class.getDeclaredField("onVoiceChangeListener");
		field.setAccessible(true);
		DirectionSeekBar.OnVoiceChangeListener listener = (DirectionSeekBar.OnVoiceChangeListener) field.get(activity.fragment_control);
		// Equal values send nothing even with the flag true.
		listener.onVoiceChange(5, 5, true);
		assertTrue(box.quiet(300));
		// The key count follows the distance, |3-5| + |4-3| = 3, and the direction follows the
		// flag: (4,3,false) still sends VOLUME_DOWN.
		listener.onVoiceChange(3, 5, false);
		listener.onVoiceChange(4, 3, false);
		for (int i = 0; i < 3; i++) {
			box.expect("KEY DOWN KEYCODE_VOLUME_DOWN", "KEY UP KEYCODE_VOLUME_DOWN");
		}
		assertTrue(box.quiet(300));
		assertEquals(4, activity.getConnectionManager().getTarget().getCurVolume());
	}
}
