/*
 * Robolectric tests of how the chat service behaves while the app is away and of the rules on its
 * socket. Some tests drive the app against the running IM server and check notifications, the
 * forced-logout dialog and the chat list. Others run the app's Netty codec in an EmbeddedChannel,
 * or point the app's saved config at a loopback ServerSocket so that the test itself answers
 * checkins and sends. In those socket tests appConnectsHere must run first: it stores the app's
 * first checkin frame in the checkin field, and the replies echo that frame's sn. Timed rules such
 * as retries and the ack timeout are reached by moving the main looper's clock with looperFor.
 */
package com.garretix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.chat.ChattingActivity;
import com.garretix.activity.main.StartActivity;
import com.garretix.controller.ChatController;
import com.garretix.entity.SysConfig;
import com.garretix.entity.UserSettings;
import com.garretix.net.BendiDecoder;
import com.garretix.net.BendiEncoder;
import com.garretix.tools.RC4;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.LogoutDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

/**
 * The IM service: messages and pushes while away, forced logout, and the socket's rules
 * (frame codec, checkin acceptance, ack and timeout status).
 */
@RunWith(RobolectricTestRunner.class)
public class ImServiceTest extends ChatTestBase {

	@Test
	public void awayMessagesAreKeptAndNotifiedWithTheSoundRules() throws Exception {
		// Sound is set to 1 before the service starts, so the first notification's defaults carry
		// DEFAULT_SOUND, as the check below expects.
		UserSettings settings = new UserSettings();
		settings.setSound(1);
		SysConfigTool.saveSettings(settings);
		peerSays("离线时"); // queued by the server until the app checks in
		// the service running with no screen bound to it (the app is away)
		service = AppHost.startChatService();

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 carries chat messages here, and id 3 carries pushes such as a follow.
		assertTrue(AppHost.idleUntil(() -> shadowOf(nm).getNotification(1) != null, 3000));
		Notification message = shadowOf(nm).getNotification(1);
		assertEquals("你有新的消息", shadowOf(message).getContentText().toString());
		// Tapping the message notification opens the main screen's action, not the chat itself.
		assertEquals("com.garretix.main.main", shadowOf(message.contentIntent).getSavedIntent().getAction());
		assertTrue((message.defaults & Notification.DEFAULT_SOUND) != 0);

		// a push: the other user follows; within 5 s of the last sound it stays silent
		AppHost.call("POST", "user/follow", "uid=" + me.getUid() + "&access_token=" + otherToken);
		assertTrue(AppHost.idleUntil(() -> shadowOf(nm).getNotification(3) != null, 3000));
		Notification push = shadowOf(nm).getNotification(3);
		assertEquals(other.getName() + " 关注了你", shadowOf(push).getContentText().toString());
		assertEquals(0, push.defaults & Notification.DEFAULT_SOUND);

		// the message is there when the chat opens again
		ChattingActivity chat = openChat();
		ListView list = chat.findViewById(R.id.chat_activity_listview);
		// Exactly one row: the message queued while away appears once, from the app's own store.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("离线时", text(row(list, 0), R.id.chat_item_other_content));
	}

