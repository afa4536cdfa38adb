/*
 * Searches users by name and lists the matches so that a friend request can be sent from a row.
 * The search button trims the typed name and refuses an empty one with a toast. Otherwise it posts
 * the name as "name" to HttpUrl.Find_Friend, and an accepted reply is parsed into Friend objects
 * shown through AddFriendAdapter. The static shown field points at the screen on display, so
 * AddComplete, called on any AddFriend instance, can close it. onCreate sets the field, and
 * onDestroy clears it only if it still points at this instance.
 */
package com.ixlalio.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.adapter.AddFriendAdapter;
import com.ixlalio.bean.Friend;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.HttpClientInterceptor;
import com.ixlalio.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友：按用户名查找，在结果中发送好友申请
 */
public class AddFriend extends FinalActivity implements View.OnClickListener {
	/** The screen on show; AddFriendAdapter reaches it through a new instance's AddComplete. */
	private static AddFriend shown;

	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.etFind_Friend)
	EditText etFind;
	@ViewInject(id = R.id.lvFind_Friend)
	ListView lvFind;

	List<Friend> friendList = new ArrayList<Friend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_friend);
		// This is set after setContentView. A later AddFriend screen replaces it, so AddComplete
		// then closes the newest one.
		shown = this;
		tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf"));
		findViewById(R.id.imgReturn).setOnClickListener(this);
		findViewById(R.id.tvFind).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// The check keeps an older screen that is being destroyed from clearing a newer screen's
		// entry.
		if (shown == this)
			shown = null;
		super.onDestroy();
	}

	/**
	 * 好友申请已发送，关闭添加好友界面
	 */
	public void AddComplete() {
		// Does nothing when no screen is registered, for example after it was destroyed. It
		// finishes shown, which need not be the instance it is called on.
		if (shown != null)
			shown.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.tvFind:
			// Because of the trim, a name made only of spaces counts as empty.
			String name = etFind.getText().toString().trim();
			if (StringUtils.isEmpty(name)) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			} else {
				findFriend(name);
			}
			break;
		}
	}

	private void findFriend(String name) {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		RequestParams params = new RequestParams();
		params.put("name", name);
		httpClient.post(HttpUrl.Find_Friend, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				if (HttpClientInterceptor.interceptor(json, AddFriend.this, 1)) {
					try {
						JSONArray array = new JSONObject(json).getJSONArray("data");
						// Cleared before parsing, so each search replaces the previous results. An
						// empty data array still sets an adapter, which empties the list on
						// screen, and then shows the not-found toast.
						friendList.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Friend friend = new Friend();
							// Keys are read exactly as the server names them, including the
							// capitalised "Photo", and "label" is stored as the achievement. Any
							// missing key throws, and the whole search ends in the server-error
							// toast.
							friend.setId(object.getLong("id"));
							friend.setUser_Id(object.getLong("userId"));
							friend.setUserName(object.getString("userName"));
							friend.setSex(object.getString("sex"));
							friend.setPhoto(object.getString("Photo"));
							friend.setLv(object.getInt("totalLevel"));
							friend.setAchievement(object.getString("label"));
							friend.setGold(object.getInt("gold"));
							friendList.add(friend);
						}
						lvFind.setAdapter(new AddFriendAdapter(AddFriend.this, friendList));
						if (friendList.isEmpty())
							Toast.makeText(AddFriend.this, "没有找到该用户", Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(AddFriend.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(AddFriend.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
