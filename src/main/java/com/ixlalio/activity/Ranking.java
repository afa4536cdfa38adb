/*
 * Shows a paged leaderboard that can be sorted three ways. getRankingList posts to
 * HttpUrl.RankingList with the sort type and page number appended, and tags the accepted reply
 * with a load type in arg1. The handler then either replaces rankList (REFRESH) or appends to it
 * (LOADMORE). pageNumber, type, rankList and adapter are shared by the click, pull and
 * activity-result entry points and the handler. Each path that changes the sort or reloads resets
 * pageNumber to 1 and asks for a REFRESH.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.adapter.RankingAdapter;
import com.ixlalio.bean.Rank;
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

public class Ranking extends FinalActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    @ViewInject(id = R.id.tvTitle)
    TextView tvTitle;
    @ViewInject(id = R.id.plvRanking)
    PullToRefreshListView plvRanking;
    RankingAdapter adapter;
    List<Rank> rankList = new ArrayList<>();
    /**
     * The last page loaded. Pull-up asks for pageNumber+1, and the handler advances it only when
     * that page returns rows.
     */
    int pageNumber=1;
    /**
     * Tags carried in Message.arg1 so the handler knows whether to replace or append.
     */
    private int REFRESH=1;
    private int LOADMORE=2;
    /**
     * Sort key sent to the server, 1, 2 or 3 as set by the three rank buttons; it is also passed
     * to RankingAdapter.
     */
    private int type=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ranking);
        initView();
        initData();
    }

    private void initView() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");
        tvTitle.setTypeface(typeface);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.rbRankByLv).setOnClickListener(this);
        findViewById(R.id.rbRankByGold).setOnClickListener(this);
        findViewById(R.id.rbRankByWinNum).setOnClickListener(this);
        // BOTH enables pull-down (reload page 1) and pull-up (next page) on the same list.
        plvRanking.setMode(PullToRefreshBase.Mode.BOTH);
        plvRanking.setOnRefreshListener(this);
    }
    private void initData(){
        getRankingList(pageNumber,type,REFRESH);
    }
    private void getRankingList(int pageNo,int type, int loadType) {
        AsyncHttpClient httpClient= AsyncHttpClientUtil.getInstance(this);
        // The path is built by plain concatenation: type 2 and page 3 give HttpUrl.RankingList +
        // "2-3". No request parameters are sent.
        httpClient.post(HttpUrl.RankingList+type+"-"+pageNo, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json=new String(bytes);
                if (HttpClientInterceptor.interceptor(json,Ranking.this,1)){
                    Message msg=new Message();
                    msg.obj=json;
                    msg.what=1;
                    // loadType is captured by the callback, so each reply is handled with the mode
                    // of the request that produced it, even if the user has started another one.
                    msg.arg1=loadType;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                plvRanking.onRefreshComplete();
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
                        JSONObject jsonObject=new JSONObject(json);
                        // A reply without data.list throws JSONException here and leaves rankList
                        // and the adapter as they were.
                        JSONArray arrayList=jsonObject.getJSONObject("data").getJSONArray("list");
                        if (msg.arg1==REFRESH){
                            // Clearing only after the array has been read keeps the old rows if
                            // the body lacks the list.
                            rankList.clear();
                        }
                        if (arrayList.length()>0){
                            for (int i=0;i<arrayList.length();i++){
                                JSONObject object=arrayList.getJSONObject(i);
                                Rank rank=new Rank();
                                rank.setId(object.getLong("userId"));
                                rank.setGold(object.getInt("gold"));
                                rank.setLevel(object.getInt("total_level"));
                                rank.setName(object.getString("Name"));
                                rank.setPhoto(object.getString("Photo"));
                                rank.setSex(object.getString("Sex"));
                                rank.setWin_num(object.getInt("win_num"));
                                rankList.add(rank);
                            }
                            // A REFRESH builds a new adapter so it picks up the current type after
                            // a sort change. A LOADMORE with no adapter yet builds one too;
                            // otherwise the existing adapter just re-reads the appended rows.
                            if (msg.arg1==REFRESH || adapter==null){
                                adapter=new RankingAdapter(Ranking.this,rankList,type);
                                plvRanking.setAdapter(adapter);
                            }else {
                                adapter.notifyDataSetChanged();
                            }
                            // With pageNumber 1, pull-up requests page 2. If page 2 has rows,
                            // pageNumber becomes 2 and the next pull-up requests page 3; an empty
                            // page 2 leaves it at 1.
                            if (msg.arg1!=REFRESH){
                                pageNumber++;
                            }
                        }else {
                            if (msg.arg1==REFRESH){
                                // rankList was already cleared, so notifying makes the list show
                                // empty rather than the previous sort's rows.
                                if (adapter!=null){
                                    adapter.notifyDataSetChanged();
                                }
                                Toast.makeText(Ranking.this,R.string.NoData,Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(Ranking.this,R.string.NoMoreData,Toast.LENGTH_SHORT).show();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.rbRankByLv:
                // Tapping the sort that is already selected does nothing; a new sort restarts at
                // page 1 as a REFRESH.
                if (type!=1){
                    type=1;
                    pageNumber=1;
                    getRankingList(pageNumber,type,REFRESH);
                }
                break;
            case R.id.rbRankByGold:
                if (type!=2){
                    type=2;
                    pageNumber=1;
                    getRankingList(pageNumber,type,REFRESH);
                }
                break;
            case R.id.rbRankByWinNum:
                if (type!=3){
                    type=3;
                    pageNumber=1;
                    getRankingList(pageNumber,type,REFRESH);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from any started activity reloads from the first page.
        pageNumber=1;
        getRankingList(pageNumber, type,REFRESH);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageNumber=1;
        getRankingList(pageNumber,type,REFRESH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getRankingList(pageNumber+1,type,LOADMORE);
    }
}
