/*
 * Sends broadcasts through the Robolectric application so that the manifest's receivers handle
 * them the way Android would deliver them. Each broadcast is followed by 100 ms of idling, and the
 * test then takes the next started intent from the application's queue. Tests that need a
 * signed-in user call AppHost.loginAs first; the logged-out push case depends on there being no
 * login. Some flows go one step further: AppHost.launch and AppHost.follow run the started screen
 * and the screen it passes control to.
 */
package com.garretix.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.chat.NotifyActivity;
import com.garretix.entity.AdInfo;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.LogoutDialog;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The manifest's receivers, sent to as Android sends: the MiPush receiver (a tapped push) and
 * BendiBroadcastReceiver (pop-ad, logout, notification).
 */
@RunWith(RobolectricTestRunner.class)
public class BendiReceiversTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Test
	public void tappedCommentPushOpensMainCarryingTheNotifyScreen() {
		AppHost.loginAs("13930000001", "推送甲");
		// A clicked push whose JSON content has type 31. The test expects it to arrive as a main
		// intent that carries a nested notification intent of type 91.
		tapPush("{\"type\":31,\"body\":\"阿乙 评论了你\"}");
		Intent main = started();
		assertEquals("com.garretix.main.main", main.getAction());
		Intent notify = main.getParcelableExtra("notification");
		assertEquals(91, notify.getIntExtra("type", 0));
		// The chat service is started before main is launched from the captured intent.
		// AppHost.follow then waits up to 2 s for the screen that main starts next.
		AppHost.startChatService();
		AppHost.launch(main);
		Activity screen = AppHost.follow(2000); // main hands the notify screen on
		assertEquals(NotifyActivity.class, screen.getClass());
		assertEquals(screen.getString(R.string.notice_commentandat),
				((TextView) screen.findViewById(R.id.setting_title_title)).getText().toString());
	}

	@Test
	public void tappedPushWhenLoggedOutOpensStart() {
		// This test never logs in, so the receiver targets StartActivity by its component instead
		// of by an action.
		tapPush("{\"type\":41}");
		Intent start = started();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
	}

	@Test
	public void popAdOpensAStatusLinkOrTheAdScreen() throws Exception {
		AppHost.loginAs("13930000002", "广告甲");
		broadcast(popAd("bendi://status/12345"));
		Intent detail = started();
		assertEquals("com.garretix.me.status_detail", detail.getAction());
		assertEquals("12345", detail.getStringExtra("statusid"));

		// An http link opens AdActivity in its cached mode, so the cover file is written before
		// the broadcast.
		AdScreenTest.cacheCover();
		broadcast(popAd("http://ad.example/page"));
		Activity ad = AppHost.next();
		assertTrue(ad instanceof AdActivity);
		assertEquals("新品上架", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
	}

	@Test
	public void logoutClearsTheLoginAndItsDialogRestartsTheApp() {
		AppHost.loginAs("13930000003", "登出甲");
		broadcast(new Intent("com.garretix.logout.receiver"));
		// The login is already cleared within the 100 ms idle that follows the broadcast;
		// confirming the LogoutDialog then starts StartActivity.
		assertFalse(SysConfigTool.isLogin());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LogoutDialog);
		dialog.findViewById(R.id.logout_dialog_ok).performClick();
		assertEquals(StartActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void notificationWithNoTaskOpensMainWithIt() {
		AppHost.loginAs("13930000004", "通知甲");
		Intent notify = new Intent("com.garretix.message.notify");
		notify.putExtra("type", 1);
		// The type-1 notify intent is nested under the "notification" extra, and main is expected
		// to carry it on unchanged.
		Intent intent = new Intent("com.garretix.notification.receiver");
		intent.putExtra("notification", notify);
		broadcast(intent);
		Intent main = started();
		assertEquals("com.garretix.main.main", main.getAction());
		assertEquals(1, ((Intent) main.getParcelableExtra("notification")).getIntExtra("type", 0));
	}

	/** What the push service hands the app's receiver when a push is tapped. */
	private static void tapPush(String content) {
		MiPushMessage message = new MiPushMessage();
		message.setContent(content);
		Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
		intent.putExtra(PushMessageReceiver.KEY_MESSAGE, message);
		// KEY_CLICKED set to true marks the delivered message as tapped, which is the case these
		// tests check.
		intent.putExtra(PushMessageReceiver.KEY_CLICKED, true);
		broadcast(intent);
	}

	private static Intent popAd(String url) {
		AdInfo ad = new AdInfo();
		ad.set_id("ad7");
		ad.setTitle("新品上架");
		ad.setUrl(url);
		Intent intent = new Intent("com.garretix.pop_ad.receiver");
		intent.putExtra("ad", ad);
		// No cover is set, so opening the ad screen relies on the file that cacheCover wrote.
		return intent;
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling lets the main looper run the receiver and anything it posts before the test
		// inspects started activities.
		AppHost.idle(100);
	}

	private static Intent started() {
		// Takes the queued intent off the queue and fails with a clear message rather than a null
		// dereference when nothing was started.
		Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		return next;
	}
}
