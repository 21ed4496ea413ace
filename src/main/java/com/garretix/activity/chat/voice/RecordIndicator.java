/*
 * Manages one lazily created dialog that shows a level bar and a status line while recording. show
 * and showTooShort create and display it through ensureShown. showRecording, showCancel,
 * showCountdown and setLevel only update an existing dialog and do nothing after dismiss has
 * dropped it, so late updates are ignored. dismiss discards the dialog, so the next show inflates
 * a fresh one.
 */
package com.garretix.activity.chat.voice;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretix.R;

/**
 * 录音时屏幕中间的提示: 音量条和一行字(上滑取消, 松开取消, 太短, 倒计时)。
 */
public class RecordIndicator {
	private Context context;
	private Dialog dialog;
	private ProgressBar levelBar;
	private TextView textView;

	public RecordIndicator(Context context) {
		this.context = context;
	}

	/** 开始录音时显示 */
	public void show() {
		ensureShown();
		showRecording();
	}

	public void showRecording() {
		if (dialog != null) {
			levelBar.setVisibility(View.VISIBLE);
			textView.setText(R.string.chat_voice_slide_up);
		}
	}

	public void showCancel() {
		if (dialog != null) {
			levelBar.setVisibility(View.INVISIBLE);
			textView.setText(R.string.chat_voice_want_to_cancle);
		}
	}

	public void showTooShort() {
		ensureShown();
		levelBar.setVisibility(View.INVISIBLE);
		textView.setText(R.string.chat_voice_too_short);
	}

	/** 还剩几秒 */
	public void showCountdown(int seconds) {
		if (dialog != null) {
			textView.setText(context.getResources().getString(R.string.chat_voice_countdown, seconds));
		}
	}

	/** 音量 1 到 7 */
	public void setLevel(int level) {
		if (dialog != null) {
			// The level goes straight into the progress bar, so the bar's maximum in the layout
			// sets how full a level looks.
			levelBar.setProgress(level);
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	private void ensureShown() {
		if (dialog == null) {
			// Views are looked up once, right after inflating, so they stay valid until dismiss
			// drops the dialog.
			dialog = new Dialog(context, R.style.myDialog);
			dialog.setContentView(R.layout.record_indicator_dialog);
			levelBar = (ProgressBar) dialog.findViewById(R.id.record_indicator_level);
			textView = (TextView) dialog.findViewById(R.id.record_indicator_text);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
