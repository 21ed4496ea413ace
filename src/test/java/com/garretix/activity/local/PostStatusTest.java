/*
 * Exercises posting a photo status end to end: from the main screen through photo choosing and
 * cropping into the composer, then commit and the upload bar, checking the server state
 * afterwards. Other tests change the photo through the preview screen, pick an area, mention a
 * followed friend or a searched user, check the chooser's three-column grid, and recreate the
 * composer. Screens are chained by hand: a click starts the next activity, a one-slot started
 * array receives its intent, and returnResult hands each finishing screen's result back to the one
 * that started it, innermost first.
 */
package com.garretix.activity.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.main.MainActivity;
import com.garretix.activity.main.PhotoChooseActivity;
import com.garretix.activity.newstatus.NewerStatusScreensTest;
import com.garretix.entity.Area;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.server.State;
import com.garretix.tools.SysConfigTool;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Post a photo status, change the photo, the post's area, mention a person. */
@RunWith(RobolectricTestRunner.class)
public class PostStatusTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void plusChoosesCropsComposesAndUploadsOnTopOfTheList() throws Exception {
		User me = AppHost.loginAs("13900000201", "发布者");
		MainActivity main = LocalSteps.openMain();
		AppHost.idle(500);
		// The photo gets null coordinates, yet the stored status is still expected at latitude
		// 39.9042. That is the same base the GPS photo in another test is offset from.
		LocalSteps.Post post = LocalSteps.startPost(main, LocalSteps.photo("post.jpg", null, null));
		((EditText) post.compose.findViewById(R.id.new_status_tvContent)).setText("今天的 #晚霞 真好");
		post.commit();
		// the upload bar shows in the list header until the status is composed
		View bar = main.findViewById(R.id.local_fragment_progress1);
		// Checked right after commit, before waiting for rows, because the bar is expected to be
		// gone once the status is listed.
		assertEquals(View.VISIBLE, bar.getVisibility());

		// My own uid is passed so the new status can be read from the top row.
		List<Status> rows = LocalSteps.rowsTopBy(main, SysConfigTool.getUser().getUid());
		Status top = rows.get(0);
		assertEquals("今天的 #晚霞 真好", top.getSummary());
		State.Status st = AppHost.server.state().status(top.getId());
		assertEquals(me.getUid(), st.uid);
		// The tag list holds the word after # without the sign, so "#晚霞" in the content becomes
		// "晚霞".
		assertEquals(List.of("晚霞"), st.tags);
		// The uploaded picture must exist in the server's image map under the status's picture
		// key.
		assertNotNull(AppHost.server.state().images.get(st.picture));
		assertEquals(39.9042, st.lat, 1e-6);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void turningTheComposerKeepsThePickerBelowThatHandsThePostOn() throws Exception {
		AppHost.loginAs("13900000212", "转屏者");
		MainActivity main = LocalSteps.openMain();
		AppHost.idle(500);
		LocalSteps.Post post = LocalSteps.startPost(main, LocalSteps.photo("turn.jpg", null, null));
		// recreate() rebuilds the composer as on a configuration change. The chooser below it must
		// not be finishing afterwards.
		post.compose.recreate();
		AppHost.idle(300);
		assertFalse(post.choose.isFinishing());
	}

	@Test
	public void photoGridShowsEachImageOnceBesideTheCameraAndNoRowWhenSendingFromAnEmptyGallery() throws Exception {
		File[] photos = new File[4];
		for (int i = 0; i < photos.length; i++)
			photos[i] = LocalSteps.photo("grid" + i + ".jpg", null, null);
		Intent choose = new Intent("com.garretix.local.photo_choose");
		// the camera slot (tag 0) comes first, so three images need a second row
		NewerStatusScreensTest.mediaStore(photos[0], photos[1], photos[2]);
		// Tags are of mixed types: the camera cell carries the Integer 0 and image cells carry
		// strings, and the expected lists match both exactly. Four cells over three columns give
		// [0, "1", "2"] then ["3"].
		assertEquals(List.of(List.of(0, "1", "2"), List.of("3")), grid(choose));
		// sending a message has no camera slot
		Intent send = new Intent(choose).putExtra("msgsend", true);
		NewerStatusScreensTest.mediaStore(photos);
		// Four images with no camera slot also make two rows, three cells then one.
		assertEquals(List.of(List.of("1", "2", "3"), List.of("4")), grid(send));
		NewerStatusScreensTest.mediaStore();
		// With an empty media store the adapter count is 0, so grid returns an empty list rather
		// than an empty row.
		assertEquals(List.of(), grid(send));
	}

