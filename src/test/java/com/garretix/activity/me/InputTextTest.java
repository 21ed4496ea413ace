/*
 * Robolectric tests drive the text-input screen for a user's name and introduction against the
 * server that AppHost starts once for the class. Each test logs in with its own phone number, so
 * accounts from other tests don't collide. It types into the edit field through MeSteps, taps
 * submit, and checks three things: what the screen shows (a toast, a clickable or greyed submit,
 * the counter), the user record in the server state, and the result handed back to the caller. The
 * screen is launched either from the edit-profile screen's own request or directly through edit(),
 * whose type extra differs between the name tests and the introduction test.
 */
package com.garretix.activity.me;

import static com.garretix.activity.me.MeSteps.string;
import static com.garretix.activity.me.MeSteps.tap;
import static com.garretix.activity.me.MeSteps.text;
import static com.garretix.activity.me.MeSteps.toastShown;
import static com.garretix.activity.me.MeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.activity.main.InputTextActivity;
import com.garretix.entity.User;
import com.garretix.tools.SysConfigTool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Change the name or introduction (InputTextActivity) and its checks. */
@RunWith(RobolectricTestRunner.class)
public class InputTextTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Test
	public void newNameFromEditProfileIsStoredAndShown() {
		User me = AppHost.loginAs("17718000101", "改名之前");
		EditPersonalInfoActivity edit = AppHost.launch(new Intent("com.garretix.setting.editpersonalinfo"));
		tap(edit.findViewById(R.id.me_setting_edit_personalinfo_name));
		// The edit-profile screen starts the input screen for a result. The recorded intent is
		// launched again so the same extras reach the screen, and it is kept so the result can be
		// fed back to the edit screen later.
		ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		InputTextActivity input = AppHost.launch(new Intent(asked.intent));
		assertEquals("改名之前", text(input, R.id.main_input_text_edit));

		type(input, R.id.main_input_text_edit, "改名之后");
		tap(input.findViewById(R.id.main_input_text_title_subbmit));
		assertTrue(AppHost.idleUntil(input::isFinishing, 5000));
		assertEquals("改名之后", AppHost.server.state().user(me.getUid()).name);

		// Robolectric does not pass a result from one activity to another by itself, so the input
		// screen's result code and intent are handed to the edit screen here. Only after that do
		// its label and the user saved in SysConfigTool show the new name.
		shadowOf(edit).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		assertEquals("改名之后", text(edit, R.id.me_setting_edit_personalinfo_name_tv));
		assertEquals("改名之后", SysConfigTool.getUser().getName());
	}

	@Test
	public void nameChecksRunInOrderAndStopTheRequest() {
		AppHost.register("17718000103", "别人的名字");
		User me = AppHost.loginAs("17718000102", "查名字的人");
		InputTextActivity input = AppHost.launch(edit(69905, "查名字的人"));
		View submit = input.findViewById(R.id.main_input_text_title_subbmit);
		// Each row pairs an input with the toast it must raise. In this order each input gets past
		// the checks before it and fails only its own: empty, too short, a disallowed character,
		// all digits.
		String[][] cases = {
				{"", string(R.string.input_right_name_null)},
				{"abc", string(R.string.input_right_name_length)},
				{"ab-cd", string(R.string.input_right_name_type)},
				{"123456", string(R.string.input_right_name_type2)}};
		for (String[] c : cases) {
			type(input, R.id.main_input_text_edit, c[0]);
			tap(submit);
			// The input is the assertion message, so a failing row names itself. MeSteps.tap
			// resets earlier toasts, so only this row's toast can match.
			assertTrue(c[0], toastShown(c[1], 1000));
		}
		// 21 characters grey the submit out; 10 Chinese characters weigh 20 and pass
		type(input, R.id.main_input_text_edit, "abcdefghijklmnopqrstu");
		// Over the limit the screen makes submit unclickable instead of showing a toast, so no tap
		// is needed to check it.
		assertFalse(submit.isClickable());
		type(input, R.id.main_input_text_edit, "一二三四五六七八九十");
		assertTrue(submit.isClickable());

		// a name another user holds: the stand-in's 20004
		type(input, R.id.main_input_text_edit, "别人的名字");
		tap(submit);
		assertTrue(toastShown(string(R.string.NAME_IS_EXIST_ERROR), 5000));
		// A rejection from the server keeps the screen open and leaves the stored name unchanged.
		assertFalse(input.isFinishing());
		assertEquals("查名字的人", AppHost.server.state().user(me.getUid()).name);

		// the old name, spaces around it: closes with no request and no result
		type(input, R.id.main_input_text_edit, " 查名字的人 ");
		// The surrounding spaces are ignored in the comparison with the old name, so the input
		// counts as unchanged.
		tap(submit);
		assertTrue(input.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(input).getResultCode());
	}

	@Test
	public void introductionCountsWeightedLengthAndMayBeEmptied() {
		User me = AppHost.loginAs("17718000104", "写简介的人");
		// The introduction is set through the API first, so the launched screen and the server
		// start from the same text.
		AppHost.call("POST", "user/profile", "key=mind&value=" + AppHost.encode("旧的简介") + "&access_token=" + SysConfigTool.getAccessToken());

		InputTextActivity over = AppHost.launch(edit(69906, "旧的简介"));
		TextView count = (TextView) over.findViewById(R.id.main_input_text_count);
		// The counter shows what is left of a weighted limit. The four Chinese characters of the
		// old text weigh 2 each, so 200 - 8 = 192.
		assertEquals("192", count.getText().toString());
		type(over, R.id.main_input_text_edit, "长".repeat(100) + "a");
		// 100 Chinese characters and one Latin letter weigh 100 × 2 + 1 = 201, one over the limit.
		// The counter reads -1 and turns red, and submit stops responding.
		assertEquals("-1", count.getText().toString());
		assertEquals(Color.RED, count.getCurrentTextColor());
		assertFalse(over.findViewById(R.id.main_input_text_title_subbmit).isClickable());

		// A second screen is launched for the empty case, because the first one still holds the
		// over-long text.
		InputTextActivity input = AppHost.launch(edit(69906, "旧的简介"));
		type(input, R.id.main_input_text_edit, "");
		tap(input.findViewById(R.id.main_input_text_title_subbmit));
		assertTrue(AppHost.idleUntil(input::isFinishing, 5000));
		assertEquals("", AppHost.server.state().user(me.getUid()).mind);
		// An emptied introduction is still sent and accepted. The result code echoes the type
		// extra, and the result intent carries the empty text.
		assertEquals(69906, shadowOf(input).getResultCode());
		assertEquals("", shadowOf(input).getResultIntent().getStringExtra("input_text"));
	}

	/**
	 * Builds the intent the input screen reads: a fixed title, the current text to prefill, and a
	 * type that the screen returns as its result code on success.
	 */
	private static Intent edit(int type, String content) {
		Intent i = new Intent("com.garretix.main.input_text");
		i.putExtra("title", "t");
		i.putExtra("content", content);
		i.putExtra("type", type);
		return i;
	}
}
