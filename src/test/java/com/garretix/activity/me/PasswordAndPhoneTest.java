/*
 * Robolectric tests of the password and phone-number screens, run against the AppHost server. Each
 * test logs in its own user and drives the screens through MeSteps. Stored values are compared
 * with RC4.Encrypt of the expected plain text, because the server state keeps password and phone
 * in that form. The phone change runs in two steps: step one checks the current password and
 * starts step two, and step two requests a code for the new number, then submits the number and
 * the code. CountDownTimerTool.time is static, so the @Before hook resets it before every test.
 */
package com.garretix.activity.me;

import static com.garretix.activity.me.MeSteps.string;
import static com.garretix.activity.me.MeSteps.tap;
import static com.garretix.activity.me.MeSteps.text;
import static com.garretix.activity.me.MeSteps.toastShown;
import static com.garretix.activity.me.MeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.entity.User;
import com.garretix.server.State;
import com.garretix.tools.CountDownTimerTool;
import com.garretix.tools.RC4;
import com.garretix.tools.SysConfigTool;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Change the password, change the phone number in two steps, and their checks. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndPhoneTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Before
	public void noCountdown() {
		// as in a fresh process: no countdown left over from an earlier screen
		CountDownTimerTool.time = -1;
	}

	@Test
	public void passwordChangedFromEditProfile() {
		User me = AppHost.loginAs("17718000201", "改密码的人");
		Activity edit = AppHost.launch(new Intent("com.garretix.setting.editpersonalinfo"));
		tap(edit.findViewById(R.id.me_setting_edit_personalinfo_modifypass));
		ModifyPassActivity pass = (ModifyPassActivity) AppHost.next();

		// 123456 is the password the logged-in account has, as the unchanged-password check in the
		// next test confirms.
		type(pass, R.id.me_setting_modify_pass_current, "123456");
		type(pass, R.id.me_setting_modify_pass_new1, "abcdef");
		type(pass, R.id.me_setting_modify_pass_new2, "abcdef");
		tap(pass.findViewById(R.id.me_setting_modify_pass_subbmit));
		// Success shows a toast and closes the screen, and the server then holds the new password
		// in encrypted form.
		assertTrue(toastShown(string(R.string.modifypass_success), 5000));
		assertTrue(pass.isFinishing());
		assertEquals(RC4.Encrypt("abcdef".getBytes()), AppHost.server.state().user(me.getUid()).password);
	}

	@Test
	public void passwordChecksAndWrongOldPassword() {
		User me = AppHost.loginAs("17718000202", "查密码的人");
		ModifyPassActivity pass = AppHost.launch(new Intent("com.garretix.me.modify_pass"));
		// The rows fail in order: a 5-character current password, a 19-character new one, an empty
		// repeat, a repeat that differs, and last a well-formed request with the wrong current
		// password.
		String[][] cases = {
				// current, new, again → toast
				{"12345", "abcdef", "abcdef", string(R.string.input_right_passw)},
				{"123456", "abcdefghijklmnopqrs", "abcdefghijklmnopqrs", string(R.string.input_right_passw)},
				{"123456", "abcdef", "", string(R.string.input_right_passw)},
				{"123456", "abcdef", "abcdeg", string(R.string.input_right_passw_same)},
				{"654321", "abcdef", "abcdef", string(R.string.WRONG_OLD_PASS_ERROR)}};
		for (String[] c : cases) {
			type(pass, R.id.me_setting_modify_pass_current, c[0]);
			type(pass, R.id.me_setting_modify_pass_new1, c[1]);
			type(pass, R.id.me_setting_modify_pass_new2, c[2]);
			tap(pass.findViewById(R.id.me_setting_modify_pass_subbmit));
			assertTrue(c[3], toastShown(c[3], 5000));
		}
		// None of the rows may close the screen or change the stored password.
		assertFalse(pass.isFinishing());
		assertEquals(RC4.Encrypt("123456".getBytes()), AppHost.server.state().user(me.getUid()).password);
	}

	@Test
	public void phoneChangedInTwoStepsFromEditProfile() {
		User me = AppHost.loginAs("17718000203", "换手机的人");
		Activity edit = AppHost.launch(new Intent("com.garretix.setting.editpersonalinfo"));
		tap(edit.findViewById(R.id.me_setting_edit_personalinfo_phone));
		Activity step1 = AppHost.next();
		// Step one shows the current number in its reminder text.
		assertEquals(string(R.string.rep_change_phone_num_remind, "17718000203"), text(step1, R.id.main_find_pass_phone_notify_tv));

		type(step1, R.id.me_setting_change_phone_stp1_et, "123456");
		tap(step1.findViewById(R.id.setting_title_right));
		Activity step2 = AppHost.follow(5000);
		assertTrue(step2 instanceof SettingChangePhoneStep2Activity);
		// Step one finishes itself once it has started step two.
		assertTrue(step1.isFinishing());

		type(step2, R.id.me_setting_change_phone_stp2_et, "17718000299");
		Button code = (Button) step2.findViewById(R.id.me_setting_change_phone_stp2_verification_btn);
		tap(code);
		// Requesting a code disables the button and starts a countdown whose label begins with the
		// resend text and an opening parenthesis.
		assertTrue(AppHost.idleUntil(() -> !code.isEnabled(), 5000));
		assertTrue(code.getText().toString().startsWith(string(R.string.resend) + "("));

		// Uses the code the server issued last, so the test needs no outside source for it.
		type(step2, R.id.me_setting_change_phone_stp2_verification_et, String.valueOf(AppHost.server.lastVerifyCode()));
		tap(step2.findViewById(R.id.setting_title_right));
		assertTrue(AppHost.idleUntil(step2::isFinishing, 5000));
		AppHost.idle(100);
		// The change must reach three places: the server (encrypted), the user saved in
		// SysConfigTool, and the edit-profile screen's label.
		assertEquals(RC4.Encrypt("17718000299".getBytes()), AppHost.server.state().user(me.getUid()).phone);
		assertEquals("17718000299", SysConfigTool.getUser().getPhone());
		assertEquals("17718000299", text(edit, R.id.me_setting_edit_personalinfo_phone_tv));
	}

	@Test
	public void phoneChecksWrongPasswordAndTakenNumber() {
		AppHost.register("17718000205", "手机被占的人");
		User me = AppHost.loginAs("17718000204", "查手机的人");
		Intent open = new Intent("com.garretix.me.setting_change_phone_step1");
		// Launched directly, step one gets the current number as its phone extra.
		open.putExtra("phone", me.getPhone());
		Activity step1 = AppHost.launch(open);
		// A 5-character password is rejected with the format toast. A well-formed wrong one then
		// gets the wrong-password toast, and step one stays open.
		type(step1, R.id.me_setting_change_phone_stp1_et, "12345");
		tap(step1.findViewById(R.id.setting_title_right));
		assertTrue(toastShown(string(R.string.input_right_passw), 1000));
		type(step1, R.id.me_setting_change_phone_stp1_et, "654321");
		tap(step1.findViewById(R.id.setting_title_right));
		assertTrue(toastShown(string(R.string.WRONG_PASS_ERROR), 5000));
		assertFalse(step1.isFinishing());

		Activity step2 = AppHost.launch(new Intent("com.garretix.me.setting_change_phone_step2"));
		Button code = (Button) step2.findViewById(R.id.me_setting_change_phone_stp2_verification_btn);
		// 123456 is not a valid phone number, so the button shows a toast instead of requesting a
		// code.
		type(step2, R.id.me_setting_change_phone_stp2_et, "123456");
		tap(code);
		assertTrue(toastShown(string(R.string.input_right_phone), 1000));
		// a number another account holds: 20011, no code, no countdown
		type(step2, R.id.me_setting_change_phone_stp2_et, "17718000205");
		tap(code);
		assertTrue(toastShown(string(R.string.USER_PHONE_EXIST_ERROR), 5000));
		// A rejected number leaves the button enabled and stores no pending number for the user.
		assertTrue(code.isEnabled());
		assertNull(AppHost.server.state().pendingPhones.get(me.getUid()));

		type(step2, R.id.me_setting_change_phone_stp2_et, "17718000206");
		// A 5-digit code is rejected with the verification-format toast.
		type(step2, R.id.me_setting_change_phone_stp2_verification_et, "12345");
		tap(step2.findViewById(R.id.setting_title_right));
		assertTrue(toastShown(string(R.string.input_right_verificatione), 1000));
		// a wrong code: 20003, the number stays
		type(step2, R.id.me_setting_change_phone_stp2_verification_et, "000000");
		tap(step2.findViewById(R.id.setting_title_right));
		assertTrue(toastShown(string(R.string.VERIFY_INVALID_ERROR), 5000));
		State.User account = AppHost.server.state().user(me.getUid());
		// After the wrong code the account still has its original number.
		assertEquals(RC4.Encrypt("17718000204".getBytes()), account.phone);
	}
}