	/** The tags of the shown cells, row by row, of the photo chooser opened by intent. */
	private static List<List<Object>> grid(Intent intent) {
		// Each call launches the chooser anew, so the grid reflects the media store set just
		// before it.
		PhotoChooseActivity choose = AppHost.launch(intent);
		ListView list = (ListView) choose.findViewById(R.id.ivLV);
		List<List<Object>> rows = new ArrayList<>();
		for (int r = 0; r < list.getAdapter().getCount(); r++) {
			// getView with a null convert view inflates every row, including rows that would lie
			// off screen.
			View row = list.getAdapter().getView(r, null, list);
			List<Object> cells = new ArrayList<>();
			// Only visible cells among the three per row are collected, so a short last row lists
			// fewer tags.
			for (int id : new int[]{R.id.iv0, R.id.iv1, R.id.iv2})
				if (row.findViewById(id).getVisibility() == View.VISIBLE)
					cells.add(row.findViewById(id).getTag());
			rows.add(cells);
		}
		return rows;
	}

	@Test
	public void thumbnailOpensThePreviewAndAnotherPhotoReplacesIt() throws Exception {
		AppHost.loginAs("13900000211", "换图者");
		MainActivity main = LocalSteps.openMain();
		AppHost.idle(500);
		LocalSteps.Post post = LocalSteps.startPost(main, LocalSteps.photo("first.jpg", null, null));
		// Kept to check that the preview is opened with the same image the composer received.
		Object firstImage = post.compose.getIntent().getParcelableExtra("image");

		AppHost.idle(400);
		post.compose.findViewById(R.id.new_status_image).performClick();
		// A one-slot array that nextForResult fills with the intent it found started. It is reused
		// for the second hop after toPreview has saved the first.
		Intent[] started = new Intent[1];
		Activity preview = LocalSteps.nextForResult(post.compose, started);
		Intent toPreview = started[0];
		assertEquals("com.garretix.local.photo_change", toPreview.getAction());
		assertEquals(firstImage, toPreview.getParcelableExtra("uri"));
		AppHost.idle(900);
		preview.findViewById(R.id.photo_preview_change).performClick();
		PhotoChooseActivity again = (PhotoChooseActivity) LocalSteps.nextForResult(preview, started);
		// The default of true makes the assertion fail if the extra is missing, so it checks that
		// the extra is present and false.
		assertEquals(false, started[0].getBooleanExtra("choose", true));
		// the new photo was taken at 南湖码头: its area comes from the photo's GPS
		LocalSteps.pickAndCrop(again, LocalSteps.photo("second.jpg", 39.9042 - 0.012, 116.4074 + 0.003));
		assertTrue(again.isFinishing());
		// Results are returned innermost first, chooser to preview and then preview to composer.
		// Each middle screen is expected to finish once it holds the result.
		LocalSteps.returnResult(preview, started[0], again);
		assertTrue(preview.isFinishing());
		LocalSteps.returnResult(post.compose, toPreview, preview);
		TextView area = (TextView) post.compose.findViewById(R.id.new_status_mark_tv);
		// The label is polled for up to 4000 ms. The name it shows differs from the name of the
		// area the status is finally stored with.
		assertTrue(AppHost.idleUntil(() -> "南湖码头".equals(area.getText().toString()), 4000));

		post.commit();
		List<Status> rows = LocalSteps.rowsTopBy(main, SysConfigTool.getUser().getUid());
		// the AOI's nearest area
		assertEquals("南湖公园", rows.get(0).getArea().getName());
	}

	@Test
	public void areaRowChoosesANearbyArea() throws Exception {
		AppHost.loginAs("13900000221", "选区者");
		MainActivity main = LocalSteps.openMain();
		AppHost.idle(500);
		LocalSteps.Post post = LocalSteps.startPost(main, LocalSteps.photo("plain.jpg", null, null));
		AppHost.idle(400);
		post.compose.findViewById(R.id.new_status_mark_ly).performClick();
		Intent[] started = new Intent[1];
		Activity choose = LocalSteps.nextForResult(post.compose, started);
		// The area row opens the area chooser by its action, for a result.
		assertEquals("com.garretix.area.choose_area", started[0].getAction());
		ListView list = (ListView) choose.findViewById(R.id.search_area_listview);
		// At least five areas are expected, with 中心广场 first.
		List<Area> areas = LocalSteps.rows(list, Area.class, 5, 4000);
		assertEquals("中心广场", areas.get(0).getName());
		// Header rows come before data rows in the ListView, so headerCount + 1 taps areas.get(1),
		// the second area.
		LocalSteps.tapRow(list, list.getHeaderViewsCount() + 1);
		assertTrue(choose.isFinishing());
		LocalSteps.returnResult(post.compose, started[0], choose);
		assertEquals(areas.get(1).getName(), ((TextView) post.compose.findViewById(R.id.new_status_mark_tv)).getText().toString());

		post.commit();
		List<Status> rows = LocalSteps.rowsTopBy(main, SysConfigTool.getUser().getUid());
		// The area id stored on the server, not only the shown name, must match the chosen area.
		assertEquals(areas.get(1).getId(), AppHost.server.state().status(rows.get(0).getId()).areaId);
	}

