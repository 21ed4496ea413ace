/*
 * Robolectric tests drive the newer status screens as a logged-in user: the rich-text editor, the
 * long-status reader and its comments, the tag picker, the moment camera and gallery, video cover
 * choice, sharing into a chat, and the notice dialog. Several helpers set up what the screens
 * expect. photo() writes real JPEGs, mediaStore() registers a provider that answers picker queries
 * with them, and draw(), row() and cell() lay out views so they can be tapped. Screens started for
 * a result are chained by hand: nextForResult() launches what a caller requested, and
 * returnResult() delivers the callee's result back. Server effects are checked through AppHost's
 * shared State, and screen results through the activities' shadows.
 */
package com.garretix.activity.newstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.INDModules.it.sephiroth.android.library.widget.HListView;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.local.ShareToChatActivity;
import com.garretix.activity.newstatus.richtext.NoticeDialogActivity;
import com.garretix.activity.newstatus.richtext.RichTextEditActivity;
import com.garretix.activity.newstatus.richtext.StatusLongTextDetailActivity;
import com.garretix.activity.newstatus.richtext.StatusLongTextPreviewActivity;
import com.garretix.activity.newstatus.video.VideoPaths;
import com.garretix.controller.ChatController;
import com.garretix.db.ChatDBHelper;
import com.garretix.entity.RichTextBase;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.server.State;
import com.garretix.service.BendiMessageService;
import com.garretix.tools.AppConfig;
import com.garretix.tools.ChatTool;
import com.garretix.tools.SysConfigTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/**
 * The newer version's status screens, opened by their actions (or by class) as a logged-in user:
 * rich-text long status, reading one with its comments screen, tag picker, moment camera/gallery
 * and video cover, share into a chat, notice dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class NewerStatusScreensTest {
	@BeforeClass
	public static void server() {
		// Runs once before this class's tests, which then register or log in with their own phone
		// numbers.
		AppHost.startServer();
	}

	// ---- steps ----

	/** A 800x600 JPEG in the app's files. */
	static File photo(String name) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// The external files dir may not exist yet under Robolectric, so it is created before
		// writing.
		dir.mkdirs();
		File file = new File(dir, name);
		// A filled 800x600 bitmap is compressed as JPEG quality 90, so pickers and croppers decode
		// a real image.
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The device's media store, holding these photos (newest first), as the pickers query it. */
	public static void mediaStore(File... photos) {
		// Answers every query on the media authority the same way, ignoring uri, selection and
		// order; rows follow the argument order.
		ContentProvider media = new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// Columns follow the caller's projection, so whatever columns a picker asks for
				// get a value.
				MatrixCursor c = new MatrixCursor(projection);
				for (int i = 0; i < photos.length; i++) {
					Object[] row = new Object[projection.length];
					for (int k = 0; k < projection.length; k++) {
						String col = projection[k];
						// _ID is 1-based by position (photos[0] gets 1), DATA is the absolute
						// path, the bucket is "Camera", width and height are both 800, and any
						// other column gets the file name.
						row[k] = MediaStore.Images.Media._ID.equals(col) ? (Object) (i + 1)
								: MediaStore.Images.Media.DATA.equals(col) ? photos[i].getAbsolutePath()
								: MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(col) ? "Camera"
								: MediaStore.Images.Media.WIDTH.equals(col) || MediaStore.Images.Media.HEIGHT.equals(col) ? (Object) 800
								: photos[i].getName();
					}
					c.addRow(row);
				}
				return c;
			}

			@Override
			public String getType(Uri uri) {
				return "image/jpeg";
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		// Registering under MediaStore.AUTHORITY makes content-resolver queries for media reach
		// this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	/** What caller last started for a result, launched; its request in asked[0]. */
	static <T extends Activity> T nextForResult(Activity caller, ShadowActivity.IntentForResult[] asked) {
		// Takes the next activity the caller started for a result, fails if none, and launches a
		// copy of its intent; asked[0] keeps the request for returnResult.
		asked[0] = shadowOf(caller).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", asked[0]);
		return AppHost.launch(new Intent(asked[0].intent));
	}

	/** Hands callee's result back to caller, as Android does when callee finishes. */
	static void returnResult(Activity caller, ShadowActivity.IntentForResult asked, Activity callee) {
		// The callee must already have finished, since Android only returns a result then.
		assertTrue(callee.isFinishing());
		// Delivers the result with the original request intent, so the caller's onActivityResult
		// gets its request code.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Draws the screen once, as Android does before a user can tap it. */
	static void draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects sizes of zero, and the decor view can be 0x0 before layout,
		// hence the 1-pixel minimum.
		root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- rich-text long status ----

	@Test
	public void richTextNeedsATitleTakesAnInlinePhotoPreviewsPublishesAndKeepsItsDraft() throws Exception {
		AppHost.loginAs("13900000641", "长文作者");
		// Clears any saved draft, so the editor opens empty instead of restoring an earlier one.
		AppConfig.saveRichTextDraft(null);
		File cover = photo("cover.jpg");
		File inline = photo("inline.jpg");
		mediaStore(inline);
		Intent open = new Intent("com.garretix.newstatus.rich_text_edit");
		// The same cover file goes in as both extras; the published result must later report this
		// path as its cover.
		open.putExtra("image", Uri.fromFile(cover));
		open.putExtra("native_image", Uri.fromFile(cover));
		RichTextEditActivity edit = AppHost.launch(open);
		RichEditor editor = (RichEditor) edit.findViewById(R.id.richeditor);
		// Gives the editor 200 ms to load before it is used.
		AppHost.idle(200);

		// Without a title, commit only toasts and the editor stays open.
		edit.findViewById(R.id.commit).performClick();
		assertEquals(edit.getString(R.string.rich_text_title_not_empty), lastToast());
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.rich_text_heading)).setText("  周末去爬山  ");
		editor.setHtml("<p>山上很凉快</p>");
		edit.findViewById(R.id.rich_text_pic).performClick();
		ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		Activity choose = nextForResult(edit, asked);
		assertEquals("com.garretix.newstatus.rich_text_choose_photo", asked[0].intent.getAction());
		GridView grid = (GridView) choose.findViewById(R.id.gvLV);
		assertEquals(2, grid.getAdapter().getCount()); // the camera tile and the photo
		// Position 0 is the camera tile, so position 1 is the photo.
		grid.performItemClick(null, 1, 1);
		returnResult(edit, asked[0], choose);
		// The image arrives asynchronously, so the test waits until the editor's HTML contains an
		// img tag.
		assertTrue(AppHost.idleUntil(() -> editor.getHtml().contains("<img"), 5000));

		edit.findViewById(R.id.rich_text_preview).performClick();
		AppHost.idle(100);
		StatusLongTextPreviewActivity preview = (StatusLongTextPreviewActivity) AppHost.next();
		assertEquals("周末去爬山", text(preview, R.id.status_title));
		assertEquals("长文作者", text(preview, R.id.tvName));
		// The preview shows the body through loadDataWithBaseURL, so the loaded data must hold
		// both the text and the picked image.
		String shown = shadowOf((WebView) preview.findViewById(R.id.detail_html)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown.contains("山上很凉快") && shown.contains("<img"));

		// leaving asks; "save" keeps the draft, which the editor opened again restores
		AppHost.idle(900);
		// Cancel opens a dialog whose OK button is labelled "save".
		edit.findViewById(R.id.cancel).performClick();
		AppHost.idle(100);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(edit.getString(R.string.save_rich_text), ((TextView) ask.findViewById(R.id.confirm_dialog_ok)).getText().toString());
		ask.findViewById(R.id.confirm_dialog_ok).performClick();
		assertTrue(edit.isFinishing());
		// The saved draft keeps the trimmed title and the one inline image.
		RichTextBase draft = (RichTextBase) AppConfig.getRichTextDraft();
		assertEquals("周末去爬山", draft.getTitle());
		assertEquals(1, draft.getRichTextImages().size());

		// Opened again without extras, the editor fills itself from the draft.
		RichTextEditActivity again = AppHost.launch(new Intent("com.garretix.newstatus.rich_text_edit"));
		AppHost.idle(200);
		assertEquals("周末去爬山", ((EditText) again.findViewById(R.id.rich_text_heading)).getText().toString());
		assertTrue(((RichEditor) again.findViewById(R.id.richeditor)).getHtml().contains("山上很凉快"));

		// publishing hands the long text back to the composer
		AppHost.idle(900);
		again.findViewById(R.id.commit).performClick();
		AppHost.idle(100);
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		// The cover path is the file from the first launch, so the draft also kept the cover.
		RichTextBase rich = (RichTextBase) shadowOf(again).getResultIntent().getSerializableExtra("richText");
		assertEquals("周末去爬山", rich.getTitle());
		assertEquals(cover.getPath(), rich.getCoverPath());
	}

	@Test
	public void richTextWithoutACoverIsRefusedUntilOneIsChosenAndCropped() throws Exception {
		AppHost.loginAs("13900000642", "选封面的");
		AppConfig.saveRichTextDraft(null);
		File picked = photo("picked-cover.jpg");
		mediaStore(picked);
		RichTextEditActivity edit = AppHost.launch(new Intent("com.garretix.newstatus.rich_text_edit"));
		((EditText) edit.findViewById(R.id.rich_text_heading)).setText("没有封面");
		edit.findViewById(R.id.commit).performClick();
		AppHost.idle(100);
		// Commit is refused with the select-picture toast.
		assertEquals(edit.getString(R.string.select_picture), lastToast());
		assertFalse(edit.isFinishing());

		edit.findViewById(R.id.rich_text_cover).performClick();
		ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		Activity choose = nextForResult(edit, asked);
		assertEquals("com.garretix.newstatus.rich_text_cover_choose_photo", asked[0].intent.getAction());
		((GridView) choose.findViewById(R.id.gvLV)).performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult[] toCrop = new ShadowActivity.IntentForResult[1];
		Activity crop = nextForResult(choose, toCrop);
		// The crop screen is drawn first, as a user would see it before tapping done.
		draw(crop);
		AppHost.idle(900);
		crop.findViewById(R.id.btn_done).performClick();
		// Cropping finishes asynchronously, so the test waits up to 5 s.
		assertTrue(AppHost.idleUntil(crop::isFinishing, 5000));
		// Results unwind in reverse launch order: the chooser gets the crop's result and finishes,
		// and only then can it return to the editor.
		returnResult(choose, toCrop[0], crop);
		returnResult(edit, asked[0], choose);
		// The crop was told where to write through EXTRA_OUTPUT; a non-empty file there shows the
		// crop was saved.
		Uri cropped = toCrop[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(new File(cropped.getPath()).length() > 0);

		AppHost.idle(900);
		edit.findViewById(R.id.commit).performClick();
		AppHost.idle(100);
		assertTrue(edit.isFinishing());
		RichTextBase rich = (RichTextBase) shadowOf(edit).getResultIntent().getSerializableExtra("richText");
		// The cover path is the cropped file, and the SD path is the photo originally picked.
		assertEquals(cropped.getPath(), rich.getCoverPath());
		assertEquals(picked.getPath(), rich.getCoverSDPath());
	}

	// ---- reading a long-text status ----

	@Test
	public void longTextShowsItsHtmlCommentsCountsAViewAndTakesPraiseFollowAndComments() throws Exception {
		JSONObject author = AppHost.register("13900000651", "写长文的");
		String token = author.getString("access_token");
		String authorId = author.getJSONObject("userinfo").getString("_id");
		// The author posts HTML as content and comments once, so the reader starts with one
		// comment.
		String id = AppHost.call("POST", "status/compose", "access_token=" + token + "&content="
				+ AppHost.encode("<h1>秋天</h1><p>落叶</p>") + "&latitude=39.9042&longitude=116.4074&conceal=0")
				.getJSONObject("status").getString("_id");
		AppHost.call("POST", "status/comment", "access_token=" + token + "&statusid=" + id + "&content=" + AppHost.encode("第一条"));
		User me = AppHost.loginAs("13900000652", "读长文的");
		// The server's record of this status, polled below for views, praisers and comments.
		State.Status st = AppHost.server.state().status(id);

		Intent open = new Intent(RuntimeEnvironment.getApplication(), StatusLongTextDetailActivity.class);
		open.putExtra("statusid", id);
		StatusLongTextDetailActivity detail = AppHost.launch(open);
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.status_detail_pulltorefreshlistview)).getRefreshableView();
		// Adapter count minus header and footer rows leaves only the comment rows.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1, 5000));
		assertTrue(AppHost.idleUntil(() -> st.views == 2, 3000)); // the detail and the "view" log
		assertEquals("写长文的", text(detail, R.id.tvName));
		String html = shadowOf((WebView) detail.findViewById(R.id.detail_html)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h1>秋天</h1>"));

		detail.findViewById(R.id.btnPaise).performClick();
		// Praise is recorded on the server under the reader's uid.
		assertTrue(AppHost.idleUntil(() -> st.praisers.containsKey(me.getUid()), 3000));
		detail.findViewById(R.id.tvFollow).performClick();
		// Following from the header adds the author to the reader's follows on the server.
		assertTrue(AppHost.idleUntil(() -> AppHost.server.state().has(AppHost.server.state().follows, me.getUid(), authorId), 3000));

		detail.findViewById(R.id.btnComment).performClick();
		((EditText) detail.findViewById(R.id.content)).setText("写得好");
		detail.findViewById(R.id.send).performClick();
		assertTrue(AppHost.idleUntil(() -> st.comments.size() == 2, 3000));
		// The header's comment count updates to 2 after the reader's comment is sent.
		assertTrue(AppHost.idleUntil(() -> "2".equals(text(detail, R.id.comment_count_text)), 3000));

		// "More comments" opens the comments screen, which lists both comments.
		detail.findViewById(R.id.tvMoreComments).performClick();
		Activity comments = AppHost.next();
		assertEquals("com.garretix.local.status_comments", comments.getIntent().getAction());
		ListView all = ((PullToRefreshListView) comments.findViewById(R.id.status_detail_pulltorefreshlistview)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount() == 2, 5000));

		// a tap on the author's comment replies to the author; a long press on one's own deletes it
		AppHost.idle(900);
		row(all, 0).performClick();
		// Row 0 is the author's comment, so tapping it sets the input hint to "reply" followed by
		// the author's nickname.
		assertEquals(comments.getString(R.string.reply) + "写长文的", ((EditText) comments.findViewById(R.id.content)).getHint().toString());
		((EditText) comments.findViewById(R.id.content)).setText("谢谢");
		comments.findViewById(R.id.send).performClick();
		assertTrue(AppHost.idleUntil(() -> st.comments.size() == 3, 3000));
		// The third comment records the author as the one replied to.
		assertEquals(authorId, st.comments.get(2).referUid);
		AppHost.idle(300);
		assertEquals(3, all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount());
		// Row 1 is the reader's own comment; after it is deleted the server keeps the author's
		// comment and the reply, with the reply now at index 1.
		row(all, 1).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		AppHost.idle(900);
		menu.findViewById(R.id.confirm_dialog_delete).performClick();
		assertTrue(AppHost.idleUntil(() -> st.comments.size() == 2, 3000));
		assertEquals("谢谢", st.comments.get(1).content);
		AppHost.idle(300);
		assertEquals(2, all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount());
	}

	/** Row i of the list (header rows not counted), laid out as on screen. */
	static View row(ListView list, int i) {
		// A 4000-pixel height lets every row in these tests fit, so each has a view.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Skips the header rows and allows for scrolling, giving child views for data row i.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	// ---- tag picker ----

	@Test
	public void tagPickerFillsItsGridsFromTheServerJoinsPicksAndSearches() {
		JSONObject other = AppHost.register("13900000661", "爱爬山的");
		String token = other.getString("access_token");
		// The other user tags two statuses: #爬山 twice, #秋天 once.
		for (String c : new String[] { "#爬山 #秋天 出发", "#爬山 到顶" })
			AppHost.call("POST", "status/compose", "access_token=" + token + "&content=" + AppHost.encode(c) + "&conceal=0");
		AppHost.loginAs("13900000662", "爱咖啡的");
		String mine = SysConfigTool.getAccessToken();
		// The logged-in user tags #咖啡 twice and #读书 once.
		for (String c : new String[] { "#咖啡 早上", "#咖啡 #读书 下午" })
			AppHost.call("POST", "status/compose", "access_token=" + mine + "&content=" + AppHost.encode(c) + "&conceal=0");
		// The history grid shows tags saved locally, not ones loaded from the server.
		AppConfig.saveHistoryTag("旧话题");

		Activity pick = AppHost.launch(new Intent("com.garretix.new_status.add_tag"));
		GridView history = (GridView) pick.findViewById(R.id.gv_history), mineGrid = (GridView) pick.findViewById(R.id.gv_favoite),
				active = (GridView) pick.findViewById(R.id.gv_active), hot = (GridView) pick.findViewById(R.id.gv_hot);
		// The hot and mine grids load from the server, so the test waits for both.
		assertTrue(AppHost.idleUntil(() -> hot.getAdapter().getCount() > 0 && mineGrid.getAdapter().getCount() > 0, 5000));
		assertEquals(Arrays.asList("旧话题"), items(history));
		assertEquals(Arrays.asList("咖啡", "读书"), items(mineGrid));
		assertEquals(Arrays.asList("咖啡", "读书", "爬山", "秋天"), items(active));
		// 爬山 and 咖啡 each appear twice here, and 秋天 and 读书 once each.
		assertEquals(Arrays.asList("爬山", "咖啡", "秋天", "读书"), items(hot));

		AppHost.idle(900);
		// OK with nothing picked only toasts and leaves the picker open.
		pick.findViewById(R.id.tvOk).performClick();
		assertEquals(pick.getString(R.string.addtag_alter_msg), lastToast());
		cell(mineGrid, 0).performClick();
		cell(hot, 0).performClick();
		AppHost.idle(900);
		pick.findViewById(R.id.tvOk).performClick();
		assertTrue(pick.isFinishing());
		// Two picks give "咖啡 #爬山": here the first tag has no leading #, and the second follows
		// after " #".
		assertEquals("咖啡 #爬山", shadowOf(pick).getResultIntent().getStringExtra("tag"));

		// a search lists what was typed first, then the server's matches; a pick goes into history
		Activity search = AppHost.launch(new Intent("com.garretix.new_status.add_tag"));
		((EditText) search.findViewById(R.id.etSerach)).setText("爬");
		ListView found = (ListView) search.findViewById(R.id.lvTag);
		// Two rows are expected: the typed "爬" and the server's match "爬山".
		assertTrue(AppHost.idleUntil(() -> found.getAdapter().getCount() == 2, 5000));
		assertEquals("爬", found.getAdapter().getItem(0));
		assertEquals("爬山", found.getAdapter().getItem(1));
		found.performItemClick(null, 1, 1);
		assertEquals("爬山", shadowOf(search).getResultIntent().getStringExtra("tag"));
		// The picked tag becomes the newest history entry.
		assertEquals("爬山", AppConfig.getHistoryTags().get(0));
	}

	static List<Object> items(GridView grid) {
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add(grid.getAdapter().getItem(i));
		return out;
	}

	/** Cell i of the grid, laid out as on screen. */
	static View cell(GridView grid, int i) {
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		grid.layout(0, 0, 480, grid.getMeasuredHeight());
		// Offsets by the first visible position, giving the child view for adapter item i.
		return grid.getChildAt(i - grid.getFirstVisiblePosition());
	}

	// ---- moment camera/gallery and video cover ----

	@Test
	public void momentGalleryPickAndCameraShotGoToTheComposerWithTheirPhotos() throws Exception {
		AppHost.loginAs("13900000671", "拍照的");
		File picked = photo("gallery.jpg");
		mediaStore(picked);
		// Registers a back-facing camera as camera 0, so the camera page has one to open.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		MomentOperationActivity moment = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MomentOperationActivity.class));
		// The screen opens on the gallery tab.
		assertEquals(moment.getString(R.string.gallery), text(moment, R.id.moment_operation_title));

		// the gallery's newest photo is chosen; "use" crops it, then the composer gets both
		moment.findViewById(R.id.moment_operation_collection).performClick();
		ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		Activity crop = nextForResult(moment, asked);
		// The crop is asked to crop the picked file itself.
		assertEquals(Uri.fromFile(picked), asked[0].intent.getData());
		draw(crop);
		AppHost.idle(900);
		crop.findViewById(R.id.btn_done).performClick();
		assertTrue(AppHost.idleUntil(crop::isFinishing, 5000));
		returnResult(moment, asked[0], crop);
		// Once the crop returns, the moment screen starts the composer for a result.
		ShadowActivity.IntentForResult compose = shadowOf(moment).getNextStartedActivityForResult();
		assertEquals("com.garretix.local.new_status", compose.intent.getAction());
		// The composer gets the crop's output as "image" and the original file as "native_image".
		assertEquals(asked[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), compose.intent.getParcelableExtra("image"));
		assertEquals(Uri.fromFile(picked), compose.intent.getParcelableExtra("native_image"));

		// a camera shot goes to the crop, and the composer gets the shot's Uri as the native image
		AppHost.idle(900);
		// rl2 switches to the photo tab, which changes the title.
		moment.findViewById(R.id.moment_operation_rl2).performClick();
		assertEquals(moment.getString(R.string.photo), text(moment, R.id.moment_operation_title));
		moment.findViewById(R.id.moment_operation_shutter).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(moment).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), shot.intent.getComponent().getClassName());
		// The crop result is delivered as OK with no data; the shot's Uri comes from the request
		// intent instead.
		shadowOf(moment).receiveResult(shot.intent, Activity.RESULT_OK, null);
		compose = shadowOf(moment).getNextStartedActivityForResult();
		assertEquals(shot.intent.getData(), compose.intent.getParcelableExtra("native_image"));

		// video on the camera page: the title and tab follow
		AppHost.idle(900);
		moment.findViewById(R.id.moment_operation_rl3).performClick();
		assertEquals(moment.getString(R.string.video), text(moment, R.id.moment_operation_title));
	}

	@Test
	public void momentPhotoChooserCropsThePickForTheComposer() throws Exception {
		AppHost.loginAs("13900000673", "选照片的");
		File picked = photo("moment-pick.jpg");
		mediaStore(picked);
		MomentPhotoChooseActivity choose = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MomentPhotoChooseActivity.class));
		GridView grid = (GridView) choose.findViewById(R.id.gvLV);
		assertEquals(2, grid.getAdapter().getCount()); // the camera tile and the photo
		grid.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult[] toCrop = new ShadowActivity.IntentForResult[1];
		Activity crop = nextForResult(choose, toCrop);
		assertEquals(Uri.fromFile(picked), toCrop[0].intent.getData());
		draw(crop);
		AppHost.idle(900);
		crop.findViewById(R.id.btn_done).performClick();
		assertTrue(AppHost.idleUntil(crop::isFinishing, 5000));
		returnResult(choose, toCrop[0], crop);
		ShadowActivity.IntentForResult compose = shadowOf(choose).getNextStartedActivityForResult();
		assertEquals("com.garretix.local.new_status", compose.intent.getAction());
		assertEquals(toCrop[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), compose.intent.getParcelableExtra("image"));
		assertEquals(Uri.fromFile(picked), compose.intent.getParcelableExtra("native_image"));
		// "1" matches the _ID mediaStore() gives the first photo.
		assertEquals("1", compose.intent.getStringExtra("selectImageId"));
	}

	@Test
	public void videoEditingShowsTheFramesAndReturnsTheVideoWithTheChosenCover() throws Exception {
		AppHost.loginAs("13900000672", "拍视频的");
		// Writes a four-byte file at the path the editing screen is given; the result must echo
		// this path.
		File video = new File(VideoPaths.videoDir, "VID_1.mp4");
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write(new byte[] { 0, 0, 0, 24 });
		}
		// Ten 64x64 PNG frames, export-1 to export-10, in framesDir; the frame list shows all ten.
		for (int i = 1; i <= 10; i++) {
			Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.rgb(20 * i, 40, 60));
			try (FileOutputStream out = new FileOutputStream(VideoPaths.framesDir + "export-" + i + ".png")) {
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		Activity edit = AppHost.launch(new Intent("com.garretix.newstatus.momentoperation_video_editing").putExtra("path", video.getPath()));
		assertEquals(edit.getString(R.string.cover_choose), text(edit, R.id.setting_title_title));
		HListView frames =
				(HListView) edit.findViewById(R.id.hlistview);
		assertEquals(10, frames.getAdapter().getCount());
		assertNotNull(((ImageView) edit.findViewById(R.id.video_cover)).getDrawable());

		// The HListView's first child holds a ViewGroup of frame cells; index 2 is the third
		// frame, export-3.png.
		View third = ((ViewGroup) ((ViewGroup) frames.getChildAt(0)).getChildAt(0)).getChildAt(2);
		third.performClick();
		edit.findViewById(R.id.setting_title_right).performClick();
		assertTrue(edit.isFinishing());
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals(video.getPath(), result.getStringExtra("video_path"));
		assertEquals("file://" + VideoPaths.framesDir + "export-3.png", result.getStringExtra("cover_path"));
	}

	// ---- share into a chat ----

	@Test
	public void shareToChatListsRecentChatsAndOpensThePickedOneWithTheStatus() {
		JSONObject friend = AppHost.register("13900000681", "老朋友");
		User friendUser = User.json2User(friend.getJSONObject("userinfo"));
		JSONObject posted = AppHost.call("POST", "status/compose", "access_token=" + friend.getString("access_token")
				+ "&content=" + AppHost.encode("一起看日落") + "&conceal=0").getJSONObject("status");
		AppHost.loginAs("13900000682", "分享的");
		Application app = RuntimeEnvironment.getApplication();
		// Makes binding to the message service fail, so the chat screens run without it.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BendiMessageService.class));
		// Resets the chat database singleton, so getInstance opens it with this test's
		// application.
		ChatDBHelper.destory();
		ChatDBHelper db = ChatDBHelper.getInstance(app);
		// One private chat with the friend, plus the friend's user info, gives the recent-chats
		// list one row.
		db.addChat(ChatTool.createChatData(ChatTool.PRIVATE_CHAT, 0, friendUser.getUid(), "在吗", null, null), null);
		db.updateUserInfo(friendUser);
		Status status = Status.json2Status(posted);
		try {
			Activity share = AppHost.launch(new Intent(app, ShareToChatActivity.class).putExtra("status", status));
			assertEquals(share.getString(R.string.chat_near), text(share, R.id.title_textView));
			ListView list = ((PullToRefreshListView) share.findViewById(R.id.chat_fragment_listview)).getRefreshableView();
			assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
			// Passes the header count as the position, which is the first data row.
			list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
			Dialog ask = ShadowDialog.getLatestDialog();
			// The confirm dialog shows the status content being shared.
			assertEquals("一起看日落", ((TextView) ask.findViewById(R.id.confirm_dialog_content)).getText().toString());
			ask.findViewById(R.id.confirm_dialog_ok).performClick();
			Intent chat = shadowOf(app).getNextStartedActivity();
			assertEquals("com.garretix.chating", chat.getAction());
			assertEquals(friendUser.getUid(), ((User) chat.getSerializableExtra("user")).getUid());
			assertEquals(status.getId(), ((Status) chat.getSerializableExtra("status")).getId());
			assertTrue(share.isFinishing());
		} finally {
			// Runs even when an assertion above fails.
			ChatController.getInstance(app).destory();
		}
	}

	// ---- notice dialog ----

	@Test
	public void noticeDialogShowsTheArticleNoticeCentred() {
		AppHost.loginAs("13900000691", "看提示的");
		NoticeDialogActivity notice = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), NoticeDialogActivity.class));
		RelativeLayout parent = (RelativeLayout) notice.findViewById(R.id.parent_bg);
		// The article notice image is the last child of parent_bg.
		ImageView image = (ImageView) parent.getChildAt(parent.getChildCount() - 1);
		assertEquals(R.drawable.notice_article, shadowOf(image.getDrawable()).getCreatedFromResId());
		// CENTER_IN_PARENT set to TRUE is what centres the image.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) image.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT]);
	}
}
