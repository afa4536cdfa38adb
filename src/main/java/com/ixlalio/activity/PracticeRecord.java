/*
 * Pages through the user's practice records in a pull-to-refresh grid, and opens PracticeResult
 * for a tapped record. Each request puts the page number into the URL path with no parameters. The
 * callback passes an accepted response to the main-thread handler as message 1, with the load type
 * in arg1. The handler rebuilds or extends pbList and moves pageNum only after a non-empty page.
 * Accuracy is computed locally from the right and total answer counts.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.adapter.PracticeHistoryAdapter;
import com.ixlalio.bean.PracticeHistoryBean;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.HttpClientInterceptor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeRecord extends FinalActivity implements AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<GridView>{

	@ViewInject(id=R.id.plvPractice)
	PullToRefreshGridView pgvPractice;
	/**
	 * Shared with the adapter, which is built over this same list object.
	 */
	List<PracticeHistoryBean> pbList = new ArrayList<PracticeHistoryBean>();
	PracticeHistoryAdapter adapter;
	/**
	 * Last page that returned rows. The handler moves it, and onActivityResult resets it to 1.
	 */
	private int pageNum = 1;
	private int REFRESH = 1;
	private int LOADMORE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.practice_record);
		initView();
		initData();
	}

	private void initView(){
		pgvPractice.setMode(PullToRefreshBase.Mode.BOTH);
		pgvPractice.setOnItemClickListener(this);
		pgvPractice.setOnRefreshListener(this);
		findViewById(R.id.imgReturn).setOnClickListener(this);
	}

	private void initData(){
		getPracticeHistoryList(pageNum, REFRESH);
	}

	//获取练习记录
	private void getPracticeHistoryList(final int pageNo, final int loadType)
	{
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		// Example: page 3 posts to GetMyMatchRecord followed by "practice-3". The load type is not
		// sent and returns to the handler through arg1.
		httpClient.post(HttpUrl.GetMyMatchRecord+"practice-"+pageNo, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				// Only a response for which the interceptor returns true reaches the handler.
				if (HttpClientInterceptor.interceptor(json, PracticeRecord.this, 1)) {
					Message message = new Message();
					message.obj = json;
					message.what = 1;
					message.arg1 = loadType;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// A failure only logs, so the rows and pageNum are unchanged.
				throwable.printStackTrace();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				// Runs after success or failure, so the pull indicator always stops.
				pgvPractice.onRefreshComplete();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(PracticeRecord.this, PracticeResult.class);
		// The clicked position indexes pbList directly.
		intent.putExtra("pkHistoryId", pbList.get(position).getId());
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Pull-down always requests page 1.
		getPracticeHistoryList(1, REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Example: with pageNum at 2 this requests page 3. pageNum becomes 3 only when the handler
		// gets rows.
		getPracticeHistoryList(pageNum + 1, LOADMORE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 reloads from page 1; other codes are ignored.
		case 1:
			pageNum = 1;
			getPracticeHistoryList(pageNum, REFRESH);
			break;
		}
	}

	/**
	 * Runs on the main thread, where the grid and adapter may be changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			switch (msg.what) {
			// 获取练习历史记录
				case 1:
					try {
						JSONObject object = new JSONObject(json);
						JSONObject data = object.getJSONObject("data");
						JSONArray pbArray = data.getJSONArray("list");
						// An empty page only shows a toast: NoData on refresh, NoMoreData on
						// load-more.
						if (pbArray.length() > 0) {
							if (msg.arg1 == REFRESH) {
								// Clearing waits for a non-empty page, so an empty refresh keeps
								// the old rows.
								pbList.clear();
							}
							for (int i = 0; i < pbArray.length(); i++) {
								JSONObject pbObject = pbArray.getJSONObject(i);
								PracticeHistoryBean bean = new PracticeHistoryBean();
								bean.setId(pbObject.getLong("id"));
								// insert_time is split at whitespace. The first part is the date
								// and the second part is the time.
								String[] str = pbObject.getString("insert_time").split("\\s+");
								bean.setDate(str[0]);
								bean.setTime(str[1]);
								bean.setDifficulty(pbObject.getInt("difficulty"));
								bean.setScore(pbObject.getInt("score"));
								int right_num = pbObject.getInt("rightAnswerNum");
								int total_num = pbObject.getInt("totalQuestionNum");
								// Multiplying by 100f keeps the fraction. Example: 7 right out of
								// 8 gives 87.5, formatted as "87.50%".
								DecimalFormat df = new DecimalFormat("0.00");
								bean.setAccuracy(df.format(right_num * 100f / total_num)+"%");
								pbList.add(bean);
							}
							if (msg.arg1 == REFRESH) {
								// A refresh ends on page 1 and binds a new adapter over the
								// refilled list.
								pageNum = 1;
								adapter = new PracticeHistoryAdapter(PracticeRecord.this, pbList);
								pgvPractice.setAdapter(adapter);
							}
							else {
								// A load-more moves to the page just received and redraws the
								// existing adapter.
								pageNum++;
								adapter.notifyDataSetChanged();
							}
						}
						else {
							if (msg.arg1 == REFRESH) {
								// 第一页无数据
								Toast.makeText(PracticeRecord.this, R.string.NoData, Toast.LENGTH_SHORT)
										.show();
							}
							else {
								// 不是第一页无数据
								Toast.makeText(PracticeRecord.this, R.string.NoMoreData, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
					catch (JSONException e) {
						// Beans added before a parse error stay in pbList, while pageNum and the
						// adapter are left unchanged.
						e.printStackTrace();
					}
					break;
			}
		}

	};

}
