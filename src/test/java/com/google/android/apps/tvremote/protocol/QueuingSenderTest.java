/*
 * Checks that QueuingSender holds commands while it has no sender and replays them in order to the
 * sender it is handed, then passes later commands straight on. Setting the sender to null starts
 * queueing again, and what is queued then goes only to the next sender. Recorder logs each call as
 * one line.
 */
package com.google.android.apps.tvremote.protocol;

import static org.junit.Assert.assertEquals;

import com.google.anymote.Key;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class QueuingSenderTest {

	/** Writes each command as the box would print it. */
	private static final class Recorder implements ICommandSender {
		/**
		 * Each call appends one line, so the list's order is the order of calls.
		 */
		final List<String> lines = new ArrayList<>();

		@Override
		public void key(Key.Code code, Key.Action action) {
			lines.add(action + " " + code);
		}

		@Override
		public void string(String text) {
			lines.add(text);
		}

		@Override
		public void flingUrl(String url) {
			lines.add(url);
		}

		@Override
		public void moveRelative(int dx, int dy) {
			lines.add(dx + "," + dy);
		}
	}

	@Test
	public void queuesUntilABoxIsHandedOverThenPassesStraightOn() {
		QueuingSender sender = new QueuingSender();
		sender.key(Key.Code.KEYCODE_HOME, Key.Action.DOWN);
		sender.string("abc");
		sender.moveRelative(6, -3);
		Recorder box = new Recorder();
		sender.setSender(box);
		assertEquals(List.of("DOWN KEYCODE_HOME", "abc", "6,-3"), box.lines);

		sender.flingUrl("http://a");
		assertEquals("http://a", box.lines.get(3));

		sender.setSender(null);
		sender.string("later");
		// After the null, the first recorder gets nothing more; "later" waits for the next one.
		assertEquals(4, box.lines.size());
		Recorder next = new Recorder();
		sender.setSender(next);
		assertEquals(List.of("later"), next.lines);
	}
}
