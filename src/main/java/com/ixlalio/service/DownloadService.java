/*
 * Runs one DownloadTask at a time and keeps its state in pro and code, which clients poll through
 * DownloadBinder. The listener writes code 4 with each progress value, then 0, 1, 2 or 3 for
 * success, failure, pause or cancel. Each of these last four clears downloadTask so a new start is
 * accepted, and a fresh start resets pro to 0 and code to -1. Success also marks the VideoCache
 * rows whose path matches the url as complete.
 */
package com.ixlalio.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.ixlalio.bean.VideoCache;
import com.ixlalio.interfaces.DownloadListener;
import com.ixlalio.util.DownloadTask;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DownloadService extends Service {

	private DownloadTask downloadTask;

	private int pro = 0;
	private int code = -1;
	private String downloadUrl;
	private PowerManager.WakeLock wakeLock;
	private PowerManager pm;

	private DownloadListener listener = new DownloadListener() {
		@Override
		public void onProgress(int progress) {

			pro = progress;
			code = 4;
		}

		@Override
		public void onSuccess() {
			downloadTask = null;
			// The cache list keeps the video as downloaded, whether or not its screen is open.
			FinalDb db = FinalDb.create(DownloadService.this, "app.db");
			List<VideoCache> caches = db.findAll(VideoCache.class);
			db.deleteByWhere(VideoCache.class, null);
			for (VideoCache vc : caches) {
				vc.setComplete(vc.isComplete() || vc.getPath().equals(downloadUrl));
				db.save(vc);
			}
			Toast.makeText(DownloadService.this,"下载成功，观看视频将自动播放本地缓存",
					Toast.LENGTH_SHORT).show();
			code = 0;
		}

		@Override
		public void onFailed() {
			downloadTask = null;
			Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_SHORT)
					.show();
			code = 1;
		}

		@Override
		public void onPaused() {
			downloadTask = null;
			Toast.makeText(DownloadService.this, "Download Paused",
					Toast.LENGTH_SHORT).show();
			code = 2;
		}

		@Override
		public void onCanceled() {
			downloadTask = null;
			stopForeground(true);
			Toast.makeText(DownloadService.this, "Download Canceled",
					Toast.LENGTH_SHORT).show();
			code = 3;
		}

	};

	public class DownloadBinder extends Binder {

		public DownloadService getService() {
			return DownloadService.this;
		}

		public int getProgress() {
			return pro;
		}

		public int getCode() {
			return code;
		}

		public void startDownload(String url) {
			// A start while a task runs is ignored; the new url is not queued.
			if (downloadTask == null) {
				// A new download reports nothing of the last one.
				pro = 0;
				code = -1;
				downloadUrl = url;
				downloadTask = new DownloadTask(listener);
				downloadTask.execute(downloadUrl);
			}
		}

		public void pauseDownload() {
			if (downloadTask != null) {
				downloadTask.pauseDownload();
			}
		}

		/**
		 * With a task running, cancellation is handed to the task; with none, e.g. after a pause
		 * or failure, the cleanup happens here directly.
		 */
		public void cancelDownload() {
			if (downloadTask != null) {
				downloadTask.cancelDownload();
			} else {
				if (downloadUrl != null) {
					// 取消下载时需将文件删除，并将通知关闭
					String fileName = downloadUrl.substring(downloadUrl
							.lastIndexOf("/"));
					String directory = Environment
							.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_DOWNLOADS).getPath();
					File file = new File(directory + fileName);
					if (file.exists()) {
						file.delete();
					}
					getNotificationManager().cancel(1);
					stopForeground(true);
					Toast.makeText(DownloadService.this, "Canceled",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// mBinder is set by a field initializer, so it exists before any bind even though it is
		// declared below.
		return mBinder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the service lives. It is acquired on
		// the first onStart and released at onDestroy.
		if (wakeLock == null) {
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"CPUKeepRunning");
			wakeLock.acquire();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	private DownloadBinder mBinder = new DownloadBinder();

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

}