	@Test
	public void atButtonInsertsAFriendsNameAndTheMentionIsNotified() throws Exception {
		JSONObject friend = AppHost.register("13900000231", "好友丁");
		String ftoken = friend.getString("access_token");
		String fid = friend.getJSONObject("userinfo").getString("_id");
		User me = AppHost.loginAs("13900000232", "提及者");
		// Follows are set up both ways before the picker opens. The picker is expected to show the
		// friend as the first child of group 0.
		AppHost.call("POST", "user/follow", "access_token=" + SysConfigTool.getAccessToken() + "&uid=" + fid);
		AppHost.call("POST", "user/follow", "access_token=" + ftoken + "&uid=" + me.getUid());
		MainActivity main = LocalSteps.openMain();
		AppHost.idle(500);
		LocalSteps.Post post = LocalSteps.startPost(main, LocalSteps.photo("at.jpg", null, null));
		EditText text = (EditText) post.compose.findViewById(R.id.new_status_tvContent);
		text.setText("晚饭 ");
		// The cursor is put at the end so the mention is appended after "晚饭 ", giving "晚饭 @好友丁 "
		// with a trailing space.
		text.setSelection(text.length());
		AppHost.idle(400);
		post.compose.findViewById(R.id.new_status_at).performClick();
		Intent[] started = new Intent[1];
		Activity remind = LocalSteps.nextForResult(post.compose, started);
		ExpandableListView list = ((PullToRefreshExpandableListView) remind.findViewById(R.id.remind_persons_listview)).getRefreshableView();
		// The poll checks for a null adapter before reading its group count.
		assertTrue(AppHost.idleUntil(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() > 0, 4000));
		User contact = (User) list.getExpandableListAdapter().getChild(0, 0);
		assertEquals("好友丁", contact.getName());
		// Child (0, 0) is converted to a flat list position, which counts group rows, before
		// tapping.
		LocalSteps.tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));
		assertTrue(remind.isFinishing());
		LocalSteps.returnResult(post.compose, started[0], remind);
		assertEquals("晚饭 @好友丁 ", text.getText().toString());

		post.commit();
		// The returned rows are unused here. The call is made before the server's notifications
		// are scanned.
		LocalSteps.rowsTopBy(main, SysConfigTool.getUser().getUid());
		boolean notified = false;
		for (State.Notify n : AppHost.server.state().notifies)
			notified |= n.type == 4 && fid.equals(n.uid) && me.getUid().equals(n.fromUid);
		assertTrue(notified);
	}

	@Test
	public void searchFromThePersonPickerFindsAnyUserByName() throws Exception {
		AppHost.register("13900000241", "远方的寻人对象");
		AppHost.loginAs("13900000242", "寻人者");
		MainActivity main = LocalSteps.openMain();
		AppHost.idle(500);
		LocalSteps.Post post = LocalSteps.startPost(main, LocalSteps.photo("search.jpg", null, null));
		AppHost.idle(400);
		post.compose.findViewById(R.id.new_status_at).performClick();
		// Two one-slot arrays: one for the picker's start intent and one for the search screen's.
		Intent[] started = new Intent[1], toSearch = new Intent[1];
		Activity remind = LocalSteps.nextForResult(post.compose, started);
		AppHost.idle(900);
		remind.findViewById(R.id.search).performClick();
		Activity search = LocalSteps.nextForResult(remind, toSearch);
		assertEquals("com.garretix.square.search_user", toSearch[0].getAction());
		ListView list = (ListView) search.findViewById(R.id.search_user_listview);
		// a name nobody has: the empty text
		((EditText) search.findViewById(R.id.etSerach)).setText("查无此人");
		AppHost.idle(300);
		// The last adapter position is tapped after the text is set. For this name the list must
		// show the empty_search string within 4000 ms.
		LocalSteps.rowView(list, list.getAdapter().getCount() - 1).performClick();
		String none = search.getString(R.string.empty_search);
		assertTrue(AppHost.idleUntil(() -> AppHost.visibleTexts(list).contains(none), 4000));
		((EditText) search.findViewById(R.id.etSerach)).setText("寻人对象");
		// the footer row asks the server
		AppHost.idle(300);
		LocalSteps.rowView(list, list.getAdapter().getCount() - 1).performClick();
		List<User> found = LocalSteps.rows(list, User.class, 1, 4000);
		assertEquals("远方的寻人对象", found.get(0).getName());
		// Row 0 is the found user. Tapping it finishes search, and its result then passes through
		// the picker to the composer.
		LocalSteps.tapRow(list, 0);
		assertTrue(search.isFinishing());
		LocalSteps.returnResult(remind, toSearch[0], search);
		assertTrue(remind.isFinishing());
		LocalSteps.returnResult(post.compose, started[0], remind);
		// No text was typed before, so the content is only the mention and a trailing space.
		assertEquals("@远方的寻人对象 ", ((EditText) post.compose.findViewById(R.id.new_status_tvContent)).getText().toString());
	}
}
