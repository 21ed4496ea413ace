/*
 * Drives the main screen under Robolectric against the served backend. Each test logs a user in
 * through AppHost, seeds statuses or IM messages through the server, opens MainActivity and idles
 * the main looper until the view state it asserts appears. The current tab is found as the one
 * fragment that is not hidden, and list contents are read through the adapter under the
 * pull-to-refresh header. The server starts once for the class, and closeMain runs after each test
 * so a main screen a test opened does not carry into the next. Only the badge test runs the
 * message service; the others open main with no chat service bound.
 */
package com.garretix.activity.main;

import static com.garretix.activity.main.MainSteps.post;
import static com.garretix.activity.main.MainSteps.string;
import static com.garretix.activity.main.MainSteps.tap;
import static com.garretix.activity.main.MainSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.chat.ImClient;
import com.garretix.service.BendiMessageService;
import com.garretix.tools.RC4;
import com.garretix.R;
import com.garretix.activity.chat.ChatFragment;
import com.garretix.activity.local.LocalFragment;
import com.garretix.activity.me.MeFragment;
import com.garretix.activity.square.SquareFragment;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.view.UpdateDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The main screen: its four tabs, tapping the current tab again, deep links, back twice, the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * Starts once for the whole class, so its accounts stay between tests; each test here
	 * registers or logs in with its own phone numbers.
	 */
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@After
	public void close() {
		// Runs after every test, failing ones too. When a test has already closed the screen
		// itself, as the badge test does, this call finds main null and does nothing.
		MainSteps.closeMain();
	}

	/**
	 * Returns the single fragment of main that is not hidden, or null if all are hidden. A second
	 * visible fragment fails the test, so every tab check also proves that the previous tab was
	 * hidden.
	 */
	private static Fragment shown(MainActivity main) {
		Fragment found = null;
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertNull("two tabs shown", found);
				found = f;
			}
		}
		return found;
	}

	/**
	 * Gives -1 while the list isn't inflated or has no adapter yet, so an idleUntil on a row count
	 * keeps waiting instead of throwing. The count comes from MainSteps.items, so header and
	 * footer rows are not included.
	 */
	private static int rows(MainActivity main, int ptrId) {
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(ptrId);
		return ptr == null || MainSteps.items(ptr) == null ? -1 : MainSteps.items(ptr).getCount();
	}

	/** The text of the first status on the Local page. */
	private static String newestLocal(MainActivity main) {
		// Null while the Local list is missing, has no adapter or has no rows; otherwise row 0 is
		// read as a Status.
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.local_status_listview);
		if (ptr == null || MainSteps.items(ptr) == null || MainSteps.items(ptr).getCount() == 0)
			return null;
		return ((Status) MainSteps.items(ptr).getItem(0)).getSummary();
	}

	@Test
	public void tabsSwitchAndTheCurrentTabTappedAgainScrollsUpOrRefreshes() {
		// A second account posts at the same coordinates as the logged-in user, so its status can
		// show on the Local tab. The user's own 14 posts fill the Me timeline that is scrolled
		// later.
		JSONObject near = AppHost.register("13900001001", "附近乙");
		String nearToken = "access_token=" + near.getString("access_token");
		AppHost.loginAs("13900001000", "主页甲");
		String token = MainSteps.token();
		for (int i = 0; i < 14; i++)
			post(token, "我的" + i, 39.9042, 116.4074);
		post(nearToken, "附近第一条", 39.9042, 116.4074);

		MainActivity main = MainSteps.openMain();
		assertTrue(shown(main) instanceof LocalFragment);
		// The other account's status was posted last, so it is expected at row 0 of Local.
		assertTrue(AppHost.idleUntil(() -> "附近第一条".equals(newestLocal(main)), 5000));

		// Local again: to the top and a fresh page, with the status posted meanwhile
		post(nearToken, "附近第二条", 39.9042, 116.4074);
		// The second status was posted after the first load, so it reaching row 0 proves that
		// tapping the current tab fetched a fresh page. tap idles 900 ms first, which is past the
		// 800 ms double-tap guard.
		tap(main.findViewById(R.id.main_activity_iv_local_ll));
		assertTrue(AppHost.idleUntil(() -> "附近第二条".equals(newestLocal(main)), 5000));

		tap(main.findViewById(R.id.main_activity_iv_explore_ll));
		// The 200 ms idle lets the tab switch settle before shown() looks at the fragments.
		AppHost.idle(200);
		assertTrue(shown(main) instanceof SquareFragment);
		tap(main.findViewById(R.id.main_activity_iv_chat_ll));
		AppHost.idle(200);
		assertTrue(shown(main) instanceof ChatFragment);
		tap(main.findViewById(R.id.main_activity_iv_me_ll));
		AppHost.idle(200);
		assertTrue(shown(main) instanceof MeFragment);

		// Me again: back to the top of my timeline
		assertTrue(AppHost.idleUntil(() -> rows(main, R.id.me_fragment_ptrl) == 14, 5000));
		ListView mine = ((PullToRefreshListView) main.findViewById(R.id.me_fragment_ptrl)).getRefreshableView();
		// Selecting row 12 scrolls deep into the list. A first visible position above 1, with the
		// tvNotes header off screen, shows that the list has left its top.
		mine.setSelection(12);
		AppHost.idle(200);
		assertTrue(mine.getFirstVisiblePosition() > 1);
		assertFalse(main.findViewById(R.id.tvNotes).isShown()); // the profile header scrolled away
		tap(main.findViewById(R.id.main_activity_iv_me_ll));
		AppHost.idle(200);
		// Position 0 is the pull frame, so a first visible position of 0 or 1 counts as back at
		// the top.
		assertTrue(mine.getFirstVisiblePosition() <= 1); // above the header only the pull frame
		assertTrue(main.findViewById(R.id.tvNotes).isShown());
		assertTrue(shown(main) instanceof MeFragment);

		tap(main.findViewById(R.id.main_activity_iv_local_ll));
		AppHost.idle(200);
		assertTrue(shown(main) instanceof LocalFragment);
	}

	@Test
	public void profileAndStatusLinksOpenTheirScreens() {
		JSONObject other = AppHost.register("13900001002", "链接乙");
		String uid = other.getJSONObject("userinfo").getString("_id");
		String status = post("access_token=" + other.getString("access_token"), "链接的状态", 39.9, 116.4);
		AppHost.loginAs("13900001003", "链接甲");
		MainSteps.noChatService();

		// A profile link delivered at launch makes main start the user-info screen with the uid as
		// "userid". Launching that intent and waiting for the title checks that the id leads to
		// the other user.
		MainActivity main = MainSteps.opened(AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bendi://profile/" + uid))));
		Intent profile = MainSteps.started();
		assertEquals("com.garretix.local.main.user_info", profile.getAction());
		assertEquals(uid, profile.getStringExtra("userid"));
		UserInfoActivity info = AppHost.launch(profile);
		assertTrue(AppHost.idleUntil(() -> "链接乙".equals(text(info.findViewById(R.id.user_info_title_title))), 3000));

		// onNewIntent is called directly on the running screen. A status link starts the detail
		// screen with its id as "statusid".
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bendi://status/" + status)));
		Intent detail = MainSteps.started();
		assertEquals("com.garretix.me.status_detail", detail.getAction());
		assertEquals(status, detail.getStringExtra("statusid"));
		AppHost.resolve(detail);

		// A status link with no id part starts nothing.
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bendi://status")));
		assertNull(MainSteps.started()); // no id: nothing opens
	}

	/** A 1:1 text from the token's user to uid over the IM socket, encrypted as the app sends it. */
	private static void say(String token, String uid, String text) throws Exception {
		// try-with-resources closes the client. next("/im/send") first reads the server's reply to
		// the send.
		try (ImClient client = ImClient.checkedIn(token)) {
			JSONObject content = new JSONObject();
			// The text is sent as RC4-encrypted UTF-8 bytes under "textmessage", with the receiver
			// in "uid".
			content.put("textmessage", RC4.Encrypt(text.getBytes(StandardCharsets.UTF_8)));
			JSONObject data = new JSONObject();
			data.put("uid", uid);
			data.put("type", 0);
			data.put("content", content);
			client.send("/im/send", data);
			client.next("/im/send");
		}
	}

	@Test
	public void chatBadgeCountsUnreadMessages() throws Exception {
		JSONObject other = AppHost.register("13900001006", "角标乙");
		User me = AppHost.loginAs("13900001007", "角标甲");
		// This test starts the real message service instead of calling noChatService, and destroys
		// it in finally even when an assertion fails.
		ServiceController<BendiMessageService> service = AppHost.startChatService();
		try {
			MainActivity main = MainSteps.opened(AppHost.launch(new Intent("com.garretix.main.main")));
			// The badge is checked only once the server's IM side sees the user online. With
			// nothing unread, it starts GONE.
			assertTrue(AppHost.idleUntil(() -> AppHost.server.im.isOnline(me.getUid()), 8000));
			TextView badge = (TextView) main.findViewById(R.id.main_chat_count);
			assertEquals(View.GONE, badge.getVisibility());
			say(other.getString("access_token"), me.getUid(), "你好");
			say(other.getString("access_token"), me.getUid(), "在吗");
			// Two unread texts from one sender show as a visible "2".
			assertTrue(AppHost.idleUntil(() -> badge.getVisibility() == View.VISIBLE && "2".equals(text(badge)), 5000));
		} finally {
			// The screen is finished before the service is destroyed. The @After call then finds
			// no screen.
			MainSteps.closeMain();
			service.destroy();
		}
	}

	@Test
	public void backTwiceWithinThreeSecondsQuits() {
		AppHost.loginAs("13900001004", "返回甲");
		MainActivity main = MainSteps.openMain();
		// The same ACTION_DOWN event serves both presses, with no idle between them, so the second
		// press falls well inside the three seconds. The first press is consumed, shows the quit
		// hint and keeps the screen; the second finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(string(R.string.press_the_quit_local), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedThreeSecondsAfterStart() {
		AppHost.loginAs("13900001005", "升级甲");
		JSONObject release = new JSONObject();
		// Any ver above the app's own makes the release newer, as in the numbers given here.
		release.put("ver", 10010000); // 1.1 against the app's 1.0 (10000000)
		release.put("type", 0);
		release.put("url", AppHost.server.baseUrl() + "bendi-2.apk");
		release.put("notify", "新版本来了");
		release.put("changelog", "修复问题");
		AppHost.server.state().release = release;
		try {
			MainSteps.openMain();
			// Checks the delay: no UpdateDialog after 2500 ms. Another 600 ms passes the
			// three-second mark, and idleUntil then allows time for the server's answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
			assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 3000));
			Dialog update = ShadowDialog.getLatestDialog();
			assertTrue(update.isShowing());
			assertEquals("新版本来了", text(update.findViewById(R.id.title_tick)));
			assertEquals("修复问题", text(update.findViewById(R.id.msg)));
		} finally {
			// The release is cleared even on failure, so later tests in the class see no newer
			// version.
			AppHost.server.state().release = null;
		}
	}
}
