/*
 * Robolectric tests for the ad screen, driven through AppHost, which starts one server per class
 * and launches activities from the intents that adIntent builds. The two cached-ad tests first
 * write a generated JPEG to StartActivity.cachePath so the cover has a drawable. The remote-ad
 * test puts the same image into the server state and waits for the system config before launching.
 * Each test reads the application's queue of started activities to see whether, and when, the
 * screen hands off to the main action.
 */
package com.garretix.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.entity.AdInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The ad screen (main.ad): cached or remote cover, title, 3 s skip countdown, the ad's page. */
@RunWith(RobolectricTestRunner.class)
public class AdScreenTest {
	@BeforeClass
	public static void server() {
		// Runs once for the class, so every test here shares the same server and its state.
		AppHost.startServer();
	}

	@Test
	public void cachedAdShowsCoverTitleAndCountdownThenOpensMain() throws Exception {
		cacheCover();
		// Type 0 with a URL and no cover id is the cached case: the cover is read from the ad.jpg
		// that cacheCover wrote.
		AdActivity screen = AppHost.launch(adIntent(0, "http://ad.example/page", null));
		assertEquals("新店开业", text(screen, R.id.ad_title));
		assertNotNull(((ImageView) screen.findViewById(R.id.cover)).getDrawable());

		// After 1500 ms of looper time the label reads the skip prefix plus "2s", and nothing has
		// started yet. A further 1600 ms (3100 ms in all) passes the end of the countdown, so main
		// is started and the screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(screen.getString(R.string.notice_timer_skip) + "2s", text(screen, R.id.ad_timer));
		assertNull(startedAction());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals("com.garretix.main.main", startedAction());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tappingAnAdWithAUrlOpensItsPageAndStopsTheCountdown() throws Exception {
		cacheCover();
		AdActivity screen = AppHost.launch(adIntent(0, "http://ad.example/page", null));
		// With a non-empty URL, clicking the cover swaps the image layout for the web layout and
		// loads the URL.
		screen.findViewById(R.id.cover).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.http_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.img_layout).getVisibility());
		assertEquals("http://ad.example/page", shadowOf((WebView) screen.findViewById(R.id.ad_web)).getLastLoadedUrl());
		// Idling past the whole countdown with no start shows that the click stopped the timer, so
		// only ad_right leads on to main.
		AppHost.idle(4000);
		assertNull(startedAction());

		screen.findViewById(R.id.ad_right).performClick();
		assertEquals("com.garretix.main.main", startedAction());
	}

	@Test
	public void remoteAdLoadsItsCoverThenCountsDownToMain() throws Exception {
		String cover;
		synchronized (AppHost.server.state()) {
			// The image is stored while holding the state object's monitor, and the id it returns
			// becomes the ad's cover.
			cover = AppHost.server.state().putImage(jpeg(), "image/jpeg").id;
		}
		// the image host comes from sys/config
		assertTrue(AppHost.idleUntil(() -> com.garretix.tools.SysConfigTool.sysConfig != null, 5000));
		// Type 1 with an empty URL is the remote case; the cover id refers to the image stored on
		// the server.
		AdActivity screen = AppHost.launch(adIntent(1, "", cover));
		// Nothing here stops the countdown, so the test waits up to 10 s for main and only then
		// checks that the remote cover was drawn.
		assertTrue(AppHost.idleUntil(() -> "com.garretix.main.main".equals(startedAction()), 10000));
		assertNotNull(((ImageView) screen.findViewById(R.id.cover)).getDrawable());
	}

	private static Intent adIntent(int type, String url, String cover) {
		AdInfo ad = new AdInfo();
		ad.set_id("ad1");
		ad.setTitle("新店开业");
		ad.setUrl(url);
		ad.setCover(cover);
		Intent intent = new Intent("com.garretix.main.ad");
		// The screen reads the AdInfo from the "ad" extra and the cached or remote mode from the
		// "type" extra.
		intent.putExtra("ad", ad);
		intent.putExtra("type", type);
		return intent;
	}

	/** The cover the app keeps in StartActivity.cachePath for the cached ad. */
	static void cacheCover() throws Exception {
		File dir = new File(StartActivity.cachePath);
		// mkdirs creates the cache directory if it is missing before ad.jpg is written into it.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "ad.jpg"))) {
			out.write(jpeg());
		}
	}

	static byte[] jpeg() throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Encodes a blank 108×192 RGB image as JPEG using the desktop ImageIO, which is available
		// in JVM-run tests.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(108, 192, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	private static String startedAction() {
		// getNextStartedActivity removes the intent it returns, so each call yields a later start,
		// or null once the queue is empty.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getAction();
	}

	private static String text(AdActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
