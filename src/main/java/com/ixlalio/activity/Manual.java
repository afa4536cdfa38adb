/*
 * Shows the manual's sections as a plain list, and one section at a time in a WebView inside the
 * same screen. onCreate posts to HttpUrl.CY_Manual and fills idList and titleList side by side. A
 * tapped row's position picks the id appended to HttpUrl.CY_Manual_Detail, and that reply sets the
 * title, loads the HTML content and swaps the list for the WebView. back, used by both the return
 * image and the back key, undoes the swap and closes the screen only when the list is already
 * showing.
 */
package com.ixlalio.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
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
 * 说明书：篇目列表，点击查看该篇内容，返回回到列表
 */
public class Manual extends FinalActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.lvManual)
	ListView lvManual;
	@ViewInject(id = R.id.wvManual)
	WebView wvManual;

	/**
	 * idList and titleList are filled together, so a row's position in titleList also indexes its
	 * id here.
	 */
	List<Long> idList = new ArrayList<Long>();
	List<String> titleList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manual);
		tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf"));
		findViewById(R.id.imgReturn).setOnClickListener(this);
		lvManual.setOnItemClickListener(this);
		getManualList();
	}

	private void getManualList() {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.CY_Manual, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				if (HttpClientInterceptor.interceptor(json, Manual.this, 1)) {
					try {
						JSONArray array = new JSONObject(json).getJSONArray("data");
						// An empty array leaves both lists, and any earlier adapter, unchanged.
						if (array.length() == 0) {
							Toast.makeText(Manual.this, R.string.NoData, Toast.LENGTH_SHORT).show();
							return;
						}
						idList.clear();
						titleList.clear();
						for (int i = 0; i < array.length(); i++) {
							// A missing id or title throws and leads to the server-error toast,
							// which can leave the lists partly filled without a new adapter.
							idList.add(array.getJSONObject(i).getLong("id"));
							titleList.add(array.getJSONObject(i).getString("title"));
						}
						lvManual.setAdapter(new ArrayAdapter<String>(Manual.this, android.R.layout.simple_list_item_1,
								titleList));
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(Manual.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(Manual.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id is appended to the URL as text; for example, id 12 gives CY_Manual_Detail
		// followed by "12". The request body is empty.
		AsyncHttpClientUtil.getInstance(this).post(HttpUrl.CY_Manual_Detail + idList.get(position),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = new String(responseBody);
						if (HttpClientInterceptor.interceptor(json, Manual.this, 1)) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								// Unlike the list request, this one checks "success" and shows the
								// server's msg when it is false.
								if (jsonObject.getBoolean("success")) {
									JSONObject data = jsonObject.getJSONObject("data");
									tvTitle.setText(data.getString("title"));
									// HttpUrl.SystemIP is the base URL, so relative links and
									// images in the content resolve against the server.
									wvManual.loadDataWithBaseURL(HttpUrl.SystemIP, data.getString("content"),
											"text/html", "utf-8", null);
									lvManual.setVisibility(View.GONE);
									wvManual.setVisibility(View.VISIBLE);
								} else {
									Toast.makeText(Manual.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A parse error here is only logged, with no toast, and the list
								// stays on screen.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						error.printStackTrace();
						Toast.makeText(Manual.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 正在看某一篇时回到列表，否则关闭
	 */
	private void back() {
		if (wvManual.getVisibility() == View.VISIBLE) {
			wvManual.setVisibility(View.GONE);
			lvManual.setVisibility(View.VISIBLE);
			// The title is reset to the fixed text because the detail view replaced it with the
			// section title.
			tvTitle.setText("说明书");
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the system from also finishing the activity on back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			back();
			break;
		}
	}
}
