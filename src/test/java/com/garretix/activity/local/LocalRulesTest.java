/*
 * Tests the rules of the local-status screens under Robolectric against a server shared by the
 * whole class: compose limits and guards, the location prompt, comment length weighting, delete
 * rights in the client and on the server, praise heads and counts, the exclude relation, paging
 * and the empty and offline views. Static helpers fake the device fix through the system
 * properties named by LocationManagerProxy, switch connectivity through the ConnectivityManager
 * shadow, and fire pull-to-refresh callbacks by reflection. The cleanup after each test puts the
 * default fix and the network back, so a test may change either without undoing it. LocalSteps and
 * StatusDetailTest supply the shared screen steps.
 */
package com.garretix.activity.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.LocationManagerProxy;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.main.MainActivity;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.SysConfigTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rules the local jobs rest on: compose checks, the comment length, who may delete, how the
 * praise count shows, what "no see" hides, paging by startid, and the empty and offline views.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalRulesTest {
	/**
	 * Started once, so users and statuses from earlier tests stay on the server; each test uses
	 * its own phone numbers and places.
	 */
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	/** Back to the default fix: the next screen that locates gets a fresh one. */
	@After
	public void defaultFix() {
		// Both properties and the tool's cached location must be reset; clearing only the
		// properties would leave the old cached fix in use.
		System.clearProperty(LocationManagerProxy.LAT_PROPERTY);
		System.clearProperty(LocationManagerProxy.LON_PROPERTY);
		AmapLocationTool.location = null;
		// The network is switched back on as well, because a test that fails while offline would
		// otherwise leave the next test offline.
		setNetwork(true);
	}

	/** The device moves: the next fix is at lat/lon. */
	static void fixAt(String lat, String lon) {
		System.setProperty(LocationManagerProxy.LAT_PROPERTY, lat);
		System.setProperty(LocationManagerProxy.LON_PROPERTY, lon);
		// Without dropping the cache, the new coordinates would not be read until the cached fix
		// is replaced.
		AmapLocationTool.location = null;
	}

	/**
	 * The real active network info, kept so it can be restored when going back online; offline is
	 * shown by setting null in its place.
	 */
	private static android.net.NetworkInfo connected;

	static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Captured on the first call only, before anything has set the active network to null; a
		// later capture could store the offline null and make going online impossible.
		if (connected == null)
			connected = cm.getActiveNetworkInfo();
		// On restores the saved info; off leaves no active network, which the app reads as
		// offline.
		shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static NewStatusActivity composer(File photo) {
		// The composer is opened by its action; the photo travels as a file Uri in the "image"
		// extra, and with no photo the extra is left out.
		Intent i = new Intent("com.garretix.local.new_status");
		if (photo != null)
			i.putExtra("image", Uri.fromFile(photo));
		NewStatusActivity c = AppHost.launch(i);
		// Gives the new screen 400 ms to finish its setup before a test touches it.
		AppHost.idle(400);
		return c;
	}

	static void tap(View v) {
		// Lets pending work run for 900 ms, then clears the toasts, so the toast read after the
		// tap can only come from this tap.
		AppHost.idle(900);
		ShadowToast.reset();
		v.performClick();
	}

	/** The user pulls the list down (refresh) or up (more), as the gesture ends. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(PullToRefreshBase ptr, boolean down) {
		try {
			// The listener is a private field of the library's base class, so it is read by
			// reflection; calling it runs the same callback as a finished gesture without
			// simulating touches.
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(ptr);
			if (down)
				l.onPullDownToRefresh(ptr);
			else
				l.onPullUpToRefresh(ptr);
		} catch (ReflectiveOperationException e) {
			// Turns the checked reflection failure into an unchecked one so callers need not
			// declare it.
			throw new RuntimeException(e);
		}
	}

	static int commentRows(ListView list) {
		// Counts only the real rows, e.g. an adapter count of 4 with 1 header and 1 footer gives
		// 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void composeChecksStopTheCommit() throws Exception {
		AppHost.loginAs("13900000501", "检查者");
		LocalSteps.openMain();
		// Waits up to 4 s for the settings to be stored before the composer is opened for the
		// checks below.
		assertTrue(AppHost.idleUntil(() -> SysConfigTool.getSettings() != null, 4000));
		File photo = LocalSteps.photo("check.jpg", null, null);

		// more than 10000 characters: commit off
		NewStatusActivity c = composer(photo);
		TextView commit = (TextView) c.findViewById(R.id.commit);
		EditText text = (EditText) c.findViewById(R.id.new_status_tvContent);
		// Exactly 10000 characters is still allowed, so the limit is inclusive.
		text.setText("a".repeat(10000));
		assertTrue(commit.isClickable());
		text.setText("a".repeat(10001));
		assertFalse(commit.isClickable());
		// Going over the limit also shows the content-count toast.
		assertEquals(string(R.string.status_content_count), ShadowToast.getTextOfLatestToast());

		// offline
		c = composer(photo);
		// Switched off only after the composer is open, so the check happens at commit time.
		setNetwork(false);
		tap(c.findViewById(R.id.commit));
		assertEquals(string(R.string.network_disable), ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		// Back online at once so the composers below can be tested on their other checks.
		setNetwork(true);

		// no photo
		c = composer(null);
		tap(c.findViewById(R.id.commit));
		// With no photo the commit is refused with the select-picture toast and the screen stays
		// open.
		assertEquals(string(R.string.select_picture), ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());

		// giving up asks first; "cancel" keeps the draft, "ok" drops it
		c = composer(photo);
		// Cancel does not close the composer straight away; it opens a confirm dialog first.
		tap(c.findViewById(R.id.cancel));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.give_up_publishing_trends),
				((TextView) confirm.findViewById(R.id.confirm_dialog_content)).getText().toString());
		tap(confirm.findViewById(R.id.confirm_dialog_cancel));
		assertFalse(c.isFinishing());
		// the back key asks the same, and the screen stays under the dialog
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back opens a new dialog, not the one still held in confirm, and the composer stays under
		// it.
		assertTrue(ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
		assertFalse(c.isFinishing());
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_cancel));
		assertFalse(c.isFinishing());
		tap(c.findViewById(R.id.cancel));
		// Confirming finishes the composer with RESULT_CANCELED, so its caller gets no status.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok));
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
	}

	@Test
	public void withoutAFixTheCommitAsksForTheLocation() throws Exception {
		// With the fix at 0,0 the main screen shows one of two location hints, so either text is
		// accepted below.
		fixAt("0", "0");
		AppHost.loginAs("13900000511", "无定位者");
		MainActivity main = LocalSteps.openMain();
		AppHost.idle(500);
		Set<String> hints = Set.of(string(R.string.location_setting), string(R.string.get_location_fail));
		assertTrue(hints.contains(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_content)).getText().toString()));
		// Dismissed so that the isShowing check after the commit shows the commit raised the hint
		// again.
		ShadowDialog.getLatestDialog().dismiss();

		// The post goes through the full "+" flow with a photo that has no GPS tag, because lat
		// and lon are null.
		LocalSteps.Post post = LocalSteps.startPost(main, LocalSteps.photo("nofix.jpg", null, null));
		tap(post.compose.findViewById(R.id.commit));
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		assertTrue(hints.contains(((TextView) hint.findViewById(R.id.confirm_dialog_content)).getText().toString()));
		assertFalse(post.compose.isFinishing());
	}

	@Test
	public void commentSendIsOnOnlyForOneTo200WeightedCharacters() {
		String token = AppHost.register("13900000521", "作者丑").getString("access_token");
		String id = LocalSteps.post(token, "评论长度").getString("_id");
		AppHost.loginAs("13900000522", "评论者丑");
		StatusDetailActivity detail = AppHost.launch(new Intent("com.garretix.me.status_detail").putExtra("statusid", id));
		AppHost.idle(300);
		EditText box = (EditText) detail.findViewById(R.id.content);
		View send = detail.findViewById(R.id.send);
		// An empty box leaves send off.
		assertFalse(send.isClickable());
		box.setText("   ");
		// Only spaces count as empty too.
		assertFalse(send.isClickable());
		// The limit is 200 weighted units: a Latin letter counts one and a CJK character two, so
		// 200 letters or 100 CJK characters pass and one more of either turns send off.
		box.setText("a".repeat(200));
		assertTrue(send.isClickable());
		box.setText("a".repeat(201));
		assertFalse(send.isClickable());
		box.setText("好".repeat(100));
		assertTrue(send.isClickable());
		box.setText("好".repeat(101));
		assertFalse(send.isClickable());

		// line breaks are sent as spaces
		box.setText("第一行\n第二行");
		tap(send);
		ListView list = StatusDetailTest.comments(detail);
		assertTrue(AppHost.idleUntil(() -> commentRows(list) == 1, 4000));
		// The content is read from the server's stored state, which shows the line break was sent
		// as a space.
		assertEquals("第一行 第二行", AppHost.server.state().status(id).comments.get(0).content);
	}

	@Test
	public void onlyTheStatusOwnerOrTheCommentsAuthorMayDeleteIt() {
		JSONObject owner = AppHost.register("13900000531", "主人寅");
		JSONObject guest = AppHost.register("13900000532", "客人寅");
		String id = LocalSteps.post(owner.getString("access_token"), "谁能删").getString("_id");
		AppHost.call("POST", "status/comment", "access_token=" + guest.getString("access_token") + "&statusid=" + id + "&content=guest");
		User me = AppHost.loginAs("13900000533", "第三者寅");
		// The third user's comment is posted after the guest's, so the guest's comment is first on
		// the server and in the list.
		AppHost.call("POST", "status/comment", "access_token=" + SysConfigTool.getAccessToken() + "&statusid=" + id + "&content=mine");

		// on someone else's status: my comment offers delete, the guest's only copy
		StatusDetailActivity detail = AppHost.launch(new Intent("com.garretix.me.status_detail").putExtra("statusid", id));
		ListView list = StatusDetailTest.comments(detail);
		assertTrue(AppHost.idleUntil(() -> commentRows(list) == 2, 4000));
		// Row 0 is the guest's comment: its long-press dialog hides delete.
		LocalSteps.rowView(list, 0).performLongClick();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_delete).getVisibility());
		ShadowDialog.getLatestDialog().dismiss();
		// Row 1 is the logged-in user's own comment, so delete shows.
		LocalSteps.rowView(list, 1).performLongClick();
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_delete).getVisibility());
		ShadowDialog.getLatestDialog().dismiss();

		// the server refuses the same for others: a comment or a status not one's own
		String guestComment = AppHost.server.state().status(id).comments.get(0).id;
		// The server answers 30002 for a delete of another user's comment on a status one does not
		// own, and the same for deleting someone else's status.
		expectCode(30002, () -> AppHost.call("DELETE", "status/comment", "access_token=" + SysConfigTool.getAccessToken()
				+ "&statusid=" + id + "&commentid=" + guestComment));
		expectCode(30002, () -> AppHost.call("POST", "status/delete", "access_token=" + SysConfigTool.getAccessToken() + "&statusid=" + id));
		// Both refusals left the two comments in place.
		assertEquals(2, AppHost.server.state().status(id).comments.size());

		// the status owner may delete the guest's comment
		AppHost.call("DELETE", "status/comment", "access_token=" + owner.getString("access_token") + "&statusid=" + id + "&commentid=" + guestComment);
		assertEquals(1, AppHost.server.state().status(id).comments.size());
		assertEquals(me.getUid(), AppHost.server.state().status(id).comments.get(0).uid);
	}

	/**
	 * Passes only when call throws IllegalStateException whose message holds "code":N with no
	 * space after the colon; a call that succeeds fails the test, and any other exception goes up
	 * unchanged.
	 */
	static void expectCode(int code, Runnable call) {
		try {
			call.run();
			fail("expected " + code);
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("\"code\":" + code));
		}
	}

	@Test
	public void praiseShowsUpToNineHeadsTheCountAboveNineAndTakesServerCountsOnlyFromNine() {
		JSONObject author = AppHost.register("13900000541", "作者卯");
		String few = LocalSteps.post(author.getString("access_token"), "少赞").getString("_id");
		String many = LocalSteps.post(author.getString("access_token"), "多赞").getString("_id");
		List<String> tokens = new ArrayList<>();
		// Pads i to two digits so the 13 numbers differ: i = 3 adds 03 and i = 12 adds 12.
		for (int i = 0; i < 13; i++)
			tokens.add(AppHost.register("1390000055" + (i < 10 ? "0" : "") + i, "卯赞" + i).getString("access_token"));
		// The first status gets 2 praises and the second 11, one under nine and one over.
		for (int i = 0; i < 2; i++)
			AppHost.call("POST", "status/praise", "access_token=" + tokens.get(i) + "&statusid=" + few);
		for (int i = 0; i < 11; i++)
			AppHost.call("POST", "status/praise", "access_token=" + tokens.get(i) + "&statusid=" + many);
		User me = AppHost.loginAs("13900000542", "本人卯");
		MainActivity main = LocalSteps.openMain();
		ListView list = LocalSteps.statusList(main);
		// The second status was posted last, so it is row 0 and the first status is row 1.
		LocalSteps.rowsTopBy(main, author.getJSONObject("userinfo").getString("_id"));
		AppHost.idle(300);
		View manyRow = LocalSteps.rowView(list, 0), fewRow = LocalSteps.rowView(list, 1);
		// Two praisers fill ivHead0 and ivHead1 only, and the count stays hidden.
		assertEquals(View.INVISIBLE, fewRow.findViewById(R.id.tvHeadNum).getVisibility());
		assertEquals(View.VISIBLE, fewRow.findViewById(R.id.ivHead1).getVisibility());
		assertEquals(View.INVISIBLE, fewRow.findViewById(R.id.ivHead2).getVisibility());
		// Above nine the row shows the number instead: 11.
		assertEquals("11", ((TextView) manyRow.findViewById(R.id.tvHeadNum)).getText().toString());

		// others praise both after the list was loaded
		AppHost.call("POST", "status/praise", "access_token=" + tokens.get(11) + "&statusid=" + few);
		AppHost.call("POST", "status/praise", "access_token=" + tokens.get(12) + "&statusid=" + many);

		// below nine the row keeps its own +1: three heads, mine first
		tap(fewRow.findViewById(R.id.btnZanLayout));
		assertTrue(AppHost.idleUntil(() -> AppHost.server.state().status(few).praisers.containsKey(me.getUid()), 4000));
		AppHost.idle(300);
		fewRow = LocalSteps.rowView(list, 1);
		// The user's own head goes first, in ivHead0.
		assertEquals(me.getUid(), ((User) fewRow.findViewById(R.id.ivHead0).getTag()).getUid());
		assertEquals(View.VISIBLE, fewRow.findViewById(R.id.ivHead2).getVisibility());
		assertEquals(View.INVISIBLE, fewRow.findViewById(R.id.ivHead3).getVisibility());

		// from nine on the server's count replaces it: 11 + 1 other + me = 13, not 12
		tap(manyRow.findViewById(R.id.btnZanLayout));
		assertTrue(AppHost.idleUntil(() -> "13".equals(((TextView) LocalSteps.rowView(list, 0).findViewById(R.id.tvHeadNum)).getText().toString()), 4000));

		// unpraise: the count goes down by one again
		tap(LocalSteps.rowView(list, 0).findViewById(R.id.btnZanLayout));
		assertTrue(AppHost.idleUntil(() -> "12".equals(((TextView) LocalSteps.rowView(list, 0).findViewById(R.id.tvHeadNum)).getText().toString()), 4000));
		assertFalse(AppHost.server.state().status(many).praisers.containsKey(me.getUid()));
	}

	/**
	 * "No see" (user/exclude) from the more menu: the stand-in keeps the user chosen from seeing
	 * the chooser's statuses, on the local timeline and on tag pages.
	 */
	@Test
	public void noSeeKeepsMyStatusesFromThatUsersTimelineAndTags() {
		JSONObject noisy = AppHost.register("13900000561", "刷屏辰");
		String noisyId = noisy.getJSONObject("userinfo").getString("_id");
		String quiet = AppHost.register("13900000562", "安静辰").getString("access_token");
		LocalSteps.post(quiet, "#辰标签 安静的一条");
		String noisyStatus = LocalSteps.post(noisy.getString("access_token"), "#辰标签 第一条").getString("_id");
		User me = AppHost.loginAs("13900000563", "本人辰");
		// Posted last, so it is row 0; the other user's tagged status, posted just before, is row
		// 1.
		String mine = LocalSteps.post(SysConfigTool.getAccessToken(), "#辰标签 我的一条").getString("_id");
		MainActivity main = LocalSteps.openMain();
		ListView list = LocalSteps.statusList(main);
		List<Status> rows = LocalSteps.rowsTopBy(main, me.getUid());
		assertEquals(noisyStatus, rows.get(1).getId());
		// The more button opens a popup, and its no_see item asks the server to hide this user's
		// statuses from the other user.
		tap(LocalSteps.rowView(list, 1).findViewById(R.id.ll_more));
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.no_see));
		// Done once the server holds the exclude pair of the logged-in user and the chosen user.
		assertTrue(AppHost.idleUntil(() -> AppHost.server.state().has(AppHost.server.state().excludes, me.getUid(), noisyId), 4000));

		// the app of the user no longer seeing me
		SysConfigTool.saveUser(User.json2User(noisy.getJSONObject("userinfo")));
		SysConfigTool.saveaAccessToken(noisy.getString("access_token"));
		MainActivity theirs = LocalSteps.openMain();
		List<String> ids = new ArrayList<>();
		for (Status st : LocalSteps.rowsTopBy(theirs, noisyId))
			ids.add(st.getId());
		assertTrue(ids.contains(noisyStatus));
		// The excluded user still sees their own status but not the one from the user who chose no
		// see.
		assertFalse(ids.contains(mine));
		Activity tag = AppHost.launch(new Intent("com.garretix.tag.tag_detail").putExtra("tag", "辰标签"));
		TextView count = (TextView) tag.findViewById(R.id.tag_detail_jump_count);
		// Three statuses carry the tag; the excluded user sees two, so the count reads 2 followed
		// by the local_status text.
		assertTrue(AppHost.idleUntil(() -> count.getText().toString().equals("2" + string(R.string.local_status)), 4000));
	}

	@Test
	public void pullingUpAsksForThePageAfterTheLastId() {
		// The fix is placed where the statuses below are posted, so all 20 are near the device.
		fixAt("22.5431", "114.0579");
		String token = AppHost.register("13900000571", "分页巳").getString("access_token");
		List<String> posted = new ArrayList<>();
		for (int i = 0; i < 20; i++)
			posted.add(0, AppHost.call("POST", "status/compose", "access_token=" + token + "&content=p" + i
					+ "&latitude=22.5431&longitude=114.0579").getJSONObject("status").getString("_id"));
		AppHost.loginAs("13900000572", "本人巳");
		MainActivity main = LocalSteps.openMain();
		ListView list = LocalSteps.statusList(main);
		// The first page holds 16 statuses.
		List<Status> first = LocalSteps.rows(list, Status.class, 16, 5000);
		assertEquals(16, first.size());
		// Pulling up asks for the page after the last loaded id, adding the 4 oldest.
		pull((PullToRefreshListView) main.findViewById(R.id.local_status_listview), false);
		List<Status> all = LocalSteps.rows(list, Status.class, 20, 5000);
		List<String> ids = new ArrayList<>();
		for (Status st : all)
			ids.add(st.getId());
		assertEquals(posted, ids);
		// All 20 ids are different, so the second page repeats no status from the first.
		assertEquals(20, new HashSet<>(ids).size());

		// the last page was short: another pull changes nothing
		pull((PullToRefreshListView) main.findViewById(R.id.local_status_listview), false);
		AppHost.idle(800);
		// A min of 0 and a timeout of 0 read the rows at once without waiting.
		assertEquals(20, LocalSteps.rows(list, Status.class, 0, 0).size());
	}

	@Test
	public void emptyAndOfflineListsShowTheirViewsAndATapRetries() {
		// A fix far from the other tests' statuses, so the local list starts empty.
		fixAt("-33.8688", "151.2093");
		AppHost.loginAs("13900000581", "远方午");
		// Offline before the screen opens, so its first load shows the network-gone view.
		setNetwork(false);
		MainActivity main = LocalSteps.openMain();
		View gone = main.findViewById(R.id.status_network_gone);
		assertTrue(AppHost.idleUntil(() -> gone.getVisibility() == View.VISIBLE, 3000));
		assertEquals(string(R.string.network_gone), ((TextView) gone.findViewById(R.id.network_gone_tv)).getText().toString());

		setNetwork(true);
		// Tapping the network-gone view retries the load now that the network is back.
		tap(gone);
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.local_status_listview);
		assertTrue(AppHost.idleUntil(() -> gone.getVisibility() == View.GONE && ptr.getVisibility() == View.VISIBLE, 4000));
		AppHost.idle(500);
		View empty = ptr.getRefreshableView().getEmptyView();
		// An empty result shows the list's empty view with the empty-local text.
		assertTrue(AppHost.visibleTexts(empty).contains(string(R.string.empty_status_local)));

		// a status posted there now shows after a refresh
		String token = AppHost.register("13900000582", "邻居午").getString("access_token");
		// Posted at the same coordinates as the fix, so a refresh must find it.
		AppHost.call("POST", "status/compose", "access_token=" + token + "&content=hi&latitude=-33.8688&longitude=151.2093");
		// Pulling down refreshes from the top, and the new status is the single row.
		pull(ptr, true);
		assertEquals(1, LocalSteps.rows(ptr.getRefreshableView(), Status.class, 1, 4000).size());
	}
}
