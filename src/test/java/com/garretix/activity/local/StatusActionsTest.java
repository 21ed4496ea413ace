/*
 * Tests actions on a status row in the main screen's local list: the dislike button, the more
 * menu's delete, copy-link share, hide and report entries, and a tag link inside a row. Each test
 * posts through the server as another user or as me and brings that status to the top row with
 * rowsTopBy. It then clicks through popups and dialogs read from Robolectric shadows and checks
 * both the list and the server's recorded state.
 */
package com.garretix.activity.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.main.MainActivity;
import com.garretix.activity.tag.TagDetailActivity;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.tools.SysConfigTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Dislike, the more menu, report, browse a tag. */
@RunWith(RobolectricTestRunner.class)
public class StatusActionsTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	/**
	 * Returns the content of the most recent popup window the shadow application recorded. It must
	 * be called after the click that shows the popup, and called again after another popup
	 * replaces it.
	 */
	static View popup() {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pw.getContentView();
	}

	@Test
	public void dislikeRemovesAStrangersRow() {
		JSONObject stranger = AppHost.register("13900000401", "陌生人庚");
		String id = LocalSteps.post(stranger.getString("access_token"), "广告").getString("_id");
		User me = AppHost.loginAs("13900000402", "本人庚");
		MainActivity main = LocalSteps.openMain();
		ListView list = LocalSteps.statusList(main);
		// The row count with the stranger's status on top, kept so the wait can expect exactly one
		// row fewer.
		int before = LocalSteps.rowsTopBy(main, stranger.getJSONObject("userinfo").getString("_id")).size();
		View row = LocalSteps.rowView(list, 0), bad = row.findViewById(R.id.btnBadLayout);
		// The dislike control is expected to be visible on a stranger's status.
		assertEquals(View.VISIBLE, bad.getVisibility());
		AppHost.idle(900);
		bad.performClick();
		// the row slides out, then leaves the list
		assertTrue(AppHost.idleUntil(() -> LocalSteps.rows(list, Status.class, 0, 0).size() == before - 1, 3000));
		List<Status> after = LocalSteps.rows(list, Status.class, 0, 0);
		for (Status st : after)
			assertFalse(id.equals(st.getId()));
		// The list change is awaited first. My uid appearing in the status's averse set on the
		// server is polled separately.
		assertTrue(AppHost.idleUntil(() -> AppHost.server.state().status(id).averses.contains(me.getUid()), 4000));
	}

	@Test
	public void moreMenuDeletesOwnStatusAfterTheConfirm() {
		AppHost.loginAs("13900000411", "本人辛");
		String id = LocalSteps.post(SysConfigTool.getAccessToken(), "发错了").getString("_id");
		MainActivity main = LocalSteps.openMain();
		ListView list = LocalSteps.statusList(main);
		LocalSteps.rowsTopBy(main, SysConfigTool.getUser().getUid());
		AppHost.idle(900);
		LocalSteps.rowView(list, 0).findViewById(R.id.ll_more).performClick();
		View menu = popup();
		// On my own status the menu offers delete and hides no_see.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.delete).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.no_see).getVisibility());
		AppHost.idle(900);
		menu.findViewById(R.id.delete).performClick();
		// Delete goes through a confirm dialog, and its OK button leads to the server removing the
		// status.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
		assertTrue(AppHost.idleUntil(() -> AppHost.server.state().status(id) == null, 4000));
		AppHost.idle(300);
		for (Status st : LocalSteps.rows(list, Status.class, 0, 0))
			assertFalse(id.equals(st.getId()));
	}

	@Test
	public void moreMenuOnOthersStatusCopiesItsLinkAndSendsNoSee() {
		JSONObject other = AppHost.register("13900000421", "吵闹的壬");
		String otherId = other.getJSONObject("userinfo").getString("_id");
		String id = LocalSteps.post(other.getString("access_token"), "刷屏").getString("_id");
		User me = AppHost.loginAs("13900000422", "本人壬");
		MainActivity main = LocalSteps.openMain();
		ListView list = LocalSteps.statusList(main);
		LocalSteps.rowsTopBy(main, otherId);
		AppHost.idle(900);
		View more = LocalSteps.rowView(list, 0).findViewById(R.id.ll_more);
		more.performClick();
		View menu = popup();
		// On another user's status, delete is hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());

		// system share: the first cell copies the status link
		menu.findViewById(R.id.message).performClick();
		// popup() now returns the share popup opened by the message entry, not the more menu.
		GridView grid = (GridView) popup().findViewById(R.id.share_list);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.copy_link),
				((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.share_item_name)).getText().toString());
		// performItemClick at position 0 taps the copy-link cell. The clipboard text must end with
		// "/moment/" plus the status id.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/moment/" + id));

		AppHost.idle(900);
		// The more menu is opened again because the share step replaced it.
		more.performClick();
		AppHost.idle(900);
		popup().findViewById(R.id.no_see).performClick();
		// The exclude relation is stored as the pair (my uid, the other user's uid).
		assertTrue(AppHost.idleUntil(() -> AppHost.server.state().has(AppHost.server.state().excludes, me.getUid(), otherId), 4000));
	}

	@Test
	public void reportFromTheMoreMenuSendsTheComplaint() {
		JSONObject other = AppHost.register("13900000431", "可疑的癸");
		String id = LocalSteps.post(other.getString("access_token"), "可疑链接").getString("_id");
		AppHost.loginAs("13900000432", "本人癸");
		MainActivity main = LocalSteps.openMain();
		LocalSteps.rowsTopBy(main, other.getJSONObject("userinfo").getString("_id"));
		AppHost.idle(900);
		LocalSteps.rowView(LocalSteps.statusList(main), 0).findViewById(R.id.ll_more).performClick();
		AppHost.idle(900);
		popup().findViewById(R.id.reprot).performClick();
		Activity report = AppHost.next();
		// The report screen is expected with type extra 1. The default of -1 fails if the extra is
		// missing.
		assertEquals(1, report.getIntent().getIntExtra("type", -1));
		((EditText) report.findViewById(R.id.feedback_edt_content)).setText("骗人的");
		// weighted length: a Chinese character counts 2
		assertEquals("134", ((TextView) report.findViewById(R.id.feedback_tv_count)).getText().toString());
		AppHost.idle(900);
		// Submit is the title bar's right button. The screen must finish within 4000 ms before the
		// last complaint is read.
		report.findViewById(R.id.setting_title_right).performClick();
		assertTrue(AppHost.idleUntil(report::isFinishing, 4000));
		// The newest complaint is the last in the server list. It records the status id, its
		// author's name and the entered text.
		JSONObject c = AppHost.server.state().complaints.get(AppHost.server.state().complaints.size() - 1);
		assertEquals(id, c.getString("id"));
		assertEquals("可疑的癸", c.getString("name"));
		assertEquals("骗人的", c.getString("content"));
	}

	@Test
	public void tagInAStatusOpensItsStatusesAsGridAndTimeline() {
		String token = AppHost.register("13900000441", "摄影师子").getString("access_token");
		// Three posts by one author, with an untagged one between two #日落 posts. The tag page
		// should therefore count 2 and list only those two.
		String older = LocalSteps.post(token, "#日落 湖边").getString("_id");
		LocalSteps.post(token, "没有标签");
		String newer = LocalSteps.post(token, "又见 #日落").getString("_id");
		AppHost.loginAs("13900000442", "本人子");
		MainActivity main = LocalSteps.openMain();
		List<Status> rows = LocalSteps.rowsTopBy(main, AppHost.server.state().status(newer).uid);
		assertEquals(newer, rows.get(0).getId());
		// Row 0 shows the newer tagged status, and its tag view must hold exactly one clickable
		// span.
		TextView tags = (TextView) LocalSteps.rowView(LocalSteps.statusList(main), 0).findViewById(R.id.local_status_tag_tv);
		Spanned text = (Spanned) tags.getText();
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, spans.length);
		// The span's onClick is invoked directly with the tag view.
		spans[0].onClick(tags);
		TagDetailActivity detail = (TagDetailActivity) AppHost.next();
		// The tag extra carries the word without the # sign.
		assertEquals("日落", detail.getIntent().getStringExtra("tag"));
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.tag_detail_ptrlistview)).getRefreshableView();
		TextView count = (TextView) detail.findViewById(R.id.tag_detail_jump_count);
		assertTrue(AppHost.idleUntil(() -> count.getText().toString().startsWith("2"), 4000));
		AppHost.idle(900);
		// rl2 switches the tag page to its timeline, where the newer status is expected before the
		// older one.
		detail.findViewById(R.id.tag_detail_rl2).performClick();
		List<Status> timeline = LocalSteps.rows(list, Status.class, 2, 2000);
		assertEquals(newer, timeline.get(0).getId());
		assertEquals(older, timeline.get(1).getId());
	}
}
