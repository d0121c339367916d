package com.belvadex.funcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvadex.funcontrol.speech.SpeechService;
import com.belvadex.stub.TvBox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the host gives the app here: the phone's Wi-Fi on this machine's loopback, box stand-ins
 * that the app finds there, and the speech service for the app's bind request.
 */
final class Host {

	static final String SSID = "loopback-wifi";

	private Host() {
	}

	/** Wi-Fi off, as a phone reports it: disabled, with no address and an empty DHCP record. */
	static void wifiOff() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		shadowOf(wifi).setDhcpInfo(new DhcpInfo());
	}

	/** Wi-Fi on, address 127.0.0.1, network 127.0.0.0/8, so discovery broadcasts to 127.255.255.255. */
	static void wifiOn() throws IOException {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setSSID(SSID);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x000000ff;
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	/** Robolectric runs no service manager, so it hands the app's bind request a service built here. */
	static SpeechService speechService() {
		SpeechService service = Robolectric.buildService(SpeechService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), SpeechService.class),
				service.onBind(new Intent()));
		return service;
	}

	/** Starts MyMainActivity as the phone would, on the loopback Wi-Fi. */
	static MyMainActivity start() throws IOException {
		return launch().get();
	}

	/** Starts it as start() does, keeping the controller for a test that stops or closes it. */
	static ActivityController<MyMainActivity> launch() throws IOException {
		wifiOn();
		speechService();
		return Robolectric.buildActivity(MyMainActivity.class).setup().visible();
	}

	/** The row of the device list that shows the named box, once discovery has found it. */
	static View row(MyMainActivity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.list_devices);
		View[] found = new View[1];
		until(name + " in the list", () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView text = (TextView) list.getChildAt(i).findViewById(R.id.device_name);
				if (name.contentEquals(text.getText())) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Opens the drawer, taps connect on the box's row and waits until the row shows it connected. */
	static void connect(MyMainActivity activity, String name) {
		if (!activity.findViewById(R.id.list_devices).isShown()) {
			activity.findViewById(R.id.title_open).performClick();
		}
		row(activity, name).findViewById(R.id.connect_btn).performClick();
		until("connected to " + name, () -> shows(row(activity, name).findViewById(R.id.connect_btn), R.drawable.connected));
	}

	/** True when the view's background is the given drawable resource. */
	static boolean shows(View view, int drawable) {
		return view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawable;
	}

	/** Runs the main looper for a while in real time, so network threads can answer. */
	static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(50);
		}
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			run(50);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** A box stand-in whose received command lines a test can read. */
	static final class Box implements AutoCloseable {
		final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		final TvBox box;

		Box(String name, int port) throws IOException {
			box = new TvBox(name, port, lines::add);
		}

		/** The next line the box received, keeping the main looper running meanwhile. */
		String next() {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				String line = lines.poll();
				if (line != null) {
					return line;
				}
				run(20);
			}
			fail("the box received nothing");
			return null;
		}

		void expect(String... expected) {
			for (String line : expected) {
				assertEquals(line, next());
			}
		}

		/** True when nothing more arrives within the given time. */
		boolean quiet(long millis) throws InterruptedException {
			run(millis);
			return lines.poll(1, TimeUnit.MILLISECONDS) == null;
		}

		@Override
		public void close() throws IOException {
			box.close();
		}
	}
}
