/*
 * Covers the floating voice icon that SpeechService puts in a window: a long press starts
 * recognition, heard text goes to the connected box, a tap opens the keyboard and a drag moves the
 * icon. JsonParser's rule of joining each word's first candidate is checked on its own.
 */
package com.belvadex.funcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belvadex.funcontrol.speech.JsonParser;
import com.belvadex.funcontrol.speech.SpeechService;
import com.google.android.apps.tvremote.KeyboardActivity;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Voice input: SpeechService's overlay icon, bound by MyMainActivity, sending what is heard to a box. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

	/**
	 * Only the first test connects to a box; stopBox skips null.
	 */
	private Host.Box box;

	@After
	public void stopBox() throws Exception {
		if (box != null) {
			box.close();
		}
	}

	/**
	 * Searches every view added to the window manager for the icon, since it sits in a window the
	 * service added rather than in an activity's view.
	 */
	private static View icon() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			View icon = view.findViewById(R.id.iv_hovering_tool);
			if (icon != null) {
				return icon;
			}
		}
		throw new AssertionError("no icon in the window");
	}

	@Test
	public void longPressSendsWhatIsHeardToTheBox() throws Exception {
		box = new Host.Box("客厅", 9801);
		Host.connect(Host.start(), "客厅");
		View icon = icon();
		assertTrue(icon.performLongClick());
		assertEquals("startUnderstanding...", ShadowToast.getTextOfLatestToast());
		// Two words, 打开 and 电视, joined into one TEXT line for the box.
		SpeechRecognizer.hear("{\"ws\":[{\"cw\":[{\"w\":\"打开\"}]},{\"cw\":[{\"w\":\"电视\"}]}]}");
		box.expect("TEXT 打开电视");
		// A null result gives the error toast and sends nothing.
		SpeechRecognizer.hear(null);
		assertEquals("识别结果不正确。", ShadowToast.getTextOfLatestToast());
		assertTrue(box.quiet(500));
		// A failure shows its code in the toast unchanged.
		SpeechRecognizer.fail(10118);
		assertEquals("onError Code：10118", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aResultBeforeAnyClientBindsIsDropped() {
		// The service runs with no client bound, so a heard result goes nowhere: no new toast
		// replaces the start message and nothing throws.
		Robolectric.buildService(SpeechService.class).create();
		assertTrue(icon().performLongClick());
		SpeechRecognizer.hear("{\"ws\":[{\"cw\":[{\"w\":\"打开\"}]}]}");
		assertEquals("startUnderstanding...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOpensTheKeyboardAndDragMovesTheIcon() throws Exception {
		Host.start();
		View icon = icon();
		icon.performClick();
		assertEquals(KeyboardActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// A move centres the icon on the touch point, with y raised by a further 25.
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 500, 0));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) ((View) icon.getParent()).getLayoutParams();
		assertEquals(300 - icon.getMeasuredWidth() / 2, params.x);
		assertEquals(500 - icon.getMeasuredHeight() / 2 - 25, params.y);
	}

	@Test
	public void parsesTheFirstCandidateOfEachWord() {
		// Only the first candidate of each word counts and a word with no candidates adds nothing;
		// an empty word list and an empty string both give an empty result.
		assertEquals("打开电视机", JsonParser.parseIatResult(
				"{\"ws\":[{\"cw\":[{\"w\":\"打开\"},{\"w\":\"大开\"}]},{\"cw\":[]},{\"cw\":[{\"w\":\"电视\"}]},{\"cw\":[{\"w\":\"机\"}]}]}"));
		assertEquals("", JsonParser.parseIatResult("{\"ws\":[]}"));
		assertEquals("", JsonParser.parseIatResult(""));
	}
}
