/*
 * Check-in screen that asks whether today's check-in is done, lets the user check in, and shows
 * the check-in history in a pull-to-refresh list loaded page by page. All three requests use the
 * shared AsyncHttpClient. A 200 reply that passes HttpClientInterceptor is posted to mHandler,
 * which branches on what: REFRESH for today's status, LOADMORE for the check-in result, 3 for a
 * history page with the load type in arg1. pageNum records the last page loaded.
 */
package com.ixlalio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.adapter.SignListAdapter;
import com.ixlalio.bean.SignBean;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.HttpClientInterceptor;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignList extends FinalActivity implements OnClickListener,
		OnRefreshListener2<ListView> {

	@ViewInject(id = R.id.plvSign)
	PullToRefreshListView plv;

	SignListAdapter adapter;

	/**
	 * Set from the success field of the status reply; in this code it only drives a console log.
	 */
	boolean isSign = false;

	/**
	 * Last history page loaded: reset to 1 on pull-down, and raised only when a load-more returns
	 * items.
	 */
	int pageNum = 1;

	/**
	 * These act both as message codes and as load types; all three requests also pass REFRESH as
	 * the interceptor's third argument.
	 */
	final int REFRESH = 1;
	final int LOADMORE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign_list);
		initView();
		initData();

	}

	private void initView() {
		// BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh.
		plv.setMode(Mode.BOTH);
		plv.setOnRefreshListener(this);

		findViewById(R.id.imgReturn).setOnClickListener(this);

		findViewById(R.id.tvSign).setOnClickListener(this);
	}

	private void initData() {
		// 查询当天是否已签到
		CheckSign();
		// 获取签到记录
		getSignList(REFRESH, pageNum);
	}

	/**
	 * 查询当天是否已签到
	 */
	private void CheckSign() {

		AsyncHttpClient client = AsyncHttpClientUtil.getInstance(this);
		client.post(HttpUrl.isSign, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == HttpStatus.SC_OK) {
					// Decoded with the platform default charset.
					String json = new String(responseBody);
					if (HttpClientInterceptor.interceptor(json, SignList.this,
							REFRESH)) {
						Message msg = new Message();
						msg.obj = json;
						msg.what = REFRESH;
						mHandler.sendMessage(msg);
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

	/**
	 * 签到
	 */
	private void Sign() {

		AsyncHttpClient client = AsyncHttpClientUtil.getInstance(this);
		client.post(HttpUrl.Sign, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == HttpStatus.SC_OK) {
					String json = new String(responseBody);
					if (HttpClientInterceptor.interceptor(json, SignList.this,
							REFRESH)) {
						Message msg = new Message();
						msg.obj = json;
						// The check-in reply reuses the LOADMORE code, so the handler shows its
						// msg field as a toast; neither the list nor isSign changes.
						msg.what = LOADMORE;
						mHandler.sendMessage(msg);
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

	/**
	 * 获取签到记录
	 * 
	 * @param loadType
	 * @param pageNo
	 */
	private void getSignList(final int loadType, int pageNo) {

		AsyncHttpClient client = AsyncHttpClientUtil.getInstance(this);
		RequestParams params = new RequestParams();
		params.put("pageNumber", pageNo);
		client.post(HttpUrl.SignList, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == HttpStatus.SC_OK) {
					String json = new String(responseBody);
					if (HttpClientInterceptor.interceptor(json, SignList.this,
							REFRESH)) {
						Message msg = new Message();
						msg.obj = json;
						// Code 3 marks a history page; arg1 carries loadType because all replies
						// share one handler.
						msg.what = 3;
						msg.arg1 = loadType;
						mHandler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				// On success, the indicator is instead stopped in the handler's case 3.
				plv.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:

			finish();

			break;
		case R.id.tvSign:
			Sign();
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to page 1 before the fetch makes the next pull-up ask for page 2.
		pageNum = 1;
		getSignList(REFRESH, pageNum);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		// pageNum is not changed here; the handler raises it only after a non-empty reply, so an
		// empty or failed load-more asks for the same page again. Example: pageNum 2 requests page
		// 3, and becomes 3 only if page 3 has items.
		getSignList(LOADMORE, pageNum + 1);
	}

	/**
	 * The adapter is given this same list, so later appends show up after notifyDataSetChanged.
	 */
	List<SignBean> beanList = new ArrayList<SignBean>();

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			boolean flag = false;
			switch (msg.what) {
			case REFRESH:
				try {
					JSONObject obj = new JSONObject(json);
					// getBoolean throws if the field is missing; the catch then leaves isSign at
					// its previous value.
					flag = obj.getBoolean("success");
					isSign = flag;
					if (isSign) {
						System.out.println("今日已签到");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case LOADMORE:
				try {
					JSONObject obj = new JSONObject(json);
					flag = obj.getBoolean("success");
					String msgs = obj.getString("msg");
					Toast.makeText(SignList.this, msgs, Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				// Stopped before parsing, so the indicator ends even if the JSON is malformed.
				plv.onRefreshComplete();
				try {
					JSONObject obj = new JSONObject(json);
					JSONArray array = obj.getJSONArray("data");
					// An empty page leaves beanList untouched, even on refresh, and only toasts
					// NoData for a refresh or NoMoreData for a load-more.
					if (array.length() > 0) {
						if (msg.arg1 == REFRESH) {
							beanList.clear();
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							SignBean bean = new SignBean();
							bean.setId(item.getLong("id"));
							// The sign_count value is stored as the bean's content text.
							bean.setContent(item.getString("sign_count"));
							bean.setTime(item.getString("sign_time"));
							beanList.add(bean);
						}

						// A refresh, or a load more before any adapter, installs a new adapter.
						// Other loads call notifyDataSetChanged on the adapter already there.
						if (msg.arg1 == REFRESH || adapter == null) {

							adapter = new SignListAdapter(SignList.this,
									beanList);
							plv.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// Only a non-empty load-more moves pageNum forward; a refresh leaves it at
						// 1.
						if (msg.arg1 == LOADMORE) {
							pageNum++;
						}
					} else {
						if (msg.arg1 == REFRESH) {
							Toast.makeText(SignList.this, R.string.NoData,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SignList.this, R.string.NoMoreData,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
}
