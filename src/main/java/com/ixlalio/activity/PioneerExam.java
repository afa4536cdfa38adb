/*
 * Runs a timed exam screen: it fetches the questions of the Exam passed in the launching Intent,
 * shows one question at a time with its options in a list, keeps the chosen answer per question,
 * and posts all kept answers when Next is pressed on the final question or when the countdown
 * reaches zero. Network callbacks and a java.util.Timer each post a Message to the shared handler,
 * which builds the question list (what 1), opens the result screen after submission (what 2) or
 * steps the minute/second countdown (what 3) on the main thread. onItemClick records the current
 * choice in option_Id, option_Value and checkedIndex, onClick saves it into the parallel lists
 * paramsList and optionList by question index, and setLastChecked restores it when a question is
 * shown again. Navigation indexes qvTwoList, so it only works after the question load has filled
 * that list.
 */
package com.ixlalio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.adapter.ExamQuestionValueAdapter;
import com.ixlalio.bean.Exam;
import com.ixlalio.bean.ExamQuestionValue;
import com.ixlalio.customview.ListViewForScrollView;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.HttpClientInterceptor;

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
 * The ViewInject annotations bind each field to the view with that id when the layout is set;
 * tvPrev and tvNext also route taps to onClick, which handles the return icon wired in initData as
 * well.
 */
