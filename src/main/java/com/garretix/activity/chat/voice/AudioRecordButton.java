/*
 * Turns a press-and-hold on this button into a voice recording with an on-screen indicator. A long
 * click asks the shared RecordManager to start, and its startRecord callback posts to the handler.
 * The handler shows the indicator and starts a thread that adds 0.1 s every 100 ms and refreshes
 * the volume level. Finger moves switch between the recording and cancel states. On release, a
 * clip under 0.6 s is discarded, a cancel is carried out, or the recorder stops and reports
 * seconds and file path to the RecordFinishListener. A Timer started on touch-down drives a
 * countdown and stops recording at 29 s, and reset clears all flags after each gesture.
 */
package com.garretix.activity.chat.voice;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.garretix.R;
import com.garretix.common.BendiApp;
import com.garretix.tools.CommonTool;

import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordButton extends Button implements
		RecordManager.RecordCallback {

	/**
	 * 录音状态指示器
	 */
	private RecordIndicator indicator;

	/**
	 * 结束
	 */
	private RecordFinishListener finishListener;

	/**
	 * Elapsed seconds, advanced only by recordRunnable. It is compared with 0.6 on release and
	 * with 29 in MSG_CHECK_TIME, and set back to 0 by reset.
	 */
	private float recordSeconds = 0;

	/**
	 * 录音管理
	 */
	private RecordManager recorder;
	/**
	 * 是否处于录音中
	 */
	private volatile boolean recording = false;

	/**
	 * The thread currently allowed to tick. An older thread whose reference no longer matches
	 * leaves its loop, so a second MSG_AUDIO_PREPARED never leaves two threads adding time.
	 */
	private volatile Thread recordThread;

	private static final int STATE_NORMAL = 1;

	private static final int STATE_RECORDING = 2;

	private static final int STATE_WANT_TO_CANCEL = 3;

	/**
	 * changeState touches the button and indicator only when this value actually changes.
	 */
	private int state = STATE_NORMAL;

	private static final int MSG_AUDIO_PREPARED = 0x110;

	private static final int MSG_VOICE_CHANGED = 0x111;

	private static final int MSG_DIALOG_DISMISS = 0x112;

	private static final int MSG_CHECK_TIME = 0x113;

	/**
	 * Set by the long-click listener. A release without it is handled as an ordinary click, and no
	 * recording is finished.
	 */
	private boolean longPressed;

	/**
	 * 录音警告时间
	 */
	private boolean timeUp = false;

	private Timer countTimer;

	private TimerTask countTask;

	/**
	 * Starts at 9 and is decremented before each message is posted, so the first tick displays 8.
	 */
	private int remainingSeconds;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case MSG_AUDIO_PREPARED:
				indicator.show();
				recording = true;
				recordThread = new Thread(recordRunnable);
				recordThread.start();
				break;

			case MSG_VOICE_CHANGED:
				indicator.setLevel(recorder.getVolume(7));
				break;

			case MSG_DIALOG_DISMISS:
				indicator.dismiss();
				break;

			// Arrives once a second, starting 22 s after touch-down. Below 29 recorded seconds it
			// only shows the countdown; otherwise it stops, reports and resets just as a normal
			// release would.
			case MSG_CHECK_TIME:
				if (recordSeconds >= 29) {
					indicator.dismiss();
					recorder.stopRecording();
					if (finishListener != null) {
						finishListener.onRecordFinished(recordSeconds,
								recorder.getFilePath());
					}
					reset();
				} else {
					indicator.showCountdown(remainingSeconds);
				}
				break;
			}
		};
	};

	private Runnable recordRunnable = new Runnable() {

		@Override
		public void run() {
			// The flags are checked again after the sleep, so a reset or a replacement thread
			// during the 100 ms wait adds no extra time.
			while (recording && Thread.currentThread() == recordThread) {
				try {

					Thread.sleep(100);
					if (!recording || Thread.currentThread() != recordThread) {
						break;
					}
					recordSeconds += 0.1f;
					handler.sendEmptyMessage(MSG_VOICE_CHANGED);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public AudioRecordButton(Context context) {
		this(context, null);
	}

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		indicator = new RecordIndicator(getContext());

		// Recording is wired up only when external storage is mounted. Otherwise recorder stays
		// null, no long-click listener is set, and a toast is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			recorder = RecordManager.getInstance(BendiApp.getInstance());
			recorder.setCallback(this);

			setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					longPressed = true;
					recorder.startRecording();
					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
		} else {
			CommonTool
					.showToast(context, getResources().getString(R.string.not_found_SD));
		}

	}

	public void setAudioFinishRecorderListener(RecordFinishListener listener) {
		finishListener = listener;
	}

	@Override
	public void startRecord() {
		// Reached through RecordCallback. Posting to the handler moves the indicator display and
		// the thread start onto the handler's thread.
		handler.sendEmptyMessage(MSG_AUDIO_PREPARED);
	}

	public boolean onTouchEvent(android.view.MotionEvent event) {

		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			// recording is still false at touch-down, so this changes only the button, not the
			// indicator.
			changeState(STATE_RECORDING);

			startTimer();

			break;

		case MotionEvent.ACTION_MOVE:
			if (recording) {
				if (isOutOfBounds(x, y)) {
					changeState(STATE_WANT_TO_CANCEL);
				} else {
					// Once the countdown timer has fired, moving back inside keeps the current
					// display instead of returning to the recording look.
					if (!timeUp) {
						changeState(STATE_RECORDING);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Without a long press, the release only resets and passes the event to the normal
			// click handling.
			if (!longPressed) {
				reset();
				return super.onTouchEvent(event);
			}
			// 如果录音时间不够 0.6s, 重置.
			if (!recording || recordSeconds < 0.6f) {

				indicator.showTooShort();

				recorder.cancelRecording();

				// 1.3秒之后,Indicator消失
				handler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300);

			} else if (state == STATE_RECORDING) {

				indicator.dismiss();
				recorder.stopRecording();

				// callbackToActivity
				if (finishListener != null) {
					finishListener.onRecordFinished(recordSeconds,
							recorder.getFilePath());
				}

			} else if (state == STATE_WANT_TO_CANCEL) {

				recorder.cancelRecording();

				indicator.dismiss();
			}

			reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (recorder != null) {
				recorder.cancelRecording();
			}

			indicator.dismiss();

			reset();
			break;

		}

		return super.onTouchEvent(event);
	}

	private void reset() {
		recording = false;
		changeState(STATE_NORMAL);
		longPressed = false;
		recordSeconds = 0;
		stopTimer();
	}

	private boolean isOutOfBounds(int x, int y) {
		int w = getWidth();
		int h = getHeight();
		// The horizontal range is exactly the button width, while the vertical range allows 50 px
		// beyond each edge. For example, with height 100, y = -60 or y = 151 is out, but y = 140
		// is still in.
		if (x < 0 || x > w || y < -50 || y > h + 50) {
			return true;
		}
		return false;
	}

	private void changeState(int stateFlag) {
		if (state != stateFlag) {
			state = stateFlag;

			switch (state) {
			case STATE_NORMAL:

				setBackgroundResource(R.drawable.button_recordnormal);
				setText(R.string.chat_voice_normal);

				break;

			case STATE_RECORDING:

				setBackgroundResource(R.drawable.button_recording);
				setText(R.string.chat_voice_recording);

				if (recording) {
					indicator.showRecording();
				}

				break;

			case STATE_WANT_TO_CANCEL:

				setBackgroundResource(R.drawable.button_recording);
				setText(R.string.chat_voice_want_to_cancle);

				indicator.showCancel();

				break;
			default:
				break;
			}

		}
	}

	public boolean onPreDraw() {

		return false;

	}

	/**
	 * 
	 * 开始录音计时
	 */
	private void startTimer() {
		remainingSeconds = 9;
		timeUp = false;

		countTimer = null;
		countTimer = new Timer();

		countTask = new TimerTask() {
			@Override
			public void run() {
				timeUp = true;
				remainingSeconds--;

				Message myMessage = new Message();
				myMessage.what = MSG_CHECK_TIME;
				handler.sendMessage(myMessage);
			}
		};
		// The first run is 22 000 ms after touch-down, then every 1 000 ms until stopTimer cancels
		// it.
		countTimer.schedule(countTask, 22000, 1000);
	}

	/**
	 * 
	 * 停止录音计时
	 */
	private void stopTimer() {
		if (countTimer != null) {
			countTimer.cancel();
			countTimer = null;
		}

		if (countTask != null) {
			countTask.cancel();
			countTask = null;
		}
	}

	/**
	 * 录音结束监听
	 */
	public interface RecordFinishListener {
		/**
		 * Receives the accumulated seconds and the path RecordManager reports for the clip.
		 */
		public void onRecordFinished(float recordTime, String filePath);

	}

}
