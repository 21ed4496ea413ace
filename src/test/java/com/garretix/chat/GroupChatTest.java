/*
 * Robolectric tests for group chat against AppHost's in-process server, where each group belongs
 * to one place (AOI). Other users' groups come from group/create, which makes the group for the
 * place or joins it if it exists. Tests open group screens with open, which starts the IM service
 * first if needed. The peer and any extra ImClient subscribe, join and send over raw IM paths and
 * read /group/message, /group/send and /group/notify frames. Membership is checked in the server's
 * State, not the app. Taps go through tap, which waits out the 800 ms double-tap guard, and
 * screens opened for a result are launched from their intent by hand, their results fed back with
 * receiveResult.
 */
package com.garretix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.chat.GroupChattingActivity;
import com.garretix.entity.Group;
import com.garretix.entity.User;
import com.garretix.server.State;
import com.garretix.tools.SysConfigTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups: create, enter and join, group chat, members, settings, delete.
 * One group per place: the app's place (AOI 0) is kept for creating one, the other tests use AOIs 1 to 5.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends ChatTestBase {

	/**
	 * Indexes the server's list of places, so AOI numbers here are positions in that list.
	 */
	private static State.Place aoi(int i) {
		return AppHost.server.state().aois.get(i);
	}

	/** group/create by another client: its user makes (or joins) the group of the place. */
	private static Group create(String token, int aoi) {
		// Returns the group parsed from the response's "group" object, for whichever user the
		// token belongs to.
		return Group.json2Group(AppHost.call("POST", "group/create", "aid=" + aoi(aoi).id + "&access_token=" + token)
				.getJSONObject("group"));
	}

	/**
	 * The group chat needs the IM service, so it is started once per test if not yet running.
	 */
	private GroupChattingActivity open(Group group) {
		if (service == null)
			startService();
		Intent intent = new Intent("com.garretix.chat.group_chatting");
		intent.putExtra("group", group);
		return AppHost.launch(intent);
	}

	/** A tap on a view that drops a second tap within 800 ms. */
	private static void tap(Activity a, int id) {
		// Waits 900 ms, longer than the 800 ms guard, so a tap right after another is not dropped.
		AppHost.idle(900);
		a.findViewById(id).performClick();
	}

	private void join(GroupChattingActivity chat) {
		// The input bar becomes VISIBLE only after the join succeeds, so waiting on it waits for
		// the join.
		tap(chat, R.id.group_chat_activity_join_btn);
		assertTrue(AppHost.idleUntil(() -> chat.findViewById(R.id.group_chat_activity_input).getVisibility() == View.VISIBLE, 3000));
	}

	private static boolean member(Group g, String uid) {
		// Reads membership from the server's state, so it shows what the server did, not what the
		// app displays.
		return AppHost.server.state().group(g.getId()).members.containsKey(uid);
	}

	/** The group chat row with this text (a message either side, or a member in/out line). */
	private static View groupRow(ListView list, String text) {
		// Member in/out lines take precedence; otherwise the row's side decides which content view
		// holds its text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			int id = v.findViewById(R.id.group_chat_item_in_out).getVisibility() == View.VISIBLE ? R.id.group_chat_item_in_out
					: v.findViewById(R.id.group_chat_item_me_rl).getVisibility() == View.VISIBLE ? R.id.group_chat_item_me_content
					: R.id.group_chat_item_other_content;
			if (text.equals(text(v, id)))
				return v;
		}
		return null;
	}

	/**
	 * Builds a plain group text: grpid and uid both carry the group id, type 0 with content.text,
	 * not encrypted as the one-to-one texts are.
	 */
	private static JSONObject groupText(Group g, String text) {
		JSONObject content = new JSONObject();
		content.put("text", text);
		JSONObject data = new JSONObject();
		data.put("grpid", g.getId());
		data.put("uid", g.getId());
		data.put("type", 0);
		data.put("content", content);
		return data;
	}

	@Test
	public void groupIsCreatedWithAChosenCoverAndShownAsMine() throws Exception {
		chatTab();
		ListView list = chatList(main);
		View header = groupHeader(list);
		// The app user has no group at AOI 0, so the header offers the create layout.
		assertTrue(AppHost.idleUntil(() -> header.findViewById(R.id.group_create_layout).getVisibility() == View.VISIBLE, 3000));
		AppHost.idle(600);
		header.findViewById(R.id.create_group_btn).performClick();
		// Robolectric only records startActivityForResult, so the create screen is launched from a
		// copy of that intent.
		ShadowActivity.IntentForResult toCreate = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.garretix.chat.create_group", toCreate.intent.getAction());
		Activity create = AppHost.launch(new Intent(toCreate.intent));
		assertEquals(aoi(0).name, ((TextView) create.findViewById(R.id.create_group_name)).getText().toString());

		tap(create, R.id.create_group_add_cover);
		ShadowActivity.IntentForResult toCover = shadowOf(create).getNextStartedActivityForResult();
		Activity covers = AppHost.launch(new Intent(toCover.intent));
		GridView grid = covers.findViewById(R.id.group_cover_choose_grid);
		// The cover chooser must list nine entries once loaded.
		assertTrue(AppHost.idleUntil(() -> grid.getAdapter().getCount() == 9, 3000));
		grid.performItemClick(null, 4, 4);
		assertTrue(covers.isFinishing());
		String cover = shadowOf(covers).getResultIntent().getStringExtra("cover");
		// Position 4 must give the second cover of the second section in the server's
		// coverSections order.
		assertEquals(new ArrayList<>(AppHost.server.state().coverSections.values()).get(1).get(1), cover);
		shadowOf(create).receiveResult(toCover.intent, Activity.RESULT_OK, shadowOf(covers).getResultIntent());

		tap(create, R.id.create_group_collection);
		// The create button makes the group on the server and finishes the screen.
		assertTrue(AppHost.idleUntil(create::isFinishing, 3000));
		State.Group made = AppHost.server.state().groupOfAoi(aoi(0).id);
		assertEquals(me.getUid(), made.creator);
		assertEquals(cover, made.cover);
		assertTrue(made.members.containsKey(me.getUid()));
		assertEquals(made.id, SysConfigTool.getMyGroup().getId());

		// Handing the create screen's result to the main screen swaps the header from the create
		// layout to the user's own group.
		shadowOf(main).receiveResult(toCreate.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		assertEquals(View.GONE, header.findViewById(R.id.group_create_layout).getVisibility());
		assertEquals(View.VISIBLE, header.findViewById(R.id.grpup_header_rl2).getVisibility());
		assertEquals(made.name, text(header, R.id.grpup_header_item_tvName_2));
	}

	@Test
	public void longPressOnTheGroupHeaderQuitsAndHidesGroupChat() throws Exception {
		// The app user creates the group at AOI 4, so it is their group before the main screen
		// loads.
		Group g = create(SysConfigTool.getAccessToken(), 4);
		chatTab();
		View header = groupHeader(chatList(main));
		assertTrue(AppHost.idleUntil(() -> header.findViewById(R.id.grpup_header_rl2).getVisibility() == View.VISIBLE, 3000));
		assertEquals(g.getId(), SysConfigTool.getMyGroup().getId());

		// A long press on the user's own group and a confirm quit it on the server, clear the
		// saved group and set the hide-group flag, hiding both header rows.
		header.findViewById(R.id.grpup_header_rl2).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
		assertTrue(AppHost.idleUntil(() -> !member(g, me.getUid()), 3000));
		assertNull(SysConfigTool.getMyGroup());
		assertTrue(SysConfigTool.getHideGroupSetting());
		assertEquals(View.GONE, header.findViewById(R.id.grpup_header_rl1).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.grpup_header_rl2).getVisibility());
	}

	@Test
	public void joiningAGroupSubscribesFirstAndQuitsTheOtherGroup() throws Exception {
		// A third user's group at AOI 2, joined first, and the peer's group at AOI 1.
		Group mine = create(register("小刚").getString("access_token"), 2);
		Group theirs = create(otherToken, 1);

		GroupChattingActivity first = open(mine);
		// Opening a group subscribes the app user on the server before anything is joined.
		assertTrue(AppHost.idleUntil(() -> AppHost.server.state().group(mine.getId()).subscribers.contains(me.getUid())
				&& first.findViewById(R.id.head_ly).getVisibility() == View.VISIBLE, 3000));
		// The title is the group name with its member count, 1 here for the creator alone.
		assertEquals(mine.getName() + "(1)", text(first.getWindow().getDecorView(), R.id.group_chat_activity_title));
		assertEquals(View.VISIBLE, first.findViewById(R.id.group_chat_activity_join).getVisibility());
		join(first);
		assertTrue(member(mine, me.getUid()));
		assertEquals(mine.getId(), SysConfigTool.getMyGroup().getId());
		tap(first, R.id.group_chat_activity_back);
		// Leaving the screen unsubscribes.
		assertTrue(AppHost.idleUntil(() -> !AppHost.server.state().group(mine.getId()).subscribers.contains(me.getUid()), 3000));

		// another group: the join is confirmed, then the first group is quit
		GroupChattingActivity second = open(theirs);
		// Joining while already in another group asks for confirmation, then quits the first
		// group.
		tap(second, R.id.group_chat_activity_join_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
		assertTrue(AppHost.idleUntil(() -> member(theirs, me.getUid()) && !member(mine, me.getUid())
				&& second.findViewById(R.id.group_chat_activity_input).getVisibility() == View.VISIBLE, 3000));
		assertEquals(theirs.getId(), SysConfigTool.getMyGroup().getId());
		// The peer, a member of theirs, receives a type 2 frame whose content.type is 1 for the
		// join, naming the app user in tinyuser.
		JSONObject joined = peer.next("/group/message").getJSONObject("data");
		assertEquals(2, joined.getIntValue("type"));
		assertEquals(1, joined.getJSONObject("content").getIntValue("type"));
		assertEquals(me.getUid(), joined.getJSONObject("tinyuser").getString("_id"));
	}

	@Test
	public void groupTextGoesToTheOthersButTheSenderAndTheirsIsShown() throws Exception {
		Group g = create(otherToken, 3);
		JSONObject third = register("小刚");
		User thirdUser = User.json2User(third.getJSONObject("userinfo"));
		ImClient viewer = ImClient.checkedIn(third.getString("access_token"));
		// The viewer only subscribes, so it receives the group's traffic without being a member.
		JSONObject sub = new JSONObject();
		sub.put("grpid", g.getId());
		viewer.send("/group/subscribe", sub);

		GroupChattingActivity chat = open(g);
		join(chat);
		ListView list = chat.findViewById(R.id.group_chat_activity_listview);
		EditText input = chat.findViewById(R.id.content);
		input.setText("大家好");
		chat.findViewById(R.id.send).performClick();
		// Each client skips frames whose type is not 0, such as member lines, until the text
		// arrives, then must also get a /group/notify.
		for (ImClient client : new ImClient[] { peer, viewer }) {
			JSONObject m;
			do
				m = client.next("/group/message").getJSONObject("data");
			while (m.getIntValue("type") != 0);
			assertEquals("大家好", m.getJSONObject("content").getString("text"));
			assertEquals(me.getUid(), m.getJSONObject("tinyuser").getString("_id"));
			assertNotNull(client.next("/group/notify"));
		}
		assertTrue(AppHost.idleUntil(() -> groupRow(list, "大家好") != null
				&& groupRow(list, "大家好").findViewById(R.id.group_chat_item_me_loading).getVisibility() == View.GONE, 3000));

		// theirs is shown with their name; the sender gets its own text back only as the ack
		peer.received().clear();
		peer.send("/group/send", groupText(g, "欢迎"));
		// The peer's own text comes back to it only as the /group/send ack.
		assertNotNull(peer.next("/group/send"));
		int rows = list.getAdapter().getCount();
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() > rows, 3000));
		View welcome = groupRow(list, "欢迎");
		assertEquals(other.getName(), text(welcome, R.id.group_chat_item_other_name));
		assertEquals("欢迎", viewer.next("/group/message").getJSONObject("data").getJSONObject("content").getString("text"));
		// A null here means no /group/message echo of its own text reached the sender.
		assertNull(peer.next("/group/message"));

		// a member in and out: a line each, the count up and down again
		viewer.send("/group/join", sub);
		assertTrue(AppHost.idleUntil(() -> groupRow(list, thirdUser.getName() + chat.getString(R.string.group_member_in)) != null, 3000));
		viewer.send("/group/quit", sub);
		assertTrue(AppHost.idleUntil(() -> groupRow(list, thirdUser.getName() + chat.getString(R.string.group_member_out)) != null, 3000));
		tap(chat, R.id.group_chat_activity_back);
		Group back = (Group) shadowOf(chat).getResultIntent().getSerializableExtra("group");
		// The result intent's group must carry the server's current member count.
		assertEquals(AppHost.server.state().group(g.getId()).members.size(), back.getMembers());
		viewer.close();
	}

	@Test
	public void membersAreListedNearestOrLatestFirst() throws Exception {
		Group g = create(otherToken, 4);
		// The pause gives the third user a later joined time than the peer.
		AppHost.idle(1100); // joined is in seconds
		JSONObject third = register("小刚");
		// The group at AOI 4 already exists, so this call joins the third user to it.
		create(third.getString("access_token"), 4);
		String thirdName = third.getJSONObject("userinfo").getString("name");
		startService();

		Intent intent = new Intent("com.garretix.chat.group_menbers");
		intent.putExtra("groupid", g.getId());
		Activity members = AppHost.launch(intent);
		ListView list = ((PullToRefreshListView) members.findViewById(R.id.group_menbers_listview)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> names(list).size() == 2, 3000));
		// The default nearest order lists the peer first; the app user is not a member and is not
		// listed.
		assertEquals(List.of(other.getName(), thirdName), names(list));
		TextView order = members.findViewById(R.id.group_menbers_btn);
		assertEquals(members.getString(R.string.nearest), order.getText().toString());

		tap(members, R.id.group_menbers_btn);
		assertEquals(members.getString(R.string.latest), order.getText().toString());
		// Switching to latest puts the later joiner, the third user, first.
		assertTrue(AppHost.idleUntil(() -> List.of(thirdName, other.getName()).equals(names(list)), 3000));
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// The adapter can be null before the first load, so it is checked on each pass; only User
		// items count.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof User)
				names.add(text(row(list, i), R.id.tvName));
		return names;
	}

	@Test
	public void settingsMuteTheGroupAndQuitIt() throws Exception {
		Group g = create(otherToken, 5);
		GroupChattingActivity chat = open(g);
		join(chat);

		tap(chat, R.id.group_chat_activity_setting);
		ShadowActivity.IntentForResult toSettings = shadowOf(chat).getNextStartedActivityForResult();
		Activity settings = AppHost.launch(new Intent(toSettings.intent));
		assertEquals(g.getName(), text(settings.getWindow().getDecorView(), R.id.group_setting_name_tv));
		assertEquals(other.getName(), text(settings.getWindow().getDecorView(), R.id.group_setting_user_name));
		assertTrue(AppHost.idleUntil(() -> settings.findViewById(R.id.headLayout).getVisibility() == View.VISIBLE, 3000));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.group_setting_ry6).getVisibility());
		// Turning on the block switch sets the saved group setting.
		settings.findViewById(R.id.group_setting_block_switch).performClick();
		assertTrue(SysConfigTool.getGroupSetting());

		// Quitting from settings finishes the screen and clears the mute setting.
		tap(settings, R.id.group_setting_quit);
		assertTrue(settings.isFinishing());
		assertFalse(SysConfigTool.getGroupSetting());
		peer.received().clear();
		// The chat screen gets the settings result, quits the group on the server, clears the
		// saved group and finishes.
		shadowOf(chat).receiveResult(toSettings.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		assertTrue(AppHost.idleUntil(() -> !member(g, me.getUid()), 3000));
		assertNull(SysConfigTool.getMyGroup());
		assertTrue(chat.isFinishing());
		JSONObject left = peer.next("/group/message").getJSONObject("data");
		// The peer gets a frame whose content.type is 0 for the leave, where a join gives 1.
		assertEquals(0, left.getJSONObject("content").getIntValue("type"));
	}

	@Test
	public void deletingAGroupMessageRemovesOnlyIt() throws Exception {
		Group g = create(otherToken, 1);
		peer.send("/group/send", groupText(g, "第一句"));
		peer.send("/group/send", groupText(g, "第二句"));
		// Both acks are awaited, so both texts exist before the chat is opened.
		assertNotNull(peer.next("/group/send"));
		assertNotNull(peer.next("/group/send"));

		GroupChattingActivity chat = open(g);
		ListView list = chat.findViewById(R.id.group_chat_activity_listview);
		// The row count is read rather than fixed, so the delete is checked as exactly one row
		// fewer.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() >= 2, 3000));
		int rows = list.getAdapter().getCount();
		groupRow(list, "第一句").findViewById(R.id.group_chat_item_other_content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_delete).performClick();
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == rows - 1, 3000));
		assertNull(groupRow(list, "第一句"));
		assertNotNull(groupRow(list, "第二句"));
	}
}
