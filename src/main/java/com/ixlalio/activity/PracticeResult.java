/*
 * Shows the outcome of one finished practice session, looked up by the pkHistoryId extra of the
 * launching intent. onCreate binds the annotated views, then initData posts the id to
 * HttpUrl.HistoryById. A reply that passes HttpClientInterceptor.interceptor is handed to handler
 * as a what=1 message. The handler fills the score and accuracy labels and turns each returned
 * question into a list of option rows for FragmentPracticeAdapter, so all view updates happen in
 * handleMessage.
 */
package com.ixlalio.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.adapter.FragmentPracticeAdapter;
import com.ixlalio.bean.PracticeBean;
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

public class PracticeResult extends FragmentActivity implements View.OnClickListener {
    @ViewInject(id = R.id.tvTitle)
    TextView tvTitle;
    @ViewInject(id = R.id.tvScore)
    TextView tvScore;
    @ViewInject(id = R.id.tvAccuracy)
    TextView tvAccuracy;
    @ViewInject(id = R.id.tvDetail)
    TextView tvDetail;
    @ViewInject(id = R.id.lvPractice_Result)
    ListView lv;
    /**
     * Filled from data.pkresult when a successful reply is parsed; zero until then.
     */
    int rightNum;
    int score;
    int totalQuestionNum;
    /**
     * Holds one inner list per question, with one PracticeBean per option; it is appended to on
     * each parsed reply and never cleared here.
     */
    List<List<PracticeBean>> practiceTwoList=new ArrayList<>();
    FragmentPracticeAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.practice_result);
        // This class extends FragmentActivity rather than FinalActivity, so the @ViewInject fields
        // are bound by this explicit call. It has to come after setContentView and before initView
        // touches tvTitle.
        FinalActivity.initInjectedView(this);
        initView();
        initData();
    }
    private void initView() {
        Typeface typeface= Typeface.createFromAsset(getAssets(),"fonts/fzcyjt.ttf");
        tvTitle.setTypeface(typeface);
        findViewById(R.id.imgBack).setOnClickListener(this);
    }
    private void initData() {
        // Throws if the intent carries no extras at all. With extras but no pkHistoryId key,
        // Bundle.getLong gives 0 and that id is still requested.
        long id=getIntent().getExtras().getLong("pkHistoryId");
        getResult(id);
    }
    private void getResult(long pkHistoryId) {
        AsyncHttpClient httpClient= AsyncHttpClientUtil.getInstance(this);
        RequestParams params=new RequestParams();
        params.put("pkHistoryId",pkHistoryId);
        httpClient.post(HttpUrl.HistoryById, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json=new String(bytes);
                // Only bodies the interceptor accepts reach handler; a rejected body leaves the
                // labels and list at their layout defaults.
                if (HttpClientInterceptor.interceptor(json,PracticeResult.this,1)){
                    Message msg=new Message();
                    msg.obj=json;
                    msg.what=1;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Failures are only logged; nothing is shown to the user.
                throwable.printStackTrace();
            }
        });
    }
    /**
     * Created with the no-argument constructor while the activity is constructed, so it runs on
     * the main thread's looper and handleMessage can update views directly.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String json=(String)msg.obj;
            boolean isSuccess=false;
            String message="";
            switch (msg.what){
                case 1:
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        // Reading success and msg first means a reply missing either key throws
                        // JSONException and nothing is displayed. msg is shown as a toast only
                        // when success is false.
                        isSuccess=jsonObject.getBoolean("success");
                        message=jsonObject.getString("msg");
                        if (isSuccess){
                            JSONObject objectData=jsonObject.getJSONObject("data");
                            JSONObject objectResult=objectData.getJSONObject("pkresult");
                            rightNum=objectResult.getInt("rightAnswerNum");
                            score=objectResult.getInt("score");
                            totalQuestionNum=objectResult.getInt("totalQuestionNum");
                            tvScore.setText("得分："+score);
                            DecimalFormat df=new DecimalFormat("0.00");
                            // Accuracy is the share of right answers as a percentage with two
                            // decimals. For example, 7 right out of 9 gives 7*100f/9 = 77.777…,
                            // and the label reads 正确率：77.78%.
                            tvAccuracy.setText("正确率："+df.format(rightNum*100f/totalQuestionNum)+"%");
                            JSONArray arrayQuestions=objectData.getJSONArray("questions");
                            // An empty questions array leaves the list view without an adapter.
                            if (arrayQuestions.length()>0){
                                for (int i=0;i<arrayQuestions.length();i++){
                                    JSONObject object=arrayQuestions.getJSONObject(i);
                                    List<PracticeBean> practiceList=new ArrayList<>();
                                    // These per-question values are copied into every option bean,
                                    // so each row carries the question, both answers and the score
                                    // on its own.
                                    int myScore=object.getInt("myscore");
                                    int type=object.getInt("type");
                                    String myAnswer=object.getString("myanswer");
                                    String rightAnswer=object.getString("rightanswer");
                                    JSONObject objectQuestion=object.getJSONObject("question");
                                    String question=objectQuestion.getString("title");
                                    long questionId=objectQuestion.getLong("id");
                                    JSONArray arrayOptions=object.getJSONArray("options");
                                    // A question with no options still adds an empty inner list.
                                    for (int j=0;j<arrayOptions.length();j++){
                                        JSONObject obj=arrayOptions.getJSONObject(j);
                                        PracticeBean bean=new PracticeBean();
                                        bean.setMyScore(myScore);
                                        bean.setType(type);
                                        bean.setMyAnswer(myAnswer);
                                        bean.setRightAnswer(rightAnswer);
                                        bean.setQuestion(question);
                                        bean.setQuestionId(questionId);
                                        bean.setOptionId(obj.getLong("id"));
                                        bean.setOptionTitle(obj.getString("title"));
                                        bean.setOptionValue(obj.getString("value"));
                                        practiceList.add(bean);
                                    }
                                    practiceTwoList.add(practiceList);
                                    // The adapter is rebuilt over the whole accumulated list after
                                    // each question, so once the loop ends the list view shows
                                    // every question.
                                    adapter=new FragmentPracticeAdapter(PracticeResult.this,practiceTwoList);
                                    lv.setAdapter(adapter);
                                }
                            }
                        }else {
                            Toast.makeText(PracticeResult.this,message,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply stops parsing at the failing key; questions added
                        // before it stay in practiceTwoList.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgBack:
                finish();
                break;
        }
    }
}
