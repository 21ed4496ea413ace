/*
 * Robolectric tests cover the follows list (type 135443) and the fans list (type 135442) opened
 * for a user id. The test builds server data through AppHost: 25 users followed and one fan. It
 * waits for each PullToRefreshListView to fill and pages the follows list. It draws a row with
 * button() and reads the follow button's drawable resource through icon(). Each tap is checked
 * twice: against the server's follow set and against the button's next icon. The test also checks
 * that a pending pull-down makes old rows' buttons do nothing, and that tapping a row opens the
 * user's profile.
 */
package com.garretix.activity.me;

import static com.garretix.activity.main.MainSteps.string;
import static com.garretix.activity.main.MainSteps.tap;
import static com.garretix.activity.main.MainSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.main.MainSteps;
import com.garretix.entity.User;
import com.garretix.server.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The follows and fans lists with their follow buttons. */
@RunWith(RobolectricTestRunner.class)
public class UserFollowsTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	private static UserFollowsAndFollowedActivity open(String uid, int type) {
		Intent i = new Intent("com.garretix.local.main.user_relstat_list");
		// "id" is whose lists are shown; "type" selects follows or fans, judging by the titles
		// asserted below.
		i.putExtra("id", uid);
		i.putExtra("type", type);
		return AppHost.launch(i);
	}

	/** Row position of the list, drawn; its follow button tapped. */
	private static ImageView button(PullToRefreshListView ptr, int position) {
		// A null convertView makes the adapter build a fresh row, whose follow button is ivState.
		View row = MainSteps.items(ptr).getView(position, null, ptr.getRefreshableView());
		return (ImageView) row.findViewById(R.id.ivState);
	}

	private static int icon(ImageView v) {
		// Gives the resource id the drawable was created from, or 0 when the button has no
		// drawable, so icons compare by id.
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void followsAndFansListsPageAndTheirButtonsFollowAndUnfollow() {
		User me = AppHost.loginAs("13900001140", "列表甲");
		String token = MainSteps.token();
		State s = AppHost.server.state();
		String first = null;
		// Phone numbers run 13900001210 to 13900001234; each user is followed in turn, so the 25th
		// is followed last.
		for (int i = 0; i < 25; i++) {
			String uid = AppHost.register("139000012" + (10 + i), "被关注" + i).getJSONObject("userinfo").getString("_id");
			AppHost.call("POST", "user/follow", token + "&uid=" + uid);
			if (i == 24)
				first = uid; // newest first
		}
		JSONObject fan = AppHost.register("13900001141", "列表粉");
		String fanId = fan.getJSONObject("userinfo").getString("_id");
		AppHost.call("POST", "user/follow", "access_token=" + fan.getString("access_token") + "&uid=" + me.getUid());

		UserFollowsAndFollowedActivity follows = open(me.getUid(), 135443);
		assertEquals(string(R.string.following), text(follows.findViewById(R.id.setting_title_title)));
		PullToRefreshListView ptr = (PullToRefreshListView) follows.findViewById(R.id.status_detail_praise_users_listview);
		// The first page holds 24 of the 25 follows.
		assertTrue(AppHost.idleUntil(() -> MainSteps.items(ptr) != null && MainSteps.items(ptr).getCount() == 24, 3000));
		// With false, the pull here loads the next page, bringing the last follow in.
		MainSteps.pull(ptr, false);
		assertTrue(AppHost.idleUntil(() -> MainSteps.items(ptr).getCount() == 25, 3000));

		ListAdapter rows = MainSteps.items(ptr);
		// Row 0 is the user followed last, because the list puts the newest first.
		assertEquals(first, ((User) rows.getItem(0)).getUid());
		ImageView followed = button(ptr, 0);
		assertEquals(R.drawable.selector_user_list_item__followed, icon(followed));
		tap(followed); // 1: unfollow
		assertTrue(AppHost.idleUntil(() -> icon(followed) == R.drawable.selector_user_list_item_unfollow, 3000));
		// The icon only changes after the server call, and the server's follow set must agree with
		// it.
		assertFalse(s.has(s.follows, me.getUid(), first));
		tap(followed); // 0: follow again
		assertTrue(AppHost.idleUntil(() -> icon(followed) == R.drawable.selector_user_list_item__followed, 3000));
		assertTrue(s.has(s.follows, me.getUid(), first));

		UserFollowsAndFollowedActivity fans = open(me.getUid(), 135442);
		assertEquals(string(R.string.following_me), text(fans.findViewById(R.id.setting_title_title)));
		PullToRefreshListView fptr = (PullToRefreshListView) fans.findViewById(R.id.status_detail_praise_users_listview);
		assertTrue(AppHost.idleUntil(() -> MainSteps.items(fptr) != null && MainSteps.items(fptr).getCount() == 1, 3000));
		ImageView back = button(fptr, 0);
		// A fan not followed back shows the follow-me icon; following back turns it mutual.
		assertEquals(R.drawable.selector_user_list_item__followme, icon(back));
		tap(back); // 2: follow back
		assertTrue(AppHost.idleUntil(() -> icon(back) == R.drawable.selector_user_list_item__mutual, 3000));
		assertTrue(s.has(s.follows, me.getUid(), fanId));

		// while a pull-down is pending, the old rows' buttons do nothing
		AppHost.idle(900);
		MainSteps.pull(fptr, true);
		// performClick bypasses the tap helper; after the refresh the follow must still be there,
		// proving this click did nothing.
		back.performClick();
		assertTrue(AppHost.idleUntil(() -> MainSteps.items(fptr) != null && MainSteps.items(fptr).getCount() == 1, 3000));
		assertTrue(s.has(s.follows, me.getUid(), fanId));

		// The row is rebuilt from the refreshed adapter, since the earlier views belong to the old
		// data.
		View row = MainSteps.items(fptr).getView(0, null, fptr.getRefreshableView());
		tap(row);
		Intent profile = MainSteps.started();
		// Tapping a row starts the profile screen, with the user carried as a serializable extra.
		assertEquals("com.garretix.local.main.user_info", profile.getAction());
		assertEquals(fanId, ((User) profile.getSerializableExtra("user")).getUid());
	}
}
