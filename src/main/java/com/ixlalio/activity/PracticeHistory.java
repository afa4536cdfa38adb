/*
 * Lists a user's practice or exam records in a pull-to-refresh grid, one page at a time. The
 * "typeId" extra chooses both the title and the endpoint that each request is posted to.
 * getPracticeHistoryList posts a page number, and the network callback passes an accepted response
 * to the main-thread handler as message 1, with the load type in arg1. The handler parses
 * data.list into beans. On refresh it replaces pbList, on load-more it appends to it, and only
 * then does it move pageNum. Tapping a cell opens PracticeResult with that record's id.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.adapter.PracticeHistoryAdapter;
import com.ixlalio.bean.PracticeHistoryBean;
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

public class PracticeHistory extends FinalActivity implements AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<GridView>
{
	@ViewInject(id = R.id.plvPractice)
	PullToRefreshGridView pgvPractice;
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	/**
	 * The adapter is built over this same list object, so the handler edits it in place instead of
	 * replacing it.
	 */
	List<PracticeHistoryBean> pbList = new ArrayList<PracticeHistoryBean>();
	PracticeHistoryAdapter adapter;
	/**
	 * Last page that was loaded with rows. Only the handler moves it, after a non-empty page;
	 * onActivityResult resets it to 1.
	 */
	private int pageNum = 1;
	// 类型1：刷新 2：加载更多
	private int REFRESH = 1;
	private int LOADMORE = 2;
	/**
	 * 1 selects practice records, and any other value selects exam records. It is read once in
	 * initData and checked again on every request.
	 */
	int  type =  1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.practice_history);
		initView();
		initData();
	}

	private void initView()
	{
		// BOTH enables the pull-down and pull-up gestures, which call onPullDownToRefresh and
		// onPullUpToRefresh.
		pgvPractice.setMode(PullToRefreshBase.Mode.BOTH);
		pgvPractice.setOnItemClickListener(this);
		pgvPractice.setOnRefreshListener(this);
		findViewById(R.id.imgReturn).setOnClickListener(this);
	}

	private void initData()
	{
		// Falls back to 1, practice records, when the extra is absent.
		type = getIntent().getIntExtra("typeId", 1);
		if ( type == 1 ){
			tvTitle.setText("练习记录");
		}else {
			tvTitle.setText("考试记录");
		}
		// This runs after type is read, so the first request already uses the right URL.
		getPracticeHistoryList(pageNum, REFRESH);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.imgReturn:
				finish();
				break;
		}
	}

	/**
	 * Only pageNo is sent to the server. loadType stays local and is carried into the callback,
	 * then into msg.arg1, so the handler knows whether to replace or append.
	 */
	private void getPracticeHistoryList(final int pageNo, final int loadType)
	{
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		RequestParams params = new RequestParams();
		params.put("pageNumber", pageNo);
		String url = null;
		if(type == 1){
			url = HttpUrl.PracticeRecord;
		}else{
			url = HttpUrl.TestRecord;
		}
		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				// Only a response for which the interceptor returns true reaches the handler;
				// otherwise the list and pageNum stay unchanged.
				if (HttpClientInterceptor.interceptor(json, PracticeHistory.this, 1)) {
					Message message = new Message();
					message.obj = json;
					message.what = 1;
					message.arg1 = loadType;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// A failure only logs, so the rows on screen and pageNum are kept.
				throwable.printStackTrace();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				// onFinish follows both success and failure, so the pull indicator stops in either
				// case.
				pgvPractice.onRefreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(PracticeHistory.this, PracticeResult.class);
		// The clicked position is used directly as the index into pbList, the list the adapter
		// shows.
		intent.putExtra("pkHistoryId", pbList.get(position).getId());
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
	{
		// Always asks for page 1. pageNum is reset only when that page comes back with rows.
		getPracticeHistoryList(1, REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
	{
		// Example: after pages 1 and 2 have loaded, pageNum is 2, so this requests page 3. pageNum
		// becomes 3 only if the handler receives rows.
		int pageNo = pageNum + 1;
		getPracticeHistoryList(pageNo, LOADMORE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// Request code 1 reloads from page 1; other codes are ignored.
			case 1:
				pageNum = 1;
				getPracticeHistoryList(pageNum, REFRESH);
				break;
		}
	}

	/**
	 * Handles messages on the main thread, where the grid and its adapter may be changed.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String json = (String) msg.obj;
			switch (msg.what)
			{
			// 获取练习历史记录
				case 1:
					try
					{
						JSONObject object = new JSONObject(json);
						JSONObject data = object.getJSONObject("data");
						JSONArray pbArray = data.getJSONArray("list");
						// An empty list leaves pbList, pageNum and the adapter as they were and
						// only shows a toast.
						if (pbArray.length() > 0)
						{
							if (msg.arg1 == REFRESH)
							{
								// Clearing waits until a non-empty page arrives, so a refresh that
								// returns nothing keeps the old rows.
								pbList.clear();
							}
							for (int i = 0; i < pbArray.length(); i++)
							{
								JSONObject pbObject = pbArray.getJSONObject(i);
								PracticeHistoryBean bean = new PracticeHistoryBean();
								bean.setId(pbObject.getLong("id"));
								// insert_time is split on whitespace. The first part becomes the
								// date and the second the time. A value with no whitespace gives a
								// one-element array, and no time.
								String[] str = pbObject.getString("insert_time").split("\\s+");
								bean.setDate(str[0]);
								bean.setTime(str.length > 1 ? str[1] : "");
								bean.setDifficulty(pbObject.getInt("difficulty"));
								bean.setScore(pbObject.getInt("score"));
								// Correctrate is shown as the server sends it, for example 85.5
								// becomes "85.5%".
								bean.setAccuracy(pbObject.getDouble("Correctrate")+"%");
								pbList.add(bean);
							}
							if (msg.arg1 == REFRESH)
							{
								// A refresh always ends on page 1 and binds a new adapter over the
								// same list.
								pageNum = 1;
								adapter = new PracticeHistoryAdapter(PracticeHistory.this, pbList);
								pgvPractice.setAdapter(adapter);
							}
							else
							{
								// Example: going from page 1 to page 2 raises pageNum from 1 to 2.
								pageNum++;
								// A load-more before any adapter gives the list its first one.
								if (adapter == null)
								{
									adapter = new PracticeHistoryAdapter(PracticeHistory.this, pbList);
									pgvPractice.setAdapter(adapter);
								}
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							if (msg.arg1 == REFRESH)
							{
								// 第一页无数据
								Toast.makeText(PracticeHistory.this, R.string.NoData, Toast.LENGTH_SHORT)
										.show();
							}
							else
							{
								// 不是第一页无数据
								Toast.makeText(PracticeHistory.this, R.string.NoMoreData, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
					catch (JSONException e)
					{
						// On a parse error the beans added before the failing one stay in pbList,
						// but pageNum and the adapter are not updated.
						e.printStackTrace();
					}
					break;
			}
		}

	};

}
