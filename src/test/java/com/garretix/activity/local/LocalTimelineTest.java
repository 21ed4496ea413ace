/*
 * Drives the main screen's local tab against the test server: statuses posted near and far, the
 * circle feed of what a followed user did, and a comment notification with its badge. Each test
 * first creates users and content through direct server calls, then logs in as a fresh user and
 * opens the main activity. It then waits for list rows before asserting on the rows, on visible
 * texts and on the intents that taps start.
 */
package com.garretix.activity.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.main.MainActivity;
import com.garretix.entity.Status;
import com.garretix.entity.UserCircle;
import com.garretix.entity.UserNotify;
import com.garretix.tools.SysConfigTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Local timeline, circle feed, notifications and their badge. */
@RunWith(RobolectricTestRunner.class)
public class LocalTimelineTest {
	/**
	 * The server is shared by every test in the class, and each test registers users under phone
	 * numbers no other test uses.
	 */
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Test
	public void localTabListsStatusesNearTheFixOnly() {
		String token = AppHost.register("13900000101", "邻居甲").getString("access_token");
		JSONObject near = LocalSteps.post(token, "楼下开了面包店");
		// Composed directly at 31.23/121.47 with conceal=0 and the ASCII content "far". The loop
		// below expects no row with that summary.
		AppHost.call("POST", "status/compose", "access_token=" + token + "&content=far&latitude=31.23&longitude=121.47&conceal=0");
		AppHost.loginAs("13900000102", "本人甲");
		MainActivity main = LocalSteps.openMain();
		ListView list = LocalSteps.statusList(main);
		List<Status> rows = LocalSteps.rows(list, Status.class, 1, 5000);
		// The near status is expected as the first row, and the far one nowhere in the list.
		assertEquals(near.getString("_id"), rows.get(0).getId());
		for (Status st : rows)
			assertFalse("far".equals(st.getSummary()));
		assertTrue(AppHost.visibleTexts(list).contains("楼下开了面包店"));
		assertTrue(AppHost.visibleTexts(list).contains("邻居甲"));
	}

	@Test
	public void circlePageShowsWhatFollowedUsersDid() {
		JSONObject friend = AppHost.register("13900000111", "好友乙");
		String ftoken = friend.getString("access_token");
		String otherToken = AppHost.register("13900000112", "路人乙").getString("access_token");
		JSONObject others = LocalSteps.post(otherToken, "路人乙的照片");
		AppHost.loginAs("13900000113", "本人乙");
		// Only the friend is followed, not the stranger. The stranger's post can reach the circle
		// only through the friend's praise of it.
		AppHost.call("POST", "user/follow", "access_token=" + SysConfigTool.getAccessToken() + "&uid="
				+ friend.getJSONObject("userinfo").getString("_id"));
		LocalSteps.post(ftoken, "好友乙的新说");
		// The praise comes after the friend's own post. The test expects two circle rows: type 1
		// first, whose status list starts with the praised status, then type 5.
		AppHost.call("POST", "status/praise", "access_token=" + ftoken + "&statusid=" + others.getString("_id"));

		MainActivity main = LocalSteps.openMain();
		AppHost.idle(300);
		// The circle list is read only after switching to the circle tab.
		main.findViewById(R.id.local_fragment_title_circle).performClick();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.local_cirle_listview)).getRefreshableView();
		List<UserCircle> rows = LocalSteps.rows(list, UserCircle.class, 2, 5000);
		List<Integer> types = new ArrayList<>();
		for (UserCircle c : rows)
			types.add(c.getType());
		assertEquals(List.of(1, 5), types);
		assertEquals("好友乙", rows.get(0).getSourceUser().getName());
		assertEquals(others.getString("_id"), rows.get(0).getStatuList().get(0).getId());
	}

	@Test
	public void commentOnMyStatusRaisesTheBadgeAndListsTheNotification() {
		String otherToken = AppHost.register("13900000121", "评论者丙").getString("access_token");
		AppHost.loginAs("13900000122", "本人丙");
		JSONObject mine = LocalSteps.post(SysConfigTool.getAccessToken(), "我的说说");
		// Non-ASCII form values go through AppHost.encode, as elsewhere in these tests.
		AppHost.call("POST", "status/comment", "access_token=" + otherToken + "&statusid=" + mine.getString("_id") + "&content="
				+ AppHost.encode("拍得好"));

		MainActivity main = LocalSteps.openMain();
		View badge = main.findViewById(R.id.local_fragment_notice_tv);
		// The badge must turn visible within 4000 ms of opening the main screen, before the notify
		// tab is touched. Once the tab lists the type 2 notification, the badge is expected to be
		// GONE.
		assertTrue(AppHost.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 4000));
		AppHost.idle(600);
		main.findViewById(R.id.local_fragment_title_notify).performClick();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.local_notice_listview)).getRefreshableView();
		List<UserNotify> rows = LocalSteps.rows(list, UserNotify.class, 1, 5000);
		assertEquals(2, rows.get(0).getType());
		assertEquals("评论者丙", rows.get(0).getSourceUser().getName());
		assertEquals(View.GONE, badge.getVisibility());

		// the row opens the status it is about
		AppHost.idle(900);
		LocalSteps.rowView(list, 0).performClick();
		// The row click's intent is read from Robolectric's shadow application, not from a
		// launched activity.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.garretix.me.status_detail", detail.getAction());
	}
}
