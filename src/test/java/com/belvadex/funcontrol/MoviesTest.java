/*
 * Checks the movie page by adding the activity's fragment_main into the content view of a
 * connected MyMainActivity. A recommendation JSON is first written to the "moive.sp" preferences
 * under "top_moive". The tests then check the card texts, the detail page, and the FLING lines the
 * box receives. The fetch tests set the JVM http proxy to a loopback port so the app's requests
 * reach a local HttpServer. stop clears those properties, closes the box, stops the server, and
 * destroys the activity if a test left it alive.
 */
package com.belvadex.funcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvadex.stub.RecommendServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/** The movie page's jobs: Fragment_Main attached to MyMainActivity, with a box and the recommendation server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

	/**
	 * Path relative to the working directory; used both as the cached list and as what
	 * RecommendServer serves.
	 */
	private static final String JSON = "stubs/recommend.json";
	private Host.Box box;
	private HttpServer server;
	private ActivityController<MyMainActivity> page;

	@After
	public void stop() throws Exception {
		// The proxy properties are JVM-wide, so clearing them keeps later tests' requests off the
		// local port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (box != null) {
			box.close();
		}
		if (server != null) {
			server.stop(0);
		}
		// aClosedPageFetchesNoMore destroys the page itself; this check keeps it from being
		// destroyed twice.
		if (page != null && !page.get().isDestroyed()) {
			page.pause().stop().destroy();
		}
	}

	private MyMainActivity open(int boxPort, String cache) throws Exception {
		// The port in the name keeps each test's box distinct.
		box = new Host.Box("影院" + boxPort, boxPort);
		page = Host.launch();
		MyMainActivity a = page.get();
		Host.connect(a, "影院" + boxPort);
		// commit writes the value before the fragment reads it. A null value removes the key, so
		// no list is cached and the page must fetch.
		a.getSharedPreferences("moive.sp", 0).edit().putString("top_moive", cache).commit();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, a.fragment_main).commit();
		// Runs the fragment transaction and the page's first load.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static ViewGroup cards(MyMainActivity a) {
		// The first child of gv_moive holds the cards; it already has one child before any list
		// loads.
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.gv_moive)).getChildAt(0);
	}

	private static String text(View v, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(((TextView) v.findViewById(id)).getText()).append('|');
		}
		return s.toString();
	}

	private void expectFling(String... parts) {
		// Uri.decode undoes the percent-encoding in the intent text so ids and search words
		// compare as typed.
		String line = Uri.decode(box.next());
		assertTrue(line, line.startsWith("FLING intent:"));
		for (String part : parts) {
			assertTrue(line, line.contains(part));
		}
	}

	@Test
	public void cachedListShowsCardsOpensDetailsPlaysThemAndBackCloses() throws Exception {
		// Edits one movie to a null douban_grade and another to an empty video_duration; the empty
		// duration must show as "0分钟" on the third card.
		String json = new String(Files.readAllBytes(Paths.get(JSON)), "UTF-8")
				.replace("\"douban_total\": \"3560\"", "\"douban_grade\": null, \"douban_total\": \"3560\"")
				.replace("\"video_duration\": \"5820\"", "\"video_duration\": \"\"");
		MyMainActivity a = open(9901, json);
		ViewGroup cards = cards(a);
		assertEquals(4, cards.getChildCount());
		int[] ids = {R.id.tv_movie_name, R.id.tv_moive_time, R.id.tv_moive_score};
		assertEquals("山河远行|90分钟/剧情/冒险|8.1|", text(cards.getChildAt(0), ids));
		assertEquals("夜航|110分钟/悬疑|7.5|", text(cards.getChildAt(1), ids));
		assertEquals("小城之夏|0分钟/喜剧/家庭|7.2|", text(cards.getChildAt(2), ids));

		// Play on a card sends show_video_detail with that movie's id without opening the detail
		// page.
		cards.getChildAt(2).findViewById(R.id.ib_play_on_tv).performClick();
		expectFling("S.cmd_ex=show_video_detail", "S.video_id=100003");

		cards.getChildAt(1).findViewById(R.id.ll_movie_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pages = (ViewGroup) a.findViewById(R.id.fl_main_movie);
		// Opening a card adds the detail page as the second child of fl_main_movie and hides the
		// cards.
		View detail = pages.getChildAt(1);
		assertEquals("夜航|110分钟 - 悬疑|导演：陈静,赵强|主演：刘洋|　　一班深夜航班上，乘客接连失踪。|", text(detail,
				R.id.tv_moive_name, R.id.tv_movie_time, R.id.tv_movie_diretor, R.id.tv_movie_actor, R.id.tv_des));
		assertFalse(cards.isShown());
		detail.findViewById(R.id.ib_play_on_tv).performClick();
		expectFling("S.cmd_ex=show_video_detail", "S.video_id=100002");

		// Back closes the detail page, leaving fl_main_movie with one child and the cards shown
		// again.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pages.getChildCount());
		assertTrue(cards.isShown());

		cards.getChildAt(2).findViewById(R.id.ll_movie_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The detail page joins duration and genres with " - " where the card uses "/", and the
		// empty duration still reads 0.
		assertEquals("0分钟 - 喜剧/家庭|", text(pages.getChildAt(1), R.id.tv_movie_time));
	}

	@Test
	public void fetchRetriesUntilTheServerAnswersThenCachesAndShowsTheList() throws Exception {
		// The proxy points at 9912 before anything listens there, so the first fetches fail.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9912");
		MyMainActivity a = open(9911, null);
		// Three seconds with nothing listening; the fragment must keep retrying.
		Host.run(3000);
		server = RecommendServer.start(JSON, 9912);
		Host.run(1500);
		// Within 1.5 s of the server starting the list is still not shown, so the next retry comes
		// later than that.
		assertEquals(1, cards(a).getChildCount());
		Host.until("the fetched list", () -> cards(a).getChildCount() == 4);
		assertEquals("山河远行|", text(cards(a).getChildAt(0), R.id.tv_movie_name));
		// The cache is compared after passing the file through JSONObject, matching the
		// re-serialised form the app stores.
		assertEquals(new JSONObject(new String(Files.readAllBytes(Paths.get(JSON)), "UTF-8")).toString(),
				a.getSharedPreferences("moive.sp", 0).getString("top_moive", null));
	}

	@Test
	public void aClosedPageFetchesNoMore() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9932");
		AtomicInteger asked = new AtomicInteger();
		// Answers every request with status 500 and counts requests.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9932), 0);
		server.createContext("/", exchange -> {
			asked.incrementAndGet();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		open(9931, null);
		Host.until("the first fetch", () -> asked.get() > 0);
		page.pause().stop().destroy();
		int before = asked.get();
		// The count must not grow in the 6 s after destroy, so closing the page stops the retries.
		Host.run(6000);
		assertEquals(before, asked.get());
	}

	@Test
	public void searchSendsTheSearchIntent() throws Exception {
		MyMainActivity a = open(9921, null);
		a.findViewById(R.id.ib_search).performClick();
		// The started intent is handed to a new SearchActivity, since Robolectric does not launch
		// it.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		((TextView) search.findViewById(R.id.et_search)).setText("西游");
		search.findViewById(R.id.bt_search).performClick();
		// Searching sends show_search with the typed text as key.
		expectFling("S.cmd_ex=show_search", "S.key=西游");
	}
}
