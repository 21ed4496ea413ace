/*
 * Tests the notification and chat settings screen and the push settings screen, each against the
 * server's stored account settings. Local chats and group messages are seeded through
 * ChatDBHelper, then cleared from settings, and the check is made through ChatController and the
 * main screen's chat badge. Switches and radio choices are stored locally at once, but the
 * account's ten settings reach the server only when the screen is left. assertSettings compares
 * all ten stored values in one fixed key order.
 */
package com.garretix.activity.me;

import static com.garretix.activity.me.MeSteps.tap;
import static com.garretix.activity.me.MeSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.main.MainActivity;
import com.garretix.activity.main.MainSteps;
import com.garretix.controller.ChatController;
import com.garretix.db.ChatDBHelper;
import com.garretix.entity.Group;
import com.garretix.entity.IMessageData;
import com.garretix.entity.User;
import com.garretix.entity.UserSettings;
import com.garretix.server.State;
import com.garretix.service.BendiMessageService;
import com.garretix.tools.ChatTool;
import com.garretix.tools.SysConfigTool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

/** Chat settings (switches, clearing chats, hiding the group) and push settings. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndPushSettingsTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Test
	public void chatSettingsGoOutOnLeavingAndChatsAreCleared() {
		User me = AppHost.loginAs("17718000401", "聊天设置者");
		String friend = AppHost.register("17718000402", "聊天的朋友").getJSONObject("userinfo").getString("_id");
		// The chat service runs while the settings screen works on chats and is destroyed at the
		// end of the test.
		ServiceController<BendiMessageService> service = AppHost.startChatService();
		Application app = RuntimeEnvironment.getApplication();
		ChatController chats = ChatController.getInstance(app);
		ChatDBHelper db = ChatDBHelper.getInstance(app);
		// One private chat with the friend, so the chat list is not empty before clearing.
		db.addChat(ChatTool.createChatData(ChatTool.PRIVATE_CHAT, 0, friend, "你好", null, null), null);
		Group group = new Group();
		group.setId("71001");
		// Stored as the user's own group, which hiding the group later leaves.
		SysConfigTool.saveMyGroup(group);
		IMessageData said = ChatTool.createChatData(ChatTool.GROUP_CHAT, 0, "71001", "大家好", null, null);
		said.setMsgid("81001");
		db.addGroupMsg(said);
		// Both stores hold a message before the clear buttons are tapped, so the empty results
		// below come from those taps.
		assertFalse(chats.getChatList().isEmpty());
		assertNotNull(chats.getLastGroupChat("71001").getContent());

		NotifySettingActivity notify = (NotifySettingActivity) MeSteps.openFromSettings(1, 0);
		CompoundButton sound = (CompoundButton) notify.findViewById(R.id.me_setting_notify_switch);
		// Sound starts on, and one tap turns it off.
		assertTrue(sound.isChecked());
		tap(sound);
		assertFalse(sound.isChecked());
		tap(notify.findViewById(R.id.me_setting_notify_tv2));
		// Choosing the second option shows its mark; this is the stranger value 0 checked locally
		// and on the server at the end.
		assertEquals(View.VISIBLE, notify.findViewById(R.id.me_setting_notify_img2).getVisibility());
		CompoundButton tone = (CompoundButton) notify.findViewById(R.id.me_setting_group_cue_tone_switch);
		tone.performClick();
		// The group tone is stored inverted: a checked switch means getGroupSetting() is false.
		assertEquals(!tone.isChecked(), SysConfigTool.getGroupSetting());

		tap(notify.findViewById(R.id.clear_chat_msg_rl));
		tapInDialog(R.id.confirm_dialog_ok);
		assertTrue(chats.getChatList().isEmpty());
		tap(notify.findViewById(R.id.clear_groupchat_msg_rl));
		tapInDialog(R.id.confirm_dialog_ok);
		// Clearing group chat empties the group's last message but keeps the group.
		assertNull(chats.getLastGroupChat("71001").getContent());

		tap(notify.findViewById(R.id.me_setting_group_hide_switch));
		// Turning the hide switch on shows its hint and stores the flag at once.
		assertEquals(View.VISIBLE, notify.findViewById(R.id.bendi_group_hide_hint_tv).getVisibility());
		assertTrue(SysConfigTool.getHideGroupSetting());

		tap(notify.findViewById(R.id.setting_title_back));
		assertTrue(notify.isFinishing());
		// leaving with the group hidden quits it
		assertNull(SysConfigTool.getMyGroup());
		State.User account = AppHost.server.state().user(me.getUid());
		// chat is the last one the stand-in stores (registered with 1)
		assertTrue(AppHost.idleUntil(() -> account.settings.get("chat") == 3, 5000));
		// every field goes out: the two changed, the rest as stored (Settings' defaults)
		assertSettings(account.settings, 0, 0, 0, 1, 0, 2, 2, 1, 3, 3);
		// The local settings hold the same sound 0 and stranger 0 that went to the server.
		UserSettings local = SysConfigTool.getSettings();
		assertEquals(0, local.getSound());
		assertEquals(0, local.getStranger());
		service.destroy();
	}

	@Test
	public void clearingChatsClearsTheChatTabsBadge() {
		AppHost.loginAs("17718000405", "清空聊天者");
		String friend = AppHost.register("17718000406", "来信的朋友").getJSONObject("userinfo").getString("_id");
		// a message received (it has a msgid, no sn) counts as unread
		IMessageData received = ChatTool.createChatData(ChatTool.PRIVATE_CHAT, 0, friend, "在吗", null, null);
		received.setSn(null);
		received.setMsgid("91001");
		ChatDBHelper.getInstance(RuntimeEnvironment.getApplication()).addChat(received, null);
		// Main is opened after the message is stored, so its badge counts that message.
		MainActivity main = MainSteps.openMain();
		TextView badge = main.findViewById(R.id.main_chat_count);
		assertTrue(AppHost.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 3000));

		NotifySettingActivity notify = (NotifySettingActivity) MeSteps.openFromSettings(1, 0);
		tap(notify.findViewById(R.id.clear_chat_msg_rl));
		tapInDialog(R.id.confirm_dialog_ok);
		// Clearing from settings must reach the already open main screen's badge.
		assertTrue(AppHost.idleUntil(() -> badge.getVisibility() == View.GONE, 3000));
		MainSteps.closeMain();
	}

	@Test
	public void pushLevelsGoOutOnBack() {
		User me = AppHost.loginAs("17718000403", "推送设置者");
		SetPushActivity push = (SetPushActivity) MeSteps.openFromSettings(1, 1);
		// Before any change, praise and chat are both at their "all" choice.
		assertEquals(R.id.set_push_rb_praise_all, ((RadioGroup) push.findViewById(R.id.set_push_rg_praise)).getCheckedRadioButtonId());
		assertEquals(R.id.set_push_rb_chat_all, ((RadioGroup) push.findViewById(R.id.set_push_rg_chat)).getCheckedRadioButtonId());

		push.findViewById(R.id.set_push_tv_praise_followers).performClick();
		push.findViewById(R.id.set_push_tv_comment_close).performClick();
		push.findViewById(R.id.set_push_tv_newfollower_close).performClick();
		push.findViewById(R.id.set_push_tv_mention_comment).performClick();
		push.findViewById(R.id.set_push_tv_chat_localgroup).performClick();
		assertEquals(R.id.set_push_rb_mention_comment, ((RadioGroup) push.findViewById(R.id.set_push_rg_mention)).getCheckedRadioButtonId());
		// Nothing goes to the server before back is pressed; chat turning 2 marks the moment the
		// new values have arrived.
		push.onBackPressed();

		State.User account = AppHost.server.state().user(me.getUid());
		assertTrue(AppHost.idleUntil(() -> account.settings.get("chat") == 2, 5000));
		// Each tap maps to a value: praise followers gives 1, comment close 0, new follower close
		// 0, mention comment 2, chat local group 2; the other five keep their stored values.
		assertSettings(account.settings, 0, 1, 0, 1, 1, 1, 0, 0, 2, 2);
		UserSettings local = SysConfigTool.getSettings();
		assertEquals(1, local.getPraise());
		assertEquals(0, local.getComment());
		assertEquals(0, local.getFollow());
		assertEquals(2, local.getAtme());
		assertEquals(2, local.getChat());
	}

	/** notify, sound, conceal, savephoto, stranger, praise, comment, follow, atme, chat */
	private static void assertSettings(Map<String, Integer> stored, int... want) {
		// Must stay in the same order as the values callers pass.
		String[] keys = {"notify", "sound", "conceal", "savephoto", "stranger", "praise", "comment", "follow", "atme", "chat"};
		for (int i = 0; i < keys.length; i++) {
			// The key name labels the failure, so a wrong value shows which setting it was.
			assertEquals(keys[i], Integer.valueOf(want[i]), stored.get(keys[i]));
		}
	}
}
