package com.garretix.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.chat.ImClient;
import com.garretix.entity.StrangeMessage;
import com.garretix.entity.User;
import com.garretix.entity.UserNotify;
import com.garretix.server.State;
import com.garretix.tools.RC4;
import com.garretix.tools.SysConfigTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** The chat notifications screen (message.notify): comments/@, system notices, strangers; clear all. */
@RunWith(RobolectricTestRunner.class)
public class ChatNotifyTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Test
	public void commentsScreenListsFollowAndCommentButNotPraiseAndClearsThem() {
		User me = AppHost.loginAs("13910000001", "通知甲");
		String myToken = SysConfigTool.getAccessToken();
		// A second account whose token acts on my status; its follow, comment and praise each
		// leave a notice for me.
		String other = AppHost.register("13910000002", "通知乙").getString("access_token");
		String statusid = AppHost.call("POST", "status/compose", "access_token=" + myToken + "&content=hello")
				.getJSONObject("status").getString("_id");
		AppHost.call("POST", "user/follow", "access_token=" + other + "&uid=" + me.getUid());
		AppHost.call("POST", "status/comment", "access_token=" + other + "&statusid=" + statusid + "&content=" + AppHost.encode("好看"));
		AppHost.call("POST", "status/praise", "access_token=" + other + "&statusid=" + statusid);

		Activity screen = open(91, "评论和@");
		// Two notices are expected, type 2 first and then type 0; this screen does not list the
		// praise.
		assertTrue(AppHost.idleUntil(() -> adapter(screen).getCount() == 2, 5000));
		assertEquals("评论和@", text(screen, R.id.setting_title_title));
		assertEquals(2, ((UserNotify) adapter(screen).getItem(0)).getType());
		assertEquals(0, ((UserNotify) adapter(screen).getItem(1)).getType());

		screen.findViewById(R.id.setting_title_right).performClick();
		tapInDialog(R.id.confirm_dialog_ok);
		assertTrue(AppHost.idleUntil(() -> adapter(screen).getCount() == 0, 5000));
		// the praise is of another class and stays
		JSONObject left = AppHost.call("GET", "user/notifys", "access_token=" + myToken);
		// On the server one notice remains and it has type 1, so clearing deleted only what the
		// screen listed.
		assertEquals(1, left.getIntValue("count"));
		assertEquals(1, left.getJSONArray("results").getJSONObject(0).getIntValue("type"));
	}

	@Test
	public void systemScreenListsSystemNoticesWithoutClearButton() {
		User me = AppHost.loginAs("13910000003", "通知丙");
		State s = AppHost.server.state();
		synchronized (s) {
			State.Notify n = new State.Notify();
			n.id = s.nextId();
			n.uid = me.getUid();
			n.type = 99;
			n.content = "欢迎来到本地";
			n.created = State.now();
			s.notifies.add(n);
		}
		// a user notice is not a system notice
		String other = AppHost.register("13910000004", "通知丁").getString("access_token");
		AppHost.call("POST", "user/follow", "access_token=" + other + "&uid=" + me.getUid());

		Activity screen = open(99, "系统通知");
		// Only the injected notice is expected, although the follow above also left a notice for
		// me.
		assertTrue(AppHost.idleUntil(() -> adapter(screen).getCount() == 1, 5000));
		assertEquals("欢迎来到本地", ((UserNotify) adapter(screen).getItem(0)).getContent());
		// This screen offers no clear-all button.
		assertEquals(View.GONE, screen.findViewById(R.id.setting_title_right).getVisibility());
	}

	@Test
	public void strangerScreenListsMessagesFromNonMutualUsersAndClearsThem() throws Exception {
		User me = AppHost.loginAs("13910000005", "通知戊");
		String myToken = SysConfigTool.getAccessToken();
		JSONObject stranger = AppHost.register("13910000006", "陌生人");
		JSONObject friend = AppHost.register("13910000007", "好友");
		String friendToken = friend.getString("access_token");
		String friendId = friend.getJSONObject("userinfo").getString("_id");
		// Following in both directions makes this user a friend, so its message must not appear
		// among strangers.
		AppHost.call("POST", "user/follow", "access_token=" + friendToken + "&uid=" + me.getUid());
		AppHost.call("POST", "user/follow", "access_token=" + myToken + "&uid=" + friendId);
		say(stranger.getString("access_token"), me.getUid(), "你好呀");
		say(friendToken, me.getUid(), "老朋友");

		// With a null title the screen falls back to its string resource, which is checked below.
		Activity screen = open(100, null);
		assertTrue(AppHost.idleUntil(() -> adapter(screen).getCount() == 1, 5000));
		assertEquals(screen.getString(R.string.notice_item_stranger_title), text(screen, R.id.setting_title_title));
		StrangeMessage message = (StrangeMessage) adapter(screen).getItem(0);
		assertEquals("陌生人", message.getUser().getName());
		// Binds row 0 outside any list, so its content can be read and the row clicked.
		View row = adapter(screen).getView(0, null, new FrameLayout(screen));
		assertEquals("你好呀", ((TextView) row.findViewById(R.id.chat_fragment_item_tvContent)).getText().toString());
		row.performClick();
		// Robolectric records the started intent without launching it; the test takes that intent
		// and checks for the chat action and the stranger as the user extra.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.garretix.chating", chat.getAction());
		assertEquals("陌生人", ((User) chat.getSerializableExtra("user")).getName());

		AppHost.idle(900);
		screen.findViewById(R.id.setting_title_right).performClick();
		tapInDialog(R.id.confirm_dialog_ok);
		assertTrue(AppHost.idleUntil(() -> adapter(screen).getCount() == 0, 5000));
		// The server's stranger list must be empty after the clear.
		assertEquals(0, AppHost.call("GET", "user/strange_messages", "access_token=" + myToken).getIntValue("count"));
		// Counted under the State lock: exactly one message addressed to me must remain after the
		// clear.
		synchronized (AppHost.server.state()) {
			// the friend's message is kept
			assertEquals(1, AppHost.server.state().chatMessages.stream().filter(m -> m.to.equals(me.getUid())).count());
		}
	}

	@Test
	public void offlineShowsNetworkGoneAndATapRetries() {
		AppHost.loginAs("13910000008", "通知己");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The online info is saved first so it can be restored for the retry.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity screen = open(91, "评论和@");
		// Runs the looper briefly so the screen can detect that there is no network and switch
		// views.
		AppHost.idle(300);
		View gone = screen.findViewById(R.id.notify_network_gone);
		assertEquals(View.VISIBLE, gone.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.local_notice_listview).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		// A tap on the no-network view makes the screen reload, and the list shows once the load
		// succeeds.
		gone.performClick();
		assertTrue(AppHost.idleUntil(() -> screen.findViewById(R.id.local_notice_listview).getVisibility() == View.VISIBLE, 5000));
	}

	/**
	 * Resolves the implicit action as Android would; AppHost.launch then builds the activity with
	 * setup(), which creates and resumes it.
	 */
	private static Activity open(int type, String title) {
		Intent intent = new Intent("com.garretix.message.notify");
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		return AppHost.launch(intent);
	}

	/** The screen's own adapter, under the pull-to-refresh header. */
	private static ListAdapter adapter(Activity screen) {
		// PullToRefreshListView wraps a ListView, and with header views that ListView returns a
		// HeaderViewListAdapter; it is unwrapped so item positions do not count header rows.
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.local_notice_listview)).getRefreshableView();
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void tapInDialog(int id) {
		// The latest dialog is the confirmation that the clear button has just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
	}

	/** A 1:1 text from the token's user to uid, encrypted as the app sends it. */
	private static void say(String token, String uid, String text) throws Exception {
		// checkedIn gives a client already signed in with the token; try-with-resources closes it
		// once the reply has been read.
		try (ImClient client = ImClient.checkedIn(token)) {
			JSONObject content = new JSONObject();
			// The text is RC4-encrypted into textmessage, as the app sends it.
			content.put("textmessage", RC4.Encrypt(text.getBytes(StandardCharsets.UTF_8)));
			JSONObject data = new JSONObject();
			data.put("uid", uid);
			data.put("type", 0);
			data.put("content", content);
			client.send("/im/send", data);
			// Waits for the /im/send reply, so the server has answered before the screen is
			// opened.
			client.next("/im/send");
		}
	}
}
