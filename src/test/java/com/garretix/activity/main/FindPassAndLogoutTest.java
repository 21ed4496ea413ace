/*
 * Tests the find-password flow, its password checks and the logout from settings, reusing
 * LoginTest's type, tap, string and awaitStart helpers. Accounts are registered through AppHost
 * and then looked up in the server state, so the test can read the stored RC4 password directly.
 * The verified helper walks the first step of the screen. It requests a code, reads that code from
 * the server's verifyCodes map under a "type:country:encrypted phone" key, and submits it, which
 * brings up the password fields. The logout test runs main, settings and the restart path in order
 * through Robolectric controllers.
 */
package com.garretix.activity.main;

import static com.garretix.activity.main.LoginTest.awaitStart;
import static com.garretix.activity.main.LoginTest.string;
import static com.garretix.activity.main.LoginTest.tap;
import static com.garretix.activity.main.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.me.SettingActivity;
import com.garretix.entity.CountryRegion;
import com.garretix.server.State;
import com.garretix.service.BendiMessageService;
import com.garretix.tools.CountDownTimerTool;
import com.garretix.tools.RC4;
import com.garretix.tools.SysConfigTool;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reset a forgotten password (and its password checks), log out. */
@RunWith(RobolectricTestRunner.class)
public class FindPassAndLogoutTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Before
	public void freshProcess() {
		// The timer value is static, so it is reset to -1 before every test; otherwise a countdown
		// left by an earlier code request would carry into the next test.
		CountDownTimerTool.time = -1;
	}

	@Test
	public void forgottenPasswordIsResetFromLoginAndLogsIn() {
		State.User account = account("13900000701", "找回甲");
		// With no login, StartActivity moves on to the guide, which AppHost.follow picks up within
		// 3 s.
		Robolectric.buildActivity(StartActivity.class).setup();
		Activity guide = AppHost.follow(3000);
		tap(guide.findViewById(R.id.main_start_login_btn));
		Activity login = AppHost.next();
		tap(login.findViewById(R.id.main_login_find_pass));
		FindPassActivity find = (FindPassActivity) AppHost.next();

		verified(find, "13900000701");
		type(find, R.id.main_find_pass_pass_et, "newpass1");
		type(find, R.id.main_find_pass_pass_et2, "newpass1");
		tap(find.findViewById(R.id.main_find_pass_done));
		awaitStart("com.garretix.main.main", 5000);
		// The server keeps the RC4 ciphertext of the password, so the new password is checked in
		// encrypted form. The app must also end up logged in, with its token mapped to this
		// account.
		assertEquals(RC4.Encrypt("newpass1".getBytes()), account.password);
		assertEquals("找回甲", SysConfigTool.getUser().getName());
		assertEquals(account.id, AppHost.server.state().uidOfToken(SysConfigTool.getAccessToken()));
		assertTrue(find.isFinishing());
	}

	@Test
	public void newPasswordChecksKeepTheOldPassword() {
		State.User account = account("13900000702", "找回乙");
		FindPassActivity find = AppHost.launch(new Intent("com.garretix.main.find_pass"));
		verified(find, "13900000702");
		// Each row holds the first field, the second field and the name of the expected string
		// resource. For example, ("123456", "12345") still gives input_right_passw, because the
		// second entry is too short before any match is compared. ("123456", "654321") is long
		// enough and gives input_right_passw_same.
		String[][] cases = {
				{"", "", "input_right_passw"},
				{"12345", "12345", "input_right_passw"},
				{"123456", "", "input_right_passw_two"},
				{"123456", "12345", "input_right_passw"},
				{"123456", "654321", "input_right_passw_same"}};
		for (String[] c : cases) {
			type(find, R.id.main_find_pass_pass_et, c[0]);
			type(find, R.id.main_find_pass_pass_et2, c[1]);
			tap(find.findViewById(R.id.main_find_pass_done));
			assertEquals(c[2], string(c[2]), ShadowToast.getTextOfLatestToast());
		}
		// The idle gives any request time to land; the stored password must still be the encrypted
		// "123456", and no user may be saved.
		AppHost.idle(300);
		assertEquals(RC4.Encrypt("123456".getBytes()), account.password);
		assertNull(SysConfigTool.getUser());
	}

	@Test
	public void savedRegionIsTheOneTheCodeIsAskedFor() {
		// Registers an account under country 852 straight through the API, with the phone
		// RC4-encrypted and then URL-encoded as the app sends it.
		String phone = AppHost.encode(RC4.Encrypt("91234502".getBytes()));
		AppHost.call("GET", "user/verify_code", "type=0&country=852&phone=" + phone);
		AppHost.call("POST", "user/register", "verify_code=" + AppHost.server.lastVerifyCode() + "&country=852&phone=" + phone
				+ "&name=" + AppHost.encode("港岛找回") + "&password=" + AppHost.encode(RC4.Encrypt("123456".getBytes())) + "&sex=0");
		CountryRegion hk = new CountryRegion();
		hk.setName("中国香港");
		hk.setPrefix(852);
		// Once the saved region is 852, the screen's code request must be keyed by type 1 and
		// country 852 rather than the default 86.
		SysConfigTool.saveCountryRegion(hk);
		FindPassActivity find = AppHost.launch(new Intent("com.garretix.main.find_pass"));
		type(find, R.id.main_find_pass_phone_et, "91234502");
		tap(find.findViewById(R.id.main_find_pass_verification_btn));
		String key = "1:852:" + RC4.Encrypt("91234502".getBytes());
		assertTrue(AppHost.idleUntil(() -> AppHost.server.state().verifyCodes.containsKey(key), 5000));
	}

	@Test
	public void logoutFromSettingsDropsTheTokenAndReturnsToGuide() {
		AppHost.loginAs("13900000801", "退出甲");
		String token = SysConfigTool.getAccessToken();
		Robolectric.buildActivity(StartActivity.class).setup();
		Intent toMain = awaitStart("com.garretix.main.main", 3000);
		ServiceController<BendiMessageService> im = AppHost.startChatService();
		// MainActivity is built from the very intent that StartActivity issued, then its "me" tab
		// and the settings title are tapped.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
		tap(main.get().findViewById(R.id.main_activity_iv_me_ll));
		AppHost.idle(300);
		tap(main.get().findViewById(R.id.me_fragment_title_setting));
		Intent toSetting = awaitStart("com.garretix.me.setting", 2000);
		// Main is paused and stopped as if settings covered it, so the later restart().resume()
		// runs its return path after the logout.
		main.pause().stop();
		SettingActivity setting = AppHost.launch(toSetting);

		// the logout row's button, as the list shows it
		ExpandableListView list = (ExpandableListView) setting.findViewById(R.id.setting_listview);
		// Child 0 of group 3 is taken from the adapter, so the tap lands on the same row view the
		// list would show.
		View row = list.getExpandableListAdapter().getChildView(3, 0, true, null, list);
		tap(row.findViewById(R.id.setting_logout));
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.confirm_dialog_ok).performClick();
		assertTrue(setting.isFinishing());
		assertFalse(SysConfigTool.isLogin());
		// Dropping the server token happens after the local logout, so the test waits up to 5 s
		// for the token to disappear.
		assertTrue(AppHost.idleUntil(() -> AppHost.server.state().uidOfToken(token) == null, 5000));

		// On returning, main finishes itself, and the chain goes on to StartActivity and then to
		// the guide, because the user is no longer logged in.
		main.restart().resume();
		assertTrue(main.get().isFinishing());
		Activity start = AppHost.follow(2000);
		assertTrue(start instanceof StartActivity);
		assertTrue(AppHost.follow(3000) instanceof GuideActivity);
		im.destroy();
	}

	/** A stand-in account with password "123456". */
	private static State.User account(String phone, String name) {
		// register answers with JSON whose userinfo._id identifies the server's record, which is
		// returned live so later password changes show up in it.
		String uid = AppHost.register(phone, name).getJSONObject("userinfo").getString("_id");
		return AppHost.server.state().user(uid);
	}

	/** Gets a code of type 1 on the screen and passes it, so the password fields show. */
	private static void verified(FindPassActivity find, String phone) {
		// Type 1 is the find-password code, and 86 is the country the screen uses when no region
		// has been saved.
		String key = "1:86:" + RC4.Encrypt(phone.getBytes());
		type(find, R.id.main_find_pass_phone_et, phone);
		tap(find.findViewById(R.id.main_find_pass_verification_btn));
		assertTrue(AppHost.idleUntil(() -> AppHost.server.state().verifyCodes.containsKey(key), 5000));
		// The code the server issued is read from its state and typed in, as a user would copy it
		// from the message.
		type(find, R.id.main_find_pass_verification_et, String.valueOf(AppHost.server.state().verifyCodes.get(key)));
		tap(find.findViewById(R.id.main_find_pass_next));
		View done = find.findViewById(R.id.main_find_pass_done);
		// The step has passed once the done button is visible and the phone field is gone.
		assertTrue(AppHost.idleUntil(() -> done.getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, find.findViewById(R.id.main_find_pass_phone_et).getVisibility());
	}
}
