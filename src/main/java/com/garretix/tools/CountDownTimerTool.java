package com.garretix.tools;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

/**
 * 验证码倒计时. Each tick sends TICK (2184) with arg1 = seconds left; the end sends FINISH
 * (2457). time holds the seconds left, or -1 when no countdown runs, so a screen opened later
 * can resume it.
 */
public class CountDownTimerTool extends CountDownTimer {

	public static final int TICK = 2184;
	public static final int FINISH = 2457;

	/** seconds left of the running countdown, -1 when none runs */
	public static int time = -1;

	private Handler handler;

	public CountDownTimerTool(Handler handler, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.handler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		time = (int) Math.round(millisUntilFinished / 1000.0);
		if (handler != null) {
			Message msg = handler.obtainMessage(TICK);
			msg.arg1 = time;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onFinish() {
		time = -1;
		if (handler != null) {
			handler.sendEmptyMessage(FINISH);
		}
	}
}
