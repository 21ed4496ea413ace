/*
 * Robolectric tests of the start flow against the server that AppHost starts. A splash with no
 * stored user leads to the guide once the system config and a device token have arrived. A splash
 * with a stored user leads to main. The guide shows its pager, and its terms, privacy and login
 * buttons each open a screen using the config's URLs. Each test waits on the app's network replies
 * by idling until a condition holds or a time limit passes.
 */
package com.garretix.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.entity.SysConfig;
import com.garretix.tools.SysConfigTool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start (splash, then guide or main) and the guide with its terms and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class StartAndGuideTest {
	/**
	 * Runs once for the class, so every test here talks to the same server, whose devices and
	 * users carry from one test to the next.
	 */
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Test
	public void loggedOutSplashOpensGuideAfterConfigAndDeviceToken() {
		Robolectric.buildActivity(StartActivity.class).setup();
		// With no user logged in, what AppHost.follow returns within 3000 ms must be the guide.
		Activity guide = AppHost.follow(3000);
		assertTrue(guide instanceof GuideActivity);
		// The token and the config both come from network replies, so the test idles up to 5000 ms
		// for both before it looks at the server.
		assertTrue(AppHost.idleUntil(() -> SysConfigTool.getDeviceToken() != null && SysConfigTool.sysConfig != null, 5000));
		// The token the app stored must be one the server recorded as a device.
		assertTrue(AppHost.server.state().devices.containsKey(SysConfigTool.getDeviceToken()));
	}

	@Test
	public void storedUserSplashOpensMain() {
		AppHost.loginAs("13800000001", "阿甲");
		Robolectric.buildActivity(StartActivity.class).setup();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand the started intent out of the poll, which
		// runs until the splash has started something or 3000 ms pass.
		assertTrue(AppHost.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 3000));
		// Main is started by its action rather than its class, and AppHost.resolve maps that
		// action back to MainActivity.
		assertEquals("com.garretix.main.main", next[0].getAction());
		assertEquals(MainActivity.class, AppHost.resolve(next[0]));
	}

	@Test
	public void guideShowsFourPagesAndOpensTermsAndPrivacy() {
		GuideActivity guide = AppHost.launch(new Intent("com.garretix.main.guide"));
		// The config supplies the terms and privacy URLs checked below, so it must be in place
		// before the links are tapped.
		assertTrue(AppHost.idleUntil(() -> SysConfigTool.sysConfig != null, 5000));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.main_start_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// The strip holds one child per page, so it still has four after moving to page 2.
		assertEquals(4, ((android.widget.LinearLayout) guide.findViewById(R.id.main_start_strip)).getChildCount());

		// Held in a local so later checks compare against the config the guide read when its links
		// were tapped.
		SysConfig config = SysConfigTool.sysConfig;
		guide.findViewById(R.id.main_login_or_register_provision).performClick();
		Activity terms = AppHost.next();
		// The terms URL reaches the page twice: as the "url" extra and as the page its WebView
		// loaded.
		assertEquals(config.getTerms(), terms.getIntent().getStringExtra("url"));
		WebView web = (WebView) terms.findViewById(R.id.auth_wv);
		assertEquals(config.getTerms(), shadowOf(web).getLastLoadedUrl());
		assertFalse(((TextView) terms.findViewById(R.id.setting_title_title)).getText().toString().isEmpty());

		AppHost.idle(900); // the guide drops a second tap within 800 ms
		guide.findViewById(R.id.main_login_or_register_privacy).performClick();
		Activity privacy = AppHost.next();
		assertEquals(config.getPrivacy(), shadowOf((WebView) privacy.findViewById(R.id.auth_wv)).getLastLoadedUrl());

		// The login tap needs the same pause as the privacy tap; without it, next() would find no
		// new screen.
		AppHost.idle(900);
		guide.findViewById(R.id.main_start_login_btn).performClick();
		assertNotNull(AppHost.next());
	}
}
