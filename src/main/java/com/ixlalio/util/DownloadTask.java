/*
 * Runs a resumable download on AsyncTask's background thread. The bytes already on disk become a
 * Range request, and the body is appended with RandomAccessFile. Pause or cancel flags set from
 * other threads stop the loop between buffers. Progress percentages and the final TYPE_ code reach
 * the DownloadListener on the main thread.
 */
package com.ixlalio.util;

import android.os.AsyncTask;
import android.os.Environment;

import com.ixlalio.interfaces.DownloadListener;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into the public Downloads folder under the URL's file name, resuming a
 * partial file, and reports through the DownloadListener.
 */
public class DownloadTask extends AsyncTask<String, Integer, Integer> {
	public static final int TYPE_SUCCESS = 0;
	public static final int TYPE_FAILED = 1;
	public static final int TYPE_PAUSED = 2;
	public static final int TYPE_CANCELED = 3;

	private DownloadListener listener;
	/**
	 * The flags are volatile so that values set from the UI thread are seen by the background
	 * loop.
	 */
	private volatile boolean isCanceled = false;
	private volatile boolean isPaused = false;
	private int lastProgress = -1;

	public DownloadTask(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		String downloadUrl = params[0];
		File file = cacheFile(downloadUrl);
		file.getParentFile().mkdirs();
		long downloaded = file.exists() ? file.length() : 0;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			if (downloaded > 0)
				conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
			int status = conn.getResponseCode();
			// 416 means the requested range starts at or past the end, so the file on disk is
			// taken as complete.
			if (status == 416)
				return TYPE_SUCCESS;
			if (status != 200 && status != 206)
				return TYPE_FAILED;
			// 200 means the server ignored the range and is sending the whole file, so writing
			// restarts at 0 and setLength below cuts off the old bytes.
			if (status == 200)
				downloaded = 0;
			// For example, 4 MB on disk plus a 6 MB response gives 10 MB, so the first buffer
			// after resuming already reports 40%.
			long total = downloaded + conn.getContentLength();
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			try {
				out.setLength(downloaded);
				out.seek(downloaded);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					if (isCanceled)
						break;
					// Pausing returns with the partial file kept for the next resume; the finally
					// blocks still close the streams and the connection.
					if (isPaused)
						return TYPE_PAUSED;
					out.write(buffer, 0, len);
					downloaded += len;
					if (total > 0)
						publishProgress((int) (downloaded * 100 / total));
				}
			} finally {
				out.close();
				in.close();
			}
			if (isCanceled) {
				file.delete();
				return TYPE_CANCELED;
			}
			return TYPE_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return TYPE_FAILED;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Where a video is kept: the public Downloads folder, under the address's file name.
	 */
	public static File cacheFile(String url) {
		// Everything after the last slash, query string included, becomes the file name.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				url.substring(url.lastIndexOf("/") + 1));
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int progress = values[0];
		// Only increases are forwarded; lastProgress starts at -1 so that 0 passes.
		if (progress > lastProgress) {
			listener.onProgress(progress);
			lastProgress = progress;
		}
	}

	@Override
	protected void onPostExecute(Integer status) {
		switch (status) {
		case TYPE_SUCCESS:
			listener.onSuccess();
			break;
		case TYPE_FAILED:
			listener.onFailed();
			break;
		case TYPE_PAUSED:
			listener.onPaused();
			break;
		case TYPE_CANCELED:
			listener.onCanceled();
			break;
		}
	}

	public void pauseDownload() {
		isPaused = true;
	}

	public void cancelDownload() {
		isCanceled = true;
	}
}
