/*
 * Lists videos from the server and, on a tap, asks the server for that video's address, then
 * offers to play or cache it. idList and nameList are filled in step from the list reply, so a
 * row's position indexes both. onItemClick sends the id, and chooseAction receives the row's name
 * and the returned address. Playing looks for a finished local copy in the "app.db" VideoCache
 * table and otherwise streams, which off WIFI needs the NO_WIFI_PLAY flag in the "USER"
 * preferences. Caching hands the name and address to DownloadActivity.
 */
package com.ixlalio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.bean.VideoCache;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.Connectivities;
import com.ixlalio.util.DownloadTask;
import com.ixlalio.util.HttpClientInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频：列表，点击后播放或缓存；已缓存的视频播放本地文件，非WIFI下只在设置允许时在线播放
 */
public class VideoList extends FinalActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.lvVideo)
	ListView lvVideo;

	/**
	 * Parallel to nameList: entry i of each belongs to row i of the list view.
	 */
	List<Long> idList = new ArrayList<Long>();
	List<String> nameList = new ArrayList<String>();
	SharedPreferences sp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_list);
		// play() reads the NO_WIFI_PLAY flag from these preferences, so they must be loaded here
		// before any tap can reach it.
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf"));
		findViewById(R.id.imgReturn).setOnClickListener(this);
		lvVideo.setOnItemClickListener(this);
		getVideoList();
	}

	private void getVideoList() {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.VideoList, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				if (HttpClientInterceptor.interceptor(json, VideoList.this, 1)) {
					try {
						JSONArray array = new JSONObject(json).getJSONArray("data");
						// The empty case returns before the lists are cleared, so earlier rows and
						// their ids stay matched.
						if (array.length() == 0) {
							Toast.makeText(VideoList.this, R.string.NoData, Toast.LENGTH_SHORT).show();
							return;
						}
						idList.clear();
						nameList.clear();
						// Both lists gain one entry per element in the same pass, which keeps
						// position i aligned in each.
						for (int i = 0; i < array.length(); i++) {
							idList.add(array.getJSONObject(i).getLong("id"));
							nameList.add(array.getJSONObject(i).getString("name"));
						}
						lvVideo.setAdapter(new ArrayAdapter<String>(VideoList.this,
								android.R.layout.simple_list_item_1, nameList));
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(VideoList.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(VideoList.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		RequestParams params = new RequestParams();
		// The row position picks the id. This works because the adapter is built over nameList,
		// whose order matches idList.
		params.put("id", idList.get(position));
		AsyncHttpClientUtil.getInstance(this).post(HttpUrl.PlayVideo, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				if (HttpClientInterceptor.interceptor(json, VideoList.this, 1)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.getBoolean("success")) {
							// The reply's data field is the video address, passed on with the
							// tapped row's name.
							chooseAction(nameList.get(position), jsonObject.getString("data"));
						} else {
							Toast.makeText(VideoList.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(VideoList.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void chooseAction(final String name, final String url) {
		new AlertDialog.Builder(this).setTitle(name).setItems(new String[] { "播放", "缓存" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							play(name, url);
						} else {
							Intent intent = new Intent(VideoList.this, DownloadActivity.class);
							intent.putExtra("toDownload", true);
							intent.putExtra("name", name);
							intent.putExtra("path", url);
							startActivity(intent);
						}
					}
				}).show();
	}

	private void play(String name, String url) {
		Uri uri = null;
		// Every cached record is scanned. A match needs the same address, a finished download and
		// the file still present on disk; a partial or deleted download therefore falls through to
		// streaming.
		for (VideoCache cache : FinalDb.create(this, "app.db").findAll(VideoCache.class)) {
			File file = DownloadTask.cacheFile(cache.getPath());
			if (cache.getPath().equals(url) && cache.isComplete() && file.exists())
				uri = Uri.fromFile(file);
		}
		if (uri == null) {
			// Streaming is refused only when the device is off WIFI and the flag is off. The flag
			// defaults to false, so off-WIFI play stays blocked until the user allows it.
			if (!Connectivities.isWifiConnected(this) && !sp.getBoolean("NO_WIFI_PLAY", false)) {
				Toast.makeText(this, "当前为非WIFI网络，可在设置中允许非WIFI播放", Toast.LENGTH_SHORT).show();
				return;
			}
			uri = Uri.parse(url);
		}
		// The video view is built in code and shown inside a dialog, and start() follows show().
		// The close button has no listener and only dismisses the dialog.
		VideoView videoView = new VideoView(this);
		videoView.setVideoURI(uri);
		new AlertDialog.Builder(this).setTitle(name).setView(videoView).setNegativeButton("关闭", null).show();
		videoView.start();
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
