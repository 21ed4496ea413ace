/*
 * Robolectric tests of the no-see list and the blacklist, run against the AppHost server. relate()
 * registers users and links the logged-in user to each one through the given API path. The screens
 * are opened from Settings and read through rows(). The no-see list is paged by pull-up, and a row
 * is removed by tapping its state icon and confirming the dialog. After each removal the test
 * checks both the list and the server's relation sets.
 */
package com.garretix.activity.me;

import static com.garretix.activity.me.MeSteps.string;
import static com.garretix.activity.me.MeSteps.tap;
import static com.garretix.activity.me.MeSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.entity.User;
import com.garretix.server.State;
import com.garretix.tools.SysConfigTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The no-see list and the blacklist: load, page, remove. */
@RunWith(RobolectricTestRunner.class)
public class NoSeeAndBlacklistTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Test
	public void noSeeListPagesByTwentyFourAndRemovesAfterConfirming() {
		User me = AppHost.loginAs("17718000500", "不看别人者");
		// 25 is one more than a page of 24, so a second page with a single row is needed.
		List<String> hidden = relate("user/exclude", "175", "不看的人", 25);

		NoSeeActivity noSee = (NoSeeActivity) MeSteps.openFromSettings(1, 2);
		ListView list = ((PullToRefreshListView) noSee.findViewById(R.id.me_setting_no_see_listview)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> rows(list) != null && rows(list).getCount() == 24, 5000));
		// Calls the screen's pull-up handler directly instead of dragging the list.
		noSee.onPullUpToRefresh(null);
		assertTrue(AppHost.idleUntil(() -> rows(list).getCount() == 25, 5000));
		// newest first: the first one hidden comes last
		assertEquals(hidden.get(0), ((User) rows(list).getItem(24)).getUid());

		// Row 0 is the newest, the last user hidden. After confirming, the next newest moves up to
		// row 0, and only that one relation is gone from the server.
		tap(rows(list).getView(0, null, list).findViewById(R.id.ivState));
		tapInDialog(R.id.confirm_dialog_ok);
		assertTrue(AppHost.idleUntil(() -> rows(list).getCount() == 24, 5000));
		assertEquals(hidden.get(23), ((User) rows(list).getItem(0)).getUid());
		State s = AppHost.server.state();
		assertFalse(s.has(s.excludes, me.getUid(), hidden.get(24)));
		assertTrue(s.has(s.excludes, me.getUid(), hidden.get(23)));
	}

	@Test
	public void blacklistLoadsAndRemovesAfterConfirming() {
		User me = AppHost.loginAs("17718000600", "拉黑别人者");
		List<String> blocked = relate("user/block", "176", "被拉黑的人", 2);

		Activity black = MeSteps.openFromSettings(1, 3);
		assertTrue(black instanceof BlacklistActivity);
		ListView list = ((PullToRefreshListView) black.findViewById(R.id.me_setting_black_list_listview)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> rows(list) != null && rows(list).getCount() == 2, 5000));

		// Row 1 is the older of the two blocked users, blocked.get(0), so that relation is the one
		// that must be gone.
		tap(rows(list).getView(1, null, list).findViewById(R.id.ivState));
		tapInDialog(R.id.confirm_dialog_ok);
		assertTrue(AppHost.idleUntil(() -> rows(list).getCount() == 1, 5000));
		State s = AppHost.server.state();
		assertFalse(s.has(s.blocks, me.getUid(), blocked.get(0)));
		assertTrue(s.has(s.blocks, me.getUid(), blocked.get(1)));
	}

	@Test
	public void emptyListsSayWhy() {
		AppHost.loginAs("17718000700", "什么都没有");
		Activity noSee = MeSteps.openFromSettings(1, 2);
		ListView list = ((PullToRefreshListView) noSee.findViewById(R.id.me_setting_no_see_listview)).getRefreshableView();
		// The wait's result isn't asserted; the empty list is checked through its empty view
		// below.
		AppHost.idleUntil(() -> rows(list) != null, 5000);
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals(string(R.string.empty_no_see), ((TextView) list.getEmptyView().findViewById(R.id.empty_view_content)).getText().toString());
		assertEquals(View.GONE, noSee.findViewById(R.id.me_setting_no_see_loading).getVisibility());
	}

	/** n new users (phones prefix + 8 digits) the logged-in user relates to by path, in order. */
	private static List<String> relate(String path, String prefix, String name, int n) {
		List<String> uids = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// Phones are the prefix plus eight zero-padded digits, for example prefix 175 and i =
			// 3 give 17500000003. Each prefix is used by one test only, so the numbers don't
			// clash.
			String uid = AppHost.register(prefix + String.format("%08d", i), name + i).getJSONObject("userinfo").getString("_id");
			// Uses the logged-in user's token, so the relation runs from that user to the new one.
			AppHost.call("POST", path, "uid=" + uid + "&access_token=" + SysConfigTool.getAccessToken());
			uids.add(uid);
		}
		return uids;
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps the header wrapper the same way as in the invite test, so counts and items are
		// the app's own.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
