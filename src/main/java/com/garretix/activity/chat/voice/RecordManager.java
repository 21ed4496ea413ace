/*
 * Keeps a single process-wide recorder that writes one AMR narrow-band file per recording. Files
 * go into a voice folder in the external cache, or in the internal cache when there is none.
 * startRecording sets up and starts a new MediaRecorder, then notifies the callback. stopRecording
 * keeps the file, while cancelRecording also deletes it; both go through release, which stops only
 * a recorder that actually started. getVolume scales the current peak amplitude for the meter.
 */
package com.garretix.activity.chat.voice;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音: MediaRecorder 把 AMR 录到缓存目录 voice 下; 开始录音后回调 RecordCallback.startRecord。
 */
public class RecordManager {

	/** 录音已开始 */
	public interface RecordCallback {
		void startRecord();
	}

	/**
	 * Built from the first context passed in; later getInstance calls ignore their argument.
	 */
	private static RecordManager instance;

	private Context context;
	private MediaRecorder recorder;
	private RecordCallback callback;
	/** 最近一段录音的文件; 取消后为 null */
	private String filePath;
	private boolean recording;

	private RecordManager(Context context) {
		this.context = context;
	}

	public static synchronized RecordManager getInstance(Context context) {
		if (instance == null) {
			instance = new RecordManager(context);
		}
		return instance;
	}

	public void setCallback(RecordCallback callback) {
		this.callback = callback;
	}

	public void startRecording() {
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		dir = new File(dir, "voice");
		dir.mkdirs();
		// A millisecond timestamp gives each recording its own file name.
		filePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
			recording = true;
			if (callback != null) {
				callback.startRecord();
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			// A failed setup frees the recorder and leaves recording false, so getVolume returns 1
			// and the callback is not called.
			release();
		}
	}

	/**
	 * 当前音量, 1 到 maxLevel
	 */
	public int getVolume(int maxLevel) {
		if (recording) {
			try {
				// Example with maxLevel 7: amplitude 0 gives 1, 16384 gives 7*16384/32768+1 = 4,
				// 32767 gives 6+1 = 7; the min caps the result at maxLevel.
				return Math.min(maxLevel, maxLevel * recorder.getMaxAmplitude() / 32768 + 1);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return 1;
	}

	/** 结束录音, 文件保留 */
	public void stopRecording() {
		release();
	}

	/** 结束录音并删掉文件 */
	public void cancelRecording() {
		release();
		if (filePath != null) {
			new File(filePath).delete();
			filePath = null;
		}
	}

	public String getFilePath() {
		return filePath;
	}

	private void release() {
		if (recorder != null) {
			// stop is only valid after a successful start, hence the recording check before it.
			if (recording) {
				try {
					recorder.stop();
				} catch (RuntimeException e) {
					// 录得太短时 stop 会失败
					e.printStackTrace();
				}
			}
			recorder.release();
			recorder = null;
		}
		recording = false;
	}
}
