/*
 * Shows the user's achievements. On creation it posts to HttpUrl.GetAchievement_List with no
 * parameters. When HttpClientInterceptor.interceptor accepts the reply, each entry of the JSON
 * "data" array becomes an AchievementBean, and the list goes to AchievementAdapter for
 * lvAchievement. An empty array shows only a no-data toast, a reply that fails to parse shows a
 * server-error toast, and a failed request shows a network-error toast.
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
import com.ixlalio.adapter.AchievementAdapter;
import com.ixlalio.bean.AchievementBean;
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
 * 我的成就：完成进度，完成后可作为称号使用
 */
public class Achievement extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.lvAchievement)
	ListView lvAchievement;

	/**
	 * Holds the beans behind the adapter. It is cleared before each refill, so a repeated load
	 * replaces the entries instead of adding duplicates.
	 */
	List<AchievementBean> abList = new ArrayList<AchievementBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.achievement);
		tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf"));
		findViewById(R.id.imgReturn).setOnClickListener(this);
		// The list loads once per creation and is not refreshed while the screen stays open.
		getAchievementList();
	}

	/**
	 * 成就查询
	 */
	private void getAchievementList() {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.GetAchievement_List, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				// The reply is parsed only when the interceptor returns true; on false nothing
				// here touches the list.
				if (HttpClientInterceptor.interceptor(json, Achievement.this, 1)) {
					try {
						JSONArray dataArray = new JSONObject(json).getJSONArray("data");
						// Returning before the clear keeps any earlier list on screen when the
						// server sends zero entries.
						if (dataArray.length() == 0) {
							Toast.makeText(Achievement.this, R.string.NoData, Toast.LENGTH_SHORT).show();
							return;
						}
						abList.clear();
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject data = dataArray.getJSONObject(i);
							AchievementBean ab = new AchievementBean();
							// Each getX throws JSONException when its key is missing or has the
							// wrong type. So one bad entry aborts the whole load and ends in the
							// server-error toast.
							ab.setId(data.getLong("id"));
							ab.setUse(data.getBoolean("use"));
							ab.setGold(data.getInt("gold"));
							ab.setComplateRate(data.getInt("complateRate"));
							ab.setTotalRate(data.getInt("total"));
							ab.setName(data.getString("name"));
							ab.setDescription(data.getString("description"));
							ab.setIsfinish(data.getBoolean("isfinish"));
							abList.add(ab);
						}
						// Each successful load sets a new adapter over the same abList instance.
						lvAchievement.setAdapter(new AchievementAdapter(Achievement.this, abList));
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(Achievement.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(Achievement.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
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
