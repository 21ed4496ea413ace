/*
 * Drives the new-group and my-group screens under Robolectric against a server started once for
 * the class. The first test makes two users mutual followers of the logged-in owner and a third a
 * one-way follower, starts the chat service and opens the new-group screen. It checks that the
 * expandable list holds only the two mutual followers under their index letters, that the search
 * box narrows the list, that tapping a contact fills the chosen strip and the OK count, and that
 * pressing the index bar shows and then hides a letter popup. The second test checks the my-group
 * title and that back finishes the screen.
 */
package com.garretix.activity.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.controller.ChatController;
import com.garretix.entity.User;
import com.garretix.service.BendiMessageService;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.indexbar.AssortView;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

/** My group and new group (chat/group): the new group's A–Z contact picker. */
@RunWith(RobolectricTestRunner.class)
public class MyAndNewGroupTest {
	/**
	 * Runs once for the class, so all tests share one server and the users it has stored, which is
	 * why each test registers its own phone numbers.
	 */
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	/**
	 * JUnit makes a new instance per test, so this stays null in every test that does not start
	 * the chat service, and the cleanup then does nothing.
	 */
	private ServiceController<BendiMessageService> chat;

	@After
	public void stop() {
		if (chat != null) {
			// The shared controller from getInstance is released before the service it binds is
			// destroyed, so no later test sees its state.
			ChatController.getInstance(RuntimeEnvironment.getApplication()).destory();
			chat.destroy();
		}
	}

	@Test
	public void newGroupListsMutualFriendsByLetterFiltersAndSelects() {
		User me = AppHost.loginAs("13950000001", "群主");
		String myToken = SysConfigTool.getAccessToken();
		// Each helper call sets up follows in both directions; the two names sort under different
		// letters, which gives the two groups checked below.
		friend("13950000002", "张三", me, myToken);
		friend("13950000003", "李四", me, myToken);
		// a fan only is no contact
		String fan = AppHost.register("13950000004", "王五").getString("access_token");
		// Only this user follows the owner, with no follow back, so the contact list must leave
		// this user out.
		AppHost.call("POST", "user/follow", "access_token=" + fan + "&uid=" + me.getUid());

		// the screen's ChatController binds the chat service
		chat = AppHost.startChatService();
		Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), NewGroupActivity.class));
		PullToRefreshExpandableListView list = (PullToRefreshExpandableListView) screen.findViewById(R.id.elist);
		// Waits up to 5000 ms for the load; the count is of letter groups, not of contacts.
		assertTrue(AppHost.idleUntil(() -> adapter(list).getGroupCount() == 2, 5000));
		// Groups come in letter order, so L sits before Z.
		assertEquals("L", groupLabel(screen, list, 0));
		assertEquals("李四", ((User) adapter(list).getChild(0, 0)).getName());
		assertEquals("Z", groupLabel(screen, list, 1));
		assertEquals("张三", ((User) adapter(list).getChild(1, 0)).getName());
		// the contacts are kept for the next open
		assertEquals(2, ChatController.getInstance(screen).getChatUserList().size());

		((EditText) screen.findViewById(R.id.new_chat_group_etSearch)).setText("张");
		// The search keeps only the one matching name, so only its letter group is left.
		assertEquals(1, adapter(list).getGroupCount());
		// The child row is built with a throwaway parent and clicked directly, which runs the
		// row's own click handler as a tap would.
		adapter(list).getChildView(0, 0, true, null, new FrameLayout(screen)).performClick();
		assertEquals(1, ((LinearLayout) screen.findViewById(R.id.chooseLayout)).getChildCount());
		// The OK text ends with the number chosen in parentheses: one contact gives "(1)".
		assertTrue(((TextView) screen.findViewById(R.id.new_chat_group_tvOk)).getText().toString().endsWith("(1)"));
		((EditText) screen.findViewById(R.id.new_chat_group_etSearch)).setText("");
		// Clearing the search brings both groups back; the selection does not filter the list.
		assertEquals(2, adapter(list).getGroupCount());

		// touching Z on the index bar shows the letter
		AssortView bar = (AssortView) screen.findViewById(R.id.assort);
		// The bar splits its height evenly over ASSORT, so entry k spans k to k+1 slot heights,
		// and +0.5 aims at the middle of Z's slot; e.g. index 3 of 27 entries on a 540 px bar
		// gives 3.5 × 540 / 27 = 70.
		float y = (Arrays.asList(AssortView.ASSORT).indexOf("Z") + 0.5f) * bar.getHeight() / AssortView.ASSORT.length;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		// The popup is taken as the latest popup window the application shadow recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("Z", ((TextView) popup.getContentView().findViewById(R.id.content)).getText().toString());
		// Lifting the finger at the same spot must hide the letter again.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
		assertFalse(popup.isShowing());
	}

	@Test
	public void myGroupShowsItsTitleAndBackCloses() {
		AppHost.loginAs("13950000005", "群友");
		// No chat service is started here, so the cleanup skips the teardown.
		Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MyGroupActivity.class));
		assertEquals(screen.getString(R.string.my_chat_group),
				((TextView) screen.findViewById(R.id.setting_title_title)).getText().toString());
		screen.findViewById(R.id.setting_title_back).performClick();
		assertTrue(screen.isFinishing());
	}

	/** A user who follows me and whom I follow. */
	private static void friend(String phone, String name, User me, String myToken) {
		// register returns JSON holding the new user's access_token and userinfo._id, both used
		// below.
		com.alibaba.fastjson.JSONObject o = AppHost.register(phone, name);
		// First the new user follows the owner with their own token, then the owner follows back
		// with myToken; both follows are needed to make a contact.
		AppHost.call("POST", "user/follow", "access_token=" + o.getString("access_token") + "&uid=" + me.getUid());
		AppHost.call("POST", "user/follow", "access_token=" + myToken + "&uid=" + o.getJSONObject("userinfo").getString("_id"));
	}

	private static ExpandableListAdapter adapter(PullToRefreshExpandableListView list) {
		// The pull-to-refresh widget wraps an ExpandableListView, and the adapter is read from
		// that inner view.
		return list.getRefreshableView().getExpandableListAdapter();
	}

	private static String groupLabel(Activity screen, PullToRefreshExpandableListView list, int group) {
		View row = adapter(list).getGroupView(group, true, null, new FrameLayout(screen));
		View title = row.findViewById(R.id.chat_indexbar_title);
		// A group row shows its letter in the index-bar title when that view is visible and falls
		// back to tvName otherwise, so the label is read from whichever is showing.
		TextView label = title instanceof TextView && title.getVisibility() == View.VISIBLE ? (TextView) title : (TextView) row.findViewById(R.id.tvName);
		return label.getText().toString();
	}
}
