package com.garretix.activity.local;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.main.MainActivity;
import com.garretix.activity.main.PhotoChooseActivity;
import com.garretix.entity.Status;
import com.garretix.service.BendiMessageService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** Steps the local-tab tests share: the main screen as a logged-in user, another user's posts. */
class LocalSteps {

	/**
	 * The main screen, started by its action. No message service answers its bind, as on a
	 * device where the service is not up: the local tab needs no chat.
	 */
	static MainActivity openMain() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BendiMessageService.class));
		return AppHost.launch(new Intent("com.garretix.main.main"));
	}

	/** Where each started intent's result goes: its caller (activity or fragment) and request code. */
	private static final Map<Intent, Object[]> targets = new IdentityHashMap<>();

	/**
	 * Hands the result callee set back to caller for the intent caller started, as Android does
	 * when callee finishes. Robolectric finds the caller by the intent's action alone, so a later
	 * start of the same action elsewhere would take it: the caller is the one noted at the start.
	 */
	static void returnResult(Activity caller, Intent started, Activity callee) {
		Object[] t = targets.remove(started);
		shadowOf(caller).internalCallDispatchActivityResult((String) t[0], (Integer) t[1], shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** The activity caller last started for a result, launched; its intent in started[0]. */
	static Activity nextForResult(Activity caller, Intent[] started) {
		ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
		if (r == null)
			return null;
		started[0] = r.intent;
		try {
			ShadowInstrumentation si = Shadow.extract(ShadowInstrumentation.getInstrumentation());
			Field map = ShadowInstrumentation.class.getDeclaredField("intentRequestCodeMap");
			map.setAccessible(true);
			Object t = ((Map<?, ?>) map.get(si)).get(new Intent.FilterComparison(r.intent));
			Field target = t.getClass().getDeclaredField("target"), code = t.getClass().getDeclaredField("requestCode");
			target.setAccessible(true);
			code.setAccessible(true);
			targets.put(r.intent, new Object[] { target.get(t), code.get(t) });
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return AppHost.launch(new Intent(r.intent));
	}

	/** A 800x600 JPEG photo in the app's files; with a GPS tag when lat/lon are not null. */
	static File photo(String name, Double lat, Double lon) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 160, 90));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (lat != null) {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(lat));
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(lon));
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon < 0 ? "W" : "E");
			exif.saveAttributes();
		}
		return file;
	}

	private static String dms(double deg) {
		deg = Math.abs(deg);
		int d = (int) deg, m = (int) ((deg - d) * 60);
		long s = Math.round(((deg - d) * 60 - m) * 60 * 1000);
		return d + "/1," + m + "/1," + s + "/1000";
	}

	/** Draws the screen once, as Android does before a user can tap it. */
	static void draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
	}

	/** The list's rows of type cls once at least min have arrived (header rows left out). */
	static <T> List<T> rows(ListView list, Class<T> cls, int min, long timeoutMs) {
		List<T> out = new ArrayList<>();
		AppHost.idleUntil(() -> {
			out.clear();
			if (list.getAdapter() != null)
				for (int i = 0; i < list.getAdapter().getCount(); i++)
					if (cls.isInstance(list.getAdapter().getItem(i)))
						out.add(cls.cast(list.getAdapter().getItem(i)));
			return out.size() >= min;
		}, timeoutMs);
		if (out.size() < min)
			throw new AssertionError("expected " + min + " rows of " + cls.getSimpleName() + ", got " + out.size());
		return out;
	}

	/** The view of row i (header rows not counted), scrolled onto the screen if it is off it. */
	static View rowView(ListView list, int i) {
		int pos = list.getHeaderViewsCount() + i;
		AppHost.idle(150); // a layout pass; rows bind their photo, praisers and folding a moment later
		if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()
				|| list.getChildAt(pos - list.getFirstVisiblePosition()).getBottom() > list.getHeight()) {
			list.setSelection(pos);
			AppHost.idle(150);
		}
		View v = list.getChildAt(pos - list.getFirstVisiblePosition());
		if (v == null)
			throw new AssertionError("row " + i + " not on screen");
		return v;
	}

	/** A tap on the list's row at flat position pos (header rows counted), laid out as on screen. */
	static void tapRow(ListView list, int pos) {
		View v = rowView(list, pos - list.getHeaderViewsCount());
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
	}

	/** The local list's rows once its first row is a status by uid. */
	static List<Status> rowsTopBy(MainActivity main, String uid) {
		ListView list = statusList(main);
		AppHost.idleUntil(() -> {
			List<Status> r = rows(list, Status.class, 0, 0);
			return !r.isEmpty() && uid.equals(r.get(0).getUser().getUid());
		}, 8000);
		List<Status> r = rows(list, Status.class, 1, 0);
		if (!uid.equals(r.get(0).getUser().getUid()))
			throw new AssertionError("no new status on top");
		return r;
	}

	/** The activity the app started last, not launched; it must answer action. */
	static Intent started(String action) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null || !action.equals(i.getAction()))
			throw new AssertionError("expected " + action + ", started " + i);
		return i;
	}

	/** A post being made from the main screen's "+": the screens on the way and their intents. */
	static class Post {
		MainActivity main;
		PhotoChooseActivity choose;
		NewStatusActivity compose;
		Intent toChoose, toNew;

		/** Commits the composer and hands each screen's result back down to the main screen. */
		void commit() {
			AppHost.idle(400);
			compose.findViewById(R.id.commit).performClick();
			if (!compose.isFinishing())
				throw new AssertionError("composer did not close");
			returnResult(choose, toNew, compose);
			returnResult(main, toChoose, choose);
		}
	}

	/** "+" on the main screen, the first-post guide, the gallery pick of photo, crop, composer. */
	static Post startPost(MainActivity main, File photo) {
		Post p = new Post();
		p.main = main;
		main.findViewById(R.id.main_activity_add_status).performClick();
		Dialog guide = ShadowDialog.getLatestDialog();
		if (guide != null && guide.isShowing())
			guide.findViewById(R.id.guide_dialog_cancel).performClick();
		Intent[] started = new Intent[1];
		p.choose = (PhotoChooseActivity) nextForResult(main, started);
		p.toChoose = started[0];
		pickAndCrop(p.choose, photo);
		p.compose = (NewStatusActivity) nextForResult(p.choose, started);
		p.toNew = started[0];
		return p;
	}

	/** On the photo chooser: "all pictures", the gallery returns photo, the crop screen's "done". */
	static void pickAndCrop(PhotoChooseActivity choose, File photo) {
		AppHost.idle(900);
		choose.findViewById(R.id.btnAllPics).performClick();
		Intent pick = shadowOf(choose).getNextStartedActivityForResult().intent;
		shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent[] toCrop = new Intent[1];
		Activity crop = nextForResult(choose, toCrop);
		draw(crop);
		AppHost.idle(900);
		crop.findViewById(R.id.btn_done).performClick();
		if (!AppHost.idleUntil(crop::isFinishing, 5000))
			throw new AssertionError("crop did not finish");
		returnResult(choose, toCrop[0], crop);
	}

	static ListView statusList(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.local_status_listview)).getRefreshableView();
	}

	/** Another client's status near the default fix; returns the status JSON. */
	static JSONObject post(String token, String content) {
		return AppHost.call("POST", "status/compose", "access_token=" + token + "&content=" + AppHost.encode(content)
				+ "&latitude=39.9042&longitude=116.4074&conceal=0").getJSONObject("status");
	}
}
