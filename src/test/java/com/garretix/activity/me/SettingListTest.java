/*
 * Robolectric tests drive the Settings screen's expandable list as a logged-in user, with AppHost
 * starting one server for the class. Each test opens the screen with open(), gets a row's view by
 * (group, child) through row(), and taps it through tapRow(), which uses row() before clicking.
 * The assertions check four things: the intent each row starts, the two switches' values written
 * through SysConfigTool and read back by a second screen, the cache file deleted only after the
 * confirm dialog, and the share popup that Back closes before the screen itself.
 */
package com.garretix.activity.me;

import static com.garretix.activity.main.MainSteps.string;
import static com.garretix.activity.main.MainSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.main.MainSteps;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.MySwitch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The Settings list: its rows, the two switches, clearing the cache, sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingListTest {
	/**
	 * Runs once before this class's tests; each test then logs in with its own phone number.
	 */
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	/** The row (group, child) as the list draws it, scrolled into view. */
	private static View row(ExpandableListView list, int group, int child) {
		// Packs (group, child) and converts it to the flat index, which also counts group headers:
		// with group 0 expanded and holding two children, (1, 0) is flat 4, after header 0,
		// children 1 and 2, and group 1's header at 3.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// Scrolls the row into view, then measures and lays out at a fixed 480x800; without the
		// layout pass the list holds no child views and getChildAt returns null.
		list.setSelection(flat);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The list only keeps views for visible rows, so the child index is the flat index minus
		// the first visible one.
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private static void tapRow(ExpandableListView list, int group, int child) {
		View v = row(list, group, child);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// Lets 900 ms of app time pass before each click, so taps made in a loop are spaced out.
		AppHost.idle(900);
		// Passes the flat position and the child index as the item id, as a real tap on that row
		// would.
		list.performItemClick(v, flat, child);
	}

	private static ExpandableListView open() {
		SettingActivity settings = AppHost.launch(new Intent("com.garretix.me.setting"));
		return (ExpandableListView) settings.findViewById(R.id.setting_listview);
	}

	@Test
	public void eachRowOpensItsScreen() {
		// The nickname given here is later expected as the title of row (0, 0).
		AppHost.loginAs("13900001160", "设置行");
		ExpandableListView list = open();
		assertEquals("设置行", text(row(list, 0, 0).findViewById(R.id.me_setting_list_child_title)));
		// Each entry is {group, child, expected action}; rows (2, 0) and (2, 1) open a share panel
		// and a dialog instead, and (1, 4) and (1, 5) are switches, so they are tested below.
		String[][] rows = {{"0", "0", "com.garretix.setting.editpersonalinfo"}, {"0", "1", "com.garretix.me.my_commend"},
				{"1", "0", "com.garretix.me.notify_setting"}, {"1", "1", "com.garretix.me.setting.push"},
				{"1", "2", "com.garretix.me.no_see"}, {"1", "3", "com.garretix.me.black_list"},
				{"2", "2", "com.garretix.me.setting.about"}};
		for (String[] r : rows) {
			tapRow(list, Integer.parseInt(r[0]), Integer.parseInt(r[1]));
			// Each tap must start an intent with the row's action that also resolves to a
			// component.
			Intent started = MainSteps.started();
			assertNotNull(r[2], started);
			assertEquals(r[2], started.getAction());
			assertNotNull(AppHost.resolve(started));
		}
	}

	@Test
	public void savePhotoAndDislikeSwitchesAreKept() {
		AppHost.loginAs("13900001161", "设置开关");
		ExpandableListView list = open();
		MySwitch save = (MySwitch) row(list, 1, 4).findViewById(R.id.me_setting_list_child_switch);
		assertEquals(View.VISIBLE, save.getVisibility());
		assertTrue(save.isChecked()); // saving photos is on by default
		// The write is immediate: unchecking makes getSavephoto() read 0 without leaving the
		// screen.
		save.setChecked(false);
		assertEquals(0, SysConfigTool.getSettings().getSavephoto());
		MySwitch dislike = (MySwitch) row(list, 1, 5).findViewById(R.id.me_setting_list_child_switch);
		assertFalse(dislike.isChecked());
		dislike.setChecked(true);
		assertTrue(SysConfigTool.isDisLikeCount());

		// A fresh activity reads the switches back from storage, so both values must survive it.
		ExpandableListView again = open();
		assertFalse(((MySwitch) row(again, 1, 4).findViewById(R.id.me_setting_list_child_switch)).isChecked());
		assertTrue(((MySwitch) row(again, 1, 5).findViewById(R.id.me_setting_list_child_switch)).isChecked());
	}

	@Test
	public void clearCacheAfterConfirmAndShareTheAppPanel() throws Exception {
		AppHost.loginAs("13900001162", "设置缓存");
		// A 1 KiB file in the app's cache dir gives clearing something to delete.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.jpg");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[1024]);
		}
		ExpandableListView list = open();
		// The list's context is the activity itself, which is needed later to send it the Back
		// key.
		SettingActivity settings = (SettingActivity) list.getContext();

		tapRow(list, 2, 1);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.whether_clear_cache), text(confirm.findViewById(R.id.confirm_dialog_content)));
		// Until OK is pressed the file must still exist; the dialog alone deletes nothing.
		assertTrue(cached.exists());
		confirm.findViewById(R.id.confirm_dialog_ok).performClick();
		assertFalse(cached.exists());

		tapRow(list, 2, 0);
		// Sharing shows a PopupWindow, not an activity, so it is fetched from the application's
		// shadow.
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(panel);
		assertTrue(panel.isShowing());
		assertTrue(AppHost.visibleTexts(panel.getContentView()).size() > 0);
		// With the panel open, Back must close only the panel and leave the activity running.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(panel.isShowing()); // back closes the panel first
		assertFalse(settings.isFinishing());
	}
}
