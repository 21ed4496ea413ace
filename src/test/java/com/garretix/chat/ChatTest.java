/*
 * Robolectric tests that drive the app's one-to-one chat screens against the in-process server
 * that AppHost runs, with two new users per test from ChatTestBase. The peer's raw IM socket
 * pushes RC4-encrypted texts through peerSays. Because delivery and redraws are asynchronous, most
 * assertions poll with AppHost.idleUntil until the chat list, badge or chat rows catch up. What
 * the app sends is read back from the peer socket with peer.next and decoded with decrypt. Where
 * order matters, tests pause past a whole second between messages, because creation times are kept
 * in seconds.
 */
package com.garretix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.chat.ChattingActivity;
import com.garretix.activity.main.MainActivity;
import com.garretix.entity.ChatEmoji;
import com.garretix.entity.ChatListItem;
import com.garretix.entity.User;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.ChattingImageMe;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** 1:1 chat: conversations, contacts, text, photo, emoji, delete. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTestBase {

	/** The chat list's conversations (the list also holds PullToRefresh's and the group header). */
	private static List<ChatListItem> items(ListView list) {
		// Walks every adapter position and keeps only ChatListItem values, in adapter order, so
		// the other rows the list carries are skipped; a list with no conversations gives an empty
		// result.
		List<ChatListItem> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ChatListItem)
				items.add((ChatListItem) list.getAdapter().getItem(i));
		return items;
	}

	/** The chat list's conversation rows as drawn. */
	private static List<View> conversations(ListView list) {
		// Uses the same filter as items but inflates each conversation's view with row, so index k
		// here is the row of items(list).get(k).
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ChatListItem)
				rows.add(row(list, i));
		return rows;
	}

	@Test
	public void conversationsListShowsUnreadTheBadgeAndTheGroupHere() throws Exception {
		// The peer creates the group of AOI 0, so the app's current place has a group the app user
		// has not joined, which the header's first row is expected to show.
		AppHost.call("POST", "group/create", "aid=" + AppHost.server.state().aois.get(0).id + "&access_token=" + otherToken);
		chatTab();
		peerSays("第一句");
		AppHost.idle(1100); // created is in seconds
		peerSays("第二句");

		ListView list = chatList(main);
		// The condition rereads the adapter on every poll, so it only passes once both texts are
		// merged into one conversation with the peer; a second conversation, or an unread count of
		// 1, keeps it waiting until the 5000 ms limit.
		assertTrue(AppHost.idleUntil(() -> items(list).size() == 1 && items(list).get(0).getUnRead() == 2
				&& other.getName().equals(items(list).get(0).getUser().getName()), 5000));
		View conversation = conversations(list).get(0);
		assertEquals("2", text(conversation, R.id.chat_fragment_item_count));
		TextView badge = main.findViewById(R.id.main_chat_count);
		// The main screen's badge is polled separately because it can update after the list does.
		assertTrue(AppHost.idleUntil(() -> "2".equals(badge.getText().toString()), 2000));
		assertEquals(View.VISIBLE, badge.getVisibility());

		// group/current: the group of the place the app is at, which the user has not joined
		View header = groupHeader(list);
		assertEquals(View.VISIBLE, header.findViewById(R.id.grpup_header_rl1).getVisibility());
		assertEquals(AppHost.server.state().aois.get(0).name, text(header, R.id.grpup_header_item_tvName));
		// The second header row is for the user's own group; the app user has none in this test,
		// so it stays GONE.
		assertEquals(View.GONE, header.findViewById(R.id.grpup_header_rl2).getVisibility());
	}

	@Test
	public void unreadCountsMessagesOutsideTheirChatUpTo99Plus() throws Exception {
		chatTab();
		// A hundred texts push the count past 99, where the badge and the row both show the capped
		// string "99+" while the stored ChatListItem still holds the exact 100.
		for (int i = 0; i < 100; i++)
			peerSays("消息" + i);
		ListView list = chatList(main);
		TextView badge = main.findViewById(R.id.main_chat_count);
		assertTrue(AppHost.idleUntil(() -> "99+".equals(badge.getText().toString()) && items(list).get(0).getUnRead() == 100, 8000));
		assertEquals("99+", text(conversations(list).get(0), R.id.chat_fragment_item_count));

		// opening their chat reads it all, and what they send while it is open is read
		ChattingActivity chat = openChat();
		assertTrue(AppHost.idleUntil(() -> badge.getVisibility() == View.GONE, 3000));
		AppHost.idle(1000); // created is in seconds: the newest row is this one
		peerSays("又一句");
		ListView chatRows = chat.findViewById(R.id.chat_activity_listview);
		// Twenty-one rows: the twenty that a freshly opened chat holds (as
		// olderMessagesPageInAtTheTop also sees) plus the new text, which is the newest row only
		// because of the pause above.
		assertTrue(AppHost.idleUntil(() -> chatRows.getAdapter().getCount() == 21, 3000));
		assertNotNull(rowWith(chatRows, "又一句"));

		// a third user's message redraws the list and badge: only it counts
		ImClient third = ImClient.checkedIn(register("小刚").getString("access_token"));
		says(third, "你好");
		// Two conversations with the badge at "1" means the peer's conversation, read while its
		// chat was open, adds nothing.
		assertTrue(AppHost.idleUntil(() -> items(list).size() == 2 && "1".equals(badge.getText().toString()), 5000));
		// Sums only the count views that are VISIBLE, treating a hidden count as zero, so the
		// total of 1 can come only from the third user's row.
		int unread = 0;
		for (View row : conversations(list))
			if (row.findViewById(R.id.chat_fragment_item_count).getVisibility() == View.VISIBLE)
				unread += Integer.parseInt(text(row, R.id.chat_fragment_item_count));
		assertEquals(1, unread);
		// Only this socket is closed here; the base class's teardown closes just the peer's.
		third.close();
	}

	@Test
	public void contactsAreTheMutualFollowsFilteredAndOpenTheChat() throws Exception {
		// Each user follows the other, which makes them mutual follows; the add-chat screen then
		// shows the peer as its one contact group.
		AppHost.call("POST", "user/follow", "uid=" + other.getUid() + "&access_token=" + SysConfigTool.getAccessToken());
		AppHost.call("POST", "user/follow", "uid=" + me.getUid() + "&access_token=" + otherToken);
		startService();
		Activity add = AppHost.launch(new Intent("com.garretix.chat.add_chat"));
		ExpandableListView list = ((PullToRefreshExpandableListView) add.findViewById(R.id.elist)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == 1, 5000));
		View contact = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals(other.getName(), text(contact, R.id.tvName));

		// Filtering runs on every setText: "张" matches no contact and leaves no group, while "红"
		// is in the peer's name (register builds it as "小红" plus phone digits) and brings the
		// group back.
		EditText search = add.findViewById(R.id.etSerach);
		search.setText("张");
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		search.setText("红");
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());

		contact = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		// performItemClick wants a flat list position, so the packed position of child 0 of group
		// 0 is translated first.
		list.performItemClick(contact, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// The chat is started through the application, so the intent is read from the
		// application's shadow rather than the activity's.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.garretix.chating", chat.getAction());
		assertEquals(other.getUid(), ((User) chat.getSerializableExtra("user")).getUid());
	}

	@Test
	public void textIsSentAckedAndTheAnswerShown() throws Exception {
		ChattingActivity chat = openChat();
		EditText input = chat.findViewById(R.id.content);
		// Text of only spaces hides the send button, so a blank message cannot be sent.
		input.setText("  ");
		assertEquals(View.GONE, chat.findViewById(R.id.send).getVisibility());
		input.setText("你好");
		assertEquals(View.VISIBLE, chat.findViewById(R.id.send).getVisibility());
		chat.findViewById(R.id.send).performClick();

		// peer.next returns the next /im/message frame the peer received; its textmessage is
		// Base64 of RC4 bytes, which decrypt reverses.
		JSONObject m = peer.next("/im/message");
		assertEquals(me.getUid(), m.getJSONObject("data").getString("from"));
		assertEquals("你好", decrypt(m.getJSONObject("data").getJSONObject("content").getString("textmessage")));
		ListView list = chat.findViewById(R.id.chat_activity_listview);
		// The loading spinner going GONE means the send was acked; the resend icon staying GONE
		// means it was not marked failed.
		assertTrue(AppHost.idleUntil(() -> rowWith(list, "你好").findViewById(R.id.chat_item_me_loading).getVisibility() == View.GONE, 3000));
		assertEquals(View.GONE, rowWith(list, "你好").findViewById(R.id.chat_item_me_recend).getVisibility());

		peerSays("在吗");
		// Two rows: the app's own text plus the peer's reply, which must show on the other side's
		// layout.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 2, 3000));
		assertEquals(View.VISIBLE, rowWith(list, "在吗").findViewById(R.id.chat_item_other_rl).getVisibility());
	}

	@Test
	public void copyGivesThePlainTextAndDeleteRemovesOneMessage() throws Exception {
		ChattingActivity chat = openChat();
		peerSays("第一句");
		peerSays("第二句");
		ListView list = chat.findViewById(R.id.chat_activity_listview);
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 2, 3000));

		// A long press on the peer's bubble opens the confirm dialog; its copy button has the id
		// confirm_dialog_cope.
		rowWith(list, "第一句").findViewById(R.id.chat_item_other_content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_cope).performClick();
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard must hold the plain text, not the encrypted form it arrived in.
		assertEquals("第一句", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// The row is looked up again because the list is redrawn after the dialog.
		rowWith(list, "第一句").findViewById(R.id.chat_item_other_content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_delete).performClick();
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 1, 3000));
		assertNotNull(rowWith(list, "第二句"));
	}

	@Test
	public void olderMessagesPageInAtTheTop() throws Exception {
		// The service is started before the peer speaks, so all twenty-five texts reach the app's
		// store before the chat opens.
		startService();
		for (int i = 1; i <= 5; i++)
			peerSays("早" + i);
		AppHost.idle(1100); // created is in seconds: these five are older than the next twenty
		for (int i = 1; i <= 20; i++)
			peerSays("晚" + i);
		AppHost.idle(1000);
		ChattingActivity chat = openChat();
		ListView list = chat.findViewById(R.id.chat_activity_listview);
		// Opening shows only the newest twenty, so none of the five older texts is loaded yet.
		assertEquals(20, list.getAdapter().getCount());
		assertNull(rowWith(list, "早1"));

		// The list is put at its top, then its scroll listener is called directly with
		// SCROLL_STATE_IDLE so the at-the-top check that loads the older page runs.
		list.setSelection(0);
		AppHost.idle(100);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Twenty-five rows is twenty plus the five older texts, which must be inserted at
		// positions 0 to 4.
		assertEquals(25, list.getAdapter().getCount());
		for (int i = 0; i < 5; i++)
			assertTrue(text(row(list, i), R.id.chat_item_other_content).startsWith("早"));
	}

	/**
	 * NATIVE graphics mode gives real bitmap handling for the PNG written below.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoIsUploadedSentAndOpensLarge() throws Exception {
		ChattingActivity chat = openChat();
		chat.findViewById(R.id.add_image).performClick();
		AppHost.idle(900); // a second tap within 800 ms is dropped
		assertEquals(View.VISIBLE, chat.findViewById(R.id.image_rl).getVisibility());
		chat.findViewById(R.id.chat_send_image_gallery).performClick();
		// The gallery button starts the photo chooser for a result, with msgsend set to true.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals("com.garretix.local.photo_choose", pick.getAction());
		assertTrue(pick.getBooleanExtra("msgsend", false));

		// what the photo chooser hands back after its preview
		File photo = new File(chat.getCacheDir(), "photo.png");
		// A 400×300 PNG is written to the cache dir and handed back as the File extra "image", as
		// the chooser returns it.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image", photo));

		// Type 1 is the photo message; its content.image key must already exist in the server's
		// image store, so the upload has to finish before the message is sent.
		JSONObject m = peer.next("/im/message").getJSONObject("data");
		assertEquals(1, m.getIntValue("type"));
		String image = m.getJSONObject("content").getString("image");
		assertTrue(AppHost.server.state().images.containsKey(image));
		assertTrue(m.getJSONObject("content").getJSONObject("size").getIntValue("w") > 0);
		assertTrue(m.getJSONObject("content").getJSONObject("size").getIntValue("h") > 0);

		ListView list = chat.findViewById(R.id.chat_activity_listview);
		// The chat was empty, so row 0 is the photo just sent.
		View mine = row(list, 0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.chat_item_me_image_rl).getVisibility());
		// Waits past the 800 ms double-tap guard before tapping the thumbnail.
		AppHost.idle(900);
		((ChattingImageMe) mine.findViewById(R.id.chat_item_me_image_rl)).getImageView().performClick();
		assertEquals("com.garretix.chat.big_image", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		// a photo that comes without its size is still shown
		JSONObject content = new JSONObject();
		content.put("image", image);
		JSONObject data = new JSONObject();
		data.put("uid", me.getUid());
		data.put("type", 1);
		data.put("content", content);
		peer.send("/im/send", data);
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 2, 3000));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.chat_item_other_image_rl).getVisibility());
	}

	@Test
	public void cameraNeedsTheSdCardAndAPhotoNeedsItsFile() throws Exception {
		ChattingActivity chat = openChat();
		// With external storage reported as removed, the camera button only shows the not_found_SD
		// toast and starts no activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		chat.findViewById(R.id.chat_send_image_camera).performClick();
		assertEquals(chat.getString(R.string.not_found_SD), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(chat).getNextStartedActivityForResult());

		// Waits past the 800 ms tap guard left by the camera tap.
		AppHost.idle(900);
		chat.findViewById(R.id.chat_send_image_gallery).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// gone.png is never written, so the app shows the "fail" toast and adds no row.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image", new File(chat.getCacheDir(), "gone.png")));
		assertEquals("fail", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) chat.findViewById(R.id.chat_activity_listview)).getAdapter().getCount());
	}

	@Test
	public void emojiIsPickedDeletedAndSentAsText() throws Exception {
		ChattingActivity chat = openChat();
		chat.findViewById(R.id.emotionBtn).performClick();
		AppHost.idle(200);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.face_rl).getVisibility());
		ViewPager pager = chat.findViewById(R.id.face_def_vp);
		// instantiateItem builds the pager's first page so its grid can be tapped without a layout
		// pass.
		GridView page = (GridView) pager.getAdapter().instantiateItem(pager, 0);
		EditText input = chat.findViewById(R.id.content);

		// The first cell puts the code "[e001]" into the input, drawn as one ImageSpan over the
		// code.
		tap(page, 0);
		assertEquals("[e001]", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		tap(page, page.getAdapter().getCount() - 1); // the delete key takes the whole face
		assertEquals("", input.getText().toString());
		// The second cell's code is what gets sent, and what the peer decrypts.
		tap(page, 1);
		chat.findViewById(R.id.send).performClick();

		JSONObject m = peer.next("/im/message");
		assertEquals("[e002]", decrypt(m.getJSONObject("data").getJSONObject("content").getString("textmessage")));
		// The sent row turns the code back into a single ImageSpan.
		TextView shown = row(chat.findViewById(R.id.chat_activity_listview), 0).findViewById(R.id.chat_item_me_content);
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
		chat.findViewById(R.id.face_tab_recent).performClick();
		GridView recent = chat.findViewById(R.id.face_recent);
		assertEquals(View.VISIBLE, recent.getVisibility());
		// The recent tab lists the emoji just sent first.
		assertEquals("[e002]", ((ChatEmoji) recent.getAdapter().getItem(0)).getCharacter());
	}

	/**
	 * Waits 350 ms before each tap so taps are spaced apart, draws the cell fresh from the
	 * adapter, and passes position as both position and id.
	 */
	private static void tap(GridView grid, int position) {
		AppHost.idle(350);
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(cell, position, position);
	}

	@Test
	public void deletingAConversationEmptiesTheListAndBadge() throws Exception {
		chatTab();
		peerSays("在吗");
		ListView list = chatList(main);
		assertTrue(AppHost.idleUntil(() -> items(list).size() == 1, 5000));
		TextView badge = main.findViewById(R.id.main_chat_count);
		assertTrue(AppHost.idleUntil(() -> "1".equals(badge.getText().toString()), 2000));

		// Scans back from the end to the last ChatListItem position, because the adapter also
		// holds non-conversation rows.
		int position = list.getAdapter().getCount() - 1;
		while (!(list.getAdapter().getItem(position) instanceof ChatListItem))
			position--;
		// The long-click listener is called with the adapter position and that row's view, which
		// opens the delete dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_delete).performClick();
		// Deleting the only conversation must empty the list and hide the badge.
		assertTrue(AppHost.idleUntil(() -> items(list).isEmpty() && badge.getVisibility() == View.GONE, 3000));
	}
}
