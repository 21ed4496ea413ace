/*
 * Tests another user's profile screen, opened by its action with a userid, a whole User, or a type
 * and name for lookup by name. The profile's follow label and buttons follow the relstat the
 * server reports, and each tap sends the follow, unfollow or unblock request that matches that
 * relation. The other-user settings screen sends its block and hide switches only when it is left,
 * and hands a result back that changes the profile's header. Each check reads the server's state
 * after idling, and the helpers register fresh users, open profiles and read the follow label.
 */
package com.garretix.activity.main;

import static com.garretix.activity.main.MainSteps.post;
import static com.garretix.activity.main.MainSteps.string;
import static com.garretix.activity.main.MainSteps.tap;
import static com.garretix.activity.main.MainSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import com.garretix.adapter.ProfileGridAdapter;
import com.garretix.adapter.ProfileNoStatusAdapter;
import com.garretix.adapter.StatusAdapter;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.entity.User;
import com.garretix.server.State;
import com.garretix.view.MySwitch;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Another user's profile, the other-user settings, and the relstat rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	/**
	 * Counter shared by every test in the class, so each registered user gets a phone number no
	 * earlier call used.
	 */
	private static int n = 0;

	/** Another registered user: {uid, token}. */
	private static String[] other(String name) {
		// Numbers run 13900001200, 13900001201, and so on, which stays above the fixed 139000011xx
		// numbers the tests log in with.
		JSONObject d = AppHost.register("1390000" + (1200 + n++), name);
		// The token comes back already shaped as "access_token=...", so callers can append
		// "&uid=..." and send it as a request body.
		return new String[]{d.getJSONObject("userinfo").getString("_id"), "access_token=" + d.getString("access_token")};
	}

	/** The profile of uid, opened by its action as a row or a link opens it. */
	private static UserInfoActivity open(String uid, String name) {
		Intent i = new Intent("com.garretix.local.main.user_info");
		i.putExtra("userid", uid);
		UserInfoActivity profile = AppHost.launch(i);
		// Returns only after the title shows the expected name, which means the profile reply has
		// been applied and the labels read next come from it.
		assertTrue(AppHost.idleUntil(() -> name.equals(text(profile.findViewById(R.id.user_info_title_title))), 5000));
		return profile;
	}

	private static State s() {
		return AppHost.server.state();
	}

	private static String label(Activity profile) {
		return text(profile.findViewById(R.id.btnFollowTick));
	}

	@Test
	public void followUnfollowAndMessageFromAnotherProfile() {
		String[] b = other("资料乙");
		post(b[1], "乙的第一条", 39.9, 116.4);
		User me = AppHost.loginAs("13900001100", "资料甲");
		UserInfoActivity profile = open(b[0], "资料乙");
		PullToRefreshListView list = (PullToRefreshListView) profile.findViewById(R.id.user_info_ptrlistview);
		// The user's one status must be listed by a StatusAdapter before the follow label is read.
		assertTrue(AppHost.idleUntil(() -> MainSteps.items(list) instanceof StatusAdapter && MainSteps.items(list).getCount() == 1, 3000));
		// With no relation yet, the label is follow0.
		assertEquals(string(R.string.follow0), label(profile));

		tap(profile.findViewById(R.id.btnFollowTick));
		assertTrue(AppHost.idleUntil(() -> string(R.string.followed).equals(label(profile)), 3000));
		// The follow has to exist on the server as well as in the label.
		assertTrue(s().has(s().follows, me.getUid(), b[0]));

		tap(profile.findViewById(R.id.btnFollowTick));
		// After an unfollow the label is follow, not the follow0 shown on first opening.
		assertTrue(AppHost.idleUntil(() -> string(R.string.follow).equals(label(profile)), 3000));
		assertFalse(s().has(s().follows, me.getUid(), b[0]));

		tap(profile.findViewById(R.id.button_sendmsg));
		// The message button starts chat by action and passes the profile's User as the "user"
		// extra.
		Intent chat = MainSteps.started();
		assertEquals("com.garretix.chating", chat.getAction());
		assertEquals(b[0], ((User) chat.getSerializableExtra("user")).getUid());
		AppHost.resolve(chat);
	}

	@Test
	public void lookupByUnknownNameShowsNoMatchAndCloses() {
		AppHost.loginAs("13900001101", "资料丙");
		Intent i = new Intent("com.garretix.local.main.user_info");
		// This type value together with a name makes the screen look the user up by name; an
		// unknown name gives the empty_search toast and finishes the screen.
		i.putExtra("type", 1118481);
		i.putExtra("name", "没有这个人");
		UserInfoActivity profile = AppHost.launch(i);
		assertTrue(AppHost.idleUntil(profile::isFinishing, 3000));
		assertEquals(string(R.string.empty_search), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headerTapsBeforeTheProfileOpenNothingAndAFailedProfileKeepsTheUserShown() throws Exception {
		String[] b = other("早点乙");
		AppHost.loginAs("13900001106", "早点甲");
		Intent i = new Intent("com.garretix.local.main.user_info");
		i.putExtra("userid", b[0]);
		// created only: the profile reply is not handled yet
		UserInfoActivity early = Robolectric.buildActivity(UserInfoActivity.class, i).create().get();
		// Thread.sleep lets real time pass without running queued main-thread work, so the profile
		// reply stays unhandled while the header and settings are tapped; with no user loaded,
		// neither tap may start anything.
		Thread.sleep(900);
		early.findViewById(R.id.iv_header).performClick();
		Thread.sleep(900);
		early.findViewById(R.id.user_info_title_setting).performClick();
		assertNull(MainSteps.started());

		// a user the server no longer knows: the reply fails, the header's user stays
		User gone = new User();
		// The server has no user with this uid, so the profile request fails.
		gone.setUid("0000000000000000000000ff");
		gone.setName("已注销");
		gone.setAvatar("gone.jpg");
		// Passing a whole User instead of a userid gives the header a user before any reply
		// arrives.
		UserInfoActivity profile = AppHost.launch(new Intent("com.garretix.local.main.user_info").putExtra("user", gone));
		AppHost.idle(1500);
		tap(profile.findViewById(R.id.iv_header));
		// After the failed reply, the header still opens the avatar of the User passed in.
		assertEquals("gone.jpg", MainSteps.started().getStringExtra("image"));
	}

	@Test
	public void refreshingAProfileOpenedByNameShowsEachStatusOnce() {
		String[] b = other("名字乙");
		post(b[1], "名字乙的一条", 39.9, 116.4);
		AppHost.loginAs("13900001107", "名字甲");
		Intent i = new Intent("com.garretix.local.main.user_info");
		i.putExtra("type", 1118481);
		i.putExtra("name", "名字乙");
		UserInfoActivity profile = AppHost.launch(i);
		PullToRefreshListView list = (PullToRefreshListView) profile.findViewById(R.id.user_info_ptrlistview);
		assertTrue(AppHost.idleUntil(() -> MainSteps.items(list) instanceof StatusAdapter && MainSteps.items(list).getCount() == 1, 3000));
		// A pull-down refresh reloads the list from the server.
		MainSteps.pull(list, true);
		AppHost.idle(1500);
		// The sort button switches the list to the grid adapter, whose items are rows of statuses.
		tap(profile.findViewById(R.id.btnSortImage));
		ListAdapter grid = MainSteps.items(list);
		assertTrue(grid instanceof ProfileGridAdapter);
		int shown = 0;
		// Each grid item is a list of statuses, so adding up their sizes counts the statuses
		// shown; if the refresh had added a second copy, the sum would be 2.
		for (int r = 0; r < grid.getCount(); r++)
			shown += ((List<?>) grid.getItem(r)).size();
		assertEquals(1, shown);
	}

	@Test
	public void offlineProfileShowsTheNetworkErrorAndTheEmptyView() {
		String[] b = other("离线乙");
		AppHost.loginAs("13900001104", "离线甲");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// No active network from here until the finally block.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			Intent i = new Intent("com.garretix.local.main.user_info");
			i.putExtra("userid", b[0]);
			UserInfoActivity profile = AppHost.launch(i);
			// A short idle lets the screen start up; with no network it shows the network error
			// toast and asks for nothing.
			AppHost.idle(300);
			assertEquals(string(R.string.NETWORK_INVALID_ERROR), ShadowToast.getTextOfLatestToast());
			PullToRefreshListView list = (PullToRefreshListView) profile.findViewById(R.id.user_info_ptrlistview);
			// Row 0 of the list carries the empty-state text for another user's statuses.
			assertTrue(MainSteps.rowTexts(list, 0).contains(string(R.string.empty_other_status)));
		} finally {
			// The saved network info is put back whether or not the assertions above pass.
			shadowOf(cm).setActiveNetworkInfo(online);
		}
	}

	@Test
	public void blockAndHideSwitchesAreSentOnLeavingAndTheHeaderShowsLiftBlock() {
		String[] b = other("设置乙");
		User me = AppHost.loginAs("13900001102", "设置甲");
		UserInfoActivity profile = open(b[0], "设置乙");
		tap(profile.findViewById(R.id.user_info_title_setting));
		Intent[] started = new Intent[1];
		// nextForResult stores in started[0] the intent the profile started, so returnResult can
		// later answer that same request.
		OtherUserSettingActivity setting = (OtherUserSettingActivity) MainSteps.nextForResult(profile, started);
		assertEquals(string(R.string.other_user_setting_1, "设置乙"), text(setting.findViewById(R.id.other_user_setting_tv1)));

		tap(setting.findViewById(R.id.other_user_setting_rl4));
		Intent report = MainSteps.started();
		assertEquals("com.garretix.local.sys_reprot_complain", report.getAction());
		// The report screen gets type 0 and the other user's id under "id".
		assertEquals(0, report.getIntExtra("type", -1));
		assertEquals(b[0], report.getStringExtra("id"));

		((MySwitch) setting.findViewById(R.id.other_user_setting_block_switch)).setChecked(true);
		((MySwitch) setting.findViewById(R.id.other_user_setting_nosee_switch)).setChecked(true);
		tap(setting.findViewById(R.id.other_user_setting_back));
		assertTrue(setting.isFinishing());
		// Flipping the switches sends nothing; leaving the screen sends both, so the server is
		// polled only after the back tap.
		assertTrue(AppHost.idleUntil(() -> s().has(s().blocks, me.getUid(), b[0]) && s().has(s().excludes, me.getUid(), b[0]), 3000));

		// Hands the setting screen's result back to the profile, which must then show lift_block
		// in place of the follow button.
		MainSteps.returnResult(profile, started[0], setting);
		View lift = profile.findViewById(R.id.btnEditInfo);
		assertEquals(View.VISIBLE, lift.getVisibility());
		assertEquals(string(R.string.lift_block), text(lift));
		assertEquals(View.GONE, profile.findViewById(R.id.btnFollow).getVisibility());

		// opened again, the switches show what is stored; turned off, both are removed on leaving
		tap(profile.findViewById(R.id.user_info_title_setting));
		setting = (OtherUserSettingActivity) MainSteps.nextForResult(profile, started);
		MySwitch block = (MySwitch) setting.findViewById(R.id.other_user_setting_block_switch);
		MySwitch nosee = (MySwitch) setting.findViewById(R.id.other_user_setting_nosee_switch);
		// On reopening, the switches are read from what is stored, so both show as on.
		assertTrue(block.isChecked() && nosee.isChecked());
		block.setChecked(false);
		nosee.setChecked(false);
		tap(setting.findViewById(R.id.other_user_setting_back));
		assertTrue(AppHost.idleUntil(() -> !s().has(s().blocks, me.getUid(), b[0]) && !s().has(s().excludes, me.getUid(), b[0]), 3000));
		MainSteps.returnResult(profile, started[0], setting);
		// With the block and the hide removed, the relation is back to none, so the follow button
		// and follow0 return.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btnFollow).getVisibility());
		assertEquals(string(R.string.follow0), label(profile));
	}

	/** relstat decides the label and the request a tap sends; the reply's relation is shown. */
	@Test
	public void relstatLabelsAndTheRequestEachTapSends() {
		User me = AppHost.loginAs("13900001103", "关系甲");
		// The logged-in user's token, for server calls made directly rather than through the
		// screens.
		String token = MainSteps.token();

		// 2 followed by: POST, then mutual
		String[] fan = other("关系粉");
		// The other user follows me directly on the server, so the profile opens at relstat 2
		// (followed by).
		AppHost.call("POST", "user/follow", fan[1] + "&uid=" + me.getUid());
		UserInfoActivity p = open(fan[0], "关系粉");
		assertEquals(string(R.string.follow_me), label(p));
		tap(p.findViewById(R.id.btnFollowTick));
		// Following someone who already follows me turns the label to mutual_follow.
		assertTrue(AppHost.idleUntil(() -> string(R.string.mutual_follow).equals(label(p)), 3000));
		assertTrue(s().has(s().follows, me.getUid(), fan[0]));

		// 3 mutual: DELETE, then followed by again
		UserInfoActivity p3 = open(fan[0], "关系粉");
		// Reopening reads relstat 3 from the server.
		assertEquals(string(R.string.mutual_follow), label(p3));
		tap(p3.findViewById(R.id.btnFollowTick));
		assertTrue(AppHost.idleUntil(() -> string(R.string.follow_me).equals(label(p3)), 3000));
		assertFalse(s().has(s().follows, me.getUid(), fan[0]));
		// Only my follow is removed; the fan's follow of me stays, so the label falls back to
		// follow_me.
		assertTrue(s().has(s().follows, fan[0], me.getUid()));

		// 4 blocking: "lift block" sends DELETE user/block; the follow button comes back
		String[] blocked = other("关系黑");
		AppHost.call("POST", "user/block", token + "&uid=" + blocked[0]);
		UserInfoActivity p4 = open(blocked[0], "关系黑");
		assertEquals(View.GONE, p4.findViewById(R.id.btnFollow).getVisibility());
		assertEquals(string(R.string.lift_block), text(p4.findViewById(R.id.btnEditInfo)));
		tap(p4.findViewById(R.id.btnEditInfo));
		assertTrue(AppHost.idleUntil(() -> p4.findViewById(R.id.btnFollow).getVisibility() == View.VISIBLE, 3000));
		assertFalse(s().has(s().blocks, me.getUid(), blocked[0]));
		tap(p4.findViewById(R.id.btnFollowTick)); // the relation the reply gave (0): a follow
		assertTrue(AppHost.idleUntil(() -> s().has(s().follows, me.getUid(), blocked[0]), 3000));

		// 5 blocked by: no message button, statuses refused with 50001
		String[] blocker = other("关系拒");
		post(blocker[1], "看不到", 39.9, 116.4);
		// The blocker posts first and then blocks me, so there is a status the server refuses to
		// show.
		AppHost.call("POST", "user/block", blocker[1] + "&uid=" + me.getUid());
		UserInfoActivity p5 = open(blocker[0], "关系拒");
		// Being blocked still labels the button follow0, but it hides the message button.
		assertEquals(string(R.string.follow0), label(p5));
		assertEquals(View.GONE, p5.findViewById(R.id.button_sendmsg).getVisibility());
		PullToRefreshListView list = (PullToRefreshListView) p5.findViewById(R.id.user_info_ptrlistview);
		// Statuses refused with 50001 are shown through ProfileNoStatusAdapter with the right_view
		// text instead of a status list.
		assertTrue(AppHost.idleUntil(() -> MainSteps.items(list) instanceof ProfileNoStatusAdapter, 3000));
		assertTrue(MainSteps.rowTexts(list, 0).contains(string(R.string.right_view)));
	}
}
