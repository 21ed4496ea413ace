/*
 * Exercises both registration screens against the served backend. Step one (RegisterActivity) asks
 * the server for a verify code, locks its button while a countdown runs, and passes phone, country
 * prefix and code on to step two. Step two (RegisterCompleteActivity) takes an avatar by camera or
 * gallery, sends it through a crop, uploads it, then checks name, password and sex and creates the
 * account. Tests inspect the server's State for issued codes, keyed as type, prefix and
 * RC4-encrypted phone, and for images and users. They read SysConfigTool for the client's saved
 * login. Invalid input is driven as tables of field values and expected toast string names.
 */
package com.garretix.activity.main;

import static com.garretix.activity.main.LoginTest.awaitStart;
import static com.garretix.activity.main.LoginTest.string;
import static com.garretix.activity.main.LoginTest.tap;
import static com.garretix.activity.main.LoginTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.entity.CountryRegion;
import com.garretix.server.State;
import com.garretix.tools.CountDownTimerTool;
import com.garretix.tools.RC4;
import com.garretix.tools.SysConfigTool;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Register step 1 (verify code, countdown), step 2 (avatar, profile) and their checks. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@BeforeClass
	public static void server() {
		// The server starts once for the class and keeps its accounts, so each test uses phone
		// numbers of its own.
		AppHost.startServer();
	}

	@Before
	public void freshProcess() {
		// a new process has no countdown running
		CountDownTimerTool.time = -1;
		// One test sets storage to removed, so every test puts it back to mounted here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void verifyCodeFromGuideCountsDownAndOpensStepTwo() {
		// Reaches register the way a new user does: the start screen leads to the guide within 3
		// s, and the guide's register button leads to the step-one screen.
		Robolectric.buildActivity(StartActivity.class).setup();
		Activity guide = AppHost.follow(3000);
		tap(guide.findViewById(R.id.main_start_register_btn));
		RegisterActivity register = (RegisterActivity) AppHost.next();

		type(register, R.id.main_register_phone_et, "13900000501");
		Button get = (Button) register.findViewById(R.id.main_register_verification_btn);
		tap(get);
		// The button is disabled once the code request has gone out, and its label then reads
		// resend followed by "(".
		assertTrue(AppHost.idleUntil(() -> !get.isEnabled(), 5000));
		assertEquals(string("verification_notify"), ShadowToast.getTextOfLatestToast());
		assertTrue(get.getText().toString().startsWith(string("resend") + "("));
		// The server files the code under "0:86:" plus the RC4-encrypted phone. It must equal the
		// last code issued and have six digits, 100000 to 999999.
		String key = "0:86:" + RC4.Encrypt("13900000501".getBytes());
		int code = AppHost.server.state().verifyCodes.get(key);
		assertEquals(code, AppHost.server.lastVerifyCode());
		assertTrue(code >= 100000 && code <= 999999);

		// Advancing the main looper by 61 s runs the countdown out. The button is enabled again,
		// its label changes, and time returns to -1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(get.isEnabled());
		assertEquals(string("resend_verification_code"), get.getText().toString());
		assertEquals(-1, CountDownTimerTool.time);

		// a space typed after the code is not part of it
		type(register, R.id.main_register_verification_et, code + " ");
		tap(register.findViewById(R.id.main_register_next));
		// awaitStart waits up to 5 s for an intent with this action, and resolve must map it to
		// RegisterCompleteActivity.
		Intent next = awaitStart("com.garretix.main.complete_register", 5000);
		assertEquals(RegisterCompleteActivity.class, AppHost.resolve(next));
		assertEquals("13900000501", next.getStringExtra("phone"));
		assertEquals(86, next.getIntExtra("countryPrefix", -1));
		assertEquals(String.valueOf(code), next.getStringExtra("verification"));
	}

	/**
	 * Uses Robolectric's native graphics, so the JPEG files written below are handled with real
	 * pixel data.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void profileWithAvatarFromGalleryRegistersAndOpensMain() throws Exception {
		RegisterCompleteActivity complete = stepTwo("13900000601");

		// avatar: gallery, then the crop, then upload/image
		tap(complete.findViewById(R.id.main_complete_register_icon));
		// Item 1 of the avatar dialog opens the gallery; item 0 opens the camera, as the next test
		// shows.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(complete).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picked = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"), 300, 200);
		// The gallery answers with a file Uri to a 300×200 JPEG in the cache directory. The screen
		// must then ask for a crop of that same path.
		shadowOf(complete).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		ShadowActivity.IntentForResult crop = shadowOf(complete).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked.getPath(), crop.intent.getData().getPath());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a 120×120 JPEG to the crop's EXTRA_OUTPUT file and returns OK with no
		// data intent. The bytes the server stores must equal that file byte for byte.
		File cropped = jpeg(new File(out.getPath()), 120, 120); // what the crop app writes
		shadowOf(complete).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The upload is done once SysConfigTool holds an avatar id.
		assertTrue(AppHost.idleUntil(() -> SysConfigTool.getAvatar() != null, 5000));
		String imageId = SysConfigTool.getAvatar();
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), AppHost.server.state().images.get(imageId).bytes);

		type(complete, R.id.main_complete_register_name_et, "新来的");
		type(complete, R.id.main_complete_register_pass_et, "abc123");
		((RadioButton) complete.findViewById(R.id.register_radio_nv)).setChecked(true);
		tap(complete.findViewById(R.id.main_complete_register_done));
		// A successful registration opens the main screen.
		awaitStart("com.garretix.main.main", 5000);

		State.User account = AppHost.server.state().byName("新来的");
		// The server keeps phone and password RC4-encrypted. The avatar is polled because it may
		// be attached after the account is created.
		assertEquals(RC4.Encrypt("13900000601".getBytes()), account.phone);
		assertEquals(RC4.Encrypt("abc123".getBytes()), account.password);
		assertEquals(1, account.sex);
		assertTrue(AppHost.idleUntil(() -> imageId.equals(account.avatar), 5000));
		// The saved token maps to the new account on the server, and the client counts as logged
		// in.
		assertEquals(account.id, AppHost.server.state().uidOfToken(SysConfigTool.getAccessToken()));
		assertEquals(imageId, SysConfigTool.getUser().getAvatar());
		assertTrue(SysConfigTool.isLogin());
	}

	@Test
	public void cameraShotGoesToTheCropEvenWhenTheScreenWasRecreated() throws Exception {
		// The same intent is reused, so the recreated screen gets the same phone, prefix and code.
		Intent intent = stepTwoIntent("13900000605");
		ActivityController<RegisterCompleteActivity> first = Robolectric.buildActivity(RegisterCompleteActivity.class, intent).setup();
		tap(first.get().findViewById(R.id.main_complete_register_icon));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Item 0 opens the camera. EXTRA_OUTPUT names the file the shot is to be written to.
		ShadowActivity.IntentForResult camera = shadowOf(first.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		// the camera covers the screen, which Android then drops and makes anew for the result
		first.pause().stop().destroy();
		jpeg(new File(shot.getPath()), 320, 240);
		RegisterCompleteActivity again = Robolectric.buildActivity(RegisterCompleteActivity.class, intent).setup().get();
		shadowOf(again).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(again).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(shot.getPath(), crop.intent.getData().getPath());
	}

	@Test
	public void savedRegionIsTheOneTheCodeIsAskedFor() {
		// The saved Hong Kong region (+852) appears on the prefix label, and the code request must
		// be filed under prefix 852.
		CountryRegion hk = new CountryRegion();
		hk.setName("中国香港");
		hk.setPrefix(852);
		SysConfigTool.saveCountryRegion(hk);
		RegisterActivity register = AppHost.launch(new Intent("com.garretix.main.register"));
		assertEquals("中国香港(+852)", ((TextView) register.findViewById(R.id.main_register_phone_tv)).getText().toString());
		type(register, R.id.main_register_phone_et, "91234501");
		tap(register.findViewById(R.id.main_register_verification_btn));
		String key = "0:852:" + RC4.Encrypt("91234501".getBytes());
		assertTrue(AppHost.idleUntil(() -> AppHost.server.state().verifyCodes.containsKey(key), 5000));
	}

	@Test
	public void stepOneChecksPhoneAndCodeAndRefusesAWrongCode() {
		RegisterActivity register = AppHost.launch(new Intent("com.garretix.main.register"));
		// Each row holds phone, code, button id name and expected toast string name, run in order
		// on one screen. An empty code field with a short phone fails on the phone. A six-digit
		// code with no phone also fails on the phone, so the phone is checked first. Codes of 5
		// and 7 digits fail the code check.
		String[][] cases = {
				{"", "", "main_register_verification_btn", "input_right_phone"},
				{"123456", "", "main_register_verification_btn", "input_right_phone"},
				{"", "123456", "main_register_next", "input_right_phone"},
				{"13900000502", "12345", "main_register_next", "input_right_verificatione"},
				{"13900000502", "1234567", "main_register_next", "input_right_verificatione"}};
		for (String[] c : cases) {
			type(register, R.id.main_register_phone_et, c[0]);
			type(register, R.id.main_register_verification_et, c[1]);
			tap(register.findViewById(register.getResources().getIdentifier(c[2], "id", register.getPackageName())));
			assertEquals(c[3], string(c[3]), ShadowToast.getTextOfLatestToast());
		}
		// None of the rows made the server issue a code for this phone.
		assertFalse(AppHost.server.state().verifyCodes.containsKey("0:86:" + RC4.Encrypt("13900000502".getBytes())));

		// The code field is emptied and the valid phone from the last row stays, so this request
		// succeeds.
		type(register, R.id.main_register_verification_et, "");
		tap(register.findViewById(R.id.main_register_verification_btn));
		assertTrue(AppHost.idleUntil(() -> string("verification_notify").equals(ShadowToast.getTextOfLatestToast()), 5000));
		int code = AppHost.server.lastVerifyCode();
		// The wrong code is the issued one plus 1, wrapping so it keeps six digits: 123456 becomes
		// 123457, and 999999 becomes 100000.
		type(register, R.id.main_register_verification_et, String.valueOf(code == 999999 ? 100000 : code + 1));
		tap(register.findViewById(R.id.main_register_next));
		assertTrue(AppHost.idleUntil(() -> string("VERIFY_INVALID_ERROR").equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A refused code starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// a phone that already has an account gets no code
		AppHost.register("13900000503", "号码有主");
		type(register, R.id.main_register_phone_et, "13900000503");
		tap(register.findViewById(R.id.main_register_verification_btn));
		assertTrue(AppHost.idleUntil(() -> string("USER_PHONE_EXIST_ERROR").equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void stepTwoChecksNamePasswordAndSexBeforeSending() {
		RegisterCompleteActivity complete = stepTwo("13900000602");
		// Each row holds name, password and expected toast. Names of 1 and 21 characters fail on
		// length, a space fails on type, and a name of digits only fails type2. Passwords of 5 and
		// 19 characters fail. Valid fields with no sex chosen give register_radio.
		String[][] cases = {
				{"甲", "123456", "input_right_name_length"},
				{"abcdefghijklmnopqrstu", "123456", "input_right_name_length"},
				{"名字 有空格", "123456", "input_right_name_type"},
				{"1234567", "123456", "input_right_name_type2"},
				{"名字对了", "12345", "input_right_passw"},
				{"名字对了", "1234567890123456789", "input_right_passw"},
				{"名字对了", "123456", "register_radio"}};
		for (String[] c : cases) {
			type(complete, R.id.main_complete_register_name_et, c[0]);
			type(complete, R.id.main_complete_register_pass_et, c[1]);
			tap(complete.findViewById(R.id.main_complete_register_done));
			assertEquals(c[2], string(c[2]), ShadowToast.getTextOfLatestToast());
		}
		// The idle lets any send that slipped through reach the server; no account may exist under
		// that name.
		AppHost.idle(300);
		assertNull(AppHost.server.state().byName("名字对了"));

		// no SD card: neither camera nor gallery opens
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(complete.findViewById(R.id.main_complete_register_icon));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(string("not_found_SD"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(complete).getNextStartedActivityForResult());
	}

	@Test
	public void nameInUseIsRefusedAndTheScreenStays() {
		// The name belongs to another account, so the server refuses it. No account is made for
		// the new phone, the screen stays open, and nothing is saved as a login.
		AppHost.register("13900000603", "有人用了");
		RegisterCompleteActivity complete = stepTwo("13900000604");
		type(complete, R.id.main_complete_register_name_et, "有人用了");
		type(complete, R.id.main_complete_register_pass_et, "123456");
		((RadioButton) complete.findViewById(R.id.register_radio_nan)).setChecked(true);
		tap(complete.findViewById(R.id.main_complete_register_done));
		assertTrue(AppHost.idleUntil(() -> string("NAME_IS_EXIST_ERROR").equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNull(AppHost.server.state().byPhone(86, RC4.Encrypt("13900000604".getBytes())));
		assertFalse(complete.isFinishing());
		assertFalse(SysConfigTool.isLogin());
	}

	/** Step two as step one opens it, after a code was issued for the phone. */
	private static RegisterCompleteActivity stepTwo(String phone) {
		// Fails at once if no screen was launched.
		RegisterCompleteActivity complete = AppHost.launch(stepTwoIntent(phone));
		assertNotNull(complete);
		return complete;
	}

	/** The intent step one sends once the phone's code is checked. */
	private static Intent stepTwoIntent(String phone) {
		// Asks the server directly for a type-0, prefix-86 code, sending the encrypted phone
		// URL-encoded. The last issued code then goes into the intent, as step one would put it.
		AppHost.call("GET", "user/verify_code", "type=0&country=86&phone=" + AppHost.encode(RC4.Encrypt(phone.getBytes())));
		Intent intent = new Intent("com.garretix.main.complete_register");
		intent.putExtra("phone", phone);
		intent.putExtra("countryPrefix", 86);
		intent.putExtra("verification", String.valueOf(AppHost.server.lastVerifyCode()));
		return intent;
	}

	/** A real JPEG of w×h. */
	static File jpeg(File file, int w, int h) throws Exception {
		// Fills the image with one colour and draws a white oval over its middle half. Parent
		// directories are created first, since the target may be a path the app chose, such as a
		// crop or camera output.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x2db55d));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		file.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", file);
		return file;
	}
}
