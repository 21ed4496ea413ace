/*
 * Tests the edit-profile screen against the server. The avatar goes from a gallery pick through
 * the system crop screen to an upload, and the profile then points at the uploaded picture.
 * Without mounted external storage, nothing is picked. The sex dialog preselects the current value
 * and sends an update only when a different one is chosen. Robolectric gives no real picker or
 * crop screen, so the test feeds each activity result in by hand with receiveResult.
 */
package com.garretix.activity.me;

import static com.garretix.activity.main.MainSteps.string;
import static com.garretix.activity.main.MainSteps.tap;
import static com.garretix.activity.main.MainSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.adapter.SexChoseAdapter;
import com.garretix.entity.User;
import com.garretix.server.State;
import com.garretix.tools.SysConfigTool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Edit profile: the avatar (pick, crop, upload, user/profile avatar) and the sex dialog. */
@RunWith(RobolectricTestRunner.class)
public class EditPersonalInfoTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	/**
	 * Writes a solid 200x200 JPEG at quality 90 and closes the stream, so a FileOutputStream can
	 * be passed inline.
	 */
	private static void jpeg(OutputStream out) throws Exception {
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 80, 40));
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Taps the head row and picks from the gallery in the dialog. */
	private static void pickFromGallery(Activity edit) {
		tap(edit.findViewById(R.id.me_setting_edit_personalinfo_head));
		// Item 1 of the head dialog is the gallery choice.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
	}

	@Test
	public void avatarIsPickedCroppedUploadedAndSetOnTheProfile() throws Exception {
		User me = AppHost.loginAs("13900001170", "头像甲");
		// Picking needs mounted external storage; the next test removes it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EditPersonalInfoActivity edit = AppHost.launch(new Intent("com.garretix.setting.editpersonalinfo"));
		pickFromGallery(edit);

		// the gallery hands back a picture
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gallery.jpg");
		photo.getParentFile().mkdirs();
		jpeg(new FileOutputStream(photo));
		// The picked picture comes back as a file URI in the result's data.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// the system's crop screen writes its square where it is asked to
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop works on the picked file itself.
		assertEquals(photo.getAbsolutePath(), crop.intent.getData().getPath());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The app reads the crop from the EXTRA_OUTPUT location after the result, so the square
		// must be written there first.
		jpeg(new FileOutputStream(new File(out.getPath())));
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		State s = AppHost.server.state();
		// The upload and the profile update both take network round trips, so the test waits until
		// the server's avatar is set.
		assertTrue(AppHost.idleUntil(() -> s.user(me.getUid()).avatar != null, 5000));
		String avatar = s.user(me.getUid()).avatar;
		// The avatar value is the key of the uploaded image in the server's store.
		assertNotNull(s.images.get(avatar)); // the uploaded picture
		assertEquals(avatar, SysConfigTool.getUser().getAvatar());
		assertEquals(0x11111, shadowOf(edit).getResultIntent().getIntExtra("modify_username", -1));
	}

	@Test
	public void withoutStorageTheAvatarCannotBePicked() {
		AppHost.loginAs("13900001171", "头像乙");
		// With storage removed, choosing the gallery shows the not_found_SD toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		EditPersonalInfoActivity edit = AppHost.launch(new Intent("com.garretix.setting.editpersonalinfo"));
		pickFromGallery(edit);
		assertEquals(string(R.string.not_found_SD), ShadowToast.getTextOfLatestToast());
		// No picker is started for a result.
		assertEquals(null, shadowOf(edit).getNextStartedActivityForResult());
	}

	@Test
	public void sexIsChosenInItsDialogAndSentOnlyWhenChanged() {
		User me = AppHost.loginAs("13900001172", "性别甲"); // registered as female (1)
		EditPersonalInfoActivity edit = AppHost.launch(new Intent("com.garretix.setting.editpersonalinfo"));
		assertEquals(string(R.string.sex_female), text(edit.findViewById(R.id.me_setting_edit_personalinfo_sex_tv)));

		tap(edit.findViewById(R.id.me_setting_edit_personalinfo_sex));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.radio_dialog_list);
		// The dialog preselects the current sex, 1 for female.
		assertEquals(1, ((SexChoseAdapter) list.getAdapter()).getSelected());
		// Row 0 is male, which sends sex 0.
		list.performItemClick(null, 0, 0); // male
		State s = AppHost.server.state();
		assertTrue(AppHost.idleUntil(() -> s.user(me.getUid()).sex == 0, 3000));
		// A short idle after the server change lets the reply update the label and the stored
		// user.
		AppHost.idle(100);
		assertEquals(string(R.string.sex_male), text(edit.findViewById(R.id.me_setting_edit_personalinfo_sex_tv)));
		assertEquals(0, SysConfigTool.getUser().getSex());

		// the sex already shown: no request
		tap(edit.findViewById(R.id.me_setting_edit_personalinfo_sex));
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.radio_dialog_list);
		assertEquals(0, ((SexChoseAdapter) list.getAdapter()).getSelected());
		s.user(me.getUid()).sex = 1; // changed elsewhere meanwhile: a request would set it back to 0
		list.performItemClick(null, 0, 0);
		// Idles long enough for a request to arrive; the server keeps 1, so none was sent for the
		// unchanged choice.
		AppHost.idle(500);
		assertEquals(1, s.user(me.getUid()).sex);
	}
}
