/*
 * Tests for the login screen, the country/region picker and login errors, plus static helpers that
 * FindPassAndLogoutTest also uses. The type helper sets field text directly, and tap waits 900 ms
 * before clicking. The string helper resolves a string resource by name, and awaitStart drains the
 * started-activity queue until an intent with the wanted action appears. The tests check both the
 * app's saved state through SysConfigTool and the server's state through AppHost.server.
 */
package com.garretix.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.adapter.ChooseCountriesRegionsAdapter;
import com.garretix.entity.CountryRegion;
import com.garretix.entity.User;
import com.garretix.server.State;
import com.garretix.tools.RC4;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.indexbar.AssortView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Log in, choose the country/region, and the login checks and error replies. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Test
	public void loginFromGuideStoresUserAndOpensMain() {
		String uid = AppHost.register("13900000301", "登录甲").getJSONObject("userinfo").getString("_id");
		// Launching StartActivity with no login leads to the guide, from which the login button is
		// tapped.
		Robolectric.buildActivity(StartActivity.class).setup();
		Activity guide = AppHost.follow(3000);
		tap(guide.findViewById(R.id.main_start_login_btn));
		LoginActivity login = (LoginActivity) AppHost.next();

		type(login, R.id.main_login_phone_et, "13900000301");
		type(login, R.id.main_login_pass_et, "123456");
		tap(login.findViewById(R.id.main_login_login));
		Intent main = awaitStart("com.garretix.main.main", 5000);
		// AppHost.resolve confirms that the main action maps to MainActivity.
		assertEquals(MainActivity.class, AppHost.resolve(main));
		assertTrue(login.isFinishing());

		User user = SysConfigTool.getUser();
		assertEquals("登录甲", user.getName());
		assertEquals(uid, AppHost.server.state().uidOfToken(SysConfigTool.getAccessToken()));
		// the phone went out RC4-encrypted: the account is keyed by the ciphertext
		State.User account = AppHost.server.state().user(uid);
		assertEquals(RC4.Encrypt("13900000301".getBytes()), account.phone);
		// The plain phone is also stored locally as the last login phone.
		assertEquals("13900000301", SysConfigTool.getLastLoginPhone());
	}

	@Test
	public void regionPickedInTheListIsUsedForLogin() {
		LoginActivity login = AppHost.launch(new Intent("com.garretix.main.login"));
		tap(login.findViewById(R.id.main_login_phone_tv));
		// Tapping the region label starts the picker for a result, and that intent is launched as
		// the picker screen.
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		assertEquals("com.garretix.main.choose_countries_regions", asked.intent.getAction());
		ChooseCountriesRegions choose = AppHost.launch(new Intent(asked.intent));

		// the whole asset, grouped by initial, with the A–Z bar
		ExpandableListView list = (ExpandableListView) choose.findViewById(R.id.choose_countries_regionsl_listview);
		// The groups come from the whole region asset, so there are more than 15 of them, and the
		// first child of the first group has initial A.
		assertTrue(list.getExpandableListAdapter().getGroupCount() > 15);
		assertEquals("A", ((CountryRegion) list.getExpandableListAdapter().getChild(0, 0)).getInitial());

		// touching "Z" on the A–Z bar brings the Z group to the top
		AssortView bar = (AssortView) choose.findViewById(R.id.assort);
		int z = ((ChooseCountriesRegionsAdapter) list.getExpandableListAdapter()).getHashMap().indexOfKey("Z");
		// y is 25.5/27 of the bar's height, the middle of the 26th of 27 equal bands, where the
		// test expects Z. For a 540 px bar that is 510 px.
		float y = bar.getHeight() * 25.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
		AppHost.idle(100);
		// The first visible flat position is converted to a packed position, and its group must be
		// Z's index in the adapter's map.
		long top = list.getExpandableListPosition(list.getFirstVisiblePosition());
		assertEquals(z, ExpandableListView.getPackedPositionGroup(top));

		// the search keeps names holding the text; no match leaves the list empty
		((TextView) choose.findViewById(R.id.etSerach)).setText("没有这个地方");
		// Each setText filters the adapter at once; text that matches no name leaves zero groups.
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		((TextView) choose.findViewById(R.id.etSerach)).setText("香港");
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		CountryRegion hk = (CountryRegion) list.getExpandableListAdapter().getChild(0, 0);
		assertEquals(852, hk.getPrefix());
		// Flat position 1 is the first child under the single remaining group header, the 852
		// entry, so clicking it finishes the picker with RESULT_OK.
		list.performItemClick(null, 1, 0);
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());

		// The picker's result is fed back to login, which then shows the name with its prefix and
		// saves the region.
		shadowOf(login).receiveResult(asked.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("中国香港(+852)", ((TextView) login.findViewById(R.id.main_login_phone_tv)).getText().toString());
		assertEquals(852, SysConfigTool.getCountryRegion().getPrefix());

		// an account of this phone under 852 only
		String phone = AppHost.encode(RC4.Encrypt("91234567".getBytes()));
		AppHost.call("GET", "user/verify_code", "type=0&country=852&phone=" + phone);
		AppHost.call("POST", "user/register", "verify_code=" + AppHost.server.lastVerifyCode() + "&country=852&phone=" + phone
				+ "&name=" + AppHost.encode("港岛客") + "&password=" + AppHost.encode(RC4.Encrypt("123456".getBytes())) + "&sex=0");
		type(login, R.id.main_login_phone_et, "91234567");
		type(login, R.id.main_login_pass_et, "123456");
		tap(login.findViewById(R.id.main_login_login));
		awaitStart("com.garretix.main.main", 5000);
		assertEquals("港岛客", SysConfigTool.getUser().getName());
	}

	@Test
	public void loginWithoutDeviceTokenFetchesOneFirst() {
		AppHost.register("13900000302", "登录乙");
		LoginActivity login = AppHost.launch(new Intent("com.garretix.main.login"));
		// as after a start whose device-token request failed
		AppHost.idleUntil(() -> SysConfigTool.getDeviceToken() != null, 5000);
		// The start-up token is awaited and then cleared, so the login itself has to fetch a
		// device token, and the server must have recorded that token.
		SysConfigTool.saveDeviceToken(null);
		type(login, R.id.main_login_phone_et, "13900000302");
		type(login, R.id.main_login_pass_et, "123456");
		tap(login.findViewById(R.id.main_login_login));
		awaitStart("com.garretix.main.main", 5000);
		assertTrue(AppHost.server.state().devices.containsKey(SysConfigTool.getDeviceToken()));
		assertEquals("登录乙", SysConfigTool.getUser().getName());
	}

	@Test
	public void fieldChecksShowTheirToastsAndSendNothing() {
		LoginActivity login = AppHost.launch(new Intent("com.garretix.main.login"));
		// Each row holds a phone, a password and the expected resource name. A blank or
		// spaces-only phone gives the null message, and "123456" is rejected as a phone. An empty
		// password, a 5-character password and a 19-character password each give a password
		// message.
		String[][] cases = {
				{"", "123456", "input_right_phone_null"},
				{"  ", "123456", "input_right_phone_null"},
				{"123456", "123456", "input_right_phone"},
				{"13900000303", "", "input_right_passw_null"},
				{"13900000303", "12345", "input_right_passw"},
				{"13900000303", "1234567890123456789", "input_right_passw"}};
		for (String[] c : cases) {
			type(login, R.id.main_login_phone_et, c[0]);
			type(login, R.id.main_login_pass_et, c[1]);
			tap(login.findViewById(R.id.main_login_login));
			assertEquals(c[2], string(c[2]), ShadowToast.getTextOfLatestToast());
		}
		// After the idle, no user may be saved and no activity started, which shows that no
		// request succeeded.
		AppHost.idle(300);
		assertNull(SysConfigTool.getUser());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordAndUnknownAccountShowTheirMessages() {
		AppHost.register("13900000304", "登录丙");
		LoginActivity login = AppHost.launch(new Intent("com.garretix.main.login"));
		type(login, R.id.main_login_phone_et, "13900000304");
		type(login, R.id.main_login_pass_et, "654321");
		tap(login.findViewById(R.id.main_login_login));
		// Server errors arrive asynchronously, so the test waits for the toast whose text matches
		// the resource.
		assertTrue(AppHost.idleUntil(() -> string("WRONG_PASS_ERROR").equals(ShadowToast.getTextOfLatestToast()), 5000));

		type(login, R.id.main_login_phone_et, "13900000399");
		type(login, R.id.main_login_pass_et, "123456");
		tap(login.findViewById(R.id.main_login_login));
		assertTrue(AppHost.idleUntil(() -> string("ACCOUNT_NOT_EXIST_ERROR").equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNull(SysConfigTool.getUser());
		assertTrue(!login.isFinishing());
		// the next visit starts with the phone of the last attempt
		LoginActivity again = AppHost.launch(new Intent("com.garretix.main.login"));
		assertEquals("13900000399", ((TextView) again.findViewById(R.id.main_login_phone_et)).getText().toString());
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps after the screens' 800 ms double-tap guard has passed. */
	static void tap(android.view.View v) {
		AppHost.idle(900);
		v.performClick();
	}

	static String string(String name) {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// getIdentifier returns 0 for an unknown name, and getString then throws, so a misspelled
		// case name fails loudly.
		return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
	}

	/**
	 * The next activity the app starts with this action, within ms; the pickers the test already
	 * answered (gallery, crop) are passed over.
	 */
	static Intent awaitStart(String action, long ms) {
		// The one-element array lets the lambda hand the matching intent back out.
		Intent[] next = new Intent[1];
		AppHost.idleUntil(() -> {
			Intent i;
			// Each call removes an intent, so starts with other actions, such as pickers already
			// answered, are dropped for good while the loop searches.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (action.equals(i.getAction()))
					return (next[0] = i) != null;
			return false;
		}, ms);
		// If no start with the action appeared within ms, the test fails and names the action.
		assertNotNull("not started: " + action, next[0]);
		return next[0];
	}
}
