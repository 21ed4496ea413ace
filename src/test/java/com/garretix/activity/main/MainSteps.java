package com.garretix.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garretix.AppHost;
import com.garretix.service.BendiMessageService;
import com.garretix.tools.SysConfigTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Steps the main-screen and profile tests share. */
public class MainSteps {

	/**
	 * No message service answers the app's bind: Android then binds nothing, while Robolectric
	 * would hand onServiceConnected a null binder. For screens whose job needs no chat.
	 */
	public static void noChatService() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BendiMessageService.class));
	}

	private static MainActivity main;

	/** The main screen as a logged-in user meets it, started by its action. */
	public static MainActivity openMain() {
		noChatService();
		return opened(AppHost.launch(new Intent("com.garretix.main.main")));
	}

	/** A main screen the test started; closeMain() ends it. */
	public static MainActivity opened(MainActivity m) {
		main = m;
		return m;
	}

	/**
	 * Ends the main screen as the app does on leaving (MainActivity.finish destroys it), which
	 * also lets ChatController go: it is a singleton that would outlive the test.
	 */
	public static void closeMain() {
		if (main != null && !main.isFinishing())
			main.finish();
		main = null;
	}

	/** Taps after the screens' 800 ms double-tap guard; earlier toasts are forgotten. */
	public static void tap(View v) {
		AppHost.idle(900);
		ShadowToast.reset();
		v.performClick();
	}

	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	public static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** "access_token=..." of the logged-in user, for requests of that user's other client. */
	public static String token() {
		return "access_token=" + SysConfigTool.getAccessToken();
	}

	/** A status with a picture posted by the user of token (another client); returns its id. */
	public static String post(String token, String content, double lat, double lon) {
		String picture = AppHost.server.state().coverSections.values().iterator().next().get(0);
		return AppHost.call("POST", "status/compose", token + "&picture=" + picture + "&content="
				+ AppHost.encode(content) + "&latitude=" + lat + "&longitude=" + lon).getJSONObject("status").getString("_id");
	}

	/** The user pulls the list down (refresh) or up (more), as the gesture ends. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void pull(PullToRefreshBase<?> ptr, boolean down) {
		try {
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(ptr);
			if (down)
				l.onPullDownToRefresh(ptr);
			else
				l.onPullUpToRefresh(ptr);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The adapter a pull-to-refresh list shows, without the header and footer views. */
	public static ListAdapter items(PullToRefreshListView ptr) {
		ListAdapter a = ptr.getRefreshableView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The texts row position of the list shows. */
	public static java.util.List<String> rowTexts(PullToRefreshListView ptr, int position) {
		ListAdapter a = items(ptr);
		return AppHost.visibleTexts(a.getView(position, null, ptr.getRefreshableView()));
	}

	/** Draws the window once, as the screen does each frame (Robolectric draws nothing itself). */
	public static void draw(Activity a) {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
	}

	/** A finger tap at p on v. */
	public static void touch(View v, Point p) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	/** The activity caller started for a result, launched; its intent goes to started[0]. */
	public static Activity nextForResult(Activity caller, Intent[] started) {
		ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
		if (r == null)
			return null;
		started[0] = r.intent;
		started(); // also listed among the started activities
		return AppHost.launch(new Intent(r.intent));
	}

	/** Hands callee's result to caller, as Android does when callee finishes. */
	public static void returnResult(Activity caller, Intent started, Activity callee) {
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** The next activity the app started, as an intent (not launched). */
	public static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
