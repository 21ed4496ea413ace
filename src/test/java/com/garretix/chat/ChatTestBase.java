package com.garretix.chat;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.chat.ChattingActivity;
import com.garretix.activity.main.MainActivity;
import com.garretix.controller.ChatController;
import com.garretix.entity.User;
import com.garretix.service.BendiMessageService;
import com.garretix.tools.RC4;
import com.garretix.tools.SysConfigTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Two logged-in users on the stand-in, new ones for every test (phones and names are unique):
 * {@link #me} is the app's (its IM service started as Android starts it for the app's bind),
 * {@link #peer} the other one's raw IM socket.
 */
public abstract class ChatTestBase {
	private static final AtomicInteger USERS = new AtomicInteger();

	protected User me;
	protected String mePhone;
	protected User other;
	protected String otherToken;
	protected ImClient peer;
	protected ServiceController<BendiMessageService> service;
	protected MainActivity main;

	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Before
	public void twoUsers() throws IOException {
		JSONObject m = register("小明");
		me = User.json2User(m.getJSONObject("userinfo"));
		mePhone = m.getString("phone");
		SysConfigTool.saveUser(me);
		SysConfigTool.saveaAccessToken(m.getString("access_token"));
		JSONObject o = register("小红");
		other = User.json2User(o.getJSONObject("userinfo"));
		otherToken = o.getString("access_token");
		peer = ImClient.checkedIn(otherToken);
	}

	/**
	 * Another user on the stand-in, with a phone and name no other test uses; its register data
	 * (userinfo, access_token) and its phone.
	 */
	protected static JSONObject register(String name) {
		String phone = String.format("1367%07d", USERS.incrementAndGet());
		JSONObject data = AppHost.register(phone, name + phone.substring(7));
		data.put("phone", phone);
		return data;
	}

	@After
	public void stop() throws IOException {
		AppHost.idle(400); // the screens' pending redraws
		// what the app does when its main screen goes (MainActivity.onDestroy), then the service ends
		if (main != null) {
			Instrumentation host = new Instrumentation();
			host.callActivityOnPause(main);
			host.callActivityOnStop(main);
			host.callActivityOnDestroy(main);
		} else if (service != null) {
			ChatController.getInstance(RuntimeEnvironment.getApplication()).destory();
		}
		if (service != null) {
			service.destroy();
			AppHost.idleUntil(() -> !AppHost.server.im.isOnline(me.getUid()), 3000);
		}
		if (peer != null)
			peer.close();
	}

	/**
	 * The app's IM service, bound by ChatController as MainActivity.onCreate binds it, checked in
	 * on the stand-in; then ChatController holds the service (it polls every 500 ms).
	 */
	protected void startService() {
		service = AppHost.startChatService();
		ChatController.getInstance(RuntimeEnvironment.getApplication());
		AppHost.idleUntil(() -> AppHost.server.im.isOnline(me.getUid()), 8000);
		AppHost.idle(600);
	}

	/** The 1:1 chat screen with the peer, as a contact or conversation row opens it. */
	protected ChattingActivity openChat() {
		if (service == null)
			startService();
		Intent intent = new Intent("com.garretix.chating");
		intent.putExtra("user", other);
		return AppHost.launch(intent);
	}

	/** The peer's 1:1 text to the app's user, encrypted as the app sends it. */
	protected void peerSays(String text) throws IOException {
		says(peer, text);
	}

	protected void says(ImClient from, String text) throws IOException {
		JSONObject content = new JSONObject();
		content.put("textmessage", RC4.Encrypt(text.getBytes(StandardCharsets.UTF_8)));
		JSONObject data = new JSONObject();
		data.put("uid", me.getUid());
		data.put("type", 0);
		data.put("content", content);
		from.send("/im/send", data);
	}

	protected static String decrypt(String textmessage) {
		return new String(RC4.Decrypt(Base64.getMimeDecoder().decode(textmessage)), StandardCharsets.UTF_8);
	}

	/** The main screen on its chat tab (ChatFragment), the IM service bound. */
	protected MainActivity chatTab() {
		startService();
		main = AppHost.launch(new Intent("com.garretix.main.main"));
		main.findViewById(R.id.main_activity_iv_chat_ll).performClick();
		AppHost.idle(300);
		return main;
	}

	protected static ListView chatList(Activity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.chat_fragment_listview)).getRefreshableView();
	}

	/** The chat list's group header (group/current's local group, row 1, and my group, row 2). */
	protected static View groupHeader(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			if (v.findViewById(R.id.grpup_header_rl1) != null)
				return v;
		}
		return null;
	}

	/** A list row as its adapter draws it. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The 1:1 chat row whose text (either side) is text, or null. */
	protected static View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			int id = v.findViewById(R.id.chat_item_me_rl).getVisibility() == View.VISIBLE ? R.id.chat_item_me_content
					: R.id.chat_item_other_content;
			if (text.equals(text(v, id)))
				return v;
		}
		return null;
	}
}
