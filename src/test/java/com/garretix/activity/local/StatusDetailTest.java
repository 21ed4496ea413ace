/*
 * Tests the status detail screen reached from the comment button of the top row in the main list.
 * It covers the status with its comments and full text, its links, commenting and replying,
 * copying and deleting a comment by long press, and praising with the praisers list. openDetail
 * brings the wanted author's status to the top and returns the started StatusDetailActivity, while
 * comments and text are small readers the tests share. Data rows are counted as adapter count
 * minus header and footer views, and server state is checked after each action.
 */
package com.garretix.activity.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.main.MainActivity;
import com.garretix.entity.Area;
import com.garretix.entity.Status;
import com.garretix.entity.StatusList;
import com.garretix.entity.User;
import com.garretix.server.State;
import com.garretix.tools.SysConfigTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** View a status, comment and reply, copy or delete a comment, praise and praisers. */
@RunWith(RobolectricTestRunner.class)
public class StatusDetailTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	/** The detail screen of the status by uid on top of the local list, through its comment button. */
	static StatusDetailActivity openDetail(MainActivity main, String uid) {
		// The uid's status must be on top, because only row 0's comment button is clicked.
		LocalSteps.rowsTopBy(main, uid);
		AppHost.idle(900);
		LocalSteps.rowView(LocalSteps.statusList(main), 0).findViewById(R.id.btnComment).performClick();
		return (StatusDetailActivity) AppHost.next();
	}

	static ListView comments(Activity detail) {
		// The inner ListView of the pull-to-refresh wrapper. Its adapter count includes header and
		// footer rows.
		return ((PullToRefreshListView) detail.findViewById(R.id.status_detail_pulltorefreshlistview)).getRefreshableView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheStatusItsCommentsAndTheFullText() {
		JSONObject author = AppHost.register("13900000301", "长文作者");
		String token = author.getString("access_token");
		StringBuilder longText = new StringBuilder();
		// "今天天气很好，" has 7 characters, so the loop stops at exactly 420 after 60 appends.
		while (longText.length() < 420)
			longText.append("今天天气很好，");
		State.Place area = AppHost.server.state().areas.get(0);
		String id = AppHost.call("POST", "status/compose", "access_token=" + token + "&content=" + AppHost.encode(longText.toString())
				+ "&latitude=39.9042&longitude=116.4074&conceal=0&areaid=" + area.id).getJSONObject("status").getString("_id");
		AppHost.call("POST", "status/comment", "access_token=" + token + "&statusid=" + id + "&content=" + AppHost.encode("沙发"));
		AppHost.loginAs("13900000302", "读者");
		MainActivity main = LocalSteps.openMain();
		StatusDetailActivity detail = openDetail(main, author.getJSONObject("userinfo").getString("_id"));
		assertEquals(id, detail.getIntent().getSerializableExtra("status") == null ? null
				: ((Status) detail.getIntent().getSerializableExtra("status")).getId());
		ListView list = comments(detail);
		// Data rows equal the adapter count minus headers minus footers, and one comment is
		// expected.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1, 4000));
		assertTrue(AppHost.visibleTexts(LocalSteps.rowView(list, 0)).contains("沙发"));
		assertEquals("长文作者", text(detail, R.id.tvName));
		// The content is shown cut to 300 of the 420 characters until btnAll is clicked.
		assertEquals(300, text(detail, R.id.tvContent).length());

		AppHost.idle(900);
		detail.findViewById(R.id.btnAll).performClick();
		// After btnAll the whole text, all 420 characters, must appear.
		assertTrue(AppHost.idleUntil(() -> text(detail, R.id.tvContent).length() == longText.length(), 4000));

		// its links: the author, the area, the map
		AppHost.idle(900);
		detail.findViewById(R.id.tvName).performClick();
		// Each link is checked by the extra of the intent it starts: the author as user, the area
		// by id, and a status list starting with this status.
		assertEquals("长文作者", ((User) LocalSteps.started("com.garretix.local.main.user_info").getSerializableExtra("user")).getName());
		AppHost.idle(900);
		detail.findViewById(R.id.status_detail_mark_ry).performClick();
		assertEquals(area.id, ((Area) LocalSteps.started("com.garretix.area.area_detail").getSerializableExtra("area")).getId());
		AppHost.idle(900);
		detail.findViewById(R.id.tvDis).performClick();
		assertEquals(id, ((StatusList) LocalSteps.started("com.garretix.main.map_scence").getSerializableExtra("statuslist")).getStatusList().get(0).getId());
	}

	@Test
	public void commentThenReplyToACommentsAuthor() {
		JSONObject author = AppHost.register("13900000311", "楼主");
		JSONObject first = AppHost.register("13900000312", "一楼");
		String id = LocalSteps.post(author.getString("access_token"), "求推荐餐馆").getString("_id");
		AppHost.call("POST", "status/comment", "access_token=" + first.getString("access_token") + "&statusid=" + id
				+ "&content=" + AppHost.encode("街角那家"));
		User me = AppHost.loginAs("13900000313", "二楼");
		MainActivity main = LocalSteps.openMain();
		StatusDetailActivity detail = openDetail(main, author.getJSONObject("userinfo").getString("_id"));
		ListView list = comments(detail);
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1, 4000));
		EditText box = (EditText) detail.findViewById(R.id.content);
		box.setText("我也想知道");
		// Sending a plain comment raises the count to 2 and clears the box.
		detail.findViewById(R.id.send).performClick();
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2, 4000));
		assertEquals("", box.getText().toString());

		// a tap on 一楼's comment makes the next send a reply to 一楼
		AppHost.idle(900);
		// Row 0 is the earlier comment, by the first commenter. Tapping it changes the box hint to
		// the reply string plus that name.
		LocalSteps.rowView(list, 0).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reply) + "一楼", box.getHint().toString());
		box.setText("谢谢");
		detail.findViewById(R.id.send).performClick();
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3, 4000));

		State.Status st = AppHost.server.state().status(id);
		assertEquals(3, st.comments.size());
		// Comments are in send order: index 0 is the first commenter's, 1 is my plain comment with
		// no referUid, and 2 is my reply referring to the first commenter.
		State.Comment reply = st.comments.get(2);
		assertEquals(me.getUid(), reply.uid);
		assertEquals(first.getJSONObject("userinfo").getString("_id"), reply.referUid);
		assertEquals(null, st.comments.get(1).referUid);
		boolean replied = false;
		// The reply must also create a type 3 notification to the referred user, carrying the
		// reply text.
		for (State.Notify n : AppHost.server.state().notifies)
			replied |= n.type == 3 && n.uid.equals(reply.referUid) && "谢谢".equals(n.content);
		assertTrue(replied);
	}

	@Test
	public void longPressCopiesAndDeletesOwnComment() {
		JSONObject author = AppHost.register("13900000321", "作者戊");
		String id = LocalSteps.post(author.getString("access_token"), "晒猫").getString("_id");
		AppHost.loginAs("13900000322", "评论者戊");
		// The comment is posted with my token after login, so it is my own and the long-press
		// dialog offers delete.
		AppHost.call("POST", "status/comment", "access_token=" + SysConfigTool.getAccessToken() + "&statusid=" + id
				+ "&content=" + AppHost.encode("好可爱"));
		MainActivity main = LocalSteps.openMain();
		StatusDetailActivity detail = openDetail(main, author.getJSONObject("userinfo").getString("_id"));
		ListView list = comments(detail);
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1, 4000));

		// The first long press is used for copying. A second one opens a fresh dialog used for
		// delete.
		LocalSteps.rowView(list, 0).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		AppHost.idle(900);
		dialog.findViewById(R.id.confirm_dialog_cope).performClick();
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("好可爱", cm.getPrimaryClip().getItemAt(0).getText().toString());

		LocalSteps.rowView(list, 0).performLongClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, again.findViewById(R.id.confirm_dialog_delete).getVisibility());
		AppHost.idle(900);
		again.findViewById(R.id.confirm_dialog_delete).performClick();
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 0, 4000));
		assertTrue(AppHost.server.state().status(id).comments.isEmpty());
	}

	@Test
	public void heartPraisesAndUnpraisesAndThePraisersListFollows() {
		JSONObject author = AppHost.register("13900000331", "作者己");
		String id = LocalSteps.post(author.getString("access_token"), "新开的花").getString("_id");
		// Nine other users praise first, so my praise makes the count 10.
		for (int i = 0; i < 9; i++) {
			String t = AppHost.register("1390000034" + i, "赞者" + i).getString("access_token");
			AppHost.call("POST", "status/praise", "access_token=" + t + "&statusid=" + id);
		}
		User me = AppHost.loginAs("13900000332", "本人己");
		MainActivity main = LocalSteps.openMain();
		LocalSteps.rowsTopBy(main, author.getJSONObject("userinfo").getString("_id"));
		AppHost.idle(900);
		View row = LocalSteps.rowView(LocalSteps.statusList(main), 0);
		row.findViewById(R.id.btnZanLayout).performClick();
		// st is read once, and the polls read its praisers map. They rely on this record changing
		// in place on the server.
		State.Status st = AppHost.server.state().status(id);
		assertTrue(AppHost.idleUntil(() -> st.praisers.containsKey(me.getUid()), 4000));
		AppHost.idle(300);
		// The row view is fetched again after the praise, so its count and heads reflect the
		// update.
		row = LocalSteps.rowView(LocalSteps.statusList(main), 0);
		TextView count = (TextView) row.findViewById(R.id.tvHeadNum);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("10", count.getText().toString());
		// ivHead0's tag is the first shown praiser, expected to be me as the latest.
		assertEquals(me.getUid(), ((User) row.findViewById(R.id.ivHead0).getTag()).getUid());

		AppHost.idle(900);
		count.performClick();
		Activity praisers = AppHost.next();
		assertEquals(id, praisers.getIntent().getStringExtra("statusid"));
		ListView users = ((PullToRefreshListView) praisers.findViewById(R.id.status_detail_praise_users_listview)).getRefreshableView();
		// Ten users are expected with me first. Index 1 is the latest of the other praisers.
		List<User> listed = LocalSteps.rows(users, User.class, 10, 4000);
		assertEquals(me.getUid(), listed.get(0).getUid());
		// follow the latest praiser other than me from the list
		AppHost.idle(900);
		LocalSteps.rowView(users, 1).findViewById(R.id.ivState).performClick();
		assertTrue(AppHost.idleUntil(() -> AppHost.server.state().has(AppHost.server.state().follows, me.getUid(), listed.get(1).getUid()), 4000));

		AppHost.idle(900);
		// A second click on the heart of the refetched row removes the praise. The poll and the
		// extra check confirm my uid is gone.
		row.findViewById(R.id.btnZanLayout).performClick();
		assertTrue(AppHost.idleUntil(() -> !st.praisers.containsKey(me.getUid()), 4000));
		assertFalse(st.praisers.containsKey(me.getUid()));
	}
}