	@Test
	public void aSecondLoginElsewhereLogsTheAppOut() throws Exception {
		ChattingActivity chat = openChat();
		// Logs in again with the same phone and password, each RC4-encrypted and then URL-encoded
		// as the app sends them, and gets a new access token.
		JSONObject login = AppHost.call("POST", "user/login", "country=86&phone="
				+ AppHost.encode(RC4.Encrypt(mePhone.getBytes(StandardCharsets.UTF_8)))
				+ "&password=" + AppHost.encode(RC4.Encrypt("123456".getBytes())));
		// Checking in with that new token on a second connection is what should end the app's
		// session.
		ImClient elsewhere = ImClient.checkedIn(login.getString("access_token"));

		assertTrue(AppHost.idleUntil(() -> !SysConfigTool.isLogin(), 3000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LogoutDialog);
		assertTrue(dialog.isShowing());
		// Confirming the dialog must start StartActivity, which the next lines read from the
		// shadow application.
		dialog.findViewById(R.id.logout_dialog_ok).performClick();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		assertNotNull(chat);
		elsewhere.close();
	}

	@Test
	public void framesSkipMarkersWaitForTheirBodyAndDropABadStart() {
		// The decoder turns each frame (0xFE, then a signed 4-byte big-endian length, then the
		// body) into one String.
		EmbeddedChannel in = new EmbeddedChannel(new BendiDecoder());
		byte[] hello = ImClient.frame("{\"action\":\"a\"}".getBytes(StandardCharsets.UTF_8));
		// 0xFD and 0xFC before a frame are skipped
		in.writeInbound(bytes(new byte[] { (byte) 0xFD, (byte) 0xFC }, hello));
		assertEquals("{\"action\":\"a\"}", in.readInbound());
		// a frame split across reads waits for its body
		in.writeInbound(Unpooled.wrappedBuffer(hello, 0, 7));
		// The first 7 bytes are the 5-byte header plus 2 of the 14 body bytes, so nothing comes
		// out until the remaining 12 arrive.
		assertNull(in.readInbound());
		in.writeInbound(Unpooled.wrappedBuffer(hello, 7, hello.length - 7));
		assertEquals("{\"action\":\"a\"}", in.readInbound());
		// a negative length, or another first byte, drops what has arrived
		in.writeInbound(bytes(new byte[] { (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xF0 }, hello));
		// The length bytes FF FF FF F0 read as the signed int -16, so the whole buffer is dropped,
		// including the valid frame behind it.
		assertNull(in.readInbound());
		in.writeInbound(bytes(new byte[] { 'x' }, hello));
		// A first byte other than a marker also discards the valid frame that follows it in the
		// same read.
		assertNull(in.readInbound());
		in.writeInbound(Unpooled.wrappedBuffer(ImClient.frame(new byte[0])));
		// A zero-length body still yields a message, the empty string, which also shows the
		// decoder still works after the drops above.
		assertEquals("", in.readInbound());

		// The encoder must produce exactly the bytes ImClient.frame builds for the same text.
		EmbeddedChannel out = new EmbeddedChannel(new BendiEncoder());
		out.writeOutbound("{\"action\":\"a\"}");
		ByteBuf written = out.readOutbound();
		byte[] b = new byte[written.readableBytes()];
		written.readBytes(b);
		// Both sides become ISO-8859-1 strings, which map each byte to one char, so a mismatch
		// shows up readably in assertEquals.
		assertEquals(new String(hello, StandardCharsets.ISO_8859_1), new String(b, StandardCharsets.ISO_8859_1));
	}

	private static ByteBuf bytes(byte[] head, byte[] tail) {
		// Head and tail share one buffer, so they reach the decoder in a single read.
		return Unpooled.wrappedBuffer(head, tail);
	}

	/** The app's first checkin on the socket that appConnectsHere returned. */
	private JSONObject checkin;

	/**
	 * The app pointed (through its saved sys/config) at a socket the test answers as the IM server;
	 * the connection the app checked in on (a first one may drop: the app then connects again).
	 */
	private ImClient appConnectsHere(ServerSocket server) throws IOException {
		// Waits until the app has fetched its sys/config, because the push host and port are
		// overwritten in that saved object.
		AppHost.idleUntil(() -> SysConfigTool.getSysConfig() != null, 5000);
		SysConfig config = (SysConfig) SysConfigTool.getSysConfig();
		config.setPush("127.0.0.1");
		config.setPushPort(String.valueOf(server.getLocalPort()));
		SysConfigTool.saveSysConfig(config);
		// The service starts only after the save, so it connects to the loopback port.
		service = AppHost.startChatService();
		ChatController.getInstance(RuntimeEnvironment.getApplication());
		// A 50 ms accept timeout lets the loop alternate between accepting and idling the app's
		// looper for up to 8 s.
		server.setSoTimeout(50);
		List<ImClient> connections = new ArrayList<>();
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end;) {
			try {
				// Every accepted connection is kept with its own reader, because the app may drop
				// a first connection and check in on a later one.
				connections.add(new ImClient(server.accept()));
			} catch (SocketTimeoutException e) {
				AppHost.idle(50);
			}
			for (ImClient c : connections)
				for (JSONObject f : c.received())
					if ("/im/checkin".equals(f.getString("action"))) {
						// The checkin is taken off the queue, so a later next("/im/checkin") can
						// only see a retry.
						c.received().remove(f);
						checkin = f;
						return c;
					}
		}
		throw new AssertionError("the app did not check in");
	}

	private static JSONObject token(String token) {
		// The data of a checkin reply; the app compares this token with the one it has saved.
		JSONObject d = new JSONObject();
		d.put("access_token", token);
		return d;
	}

	/** Lets the socket thread take in the replies just written, then moves the main looper's clock. */
	private static void looperFor(Duration d) throws InterruptedException {
		// The socket reader is a real thread, so real time must pass first; idleFor then only
		// moves the looper's fake clock.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	@Test
	public void checkinCountsOnlyWithTheSavedTokenAndIsRetried() throws Exception {
		// Port 0 takes any free port; the backlog of 5 leaves room for the app's reconnects.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			ImClient app = appConnectsHere(server);
			String mine = SysConfigTool.getAccessToken();
			assertEquals(mine, checkin.getJSONObject("data").getString("access_token"));

			// Code 0 with a different token is not taken as success: 6 s later the app checks in
			// again.
			app.reply("/im/checkin", checkin.getString("sn"), 0, token("another"));
			looperFor(Duration.ofSeconds(6));
			JSONObject again = app.next("/im/checkin");
			assertNotNull(again);
			// An error code is retried the same way.
			app.reply("/im/checkin", again.getString("sn"), 20001, null);
			looperFor(Duration.ofSeconds(6));
			again = app.next("/im/checkin");
			assertNotNull(again);

			// Code 0 with the saved token is accepted: for 13 s afterwards, no checkin frame is
			// queued.
			app.reply("/im/checkin", again.getString("sn"), 0, token(mine));
			looperFor(Duration.ofSeconds(13));
			AppHost.idle(300);
			for (JSONObject f : app.received())
				assertFalse(f.toJSONString(), "/im/checkin".equals(f.getString("action")));
			app.close();
		}
	}

	@Test
	public void sendStatusFollowsTheAckAnErrorOrTheTimeout() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			ImClient app = appConnectsHere(server);
			// The checkin is accepted first, so the sends below go out on this connection.
			app.reply("/im/checkin", checkin.getString("sn"), 0, token(SysConfigTool.getAccessToken()));
			AppHost.idle(600);
			Intent intent = new Intent("com.garretix.chating");
			intent.putExtra("user", other);
			ChattingActivity chat = AppHost.launch(intent);
			ListView list = chat.findViewById(R.id.chat_activity_listview);

			// Four sends with four outcomes: an ack carrying msgid and created in seconds, error
			// 50001, error 10012, and no reply at all.
			JSONObject acked = send(chat, app, "好的");
			JSONObject ack = new JSONObject();
			ack.put("msgid", "m1");
			ack.put("created", System.currentTimeMillis() / 1000);
			app.reply("/im/send", acked.getString("sn"), 0, ack);
			JSONObject refused = send(chat, app, "不行");
			app.reply("/im/send", refused.getString("sn"), 50001, null);
			JSONObject notIn = send(chat, app, "未登录");
			app.reply("/im/send", notIn.getString("sn"), 10012, null);
			send(chat, app, "没回音");
			AppHost.idle(600);
			assertEquals(View.GONE, status(list, "好的", R.id.chat_item_me_loading));
			assertEquals(View.GONE, status(list, "好的", R.id.chat_item_me_recend));
			// Error 50001 shows the resend icon at once, while 10012 leaves the row loading like
			// an unanswered send.
			assertEquals(View.VISIBLE, status(list, "不行", R.id.chat_item_me_recend));
			assertEquals(View.VISIBLE, status(list, "未登录", R.id.chat_item_me_loading));
			assertEquals(View.VISIBLE, status(list, "没回音", R.id.chat_item_me_loading));

			// no ack within 10 s: failed, and a tap on the resend icon sends it again
			looperFor(Duration.ofSeconds(10));
			AppHost.idle(400);
			// After 10 s without an ack, both the unanswered send and the 10012 send count as
			// failed.
			assertEquals(View.VISIBLE, status(list, "没回音", R.id.chat_item_me_recend));
			assertEquals(View.VISIBLE, status(list, "未登录", R.id.chat_item_me_recend));
			AppHost.idle(900);
			rowWith(list, "没回音").findViewById(R.id.chat_item_me_recend).performClick();
			JSONObject again = app.next("/im/send");
			// The resent frame carries the same text, still encrypted in content.textmessage.
			assertEquals("没回音", decrypt(again.getJSONObject("data").getJSONObject("content").getString("textmessage")));
			ack.put("msgid", "m2");
			app.reply("/im/send", again.getString("sn"), 0, ack);
			AppHost.idle(600);
			// The ack for the resend clears the failed state of that row.
			assertEquals(View.GONE, status(list, "没回音", R.id.chat_item_me_recend));
			app.close();
		}
	}

	/** Types and sends text on the chat screen; returns the frame the server got. */
	private static JSONObject send(ChattingActivity chat, ImClient app, String text) {
		((EditText) chat.findViewById(R.id.content)).setText(text);
		chat.findViewById(R.id.send).performClick();
		JSONObject f = app.next("/im/send");
		// The text travels encrypted, so it is decrypted before comparing.
		assertEquals(text, decrypt(f.getJSONObject("data").getJSONObject("content").getString("textmessage")));
		AppHost.idle(20); // sn is the send time in ms
		return f;
	}

	private static int status(ListView list, String text, int id) {
		// Visibility of one status view in the row that shows this text.
		return rowWith(list, text).findViewById(id).getVisibility();
	}
}