public class PioneerExam extends FinalActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

    @ViewInject(id = R.id.tvPioneer_Exam_Name)
    TextView tvName;

    @ViewInject(id = R.id.tvPioneer_Exam_Test)
    TextView tvTest;

    @ViewInject(id = R.id.tvExamCountdown)
    TextView tvCountDown;

    @ViewInject(id = R.id.lvPioneer_Exam)
    ListViewForScrollView lvExam;

    @ViewInject(id = R.id.tvPioneer_Exam_OptionName)
    TextView tvOption;

    @ViewInject(id = R.id.tvPioneer_Exam_Restart)
    TextView tvRestart;

    @ViewInject(id = R.id.tvPioneer_Exam_Prev,click = "onClick")
    TextView tvPrev;

    @ViewInject(id = R.id.tvPioneer_Exam_Next,click = "onClick")
    TextView tvNext;


    /**
     * Deserialized from the launching Intent; supplies the id used for both requests and the name,
     * type, retake flag and minutes shown on screen.
     */
    Exam exam;
    SharedPreferences sp;

    /**
     * One inner list per question, one element per option; every element repeats the question's
     * id, name and answer type, so get(0) is read for question-level fields.
     */
    List<List<ExamQuestionValue>> qvTwoList = new ArrayList<>();
    ExamQuestionValueAdapter adapter;
    /**
     * Zero-based index of the question on screen, used alike for qvTwoList, paramsList and
     * optionList.
     */
    int options_Index = 0;
    /**
     * Cleared by the first forward move in Next; Prev refuses to move while it is still true.
     */
    boolean firstQuestion = true;
    /**
     * When true, Next submits the paper instead of moving on; it is set by a choice on the final
     * question or by Next reaching a final question that already has a saved answer.
     */
    boolean lastQuestion = false;

    /**
     * One answer string per question in question order, later joined into an array by
     * CompleteTest.
     */
    List<String> paramsList = new ArrayList<>();

    String option_Id;
    String option_Value;
    long question_Id;

    /**
     * List positions of the current choice, such as "0,2" for a multi-select question or "1" for a
     * single choice; saved in optionList so setLastChecked can tick the same rows again.
     */
    String checkedIndex ;

    Timer timer;
    TimerTask timerTask;
    /**
     * Static, so the countdown outlives any one instance; -1 marks a countdown that has not
     * started, and onDestroy puts both back to -1.
     */
    static int minute = -1 ;
    static int second = -1 ;

    /**
     * Parallel to paramsList: entry i holds the checkedIndex saved for question i.
     */
    List<String> optionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since a window feature cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pioneer_exam);

        sp = getSharedPreferences("USER", MODE_PRIVATE);

        // Runs after setContentView so the injected views already exist.
        initData();
    }



    private void initData(){
        Intent intent = getIntent();
        // The launching Intent must carry the Exam as a Serializable extra under the key "exam".
        exam = (Exam) intent.getExtras().getSerializable("exam");
        lvExam.setOnItemClickListener(this);
        findViewById(R.id.imgReturn).setOnClickListener(this);

        // Only starts the request; the views are filled and the countdown started later, in
        // handler case 1.
        getQuestionValues(exam.getId());

    }

    /***
     * 启动倒计时
     */
    private void StartTimer() {
        // The first tick fires at once and rewrites this text, so the unpadded "30:0" for a
        // 30-minute exam is only brief.
        tvCountDown.setText(minute+":"+second);

        // The task runs on the Timer's own thread, so it only posts what 3 and leaves every view
        // update to the handler on the main thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        };
        timer = new Timer();
        // No delay and a 1000 ms period; because the first tick is immediate, a 30-minute exam
        // shows 29:59 right away.
        timer.schedule(timerTask, 0, 1000);
    }
    //查询考题
    private void getQuestionValues(long id) {
        final AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        // The exam id goes in the query string of a POST with no body parameters.
        httpClient.post(HttpUrl.Online_Exam_Question+"?id="+id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode == 200){
                    String json = new String(responseBody);
                    // Only a 200 response that HttpClientInterceptor.interceptor accepts under
                    // code 1 reaches the handler; otherwise nothing is shown here.
                    if (HttpClientInterceptor.interceptor(json,
                            PioneerExam.this, 1)) {
                        Message message = new Message();
                        message.obj = json;
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // The toast shows the requested exam id after the failure text.
                Toast.makeText(PioneerExam.this, "请求失败"+id, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same confirmation as showReturnDialog: only the positive button leaves the screen.
            case R.id.imgReturn:
                new AlertDialog.Builder(PioneerExam.this)
                        .setTitle("提示")
                        .setMessage("退出考试再次进入将重考")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("取消",null)
                        .show();
                break;
            case R.id.tvPioneer_Exam_Prev:
                if (firstQuestion == false && options_Index > 0) {
                    // A choice made on the final question is saved only by Next, so Next stops
                    // submitting until that question is answered or its saved choice restored.
                    lastQuestion = false;
                    tvNext.setText("下一题");
                    // The old adapter is detached before the previous question's options are
                    // bound.
                    lvExam.setAdapter(null);
                    options_Index -- ;
                    List<ExamQuestionValue> mlist = qvTwoList.get(options_Index);
                    question_Id = mlist.get(0).getId();
                    tvOption.setText((options_Index + 1) + "." + Html.fromHtml(mlist.get(0).getName()));
                    ExamQuestionValueAdapter myadapter = new ExamQuestionValueAdapter(this,mlist);
                    lvExam.setAdapter(myadapter);
                    // Ticks back the answer saved for this question; Prev can only reach questions
                    // that Next already saved, so optionList has an entry at this index.
                    setLastChecked();
                    System.out.println(options_Index+"/"+optionList.size());
                } else {
                    Toast.makeText(PioneerExam.this, "已是第一题", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvPioneer_Exam_Next:
                System.out.println(options_Index+"/"+optionList.size());
                // Refuses to move on unless a row of the question on screen is ticked; the answer
                // type is read from its first option.
                if (OptionCheck(qvTwoList.get(options_Index).get(0).getAnswerType())) {
                    // For question 7 with option ids "3,5" and values "1,0" this builds
                    // '{"qid":"7","aid":"3,5","val":"1,0"}', wrapped in single quotes as shown.
                    String answer = "'{\"qid\":" + '\"' + question_Id + '\"' + ",\"aid\":" + '\"' + option_Id + '\"'
                            + ",\"val\":" + '\"' + option_Value + '\"' + "}'";
                    // paramsList and optionList stay indexed by question. An answer given before
                    // Prev is replaced only when the user changed it.
                    if (options_Index == paramsList.size()) {
                        // First time this question is saved: both lists grow by one, so their size
                        // equals options_Index + 1.
                        paramsList.add(answer);
                        optionList.add(checkedIndex);
                    } else if (!checkedIndex.equals(optionList.get(options_Index))) {
                        paramsList.set(options_Index, answer);
                        optionList.set(options_Index, checkedIndex);
                    }
                    // The next question was already answered before Prev, so it is shown with its
                    // saved choice restored.
                    if (options_Index+1 < optionList.size()) {
                        lvExam.setAdapter(null);
                        options_Index ++ ;
                        List<ExamQuestionValue> mlist = qvTwoList.get(options_Index);
                        question_Id = mlist.get(0).getId();
                        tvOption.setText((options_Index + 1) + "." + Html.fromHtml(mlist.get(0).getName()));
                        ExamQuestionValueAdapter adapter = new ExamQuestionValueAdapter(PioneerExam.this,mlist);
                        lvExam.setAdapter(adapter);
                        setLastChecked();
                        // The final question's saved choice is restored, so Next submits again.
                        if (options_Index == qvTwoList.size()-1) {
                            lastQuestion = true;
                            tvNext.setText("提交试卷");
                        }

                    } else {
                        // Reached on a question with no later saved answer; if the final question
                        // has a choice, every saved answer is posted.
                        if (lastQuestion) {
                            CompleteTest(paramsList);
                        } else {
                            // Moves to a question not answered yet; no saved choice is restored,
                            // so the user must pick one.
                            options_Index ++ ;
                            List<ExamQuestionValue> mlist = qvTwoList.get(options_Index);
                            question_Id = mlist.get(0).getId();
                            tvOption.setText((options_Index + 1) + "." + Html.fromHtml(mlist.get(0).getName()));
                            ExamQuestionValueAdapter adapter = new ExamQuestionValueAdapter(PioneerExam.this,mlist);
                            lvExam.setAdapter(adapter);
                        }
                        firstQuestion = false;
                    }
                } else {
                    Toast.makeText(PioneerExam.this, "请选择选项", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Restores the saved choice of the question at options_Index from optionList into the freshly
     * bound rows.
     */
    private void setLastChecked() {
        // Ticks every 500 ms for up to 3000 ms and stops after the first tick that finds an
        // adapter; ticks come from the main-thread queue, not inside the calling click handler.
        new CountDownTimer(3000,500){
            @Override
            public void onTick(long millisUntilFinished) {
                if (lvExam.getAdapter() != null) {
                    String[] cks = optionList.get(options_Index).split(",");
                    // Resetting checkedIndex to the saved value makes Next see no change, and keep
                    // the saved answer, unless the user clicks a new option.
                    checkedIndex = optionList.get(options_Index);
                    // Answer type 2 is handled as multi-select with check boxes; any other type
                    // uses radio buttons.
                    if (qvTwoList.get(options_Index).get(0).getAnswerType() == 2) {
                        for (String ck:cks) {
                            // Each row is taken at the saved position and its control is looked up
                            // by a view id equal to that position.
                            View v = lvExam.getChildAt(Integer.parseInt(ck));
                            CheckBox cb = (CheckBox) v.findViewById(Integer.parseInt(ck));
                            if (cb != null) {
                                cb.setChecked(true);
                            }
                        }
                    } else {
                        View v = lvExam.getChildAt(Integer.parseInt(cks[0]));
                        if (v != null) {
                            RadioButton rb1 = (RadioButton) v.findViewById(Integer.parseInt(cks[0]));
                            if (rb1 != null) {
                                rb1.setChecked(true);
                                checkedIndex = ""+Integer.parseInt(cks[0]);
                            }
                        }
                    }
                    // One restore is enough; cancelling stops the remaining ticks and onFinish
                    // does nothing.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Returns true as soon as one visible row's control is checked, looking at check boxes for
     * type 2 and radio buttons otherwise; with no visible rows it returns false.
     */
    private boolean OptionCheck(int type) {
        boolean result = true;
        if (type == 2) {
            for (int i = 0 ; i<lvExam.getChildCount();i++) {
                View v=lvExam.getChildAt(i);
                CheckBox cbox = (CheckBox) v.findViewById(i);
                if (cbox.isChecked()) {
                    return result;
                }
            }
            result = false ;
        } else {
            for (int i = 0 ; i<lvExam.getChildCount();i++) {
                View v=lvExam.getChildAt(i);
                RadioButton rb = (RadioButton) v.findViewById(i);
                if (rb.isChecked()) {
                    return result;
                }
            }
            result = false ;
        }

        return result;
    }

    //提交考试
    private void CompleteTest(List<String> mlist) {
        RequestParams params = new RequestParams();
        // Joins the answer strings with commas inside brackets: two answers give
        // "['{...}','{...}']", and an empty list, as on a timeout with nothing saved, gives "[]".
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("[");
        for (int i = 0; i < mlist.size(); i++) {
            if (i < mlist.size() - 1) {
                sbuilder.append(mlist.get(i) + ",");
            } else {
                sbuilder.append(mlist.get(i));
            }
        }
        sbuilder.append("]");
        params.put("result", sbuilder.toString());
        params.put("id", exam.getId());
        final AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        // Sends the joined answers as "result" together with the exam id.
        httpClient.post(HttpUrl.Online_Exam_Submit, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode == 200){
                    String json = new String(responseBody);
                    if (HttpClientInterceptor.interceptor(json,
                            PioneerExam.this, 2)) {
                        Message message = new Message();
                        message.obj = json;
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Toast.makeText(PioneerExam.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All options of one question share the answer type, so the clicked option's type decides
        // how the click is handled.
        if (qvTwoList.get(options_Index).get(position).getAnswerType() == 2) { // 多选
            CheckBox cb = (CheckBox) view.findViewById(position);
            if (cb != null) {
                // A tap on the row flips its check box, so a second tap clears it.
                cb.setChecked(!cb.isChecked());
            }
            // Both stay "0" when no box is left ticked after the toggle; checkedIndex then keeps
            // its earlier value.
            option_Id = "0";
            option_Value = "0";
            StringBuilder sbOptionIds = new StringBuilder();
            StringBuilder sbOptionValues = new StringBuilder();
            StringBuilder sbCheckPositions = new StringBuilder();
            // Rescans every visible row rather than tracking the one tap, so the three strings
            // always list all ticked boxes in row order.
            for (int i = 0 ; i<lvExam.getChildCount();i++) {
                CheckBox cbox = (CheckBox) lvExam.findViewById(i);
                if (cbox.isChecked()) {
                    sbCheckPositions.append(i + ",");
                    sbOptionIds.append(qvTwoList.get(options_Index).get(i).getOptionId() + ",");
                    sbOptionValues.append(qvTwoList.get(options_Index).get(i).getOptionValue() + ",");
                }
            }
            if (sbOptionIds.length() > 0) {
                // Each builder ends with a comma, which is cut off here: ticking rows 0 and 2 with
                // option ids 11 and 13 and values 1 and 0 gives "0,2", "11,13" and "1,0".
                checkedIndex = sbCheckPositions.toString().substring(0, sbCheckPositions.toString().length() - 1);
                option_Id = sbOptionIds.toString().substring(0, sbOptionIds.toString().length() - 1);
                option_Value = sbOptionValues.toString().substring(0, sbOptionValues.toString().length() - 1);
            }
            // Any choice on the final question arms submission and relabels Next.
            if (options_Index == qvTwoList.size()-1) {
                lastQuestion = true;
                tvNext.setText("提交试卷");
            }
        } else {
            // A single choice stores just the tapped option's id and value.
            option_Id = "" + qvTwoList.get(options_Index).get(position).getOptionId();
            option_Value = "" + qvTwoList.get(options_Index).get(position).getOptionValue();
            if (options_Index == qvTwoList.size()-1) {
                lastQuestion = true;
                tvNext.setText("提交试卷");
            }
            // Every visible radio button is cleared first so that only the tapped one stays
            // checked; rows not on screen return null and are skipped.
            ListView lv = (ListView) parent;
            for (int i = 0 ; i<lvExam.getCount();i++) {
                View item= lv.getChildAt(i);
                if (item != null) {
                    RadioButton rb = (RadioButton) item.findViewById(i);
                    if (rb != null) {
                        rb.setChecked(false);
                    }
                }
            }
            RadioButton rb1 = (RadioButton) view.findViewById(position);
            if (rb1 != null) {
                rb1.setChecked(true);
                // checkedIndex is only updated when the tapped row has a radio button with an id
                // equal to its position.
                checkedIndex = "" + position ;
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages posted from
     * network callbacks and the Timer thread are handled on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Countdown messages carry no obj, so json is null in case 3 and is not read there.
            String json = (String)msg.obj;
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Both "msg" and "success" must be present or the JSONException branch
                        // shows a server error toast.
                        String message = jsonObject.getString("msg");
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONArray arrayResult = jsonObject.getJSONArray("result");
                            if (arrayResult.length() > 0) {
                                for (int i = 0; i < arrayResult.length(); i++) {
                                    JSONObject object = arrayResult.getJSONObject(i);
                                    long id = object.getLong("id") ;
                                    boolean ani = object.getBoolean("ani");
                                    String answerCode = object.getString("answerCode");
                                    int answerType = object.getInt("answerType");
                                    String context = object.getString("context");
                                    String name = object.getString("name");
                                    JSONArray arrayOptions = object.getJSONArray("options");
                                    // Questions with no options are dropped, so question numbers
                                    // on screen count only the kept questions.
                                    if (arrayOptions.length() > 0) {
                                        List<ExamQuestionValue> qvList = new ArrayList<>();
                                        for (int j = 0; j < arrayOptions.length();j++) {
                                            JSONObject obj = arrayOptions.getJSONObject(j);
                                            ExamQuestionValue qv = new ExamQuestionValue();
                                            // The question's shared fields are copied into every
                                            // option bean, which is why get(0) can stand for the
                                            // question.
                                            qv.setId(id);
                                            qv.setAnswerCode(answerCode);
                                            qv.setAnswerType(answerType);
                                            qv.setContext(context);
                                            qv.setIsAni(ani);
                                            qv.setName(name);
                                            qv.setOptionId(obj.getLong("id"));
                                            qv.setOptionText(obj.getString("text"));
                                            qv.setOptionValue(obj.getInt("value"));
                                            qvList.add(qv);
                                        }
                                        qvTwoList.add(qvList);
                                    }
                                }
                            }
                            // With no usable question the screen closes; break leaves the switch
                            // so nothing below indexes the empty list.
                            if (qvTwoList.isEmpty()) {
                                Toast.makeText(PioneerExam.this, R.string.NoData, Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                            }
                            tvName.setText(exam.getName());
                            tvTest.setText(exam.getType() == 1 ? "随机试卷" : "固定试卷");
                            tvRestart.setText(exam.isautoreexma() ?"不及格自动重考":"不能重考");
                            // The first question is shown with its 1-based number and its name
                            // rendered from HTML.
                            tvOption.setText((options_Index + 1) + "." + Html.fromHtml(qvTwoList.get(options_Index).get(0).getName()));
                            adapter = new ExamQuestionValueAdapter(PioneerExam.this, qvTwoList.get(options_Index));
                            lvExam.setAdapter(adapter);
                            question_Id = qvTwoList.get(options_Index).get(0).getId();
                            // The countdown starts only after the questions are shown, from the
                            // exam's minutes and zero seconds.
                            minute = exam.getMinutes();
                            second = 0;
                            StartTimer();
                        } else {
                            // A refused request shows the server message in a dialog that cannot
                            // be cancelled and closes the screen on confirm.
                            new AlertDialog.Builder(PioneerExam.this)
                                    .setTitle("提示")
                                    .setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PioneerExam.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 2: //提交试卷
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean isSuccess = jsonObject.getBoolean("success");
                        String message = jsonObject.getString("msg");
                        if (isSuccess) {
                            // A successful submission returns a resultId, which is passed with the
                            // exam name to PioneerExamResult before this screen closes.
                            JSONObject objectResult = jsonObject.getJSONObject("result");
                            long resultId = objectResult.getLong("resultId");
                            Intent intent = new Intent(PioneerExam.this, PioneerExamResult.class);
                            intent.putExtra("id", resultId);
                            intent.putExtra("title",exam.getName());
                            startActivity(intent);
                            finish();
                        } else {
                            // A refused submission keeps the user on this screen with the server
                            // message.
                            Toast.makeText(PioneerExam.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PioneerExam.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    // Each tick takes one second off the countdown and redraws it as mm:ss with
                    // zero padding.
                    if (minute == 0) {
                        if (second == 0) {
                            // At 00:00 a dialog that cannot be cancelled appears; the answers are
                            // only posted when its button is pressed.
                            tvCountDown.setText("Time out !");
                            new AlertDialog.Builder(PioneerExam.this)
                                    .setTitle("提示")
                                    .setCancelable(false)
                                    .setMessage("考试时间结束，自动提交试卷")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CompleteTest(paramsList);
                                        }
                                    })
                                    .show();
                            // Cancelling the Timer stops further ticks so the dialog is not shown
                            // again.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            if (timerTask != null) {
                                timerTask = null;
                            }
                        } else {
                            // In the last minute the minute is always padded: 00:10 becomes
                            // "00:09".
                            second-- ;
                            if (second >= 10) {
                                tvCountDown.setText("0" + minute +":"+second);
                            } else {
                                tvCountDown.setText("0" + minute +":0"+second);
                            }

                        }
                    } else {
                        // When the seconds run out a minute is borrowed: 10:00 becomes 9 minutes
                        // and 59 seconds, shown as "09:59".
                        if (second == 0) {
                            second = 59;
                            minute--;
                            if (minute >= 10) {
                                tvCountDown.setText(minute + ":" + second);
                            } else {
                                tvCountDown.setText("0" + minute + ":" + second);
                            }
                        } else {
                            // Each part under ten gets a leading zero: 12:05 becomes "12:04" and
                            // 05:12 becomes "05:11".
                            second --;
                            if (second >= 10) {
                                if (minute >= 10) {
                                    tvCountDown.setText(minute + ":" + second);
                                } else {
                                    tvCountDown.setText("0" + minute + ":" + second);
                                }
                            } else {
                                if (minute >= 10) {
                                    tvCountDown.setText(minute + ":0" + second);
                                } else {
                                    tvCountDown.setText("0" + minute + ":0" + second);
                                }
                            }
                        }
                    }

                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the ticks so no countdown message is posted after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
        // The static countdown values are reset so the next exam screen starts from the
        // not-started state.
        minute = -1;
        second = -1;
        super.onDestroy();
    }

    /**
     * Asks for confirmation before leaving; only the positive button closes the screen.
     */
    private void showReturnDialog () {
        new AlertDialog.Builder(PioneerExam.this)
                .setTitle("提示")
                .setMessage("退出考试再次进入将重考")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消",null)
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press of a key event opens the dialog; the method returns false for
        // every key without calling the superclass.
        if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
            showReturnDialog();
        }
        return false;
    }
}
