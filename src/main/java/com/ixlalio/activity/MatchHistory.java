/*
 * Shows a paged match history in a pull-to-refresh list and opens an opponent's profile when a row
 * is tapped. getHistory posts the page request and hands any response that passes
 * HttpClientInterceptor to handler, with the load type carried in arg1. The handler parses the
 * rows into historyList, then either creates the adapter or notifies it. It advances pageNum only
 * when a load-more page brings rows. Pulling down restarts from page 1 and replaces the rows,
 * while pulling up appends the next page.
 */
package com.ixlalio.activity;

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
import com.ixlalio.adapter.MatchHistoryAdapter;
import com.ixlalio.bean.History;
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

public class MatchHistory extends FinalActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

    @ViewInject(id = R.id.tvTitle)
    TextView tvTitle;
    @ViewInject(id = R.id.plvMatch_History)
    PullToRefreshListView plvHistory;
    MatchHistoryAdapter adapter;
    /**
     * The adapter is built over this same list object, so it is cleared and refilled in place
     * rather than replaced, which keeps adapter and data in step.
     */
    List<History> historyList = new ArrayList<History>();

    /**
     * Holds the last page that returned rows; it starts at 1 because the first request loads page
     * 1.
     */
    int pageNum = 1;
    /**
     * REFRESH serves both as the message type that handler accepts and as a load type in arg1,
     * while LOADMORE is used only as a load type.
     */
    private final int REFRESH = 1, LOADMORE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, which is why it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.match_history);
        initView();
        initData();
    }

    private void initView() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");
        tvTitle.setTypeface(typeFace);
        findViewById(R.id.imgMH_Return).setOnClickListener(this);
        // BOTH turns on pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh through the listener set below.
        plvHistory.setMode(PullToRefreshBase.Mode.BOTH);
        plvHistory.setOnItemClickListener(this);
        plvHistory.setOnRefreshListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter stays null until some page has returned rows, so a screen closed before that has
        // no queue to stop.
        if (adapter != null) {
            adapter.stopQueue();
        }
    }

    private void initData() {
        getHistory(REFRESH, pageNum);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String json = (String) msg.obj;
            // Every message is sent with what set to REFRESH, so only this case runs; arg1 tells a
            // refresh from a load-more.
            switch (msg.what) {
                case REFRESH:
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        JSONArray jArray = jsonData.getJSONArray("list");
                        // An empty list leaves historyList and pageNum untouched and only shows a
                        // toast.
                        if (jArray.length() > 0) {
                            //成功获得刷新
                            if (msg.arg1 == REFRESH) {
                                // Only a refresh discards the old rows; a load-more appends after
                                // them.
                                historyList.clear();
                            }
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);
                                History history = new History();
                                history.setId(object.getLong("id"));
                                history.setLevel(object.getInt("totalLevel"));
                                history.setScore(object.getInt("score"));
                                history.setInsert_time(object.getString("insert_time"));
                                history.setResule(object.getString("resule"));
                                history.setMyName(object.getString("myName"));
                                history.setOppName(object.getString("oppName"));
                                history.setOppPhoto(object.getString("oppPhoto"));
                                history.setRoomId(object.getString("roomId"));
                                history.setOppId(object.getLong("oppId"));
                                historyList.add(history);
                            }
                            // One adapter, with its image queue, serves the screen over historyList.
                            if (adapter == null) {
                                adapter = new MatchHistoryAdapter(MatchHistory.this, historyList);
                                plvHistory.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // Example: after the first load pageNum is 1, so a pull up asks for
                            // page 2; if rows come back pageNum becomes 2. If page 3 later comes
                            // back empty, pageNum stays 2, so the next pull asks for page 3 again.
                            if (msg.arg1 != REFRESH) {
                                //加载更多页时
                                pageNum++;
                            }
                        } else {
                            //无更多数据可加载 （或者是数据库暂无数据这种情况）
                            if (msg.arg1 == REFRESH) {
                                //数据库暂无数据
                                Toast.makeText(MatchHistory.this, R.string.NoData, Toast.LENGTH_SHORT).show();
                            } else {
                                //无更多数据可加载
                                Toast.makeText(MatchHistory.this, R.string.NoMoreData, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed response is only logged, so the list keeps its previous
                        // rows.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 为ListView填充数据,loadType为加载类型（刷新或加载更多）
     *
     * @param loadType
     */
    private void getHistory(int loadType, int pageNo) {
        AsyncHttpClient client = AsyncHttpClientUtil.getInstance(MatchHistory.this);
        // Page numbers go into the path, so page 2 becomes GetMyMatchRecord + "pk-2".
        client.post(HttpUrl.GetMyMatchRecord + "pk-" + pageNo, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                // Only responses that HttpClientInterceptor accepts reach the handler; the rest
                // are dropped here.
                if (HttpClientInterceptor.interceptor(json, MatchHistory.this, 1)) {
                    Message message = new Message();
                    message.what = REFRESH;
                    message.obj = json;
                    message.arg1 = loadType;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request is only logged; the list and pageNum stay as they were.
                throwable.printStackTrace();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success and after failure alike, so the pull indicator is
                // always closed.
                plvHistory.onRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(MatchHistory.this, OthersInfo.class);
        // The click position is one above the index into historyList, so position 1 selects the
        // first record; the opponent's id is passed as the "id" extra.
        intent.putExtra("id", historyList.get(position - 1).getOppId());
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // The reset happens before the request, so a later load-more counts on from page 1.
        pageNum = 1;
        getHistory(REFRESH, pageNum);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // This asks for the next page; the handler advances pageNum once its rows arrive.
        getHistory(LOADMORE, pageNum + 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgMH_Return:
                MatchHistory.this.finish();
                break;
            default:
                break;
        }
    }
}
