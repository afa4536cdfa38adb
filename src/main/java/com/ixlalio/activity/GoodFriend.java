/*
 * Shows a paged, pull-to-refresh list that switches between a friend list and an application list.
 * Both are fetched by HTTP POST with the page number appended to the URL. Responses that pass
 * HttpClientInterceptor go to the handler as a Message: what is 1 for friends or 2 for
 * applications, and arg1 is REFRESH or LOADMORE. The handler parses data.list into Friend objects
 * in the shared friendList and binds FriendAdapter or ApplyAdapter to it. The field type picks
 * which request the pull gestures send and whether a long press offers deletion. pageNum is reset
 * to 1 on refresh, tab switch or deletion, and it advances only after a load-more returns rows.
 */
package com.ixlalio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.adapter.ApplyAdapter;
import com.ixlalio.adapter.FriendAdapter;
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

public class GoodFriend extends FinalActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.lvGoodFriend)
	PullToRefreshListView lvFriend;

	private int type = 1;// 指明好友列表类型，1-默认显示的是好友列表，2-申请列表
	FriendAdapter adapter;
	ApplyAdapter applyAdapter;
	/**
	 * Last page whose rows are in friendList; pull-up asks for pageNum + 1. For example, after
	 * page 1 loads and a load-more returns rows, pageNum becomes 2.
	 */
	int pageNum = 1;
	/**
	 * REFRESH and LOADMORE travel in Message.arg1 and decide whether the handler clears friendList
	 * and whether it advances pageNum.
	 */
	int REFRESH = 1;
	int LOADMORE = 2;
	/**
	 * Shared by both adapters and by the item click handlers, so clearing it empties whichever
	 * list is on screen.
	 */
	List<Friend> friendList = new ArrayList<Friend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android refuses window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goodfriend);
		initView();
		initData();
	}

	private void initView() {
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/fzcyjt.ttf");// 载入我的好友字体
		tvTitle.setTypeface(typeface);

		findViewById(R.id.rbGoodFriend_List).setOnClickListener(this);
		findViewById(R.id.rbApplyFriend_List).setOnClickListener(this);
		findViewById(R.id.imgReturn).setOnClickListener(this);
		findViewById(R.id.tvAdd_Friend).setOnClickListener(this);

		// BOTH enables pull-down, which calls onPullDownToRefresh, and pull-up, which calls
		// onPullUpToRefresh.
		lvFriend.setMode(PullToRefreshBase.Mode.BOTH); // 设置模式
		lvFriend.setOnRefreshListener(this);
		lvFriend.setOnItemClickListener(this);
		// The long-click listener is set on the inner ListView obtained through
		// getRefreshableView.
		lvFriend.getRefreshableView().setOnItemLongClickListener(this);

	}

	private void initData() {
		// The first load is page 1 of the friend list, because type starts at 1.
		getFriendList(pageNum, REFRESH);
	}

	// 好友列表的获取
	private void getFriendList(int pageNo, final int loadType) {
		// No request body is sent; the page number is concatenated onto Friend_List. Parsing is
		// left to the handler so that list and adapter changes happen in handleMessage.
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.Friend_List + pageNo,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = new String(responseBody);
						System.out.println("好友列表" + json);
						// The response is forwarded only when the interceptor returns true;
						// otherwise nothing is parsed and the list is left as it was.
						if (HttpClientInterceptor.interceptor(json,
								GoodFriend.this, 1)) {
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = loadType;
							msg.obj = json;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						error.printStackTrace();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish follows both success and failure, so the pull indicator stops
						// in every case, including a rejected response.
						lvFriend.onRefreshComplete();
					}
				});
	}

	// 申请列表的获取
	private void getApplyList(int pageNo, final int loadType) {
		// Mirrors getFriendList but posts to ApplyList and tags the message what = 2, so the
		// handler binds ApplyAdapter.
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.ApplyList + pageNo,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = new String(responseBody);
						System.out.println("请求列表" + json);
						if (HttpClientInterceptor.interceptor(json,
								GoodFriend.this, 1)) {
							Message msg = new Message();
							msg.obj = json;
							msg.what = 2;
							msg.arg1 = loadType;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						error.printStackTrace();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lvFriend.onRefreshComplete();
					}
				});

	}

	// 删除好友
	private void RefuseApply(long id) {
		// Posts DeleteFriend with the id concatenated; the caller passes the friend's user id, not
		// the record id.
		AsyncHttpClient httpClient = AsyncHttpClientUtil
				.getInstance(MyApplication.context);
		httpClient.post(HttpUrl.DeleteFriend + id,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = new String(responseBody);
						if (HttpClientInterceptor.interceptor(json,
								GoodFriend.this, 1)) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								boolean isSuccess = jsonObject
										.getBoolean("success");
								// On success it reloads from page 1. Clearing and notifying first
								// removes the deleted row at once, before the new page arrives.
								if (isSuccess) {
									pageNum = 1;
									friendList.clear();
									adapter.notifyDataSetChanged();
									getFriendList(pageNum, REFRESH);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						error.printStackTrace();
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.rbGoodFriend_List:
			// Acts only on a real tab change. It resets paging, clears the shared list and
			// notifies the adapter that was showing it, so the old rows vanish while the other
			// list loads.
			if (type != 1) {
				type = 1;
				pageNum = 1;
				friendList.clear();
				// applyAdapter stays null until the application tab has loaded rows once.
				if (applyAdapter != null) {
					applyAdapter.notifyDataSetChanged();
				}
				getFriendList(pageNum, REFRESH);
			}
			break;
		case R.id.rbApplyFriend_List:
			if (type != 2) {
				type = 2;
				pageNum = 1;
				friendList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getApplyList(pageNum, REFRESH);
			}
			break;
		case R.id.tvAdd_Friend:
			Intent intent = new Intent(this, AddFriend.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with request code 1 reloads the friend list from page 1.
		switch (requestCode) {
		case 1:
			pageNum = 1;
			getFriendList(pageNum, REFRESH);
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both cases parse data.list. A missing key throws JSONException, which is printed and
			// ends handling of that message.
			String json = (String) msg.obj;
			switch (msg.what) {
			case 1: {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray arrayList = jsonObject.getJSONObject("data")
							.getJSONArray("list");
					// An empty page leaves friendList and pageNum unchanged and only toasts NoData
					// or NoMoreData, so the next pull-up asks for the same page again.
					if (arrayList.length() > 0) {
						if (msg.arg1 == REFRESH) {
							// Clearing happens only after rows arrive, so an empty refresh keeps
							// the old rows on screen.
							friendList.clear();
						}
						for (int i = 0; i < arrayList.length(); i++) {
							JSONObject object = arrayList.getJSONObject(i);
							Friend friend = new Friend();
							// Each get call throws if its key is absent. Note the key "Photo" is
							// capitalised while the others are not.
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
						// A refresh, or a load-more before any adapter, binds a new adapter.
						// Load-more keeps the current adapter and advances pageNum here as well.
						if (msg.arg1 == REFRESH || adapter == null) {
							adapter = new FriendAdapter(GoodFriend.this,
									friendList);
							lvFriend.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						if (msg.arg1 == LOADMORE) {
							pageNum++;
						}
					} else {
						if (msg.arg1 == REFRESH) {
							Toast.makeText(GoodFriend.this, R.string.NoData,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(GoodFriend.this,
									R.string.NoMoreData, Toast.LENGTH_SHORT)
									.show();
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			case 2: {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray arrayList = jsonObject.getJSONObject("data")
							.getJSONArray("list");
					// Same parsing as the friend list, but bound to ApplyAdapter.
					if (arrayList.length() > 0) {
						if (msg.arg1 == REFRESH) {
							friendList.clear();
						}
						for (int i = 0; i < arrayList.length(); i++) {
							JSONObject object = arrayList.getJSONObject(i);
							Friend friend = new Friend();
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
						// Binding ApplyAdapter replaces whatever adapter the list view had, so
						// both adapters never show at once.
						if (msg.arg1 == REFRESH || applyAdapter == null) {
							applyAdapter = new ApplyAdapter(GoodFriend.this,
									friendList);
							lvFriend.setAdapter(applyAdapter);
						} else {
							applyAdapter.notifyDataSetChanged();
						}
						if (msg.arg1 == LOADMORE) {
							pageNum++;
						}
					} else {
						if (msg.arg1 == REFRESH) {
							Toast.makeText(GoodFriend.this, R.string.NoData,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(GoodFriend.this,
									R.string.NoMoreData, Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			}

		};
	};

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		// A refresh always restarts at page 1, and the handler leaves pageNum unchanged for
		// REFRESH.
		pageNum = 1;
		if (type == 1) {
			getFriendList(pageNum, REFRESH);
		} else {
			getApplyList(pageNum, REFRESH);
		}
	}

	// 上拉加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		if (type == 1) {
			// This asks for the next page; the handler advances pageNum once rows arrive.
			getFriendList(pageNum + 1, LOADMORE);
		} else {
			getApplyList(pageNum + 1, LOADMORE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		Intent intent = new Intent(GoodFriend.this, OthersInfo.class);
		// The code treats position as one past the friendList index: position 1 opens
		// friendList.get(0). It passes the user id, on either tab.
		intent.putExtra("id", friendList.get(position - 1).getUser_Id());
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Only the friend tab offers deletion. True is returned on both tabs, which consumes the
		// long press so no item click follows it.
		if (type == 1) {
			new AlertDialog.Builder(this)
					.setPositiveButton("删除好友",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									RefuseApply(friendList.get(position - 1)
											.getUser_Id());
								}
							}).create().show();
		}

		return true;
	}

}
