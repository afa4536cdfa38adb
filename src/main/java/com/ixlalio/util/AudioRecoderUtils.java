/*
 * Records the microphone into a new AMR file named by timestamp. startRecord configures and starts
 * a MediaRecorder. updateMicStatus then reports the level and elapsed time and reposts itself
 * every 100 ms on a main-thread Handler until the recorder is gone. stopRecord and cancelRecord
 * both go through release, which removes the pending update before stopping, so no update runs on
 * a released recorder.
 */
package com.ixlalio.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ixlalio.url.Field;

import java.io.File;
import java.io.IOException;

/**
 * 录音：录制到外部存储的录音文件夹，录制中每100毫秒报告音量(分贝)与时长(毫秒)
 */
public class AudioRecoderUtils {
	private static final int SPACE = 100;

	public interface onAudioStatusUpdateListener {
		void onUpdate(double db, long time);

		void onStop(String filePath);
	}

	private String filePath;
	private MediaRecorder mediaRecorder;
	private long startTime;
	private onAudioStatusUpdateListener audioStatusUpdateListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable updateStatus = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};

	public void setonAudioStatusUpdateListener(onAudioStatusUpdateListener listener) {
		this.audioStatusUpdateListener = listener;
	}

	public void startRecord() {
		File dir = new File(Environment.getExternalStorageDirectory() + Field.record_audio_path);
		dir.mkdirs();
		filePath = dir.getPath() + "/" + System.currentTimeMillis() + ".amr";
		mediaRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs the source, format, encoder and output file set in this order
			// before prepare and start. Any failure releases the recorder, so later calls see
			// nothing recording.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(filePath);
			mediaRecorder.prepare();
			mediaRecorder.start();
			startTime = SystemClock.elapsedRealtime();
			updateMicStatus();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			release();
		}
	}

	/**
	 * Keeps the file and hands its path to the listener.
	 */
	public long stopRecord() {
		if (mediaRecorder == null)
			return 0;
		long time = SystemClock.elapsedRealtime() - startTime;
		release();
		if (audioStatusUpdateListener != null)
			audioStatusUpdateListener.onStop(filePath);
		return time;
	}

	/**
	 * Stops and deletes the file.
	 */
	public void cancelRecord() {
		if (mediaRecorder == null)
			return;
		release();
		new File(filePath).delete();
	}

	private void release() {
		handler.removeCallbacks(updateStatus);
		if (mediaRecorder == null)
			return;
		try {
			// stop throws when no data was recorded, for example right after start; catching it
			// lets the recorder still be released.
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mediaRecorder.release();
		mediaRecorder = null;
	}

	private void updateMicStatus() {
		if (mediaRecorder == null)
			return;
		double ratio = mediaRecorder.getMaxAmplitude();
		// getMaxAmplitude gives the peak since the previous call. For example, 1000 gives 20 × 3 =
		// 60 dB, and 0 or 1 give 0.
		double db = ratio > 1 ? 20 * Math.log10(ratio) : 0;
		if (audioStatusUpdateListener != null)
			audioStatusUpdateListener.onUpdate(db, SystemClock.elapsedRealtime() - startTime);
		handler.postDelayed(updateStatus, SPACE);
	}
}
