package com.garretix.activity.me;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garretix.AppHost;
import com.garretix.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the Me-area tests share: taps past the double-tap guard, typing, Settings rows, dialogs. */
public class MeSteps {

	/** Taps after the screens' 800 ms double-tap guard has passed; earlier toasts are forgotten. */
	public static void tap(View v) {
		AppHost.idle(900);
		ShadowToast.reset();
		v.performClick();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Waits for a toast with this text. */
	public static boolean toastShown(String text, long ms) {
		return AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), ms);
	}

	/** Opens Settings (me.setting) and taps its row; returns the screen the row started. */
	public static Activity openFromSettings(int group, int child) {
		SettingActivity settings = AppHost.launch(new Intent("com.garretix.me.setting"));
		ExpandableListView list = (ExpandableListView) settings.findViewById(R.id.setting_listview);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		AppHost.idle(900);
		list.performItemClick(null, flat, 0);
		Activity next = AppHost.next();
		assertNotNull("row " + group + "/" + child + " opened nothing", next);
		return next;
	}

	/** Taps a button of the dialog shown last (ConfirmDialog, UpdateDialog). */
	public static void tapInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		dialog.findViewById(id).performClick();
	}

	/** The next activity the app started, as an intent (not launched). */
	public static Intent started() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((android.app.Application) app).getNextStartedActivity();
	}
}
