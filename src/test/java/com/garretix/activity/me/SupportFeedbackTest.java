/*
 * Robolectric tests cover sending feedback from two screens, with AppHost starting one server for
 * the class. In the first test the support screen is reached from About through Settings row (2,
 * 2); it stores the text with an empty title and stays open. In the second, the submit button is
 * enabled only for a weighted length from 1 to 300, and the remaining count is shown. In the
 * third, FeedbackActivity refuses blank text and closes after sending. feedbacks() checks what the
 * server stored by reading its shared state for one uid.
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

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;
import com.garretix.R;
import com.garretix.entity.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Support: feedback from About's support screen (1–300), and FeedbackActivity under me.Feedback. */
@RunWith(RobolectricTestRunner.class)
public class SupportFeedbackTest {
	@BeforeClass
	public static void server() {
		AppHost.startServer();
	}

	@Test
	public void feedbackFromAboutSupportIsStoredAndTheScreenStays() {
		User me = AppHost.loginAs("17718000901", "提意见的人");
		// Row (2, 2) of the Settings list is About.
		Activity about = MeSteps.openFromSettings(2, 2);
		tap(about.findViewById(R.id.btnSupport));
		Activity support = AppHost.next();
		assertTrue(support instanceof SupportActivity);

		type(support, R.id.feedback_edt_content, "希望能加夜间模式");
		tap(support.findViewById(R.id.feedback_btn));
		assertTrue(toastShown(string(R.string.input_edt_feedback_success), 5000));
		// Unlike FeedbackActivity, the support screen stays open after a successful send.
		assertFalse(support.isFinishing());
		List<JSONObject> sent = feedbacks(me.getUid());
		assertEquals(1, sent.size());
		// This screen sends no title, so the stored title is the empty string.
		assertEquals("", sent.get(0).getString("title"));
		assertEquals("希望能加夜间模式", sent.get(0).getString("content"));

		// The Weibo button opens the protocol web screen, passing the page in the "url" extra.
		tap(support.findViewById(R.id.btnWeibo));
		Intent weibo = MeSteps.started();
		assertEquals("com.garretix.me.setting.auth_protocol", weibo.getAction());
		assertEquals("http://m.weibo.cn/u/0000000000", weibo.getStringExtra("url"));
	}

	@Test
	public void submitIsOnlyForOneToThreeHundred() {
		AppHost.loginAs("17718000902", "数字数的人");
		Activity support = AppHost.launch(new Intent("com.garretix.me.setting.about_support"));
		View submit = support.findViewById(R.id.feedback_btn);
		assertFalse(submit.isEnabled());
		// Whitespace alone counts as empty, so submit stays disabled.
		type(support, R.id.feedback_edt_content, "   ");
		assertFalse(submit.isEnabled());
		// Chinese characters weigh 2: 150 of them are the 300 allowed
		type(support, R.id.feedback_edt_content, "长".repeat(150));
		assertTrue(submit.isEnabled());
		// The counter shows what is left: 300 - 150 × 2 = 0.
		assertEquals("0", text(support, R.id.feedback_tv_count));
		type(support, R.id.feedback_edt_content, "长".repeat(150) + "a");
		assertFalse(submit.isEnabled());
		// One more Latin letter makes it 301, leaving -1, and submit turns off.
		assertEquals("-1", text(support, R.id.feedback_tv_count));
	}

	@Test
	public void feedbackScreenUnderItsActionChecksBlankAndSends() {
		User me = AppHost.loginAs("17718000903", "另一处反馈");
		Activity feedback = AppHost.launch(new Intent("com.garretix.me.Feedback"));
		assertTrue(feedback instanceof FeedbackActivity);
		View send = feedback.findViewById(R.id.setting_title_right);
		type(feedback, R.id.feedback_edt_content, "  ");
		// Blank text only shows a toast; nothing reaches the server.
		tap(send);
		assertTrue(toastShown(string(R.string.input_edt_feedback), 1000));
		assertTrue(feedbacks(me.getUid()).isEmpty());

		type(feedback, R.id.feedback_edt_content, "图片加载慢");
		tap(send);
		assertTrue(toastShown(string(R.string.input_edt_feedback_success), 5000));
		// On success this screen finishes, unlike the support screen.
		assertTrue(feedback.isFinishing());
		assertEquals("图片加载慢", feedbacks(me.getUid()).get(0).getString("content"));
	}

	private static List<JSONObject> feedbacks(String uid) {
		List<JSONObject> out = new ArrayList<>();
		// Iterates while holding the state object's monitor, so the list is not read while other
		// code synchronized on it changes it.
		synchronized (AppHost.server.state()) {
			for (JSONObject f : AppHost.server.state().feedbacks) {
				// Calls equals on the argument, so entries without a uid are skipped; uid must not
				// be null.
				if (uid.equals(f.getString("uid"))) {
					out.add(f);
				}
			}
		}
		return out;
	}
}
