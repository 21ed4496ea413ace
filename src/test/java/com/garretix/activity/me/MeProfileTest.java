/*
 * Robolectric tests of the Me tab inside the main screen, run against the AppHost server. The
 * first test seeds sixteen statuses, a follower, an introduction and an avatar through the API. It
 * then checks the profile header, the paging of the timeline, the switch between list and grid,
 * and the intent each header link starts. The second test checks the tab for a user with no
 * statuses. MainSteps opens the main screen and reads the list, and the @After hook runs
 * MainSteps.closeMain after every test, failed ones included.
 */
package com.garretix.activity.me;

import static com.garretix.activity.main.MainSteps.post;
import static com.garretix.activity.main.MainSteps.string;
import static com.garretix.activity.main.MainSteps.tap;
import static com.garretix.activity.main.MainSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.main.MainActivity;
import com.garretix.activity.main.MainSteps;
import com.garretix.adapter.ProfileGridAdapter;
import com.garretix.adapter.ProfileNoStatusAdapter;
import com.garretix.adapter.StatusAdapter;
import com.garretix.entity.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Own profile on the Me tab: header, timeline as list or grid with paging, header links. */
@RunWith(RobolectricTestRunner.class)
public class MeProfileTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@After
	public void close() {
		MainSteps.closeMain();
	}

	@Test
	public void meTabShowsProfileAndPagesTimelineAsListOrGrid() {
		User me = AppHost.loginAs("13900001110", "我的甲");
		String token = MainSteps.token();
		// Sixteen statuses is one more than the first page of 15, so a pull-up is needed to see
		// the last one.
		for (int i = 1; i <= 16; i++)
			post(token, "第" + i + "条", 39.9, 116.4);
		JSONObject fan = AppHost.register("13900001111", "我的粉");
		AppHost.call("POST", "user/follow", "access_token=" + fan.getString("access_token") + "&uid=" + me.getUid());
		AppHost.call("POST", "user/profile", token + "&key=mind&value=" + AppHost.encode("今天很好"));
		// The avatar value is taken from the server's cover data, so the big-image link can be
		// checked against a value the server knows.
		String avatar = AppHost.server.state().coverSections.values().iterator().next().get(1);
		AppHost.call("POST", "user/profile", token + "&key=avatar&value=" + avatar);

		MainActivity main = MainSteps.openMain();
		tap(main.findViewById(R.id.main_activity_iv_me_ll));
		AppHost.idle(100);
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.me_fragment_ptrl);
		// The tab can hold different adapters, so the wait checks the adapter type as well as the
		// count of 15 rows.
		assertTrue(AppHost.idleUntil(() -> MainSteps.items(ptr) instanceof StatusAdapter && MainSteps.items(ptr).getCount() == 15, 5000));
		assertEquals("我的甲", text(main.findViewById(R.id.me_fragment_title_title)));
		assertEquals("16", text(main.findViewById(R.id.tvNotes)));
		// The one follower registered above.
		assertEquals("1", text(main.findViewById(R.id.tvFollowMe)));
		assertEquals("今天很好", text(main.findViewById(R.id.tvBrief)));

		MainSteps.pull(ptr, false); // more: the 16th
		assertTrue(AppHost.idleUntil(() -> MainSteps.items(ptr).getCount() == 16, 3000));

		tap(main.findViewById(R.id.btnSortImage));
		assertTrue(MainSteps.items(ptr) instanceof ProfileGridAdapter);
		// With three statuses per grid row, 16 statuses take ceil(16 / 3) = 6 rows.
		assertEquals(6, MainSteps.items(ptr).getCount()); // rows of three
		tap(main.findViewById(R.id.btnSortTime));
		// Back in list view all 16 statuses are present, so the switch keeps the status loaded by
		// the pull-up.
		assertEquals(16, MainSteps.items(ptr).getCount());

		// the header's links
		tap(main.findViewById(R.id.iv_header));
		Intent big = MainSteps.started();
		assertEquals("com.garretix.chat.big_image", big.getAction());
		assertEquals(avatar, big.getStringExtra("image"));
		AppHost.resolve(big);
		tap(main.findViewById(R.id.btn_likes));
		Intent follows = MainSteps.started();
		assertEquals("com.garretix.local.main.user_relstat_list", follows.getAction());
		// The follows and followers links start the same screen and differ only in the type extra:
		// 135443 here, 135442 for followers, each with the user's id.
		assertEquals(135443, follows.getIntExtra("type", 0));
		assertEquals(me.getUid(), follows.getStringExtra("id"));
		AppHost.resolve(follows);
		tap(main.findViewById(R.id.btn_follower));
		assertEquals(135442, MainSteps.started().getIntExtra("type", 0));
		tap(main.findViewById(R.id.btnEditInfo));
		Intent edit = MainSteps.started();
		assertEquals("com.garretix.setting.editpersonalinfo", edit.getAction());
		AppHost.resolve(edit);
		tap(main.findViewById(R.id.btnSort));
		Intent map = MainSteps.started();
		assertEquals("com.garretix.main.map_scence", map.getAction());
		// The map link passes the whole user object, not just its id.
		assertEquals(me.getUid(), ((User) map.getSerializableExtra("user")).getUid());
		AppHost.resolve(map);
	}

	@Test
	public void meTabWithoutStatusesShowsItsEmptyText() {
		AppHost.loginAs("13900001112", "我的乙");
		MainActivity main = MainSteps.openMain();
		tap(main.findViewById(R.id.main_activity_iv_me_ll));
		AppHost.idle(100);
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.me_fragment_ptrl);
		// With no statuses the list gets a different adapter, whose first row carries the empty
		// text.
		assertTrue(AppHost.idleUntil(() -> MainSteps.items(ptr) instanceof ProfileNoStatusAdapter, 5000));
		assertTrue(MainSteps.rowTexts(ptr, 0).contains(string(R.string.empty_me_status)));
		// The loading indicator must be hidden once the empty state shows.
		assertEquals(View.GONE, main.findViewById(R.id.me_fragment_loading).getVisibility());
	}
}
