/*
 * Lists friend applications page by page in a pull-to-refresh list that can be pulled both ways.
 * Each request posts to HttpUrl.ApplyList with the page number appended. A body accepted by
 * HttpClientInterceptor goes to the handler with the load type in arg1, and there its data.list
 * entries become Friend objects in the shared friendList. A refresh (first load, pull-down, or
 * result for request code 1) resets pageNum to 1 and replaces the rows, while a load-more appends
 * them. pageNum is the only paging state, and the pull-up and failure callbacks keep it in step
 * with the pages loaded.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.adapter.ApplyAdapter;
import com.ixlalio.bean.Friend;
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

public class ApplyList extends FinalActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	@ViewInject(id=R.id.lvApply)
	PullToRefreshListView plvApply;
	
	ApplyAdapter adapter;
	/**
	 * REFRESH and LOADMORE are the two load types carried in Message.arg1; pageNum is the last
	 * page requested.
	 */
	int pageNum = 1, REFRESH = 1, LOADMORE = 2;
	/**
	 * Owned by this activity and shared by reference with every adapter it builds, so appended
	 * rows appear after notifyDataSetChanged.
	 */
	List<Friend> friendList = new ArrayList<Friend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.applylist);
		
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.imgReturn).setOnClickListener(this);
		plvApply.setMode(PullToRefreshBase.Mode.BOTH);
		plvApply.setOnRefreshListener(this);
	}

	private void initData() {
		getApplyList(pageNum, REFRESH);
	}

	private void getApplyList(int pageNo, final int loadType) {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		// The page number is concatenated onto the URL; page 3, for example, requests
		// HttpUrl.ApplyList + "3".
		httpClient.post(HttpUrl.ApplyList + pageNo, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				// Only bodies the interceptor returns true for reach the handler; anything else
				// sends no message.
				if(HttpClientInterceptor.interceptor(json, ApplyList.this, 1)){
					Message message = new Message();
					message.obj = json;
					message.what = 1;
					message.arg1 = loadType;
					handler.sendMessage(message);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				throwable.printStackTrace();
				// The page not loaded is asked for again on the next pull-up.
				if (loadType == LOADMORE)
					pageNum--;
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the pull animation ends in both cases.
				plvApply.onRefreshComplete();
			}
		});
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					JSONObject jObject = new JSONObject(json);
					JSONArray arrayList = jObject.getJSONObject("data").getJSONArray("list");
					// An empty page leaves the list and adapter untouched, so a refresh that
					// returns nothing keeps the old rows on screen.
					if (arrayList.length() > 0) {
						if (msg.arg1 == REFRESH)
							friendList.clear();
						for (int i = 0; i < arrayList.length(); i++) {
							JSONObject object = arrayList.getJSONObject(i);
							Friend friend = new Friend();
							// A missing key or wrong type throws JSONException and stops the loop;
							// rows already added stay in friendList but are not shown until the
							// next successful page.
							friend.setId(object.getLong("id"));
							friend.setUser_Id(object.getLong("userId"));
							friend.setInsertTime(object.getString("insertTime"));
							friend.setUserName(object.getString("userName"));
							friend.setSex(object.getString("sex"));
							friend.setPhoto(object.getString("Photo"));
							friend.setLv(object.getInt("totalLevel"));
							friend.setAchievement(object.getString("label"));
							friendList.add(friend);
						}
						if (msg.arg1 == REFRESH || adapter == null) {
							// A refresh, or a load-more before any adapter, builds a new adapter
							// over the same list.
							adapter = new ApplyAdapter(ApplyList.this, friendList);
							plvApply.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						if (msg.arg1 == REFRESH) {
							Toast.makeText(ApplyList.this, R.string.NoData, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ApplyList.this, R.string.NoMoreData, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Paging restarts at page 1; the list itself is cleared later, in the handler.
		pageNum = 1;
		getApplyList(pageNum, REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageNum is advanced before the request and stays advanced unless the request fails, so
		// the next pull-up asks for the page after it.
		getApplyList(++pageNum, LOADMORE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1:
			// A result for request code 1 reloads from page 1; other request codes are ignored.
			pageNum = 1;
			getApplyList(pageNum, REFRESH);
			break;
		}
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
