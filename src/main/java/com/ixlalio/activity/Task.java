/*
 * Loads the user's task list from the server and shows it through TaskAdapter. onCreate sets the
 * title font and the return button, then posts the request. The success callback turns each
 * element of the reply's "data" array into a TaskBean in taskList, then sets a new adapter over
 * that list. Empty data or a parse error ends in a toast instead.
 */
package com.ixlalio.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.adapter.TaskAdapter;
import com.ixlalio.bean.TaskBean;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.HttpClientInterceptor;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务：完成进度，完成后领取金币
 */
public class Task extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.lvTask)
	ListView lvTask;

	/**
	 * Refilled by each successful response, and this same reference is handed to the adapter.
	 */
	List<TaskBean> taskList = new ArrayList<TaskBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task);
		tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf"));
		findViewById(R.id.imgReturn).setOnClickListener(this);
		getTaskList();
	}

	private void getTaskList() {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.TaskList, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				if (HttpClientInterceptor.interceptor(json, Task.this, 1)) {
					try {
						JSONArray dataArray = new JSONObject(json).getJSONArray("data");
						// The empty case returns before clear(), so any list already shown stays
						// on screen.
						if (dataArray.length() == 0) {
							Toast.makeText(Task.this, R.string.NoData, Toast.LENGTH_SHORT).show();
							return;
						}
						taskList.clear();
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject data = dataArray.getJSONObject(i);
							TaskBean task = new TaskBean();
							// Every key is read with a typed getter, so one missing or mistyped
							// field throws JSONException and stops the whole load. Items added
							// before it remain in taskList, but no adapter is set.
							task.setId(data.getLong("id"));
							task.setName(data.getString("name"));
							task.setCoin(data.getInt("coin"));
							task.setNum(data.getInt("num"));
							task.setTotalnum(data.getInt("totalnum"));
							task.setReceive(data.getBoolean("receive"));
							taskList.add(task);
						}
						// Each successful load sets a fresh adapter rather than refreshing an
						// earlier one.
						lvTask.setAdapter(new TaskAdapter(Task.this, taskList));
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(Task.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				// Transport failures show the network-error string, while bad JSON above shows the
				// server-error string.
				Toast.makeText(Task.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
			}
		});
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
