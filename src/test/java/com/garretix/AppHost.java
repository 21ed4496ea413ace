package com.garretix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.User;
import com.garretix.server.BackendServer;
import com.garretix.service.BendiMessageService;
import com.garretix.tools.RC4;
import com.garretix.tools.SysConfigTool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as Android would do it: the backend stand-in, activities started by the
 * intents the app sends, and the main looper run while network replies come in.
 */
public class AppHost {
	public static BackendServer server;

	/** Starts the stand-in and points the app's bootstrap setting at it. */
	public static synchronized BackendServer startServer() {
		// Each test class gets a fresh stand-in on the same ports, so saved hosts stay right.
		int port = 0, imPort = 0;
		if (server != null) {
			port = server.port();
			imPort = server.getImPort();
			server.stop();
		}
		try {
			server = new BackendServer(port);
			if (imPort != 0)
				server.im = new com.garretix.server.ImServer(server.state(), imPort);
			server.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("bendi.api.url", "http://127.0.0.1:" + server.port() + "/");
		return server;
	}

	/**
	 * Registers a new account on the stand-in through its HTTP API (country 86, password
	 * "123456") and returns its reply data: userinfo and access_token.
	 */
	public static JSONObject register(String phone, String name) {
		return register(phone, name, null);
	}

	/** As register(phone, name), with the invite code of the user who invited this one (or null). */
	public static JSONObject register(String phone, String name, String invitecode) {
		String enc = RC4.Encrypt(phone.getBytes(StandardCharsets.UTF_8));
		call("GET", "user/verify_code", "type=0&country=86&phone=" + encode(enc));
		return call("POST", "user/register", "verify_code=" + server.lastVerifyCode() + "&country=86&phone=" + encode(enc)
				+ "&name=" + encode(name) + "&password=" + encode(RC4.Encrypt("123456".getBytes())) + "&sex=1"
				+ (invitecode == null ? "" : "&invitecode=" + encode(invitecode)));
	}

	/** A registered user stored in the app as a login stores it; returns the user. */
	public static User loginAs(String phone, String name) {
		JSONObject data = register(phone, name);
		User user = User.json2User(data.getJSONObject("userinfo"));
		SysConfigTool.saveUser(user);
		SysConfigTool.saveaAccessToken(data.getString("access_token"));
		return user;
	}

	/** One request to the stand-in, as another client would send it; returns data. */
	public static JSONObject call(String method, String path, String query) {
		try {
			boolean post = "POST".equals(method);
			URL url = new URL("http://127.0.0.1:" + server.port() + "/" + path + (post ? "" : "?" + query));
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod(method);
			if (post) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = c.getOutputStream()) {
					out.write(query.getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = c.getInputStream()) {
				JSONObject reply = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				if (reply.getIntValue("code") != 0)
					throw new IllegalStateException(path + ": " + reply);
				return reply.getJSONObject("data");
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * BendiMessageService created as Android creates it for the app's bindService (Robolectric's
	 * bindService creates nothing): its binder is registered so ChatController's bind connects
	 * to it. Call before the screen that binds; destroy the returned controller when done. The
	 * service connects its socket in onCreate, so it waits for the app's sys/config first.
	 */
	public static ServiceController<BendiMessageService> startChatService() {
		idleUntil(() -> SysConfigTool.getSysConfig() != null, 5000);
		ServiceController<BendiMessageService> service = Robolectric.buildService(BendiMessageService.class).create();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BendiMessageService.class),
				service.get().onBind(new Intent(app, BendiMessageService.class)));
		return service;
	}

	/** Runs the main looper for about ms milliseconds of real and looper time. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return true;
			sleep(10);
		}
		return condition.getAsBoolean();
	}

	/** Starts the activity that the intent resolves to, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		Class<T> cls = (Class<T>) resolve(intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static Class<?> resolve(Intent intent) {
		try {
			if (intent.getComponent() != null)
				return Class.forName(intent.getComponent().getClassName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (info == null)
				throw new IllegalStateException("no activity for " + intent);
			return Class.forName(info.activityInfo.name);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The next activity the app started, launched; null when it started none. */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : launch(intent);
	}

	/** Waits for the app to start another activity and launches it. */
	public static Activity follow(long timeoutMs) {
		Intent[] found = new Intent[1];
		idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
		return found[0] == null ? null : launch(found[0]);
	}

	public static List<String> visibleTexts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				out.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), out);
		}
	}

	public static File screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
