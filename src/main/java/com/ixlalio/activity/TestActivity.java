/*
 * Runs a timed exam screen. It loads one question at a time from the server, lets the user pick
 * one or several options, and submits each answer. After the last answer, or when the clock
 * reaches zero, it fetches the score and a certificate image and shows them in a dialog. Every
 * network callback and every timer tick posts a Message to handler, which updates the views on the
 * main thread. The fields curNum, questionId and pkHistoryId carry the exam's progress from one
 * request to the next, so each request depends on the response before it.
 */
package com.ixlalio.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.adapter.PracticeOptionAdapter;
import com.ixlalio.bean.Option;
import com.ixlalio.bean.Question;
import com.ixlalio.customview.CircleImageView;
import com.ixlalio.customview.ListViewForScrollView;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.HttpClientInterceptor;
import com.ixlalio.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试页面
 */
public class TestActivity extends FinalActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(id = R.id.cimgPortrait)
    CircleImageView cimgPortrait;
    /**
     * Message codes that handler switches on; each network callback or timer tick tags its Message
     * with one of these.
     */
    final int GET_QUESTION = 0x001;//获取题目
    final int ANSWER_QUESTION = 0x002;//提交答案
    final int COUNT_DOWN_TIME = 0x003;//倒计时
    final int GET_RESULT = 0x004;//考试结果
    final int LOAD_IMAGE = 0x005;//加载图片
    @ViewInject(id = R.id.tvName)
    TextView tvName;
    @ViewInject(id = R.id.tvQuestion_Index)
    TextView tvIndex;
    @ViewInject(id = R.id.tvQuestion)
    TextView tvQuestion;
    @ViewInject(id = R.id.imgQuestion)
    ImageView img;
    @ViewInject(id = R.id.lvOption)
    ListViewForScrollView lvOption;
    @ViewInject(id = R.id.tvNextQuestion)
    TextView tvNext;
    @ViewInject(id = R.id.tvTime)
    TextView tvTime;
    @ViewInject(id = R.id.tvGet_Score)
    TextView tvGet_Score;
    @ViewInject(id = R.id.tvLevel)
    TextView tvLevel;
    @ViewInject(id = R.id.tvPass_Score)
    TextView tvPass_Score;
    @ViewInject(id = R.id.tvTitle)
    TextView tvTitle;
    @ViewInject(id = R.id.tvTotal_Score)
    TextView tvTotal_Score;

    /**
     * Views of the result dialog; they are found once in initView inside result_view, which is
     * inflated once and reused as the dialog's content.
     */
    TextView tvMark, tvScore, tvSure, tvRightNum;
    ImageView imgCertificate, imgTest_Again;
    private ImageLoader mImageLoader;
    PracticeOptionAdapter adapter;
    Timer timer;
    TimerTask timerTask;
    Dialog dialog_result;
    View result_view;
    /**
     * Sent to the server under the key classifyId on every question request; it comes from the
     * starting intent.
     */
    long typeId;//专业分类id
    /**
     * Set only by GetSecondClassify from the server's second-level classify response.
     */
    private long classifyId;//专业分类id
    /**
     * Zero until the first question arrives, so the first request carries no questionId.
     */
    private long questionId;//当前题目ID
    private SharedPreferences sp = null;
    List<Option> optionList = new ArrayList<Option>();
    /**
     * Both are -1 until the exam length arrives; getTestTime then sets them, and each
     * COUNT_DOWN_TIME tick lowers them by one second.
     */
    static int minute = -1, second = -1;
    /**
     * One-based index of the question on screen; it runs from 1 up to totalQuestionNum and is sent
     * with every question and answer request.
     */
    int curNum = 1;//当前题目编号
    int totalQuestionNum;//题目总数
    int testTime = 0;
    Question question;
    boolean isMultiselect = false;
    /**
     * One flag per option of the current question, used only in multi-select mode; the array is
     * rebuilt with each new question, so its length matches optionList.
     */
    boolean[] optionChecks;
    /**
     * Zero until the first question response supplies the server's exam record id, which is then
     * sent with later question and answer requests and used to fetch the result.
     */
    long pkHistoryId = 0;//考试历史记录ID
    /**
     * checkPosition is -1 while no single-choice option is picked; passingGrade and totalScore
     * stay -1 until the first question response arrives.
     */
    int checkPosition = -1, passingGrade = -1, totalScore = -1;//单选项的选择位置,及格分数,总分
    int right_multiple = 0, right_single = 0;
    /**
     * type holds the current question's type from the server (1 shows an image, 2 is multi-select)
     * and is sent back with the answer.
     */
    int type = 1, data_type = 1;
    private boolean isInjury_Insurance = false;

    /**
     * initView runs before initData so that the image loader, the preferences and the click
     * listeners exist before any server response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.test_activity);
        initView();
        initData();
    }

    private void initView() {
        // The "USER" preferences supply the photo, real name and level shown in the header when
        // each question loads.
        sp = this.getSharedPreferences("USER", Context.MODE_PRIVATE);
        RequestQueue mQueue = Volley.newRequestQueue(this);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
        this.findViewById(R.id.tvNextQuestion).setOnClickListener(this);
        this.findViewById(R.id.imgReturn).setOnClickListener(this);
        lvOption.setOnItemClickListener(this);
        // The result layout is inflated here, not when the result arrives, so its buttons already
        // have their listeners when the dialog is built.
        result_view = View.inflate(this, R.layout.test_result, null);
        imgCertificate = (ImageView) result_view.findViewById(R.id.imgCertificate);
        tvMark = (TextView) result_view.findViewById(R.id.tvTest_Mark);
        tvScore = (TextView) result_view.findViewById(R.id.tvTest_Score);
        tvSure = (TextView) result_view.findViewById(R.id.tvTest_Sure);
        tvRightNum = (TextView) result_view.findViewById(R.id.tvTest_RightNum);
        imgTest_Again = (ImageView) result_view.findViewById(R.id.imgTest_Again);
        result_view.findViewById(R.id.imgTest_Again).setOnClickListener(this);
        result_view.findViewById(R.id.imgTest_Return).setOnClickListener(this);
    }

    /**
     * 初始化考试数据
     */
    private void initData() {
        // The starting intent must carry extras, or getExtras() returns null here; a missing
        // classifyId reads as 0 and a missing flag reads as false.
        tvTitle.setText(getIntent().getExtras().getString("typeName") + "考试");
        typeId = getIntent().getExtras().getLong("classifyId");
        isInjury_Insurance=getIntent().getExtras().getBoolean("isInjury_Insurance");
        // The question request and the time request start together; the countdown begins only when
        // the time response arrives, not when the first question is shown.
        GetQuestion();
        getTestTime();
    }

    /**
     * 获取考试时间
     */
    private void getTestTime() {
        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        httpClient.post(HttpUrl.GetTest_Time, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform's default charset before the interceptor
                // checks it; the timer starts only if the interceptor accepts the response.
                String json = new String(bytes);
                if (HttpClientInterceptor.interceptor(json, TestActivity.this, 1)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        testTime = jsonObject.getInt("data");
                        // The "data" value is read as seconds and only whole minutes are kept: 125
                        // gives minute 2 and second 0, so the clock starts at 2:00.
                        minute = testTime / 60;
                        second = 0;
                        StartTimer();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 获取二级专业分类
     *
     * @param id 一级专业分类id
     */
    private void GetSecondClassify(long id) {
        // Looks up the second-level classify for the given id, stores its id in classifyId and
        // then requests a question again.
        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        RequestParams params = new RequestParams();
        params.put("classifyId", id);
        httpClient.post(HttpUrl.getSecondClassify, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                if (HttpClientInterceptor.interceptor(json, TestActivity.this, 1)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject objectData = jsonObject.getJSONObject("data");
                        classifyId = objectData.getLong("id");
                        GetQuestion();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 获取题目
     */
    private void GetQuestion() {
        // Clears the single-choice pick so that a choice made on the previous question is never
        // submitted for the new one.
        checkPosition = -1;
        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        RequestParams params = new RequestParams();
        params.put("curNum", curNum);
        // questionId and pkHistoryId are sent only once they are nonzero, which is after the first
        // question response has set them.
        if (questionId != 0) {
            params.put("questionId", questionId);
        }
        if (pkHistoryId != 0) {
            params.put("pkHistoryId", pkHistoryId);
        }
        params.put("classifyId", typeId);
        String url="";
        // The injury-insurance flag from the intent picks the training endpoint instead of the
        // normal exam endpoint; saveAnswer makes the same choice for the answer endpoint.
        if (isInjury_Insurance){
            url=HttpUrl.getWorkrelatedinjuryTraining;
        }else {
            url=HttpUrl.Test_GetQuestion;
        }
        System.out.println("考试携带参数：" + params.toString());
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                if (HttpClientInterceptor.interceptor(json, TestActivity.this, 1)) {
                    // Parsing and view updates happen in handler rather than in this callback; a
                    // rejected response posts nothing, so the previous question stays on screen.
                    Message message = new Message();
                    message.obj = json;
                    message.what = GET_QUESTION;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 提交答案
     */
    private void saveAnswer(long question_Id, String option_Id) {
        // option_Id holds either one option id or, for a multi-select question, the chosen ids
        // joined by commas, such as "11,13".
        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        RequestParams params = new RequestParams();
        params.put("curNum", curNum);
        params.put("questionId", question_Id);
        params.put("optionId", option_Id);
        // Sends the type of the question being answered, which the last GET_QUESTION message
        // stored.
        params.put("type", type);
        if (pkHistoryId != 0) {
            params.put("pkHistoryId", pkHistoryId);
        }
        System.out.println("考试结果携带参数：" + params.toString());
        String url="";
        if (isInjury_Insurance){
            url=HttpUrl.answerTrainingExam;
        }else {
            url=HttpUrl.Test_AnswerQuestion;
        }
        // On success handler moves to the next question or to the result; the next button stays
        // disabled until one of those paths or onFailure enables it again.
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                if (HttpClientInterceptor.interceptor(json, TestActivity.this, 1)) {
                    Message message = new Message();
                    message.obj = json;
                    message.what = ANSWER_QUESTION;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                // The answer was not saved: it can be given again.
                lvOption.setEnabled(true);
                tvNext.setEnabled(true);
                tvNext.setBackground(getResources().getDrawable(R.drawable.orange_circular_edittext));
            }
        });

    }

    /**
     * 获取考试结果
     */
    private void getResult(long id) {
        // Asks for the final result of the exam record that the question responses returned.
        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        RequestParams params = new RequestParams();
        params.put("pkHistoryId", id);
        httpClient.post(HttpUrl.Test_Result, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                if (HttpClientInterceptor.interceptor(json, TestActivity.this, 1)) {
                    Message message = new Message();
                    message.obj = json;
                    message.what = GET_RESULT;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }

            // onFinish runs after either onSuccess or onFailure, so the certificate request always
            // follows the result request, even when the result fails.
            @Override
            public void onFinish() {
                super.onFinish();
                getCertificate();
            }
        });
    }

    /**
     * Requests the user's certificates and posts the path of the first one for display in the
     * result dialog; an empty list only shows a toast.
     */
    private void getCertificate() {
        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        httpClient.post(HttpUrl.Select_Certificate, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                if (HttpClientInterceptor.interceptor(json, TestActivity.this, 1)) {
                    try {
                        String path = "";
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray arrayData = jsonObject.getJSONArray("data");
                        if (arrayData.length()>0){
                            // The loop visits every entry, but only index 0 sets path, so later
                            // certificates are ignored.
                            for (int j = 0; j < arrayData.length(); j++) {
                                JSONObject object = arrayData.getJSONObject(j);
                                if (j == 0) {//取第一个证书
                                    path = object.getString("certificate");
                                }
                            }
                            Message message = new Message();
                            message.obj = path;
                            message.what = LOAD_IMAGE;
                            handler.sendMessage(message);
                        }else {
                            Toast.makeText(TestActivity.this,"暂无证书",Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 开始计时
     */
    private void StartTimer() {
        // Shows the starting value unpadded, such as "2:0"; the first tick follows at once because
        // the delay is zero, and it replaces this text with the padded format.
        tvTime.setText(minute + ":" + second);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = COUNT_DOWN_TIME;
                handler.sendMessage(msg);
            }
        };
        timer = new Timer();
        // The TimerTask runs on the timer's own thread, so it only posts a message; handler
        // changes the views on the main thread once per second.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Created during construction of the activity on the main thread without an explicit Looper,
     * so it binds to the main looper and every case here runs on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = null;
            JSONObject objectData = null;
            // msg.obj is a String for every case except the timer tick, where it is null; only the
            // tick case skips parsing json.
            String json = (String) msg.obj;
            switch (msg.what) {
                case GET_QUESTION:
                    try {
                        jsonObject = new JSONObject(json);
                        boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess) {
                            objectData = jsonObject.getJSONObject("data");
                            // The whole response is parsed before anything is shown; any missing
                            // key throws JSONException, and the screen then keeps the previous
                            // question.
                            data_type = objectData.getInt("type");
                            JSONObject objectQuestion = objectData.getJSONObject("question");
                            questionId = objectQuestion.getLong("id");
                            question = new Question();
                            question.setId(objectQuestion.getLong("id"));
                            question.setClassifyId(objectQuestion.getLong("classify_id"));
                            question.setChildClassifyId(objectQuestion.getLong("child_classify_id"));
                            question.setContributor(objectQuestion.getString("contributor"));
                            question.setInsertTime(objectQuestion.getString("insert_time"));
                            question.setTitle(objectQuestion.getString("title"));
                            if (objectQuestion.has("img")) {
                                question.setImgUrl(objectQuestion.getString("img"));//img
                            } else {
                                question.setImgUrl("");
                            }
                            // The question type picks the display mode below: 1 shows the question
                            // image, 2 adds a red multi-select marker and sets isMultiselect, and
                            // any other value is shown as plain single choice.
                            type = objectQuestion.getInt("type");
                            question.setType(type);
                            question.setUserId(objectQuestion.getLong("user_id"));
                            String answer = objectQuestion.getString("answer");
                            question.setAnswer(answer);
                            totalQuestionNum = objectData.getInt("totalQuestionNum");
                            tvIndex.setText(curNum + "/" + totalQuestionNum);
                            // Stored so that the following question and answer requests, and
                            // finally getResult, refer to the same exam record.
                            pkHistoryId = objectData.getLong("pkHistoryId");
                            ImageUtils.displayImg(cimgPortrait, TestActivity.this, sp.getString("Photo", ""), mImageLoader, R.drawable.default_point);
                            tvName.setText(sp.getString("RealName", "游客"));
                            tvLevel.setText("lv." + sp.getInt("lv", 1));
                            passingGrade = objectData.getInt("passingGrade");
                            tvPass_Score.setText(passingGrade + "");
                            totalScore = objectData.getInt("totalScore");
                            tvTotal_Score.setText(totalScore + "");
                            tvGet_Score.setText(objectData.getInt("curScore") + "");//设置获取分数

                            if (type == 1) {
                                tvQuestion.setText(curNum + "." + question.getTitle());
                                img.setVisibility(View.VISIBLE);
                                // The image URL is the server address followed by the relative
                                // path; a question without "img" gets an empty path, so only the
                                // server address is passed.
                                ImageUtils.displayImg(img, TestActivity.this, HttpUrl.SystemIP + question.getImgUrl(), mImageLoader, R.drawable.default_horizontalimg);
                                isMultiselect = false;
                            } else {
                                img.setVisibility(View.GONE);
                                if (type == 2) {
                                    tvQuestion.setText(Html.fromHtml(curNum + "." + question.getTitle() + "<font color='#ff0000'>【多选】</font>"));
                                    isMultiselect = true;
                                } else {
                                    tvQuestion.setText(curNum + "." + question.getTitle());
                                    isMultiselect = false;
                                }
                            }
                            optionList.clear();
                            JSONArray arrayOption = objectData.getJSONArray("options");
                            // A new flag array sized to the options replaces the old one, so
                            // choices from the previous question cannot carry over.
                            optionChecks = new boolean[arrayOption.length()];
                            for (int j = 0; j < arrayOption.length(); j++) {
                                optionChecks[j] = false;
                                JSONObject object = arrayOption.getJSONObject(j);
                                Option option = new Option();
                                option.setId(object.getLong("id"));
                                option.setOption(object.getString("title"));
                                option.setQuestionId(object.getLong("question_id"));
                                option.setValue(object.getString("value"));
                                optionList.add(option);
                            }
                            // The answer holds option values, and several values are joined by
                            // commas: for an answer "v1,v3" each part is matched against every
                            // option's value and the matching titles are joined with semicolons,
                            // only for logging.
                            if (answer.contains(",")) {
                                String[] str = answer.split(",");
                                String s = "";
                                for (int i = 0; i < str.length; i++) {
                                    for (int j = 0; j < optionList.size(); j++) {
                                        if (String.valueOf(optionList.get(j).getValue()).equals(str[i])) {
                                            s += optionList.get(j).getOption() + ";";
                                        }
                                    }
                                }
                                System.out.println("正确答案：" + s);
                            } else {
                                for (int j = 0; j < optionList.size(); j++) {
                                    if (String.valueOf(optionList.get(j).getValue()).equals(answer)) {
                                        System.out.println("正确答案：" + optionList.get(j).getOption());
                                    }
                                }
                            }
                            // A new adapter is built with the correct answer and the selection
                            // mode, and then the list and the next button become usable again
                            // because submitting disabled them.
                            adapter = new PracticeOptionAdapter(optionList, TestActivity.this, question.getAnswer(), isMultiselect);
                            lvOption.setEnabled(true);//有新选项，恢复可选状态
                            lvOption.setAdapter(adapter);
                            //恢复下一题按钮为可点击
                            tvNext.setEnabled(true);
                            tvNext.setBackground(getResources().getDrawable(
                                    R.drawable.orange_circular_edittext));
                        } else {
                            // A response with success false ends the exam screen at once.
                            Toast.makeText(TestActivity.this, "暂无相关试题", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ANSWER_QUESTION://提交答案
                    try {
                        jsonObject = new JSONObject(json);
                        boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess) {
                            // With 10 questions, answers 1 to 9 each raise curNum and request the
                            // next question; the answer to question 10 leads to the result
                            // instead.
                            if (curNum < totalQuestionNum) {
                                curNum++;
                                GetQuestion();
                            } else {
                                // The exam is over: its clock stops before the result is asked for.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                getResult(pkHistoryId);
                            }
                        } else {
                            // A rejected submit only shows a toast; curNum is unchanged, so the
                            // same question stays the current one.
                            Toast.makeText(TestActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case COUNT_DOWN_TIME:
                    // The clock counts down in minute and second: a tick at 0:00 ends the exam, a
                    // tick at second 0 borrows a minute (2:00 becomes 01:59), and any other tick
                    // lowers second by one.
                    if (minute == 0) {
                        if (second == 0) {
                            tvTime.setText("Time out !");
                            AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
                            // The dialog cannot be cancelled, so the result is fetched only when
                            // the user confirms it; the timer is stopped right away so no more
                            // ticks arrive.
                            builder.setTitle("提示").setCancelable(false).setMessage("考试时间结束，自动提交试卷").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getResult(pkHistoryId);
                                }
                            }).show();
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            if (timerTask != null) {
                                timerTask = null;
                            }
                        } else {
                            second--;
                            if (second >= 10) {
                                // Inside this branch minute is zero, so the text is always "00:"
                                // plus a two-digit second, such as "00:07".
                                tvTime.setText("0" + minute + ":" + second);
                            } else {
                                tvTime.setText("0" + minute + ":0" + second);
                            }
                        }
                    } else {
                        if (second == 0) {
                            second = 59;
                            minute--;
                            // Minutes under 10 get a leading zero; second is 59 here, so it never
                            // needs one.
                            if (minute >= 10) {
                                tvTime.setText(minute + ":" + second);
                            } else {
                                tvTime.setText("0" + minute + ":" + second);
                            }
                        } else {
                            second--;
                            // Both parts are padded to two digits on their own: minute 5 with
                            // second 3 shows "05:03", minute 12 with second 30 shows "12:30".
                            if (second >= 10) {
                                if (minute >= 10) {
                                    tvTime.setText(minute + ":" + second);
                                } else {
                                    tvTime.setText("0" + minute + ":" + second);
                                }
                            } else {
                                if (minute >= 10) {
                                    tvTime.setText(minute + ":0" + second);
                                } else {
                                    tvTime.setText("0" + minute + ":0" + second);
                                }
                            }
                        }
                    }
                    break;
                case GET_RESULT:
                    try {
                        jsonObject = new JSONObject(json);
                        objectData = jsonObject.getJSONObject("data");
                        int score = objectData.getInt("total_score");
                        // A score at or above the pass mark hides the retry button and keeps the
                        // certificate image; a lower score hides the certificate and keeps retry.
                        if (score >= passingGrade) {
                            imgTest_Again.setVisibility(View.GONE);
                            tvMark.setText("恭喜您，考试通过！");
                        } else {
                            imgCertificate.setVisibility(View.GONE);
                            tvMark.setText("很遗憾，您考试未合格！");
                        }
                        tvScore.setText(score + "");
                        right_multiple = objectData.getInt("right_mult_num");
                        right_single = objectData.getInt("right_single_num");
                        tvSure.setText(objectData.getString("accuracy") + "%");
                        // The right count is the sum of right multi-select and right single-choice
                        // answers, shown over the question total, such as 7 and 1 out of 10 giving
                        // "8/10".
                        tvRightNum.setText((right_multiple + right_single) + "/" + totalQuestionNum);
                        AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
                        builder.setView(result_view);
                        dialog_result = builder.create();
                        // The dialog cannot be cancelled, so it closes only through its retry or
                        // return buttons, or through onPause.
                        dialog_result.setCancelable(false);
                        dialog_result.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case LOAD_IMAGE:
                    // json here is the certificate path posted by getCertificate, appended to the
                    // server address.
                    ImageUtils.displayImg(imgCertificate, TestActivity.this, HttpUrl.SystemIP + json, mImageLoader, R.drawable.default_horizontalimg);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed when the screen pauses unless the activity is already finishing.
        if (dialog_result != null && !isFinishing()) {
            dialog_result.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer stops its thread, so no tick is posted to handler after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgReturn://返回
                finish();
                break;
            case R.id.tvNextQuestion:
                // Multi-select collects every checked option twice: ids for the request and values
                // for the adapter. With options 0 and 2 checked, ids 11 and 13 give "11,13" and
                // values v0 and v2 give "v0,v2".
                if (isMultiselect) {
                    String right_ids = "";
                    String str = "";
                    for (int j = 0; j < optionList.size(); j++) {
                        if (optionChecks[j]) {
                            right_ids += optionList.get(j).getId();
                            right_ids += ",";
                        }
                    }
                    if (right_ids.length() > 0) {
                        right_ids = right_ids.substring(0, right_ids.length() - 1);
                    }
                    for (int i = 0; i < optionList.size(); i++) {
                        if (optionChecks[i]) {
                            str += optionList.get(i).getValue();
                            str += ",";
                        }
                    }
                    if (str.length() > 0) {
                        str = str.substring(0, str.length() - 1);
                    }
                    System.out.println("str=" + str + "/answer=" + question.getAnswer());
                    // Nothing is sent when no option is checked; otherwise the button and the list
                    // are disabled until the next question loads or the submit fails, which blocks
                    // a second submit of the same question.
                    if (!str.equals("")) {
                        tvNext.setEnabled(false);
                        tvNext.setBackground(getResources().getDrawable(
                                R.drawable.btn_gray_style));
                        adapter.setOptionChecks(str);
                        adapter.notifyDataSetInvalidated();
                        lvOption.setEnabled(false);
                        saveAnswer(question.getId(), right_ids);
                    } else {
                        Toast.makeText(this, "请选择选项", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Single choice needs checkPosition, set by onItemClick and cleared to -1 by
                    // GetQuestion; the chosen option's id is sent as one value.
                    if (checkPosition > -1) {
                        tvNext.setEnabled(false);
                        tvNext.setBackground(getResources().getDrawable(
                                R.drawable.btn_gray_style));
                        adapter.setSelectItem(checkPosition);
                        adapter.notifyDataSetInvalidated();
                        lvOption.setEnabled(false);
                        saveAnswer(question.getId(), String.valueOf(optionList.get(checkPosition)
                                .getId()));
                    } else {
                        Toast.makeText(this, "请选择选项", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.imgTest_Again:
                // Retry stops the countdown and restarts the screen only while the result dialog
                // is showing.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (timerTask != null) {
                    timerTask = null;
                }
                if (dialog_result != null && dialog_result.isShowing()) {
                    dialog_result.dismiss();
                    refresh();
                }
                break;
            case R.id.imgTest_Return:
                if (dialog_result != null) {
                    dialog_result.dismiss();
                }
                finish();
                break;
        }
    }

    private void refresh() {
        // Finishes this screen and starts a new one from a copy of the original intent, so the
        // same extras start a fresh exam.
        finish();
        Intent intent = new Intent(getIntent());
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Multi-select toggles the clicked row's flag and background; the choice is only sent when
        // the next button is pressed.
        if (isMultiselect) {
            TextView tvItem = (TextView) view.findViewById(R.id.tvOption);
            if (!optionChecks[position]) {
                optionChecks[position] = true;
                tvItem.setBackgroundResource(R.drawable.option_bg5);
            } else {
                optionChecks[position] = false;
                tvItem.setBackgroundResource(R.drawable.option_bg1);
            }
        } else {
            checkPosition = position;
            for (int j = 0; j < optionList.size(); j++) {
                int fetch;
                // When the last visible position is at least the child count, the list is scrolled
                // and adapter positions differ from child indexes. fetch then becomes the clicked
                // row's child index, the same for every j: with 5 children, last visible 6 and
                // position 4, fetch is 5-1-(6-4) = 2. Otherwise child j is used for option j.
                if (lvOption.getLastVisiblePosition() >= lvOption.getChildCount()) {
                    fetch = lvOption.getChildCount() - 1 - (lvOption.getLastVisiblePosition() - position);
                } else {
                    fetch = j;
                }

                TextView tvItem = (TextView) lvOption.getChildAt(fetch).findViewById(R.id.tvOption);
                if (j == position) {
                    tvItem.setBackgroundResource(R.drawable.option_bg5);
                } else {
                    tvItem.setBackgroundResource(R.drawable.option_bg1);
                }
            }
        }
    }
}
