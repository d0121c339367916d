package com.belvadex.funcontrol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start: MyMainActivity under Robolectric, its host here, with the phone's Wi-Fi on this
 * machine's loopback so that discovery reaches box stand-ins running here. After a few seconds it
 * prints the devices listed and the title, and writes a screenshot of the window, on a common
 * phone screen (Robolectric's default screen is smaller than a phone's).
 * Run: mvn -q test-compile exec:exec@start [-Dscreenshot=/abs/path.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartMain {

	public static void main(String[] args) {
		// a system property, because Robolectric loads this class again in its own class loader
		System.setProperty("screenshot", args.length > 0 ? args[0] : "screenshot.png");
		Result result = JUnitCore.runClasses(StartMain.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Host.wifiOn();
		Host.speechService();
		MyMainActivity activity = Robolectric.buildActivity(MyMainActivity.class).setup().visible().get();
		Host.run(4000);
		ListView devices = (ListView) activity.findViewById(R.id.list_devices);
		for (int i = 0; i < devices.getAdapter().getCount(); i++) {
			System.out.println("device: " + devices.getAdapter().getItem(i));
		}
		System.out.println("title: " + ((TextView) activity.findViewById(R.id.title_devices)).getText());
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		String screenshot = System.getProperty("screenshot");
		try (OutputStream out = new FileOutputStream(screenshot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + screenshot);
	}
}
