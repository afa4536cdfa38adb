/*
 * Lists the cached videos stored in the FinalDb "app.db" and shows the progress of the download
 * run by DownloadService. onCreate loads all VideoCache rows and binds to the service. Only when
 * the binder arrives does onServiceConnected build the adapter, save and start the video named in
 * the intent if one was requested, and start the refresh loop. The loop copies the binder's
 * progress and code into the adapter every REFRESH_MS milliseconds until onDestroy removes it and
 * unbinds.
 */
package com.ixlalio.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.adapter.VideoCacheAdapter;
import com.ixlalio.bean.VideoCache;
import com.ixlalio.service.DownloadService;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 视频缓存：缓存列表与下载进度。toDownload 为 true 时把 name/path 给出的视频加入列表并开始下载
 */
public class DownloadActivity extends FinalActivity implements View.OnClickListener {
	private static final int REFRESH_MS = 500;

	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.lvDownload)
	ListView lvDownload;

	FinalDb db;
	List<VideoCache> vcList;
	VideoCacheAdapter adapter;
	/**
	 * Null until the service connects and null again after it disconnects; refresh checks it
	 * before every use.
	 */
	DownloadService.DownloadBinder downloadBinder;
	/** The video last handed to the service. */
	String downloadingPath;
	Handler handler = new Handler();

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadBinder = (DownloadService.DownloadBinder) service;
			adapter = new VideoCacheAdapter(DownloadActivity.this, vcList, downloadBinder);
			lvDownload.setAdapter(adapter);
			Intent intent = getIntent();
			// For a requested video, a new row is saved only when no cached entry has the same
			// path, so opening the screen twice for one video does not duplicate it. The download
			// is started either way.
			if (intent.getBooleanExtra("toDownload", false)) {
				downloadingPath = intent.getStringExtra("path");
				if (find(downloadingPath) == null) {
					VideoCache cache = new VideoCache();
					cache.setName(intent.getStringExtra("name"));
					cache.setPath(downloadingPath);
					db.save(cache);
					vcList.add(cache);
				}
				downloadBinder.startDownload(downloadingPath);
			}
			// Starting the loop here rather than in onCreate ensures the adapter exists when
			// refresh first runs.
			handler.post(refresh);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			downloadBinder = null;
		}
	};

	/**
	 * Reads the service's progress and state into the list; the service stores a finished
	 * download as complete.
	 */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			// Returning here also ends the loop, because the next post is skipped. The loop starts
			// again only if onServiceConnected runs again.
			if (downloadBinder == null)
				return;
			adapter.setProgress(downloadBinder.getProgress());
			adapter.setCode(downloadBinder.getCode());
			VideoCache cache = find(downloadingPath);
			// A code of 0 marks the in-memory entry for the path last handed to the service as
			// complete. The change is not saved to the database here.
			if (downloadBinder.getCode() == 0 && cache != null) {
				cache.setComplete(true);
			}
			adapter.notifyDataSetChanged();
			handler.postDelayed(this, REFRESH_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download);
		tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf"));
		findViewById(R.id.imgReturn).setOnClickListener(this);
		db = FinalDb.create(this, "app.db");
		vcList = db.findAll(VideoCache.class);
		bindService(new Intent(this, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Removing the callback before unbinding stops a pending refresh from running after the
		// screen is gone.
		handler.removeCallbacks(refresh);
		unbindService(connection);
		super.onDestroy();
	}

	private VideoCache find(String path) {
		for (VideoCache vc : vcList) {
			// Entries need a non-null path. A null argument matches nothing and returns null,
			// which is what refresh gets when no download was requested.
			if (vc.getPath().equals(path))
				return vc;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		}
	}
}
