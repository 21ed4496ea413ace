/*
 * Robolectric tests of the invite screen, run against the AppHost server. One test registers users
 * with and without the logged-in user's invite code, waits for the list to load, follows one
 * invitee and opens the share panel. The other test checks the screen for a user nobody has
 * invited. Rows are read through adapter(), and each result is checked on screen and, for the
 * follow, in the server state.
 */
package com.garretix.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.entity.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Invite friends (InviteActivity): the code, the invited users with their follow buttons, the share panel. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Test
	public void listsUsersWhoRegisteredWithMyCodeFollowsOneAndOpensSharePanel() {
		User me = AppHost.loginAs("13920000001", "邀请人");
		String code = me.getInvitecode();
		// Registering with the code only links accounts if the inviter has one, so without a code
		// the rest of the test would prove nothing.
		assertFalse(code == null || code.isEmpty());
		AppHost.register("13920000002", "新人一", code);
		JSONObject second = AppHost.register("13920000003", "新人二", code);
		// This user registers without the code and must not appear, which is why the expected
		// count is 2.
		AppHost.register("13920000004", "路人");

		Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class));
		assertTrue(AppHost.idleUntil(() -> adapter(screen).getCount() == 2, 5000));
		assertEquals(code, ((TextView) screen.findViewById(R.id.tvCode)).getText().toString());
		assertEquals("2", ((TextView) screen.findViewById(R.id.tvCount)).getText().toString());
		// Rows come newest first, so the second invitee is at position 0.
		assertEquals("新人二", ((User) adapter(screen).getItem(0)).getName());

		// A fresh row view is built from the adapter instead of taken from the list, so the click
		// goes through the adapter's own follow handler.
		TextView follow = (TextView) adapter(screen).getView(0, null, new FrameLayout(screen)).findViewById(R.id.btnFollow);
		follow.performClick();
		assertTrue(AppHost.idleUntil(() -> screen.getString(R.string.followed).equals(follow.getText().toString()), 5000));
		String uid = second.getJSONObject("userinfo").getString("_id");
		// The server state is read while holding its monitor, so the check can't run in the middle
		// of code that synchronizes on the same object.
		synchronized (AppHost.server.state()) {
			assertTrue(AppHost.server.state().has(AppHost.server.state().follows, me.getUid(), uid));
		}

		screen.findViewById(R.id.btn_invite).performClick();
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		View content = panel.getContentView();
		assertEquals(screen.getString(R.string.Share_Bendi_to_Friends), ((TextView) content.findViewById(R.id.share_tv)).getText().toString());
		// Cleared first, so the non-null check below proves that this click produced the share.
		UMSocialService.lastShare = null;
		AppHost.idle(900); // the panel drops a tap within 800 ms of the last one
		content.findViewById(R.id.weixin_friend).performClick();
		assertNotNull(UMSocialService.lastShare);
		assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.lastShare.platform);
		assertEquals(screen.getString(R.string.Share_Bendi_to_Friends_title), UMSocialService.lastShare.title);
		// Choosing a platform also dismisses the panel.
		assertFalse(panel.isShowing());
	}

	@Test
	public void nobodyInvitedShowsTheEmptyText() {
		AppHost.loginAs("13920000005", "独行者");
		Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class));
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.lv);
		// The test waits for an empty view to be set on the list, then checks the count and the
		// empty text.
		assertTrue(AppHost.idleUntil(() -> list.getRefreshableView().getEmptyView() != null, 5000));
		assertEquals("0", ((TextView) screen.findViewById(R.id.tvCount)).getText().toString());
		assertTrue(AppHost.visibleTexts(list.getRefreshableView().getEmptyView()).contains(screen.getString(R.string.setting_invite_nobody)));
	}

	private static ListAdapter adapter(Activity screen) {
		ListAdapter a = ((PullToRefreshListView) screen.findViewById(R.id.lv)).getRefreshableView().getAdapter();
		// A ListView with header or footer views wraps its adapter, so the wrapped adapter is
		// taken out to reach the app's own rows and count.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
