/*
 * A Robolectric test of the praised-statuses screen, run against the AppHost server. One user
 * posts three statuses, and another user praises two of them a little over a second apart. The
 * screen, opened from Settings, must list those two with the most recent praise first, and tapping
 * an item must start that status's detail.
 */
package com.garretix.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.tools.SysConfigTool;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My praised statuses, after a location fix. */
@RunWith(RobolectricTestRunner.class)
public class MyCommendTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Test
	public void praisedStatusesShowNewestPraiseFirstAndOpenTheirDetail() {
		String author = AppHost.register("17718000301", "被赞的作者").getString("access_token");
		String[] ids = new String[3];
		for (int i = 0; i < 3; i++) {
			ids[i] = AppHost.call("POST", "status/compose", "content=" + AppHost.encode("第" + i + "条")
					+ "&latitude=39.9042&longitude=116.4074&access_token=" + author).getJSONObject("status").getString("_id");
		}
		AppHost.loginAs("17718000302", "点赞的人");
		String me = SysConfigTool.getAccessToken();
		// Only statuses 0 and 2 are praised, so the grid must hold 2 items and status 1 must not
		// appear.
		JSONObject praised = AppHost.call("POST", "status/praise", "statusid=" + ids[0] + "&access_token=" + me);
		assertNotNull(praised);
		AppHost.idle(1100); // praise times are kept in seconds
		AppHost.call("POST", "status/praise", "statusid=" + ids[2] + "&access_token=" + me);

		// Group 0, child 1 of the Settings list.
		Activity commend = MeSteps.openFromSettings(0, 1);
		assertTrue(commend instanceof MyCommendActivity);
		GridView grid = ((PullToRefreshGridView) commend.findViewById(R.id.me_setting_my_commend_gv)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 5000));
		assertEquals(ids[2], ((Status) grid.getAdapter().getItem(0)).getId());
		assertEquals(ids[0], ((Status) grid.getAdapter().getItem(1)).getId());

		// Waits past the screen's 800 ms double-tap guard before the item click, as MeSteps.tap
		// does for views.
		AppHost.idle(900);
		grid.performItemClick(null, 0, 0);
		Intent detail = MeSteps.started();
		assertEquals("com.garretix.me.status_detail", detail.getAction());
		assertEquals(ids[2], ((Status) detail.getSerializableExtra("status")).getId());
	}
}
