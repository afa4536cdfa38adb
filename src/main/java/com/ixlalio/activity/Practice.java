/*
 * Runs a practice quiz for the question type and difficulty passed in the launching intent: each
 * question is fetched from the server, shown with its options, answered by a tap or by several
 * ticks, graded on the device against the answer text the server sent, and then posted back. All
 * three network calls pass their response text to one main-thread handler keyed by the message
 * codes 1, 2 and 3, and that handler parses the JSON and updates the views. Two values are shared
 * across calls: curNum, which the server echoes back and the client advances after each saved
 * answer, and pkHistoryId, which the first response supplies and every later request sends. Once
 * answer number totalQuestionNum is saved, the results screen opens with that history id and this
 * screen closes.
 */
package com.ixlalio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.HttpClientInterceptor;
import com.ixlalio.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专项训练
 */

public class Practice extends FinalActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Overwritten from the intent extras in initData; the handler labels 1 and 2 as easy and
     * medium, and any other value as hard.
     */
    private int difficulty = 1; //默认简单
    /**
     * Sent to the server as the "type" parameter when a question is requested.
     */
    private long typeId;
    private String typeName;
    /**
     * True only when the current question has type 2. It decides whether a tap toggles
     * optionChecks or sets checkPosition, and how a submit builds the answer.
     */
    private boolean isMultiselect = false; //多选标志
    /**
     * -1 means no option is chosen. GetQuestion resets it, so each new single-choice question
     * needs a fresh tap before it can be submitted.
     */
    private int checkPosition = -1; //点击选项
    private ImageLoader mImageLoader;
    /**
     * 1-based number of the current question. Requests send it, the question response replaces it
     * with the server's curQuestionNum, and a successful save increments it.
     */
    private int curNum = 1;
    /**
     * Session length. It is shown as the denominator of the counter and ends the session: after
     * the 40th answer is saved, curNum becomes 41, which is greater than 40, so the results screen
     * opens.
     */
    private int totalQuestionNum=40;

    private SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load; play needs them to pick the right or wrong sound.
     */
    private int source_rid, source_wid;

    /**
     * 0 means no history record exists yet, so requests leave the parameter out; each question
     * response sets it.
     */
    private long pkHistoryId = 0;
    /**
     * Count of consecutive correct answers. A wrong answer resets it to 0, and the third correct
     * answer in a row, and each one after it, shows the streak image.
     */
    private int right_Num=0; //连对题数
    /**
     * The "USER" preferences; only the Music_Effect flag is read here, with true as the default.
     */
    private SharedPreferences sp;
    @ViewInject(id = R.id.tvTitle)
    TextView tvTitle;

    @ViewInject(id = R.id.tvQuestionNum)
    TextView tvNum;


    @ViewInject(id = R.id.tvQuestion)
    TextView tvQuestion;
    @ViewInject(id = R.id.tvQuestion_Contributor)
    TextView tvContributor;
    @ViewInject(id = R.id.tvQuestion_InsertTime)
    TextView tvTime;
    @ViewInject(id = R.id.imgQuestion)
    ImageView img;
    @ViewInject(id = R.id.tvQuestion_Difficulty)
    TextView tvDifficulty;

    @ViewInject(id = R.id.lvOption)
    ListView lvOption;
    @ViewInject(id=R.id.tvNextQuestion)
    TextView tvNext;
    /**
     * One tick flag per option for multi-select questions, indexed like optionList and the list
     * rows; it is rebuilt for every question.
     */
    private boolean[] optionChecks;

    @ViewInject(id=R.id.imgAnswer)
    ImageView imgAnswer;

    /**
     * Current question, set when a question response is parsed; submit and error reporting read
     * its id and answer.
     */
    private Question question;
    /**
     * Options of the current question in server order, so position i matches row i and
     * optionChecks[i].
     */
    private List<Option> optionList = new ArrayList<Option>();
    /**
     * Recreated for every question with the answer and the multi-select flag; after a submit it is
     * told which choice to mark.
     */
    private PracticeOptionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are opened before any view work. requestWindowFeature must come before
        // setContentView because Android rejects window features once content is added. initView
        // runs before initData because the first response's handler uses the views, the sounds and
        // the image loader.
        super.onCreate(savedInstanceState);
        sp=getSharedPreferences("USER", MODE_PRIVATE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.practice);
        initView();
        initData();
    }

    private void initView() {
        // At most two sounds play at once, on the system stream. load returns ids at once while
        // decoding continues in the background.
        soundPool=new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        source_rid=soundPool.load(this, R.raw.right, 1); //对
        source_wid=soundPool.load(this, R.raw.wrong, 1); //错

        // Volley queue backing the image loader, which has a BitmapCache and is used only for the
        // question picture.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());

        // The custom font from assets is applied to the title alone.
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/fzcyjt.ttf");
        tvTitle.setTypeface(typeface);
        lvOption.setOnItemClickListener(this);

        findViewById(R.id.imgReturn).setOnClickListener(this);
        findViewById(R.id.tvNextQuestion).setOnClickListener(this);
        findViewById(R.id.tvError_Correction).setOnClickListener(this);

    }

    private void initData() {
        // Precondition: the launching intent must carry extras with "difficulty" and "typeId". The
        // first question is then requested with curNum 1 and no history id.
        difficulty = getIntent().getExtras().getInt("difficulty");
        typeId=getIntent().getExtras().getLong("typeId");
        GetQuestion();

    }

    private void GetQuestion() {
        // Clearing the choice first keeps a tap on the previous question from being submitted for
        // the next one.
        checkPosition=-1;
        AsyncHttpClient httpClient = AsyncHttpClientUtil
                .getInstance(this);
        RequestParams params = new RequestParams();
        params.put("type", typeId);
        params.put("curNum", curNum);
        params.put("totalNum", totalQuestionNum);
        params.put("difficulty", difficulty);
        if(pkHistoryId!=0)
            params.put("pkHistoryId", pkHistoryId);
        // A body that passes HttpClientInterceptor.interceptor goes to the handler as code 1;
        // otherwise nothing more happens here. On failure the stack trace is only logged and the
        // screen keeps its current state.
        httpClient.post(HttpUrl.StartAnswer, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decoded with the platform default charset.
                String content = new String(bytes);
                boolean isOK = HttpClientInterceptor.interceptor(content, Practice.this, 1);
                if (isOK) {
                    // The callback only wraps the text in a message; parsing and view updates
                    // happen in the handler.
                    Message message = new Message();
                    message.obj = content;
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
    /**
     * option_Id is one option id for single choice or comma-joined ids for multi-select. curNum is
     * sent so the server knows which slot of the session the answer fills, and a passing response
     * reaches the handler as code 2.
     */
    private void saveAnswer(long question_Id,String option_Id) {
        AsyncHttpClient httpClient = AsyncHttpClientUtil
                .getInstance(this);
        RequestParams params = new RequestParams();
        params.put("questionId", question_Id);
        params.put("optionId", option_Id);
        params.put("curNum", curNum);
        if(pkHistoryId!=0)
            params.put("pkHistoryId", pkHistoryId);
        httpClient.post(HttpUrl.AnswerComplete, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String content = new String(bytes);
                boolean isOK = HttpClientInterceptor.interceptor(content, Practice.this, 1);
                if (isOK) {
                    Message message = new Message();
                    message.obj = content;
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                // The answer was not saved: it can be given again.
                lvOption.setEnabled(true);
                tvNext.setEnabled(true);
                tvNext.setBackground(getResources().getDrawable(R.drawable.orange_circular_edittext));
            }
        });
    }

    /**
     * Reports the question by id. A passing response reaches the handler as code 3, which shows
     * the server's "data" text as a toast.
     */
    private void Error_Correction(long question_Id) {
        AsyncHttpClient httpClient = AsyncHttpClientUtil
                .getInstance(this);
        RequestParams params = new RequestParams();
        params.put("questionId", question_Id);
        httpClient.post(HttpUrl.Error_Correction, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String content = new String(bytes);
                boolean isOK = HttpClientInterceptor.interceptor(content, Practice.this, 1);
                if (isOK) {
                    Message message = new Message();
                    message.obj = content;
                    message.what = 3;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Created as a field with no looper argument, so it binds to the thread that builds the
     * activity and its cases can touch views. In each case a JSONException is only logged.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String content = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // A false "success" on a question request means there is no question to
                        // show: a toast appears and the screen closes.
                        boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess) {
                            JSONObject objectData = jsonObject
                                    .getJSONObject("data");
                            JSONObject objectQuestion = objectData
                                    .getJSONObject("question");
                            question = new Question();
                            question.setId(objectQuestion.getLong("id"));
                            question.setClassifyId(objectQuestion
                                    .getLong("classify_id"));
                            question.setChildClassifyId(objectQuestion
                                    .getLong("child_classify_id"));
                            question.setContributor(objectQuestion
                                    .getString("contributor"));
                            question.setInsertTime(objectQuestion
                                    .getString("insert_time"));
                            question.setTitle(objectQuestion.getString("title"));
                            // The picture is optional; an empty string is stored when "img" is
                            // missing.
                            if (objectQuestion.has("img"))
                                question.setImgUrl(objectQuestion
                                        .getString("img"));
                            else
                                question.setImgUrl("");
                            question.setType(objectQuestion.getInt("type"));
                            question.setUserId(objectQuestion
                                    .getLong("user_id"));
                            question.setAnswer(objectQuestion
                                    .getString("answer"));
                            // The server's count replaces the local one, so the counter and the
                            // next request follow the server. pkHistoryId is stored so every later
                            // request joins the same record.
                            curNum=objectData.getInt("curQuestionNum");
                            tvNum.setText(curNum+"/"+totalQuestionNum);
                            pkHistoryId=objectData.getLong("pkHistoryId");

                            // Type 1 shows the picture, loaded from SystemIP plus the relative
                            // path, as single choice. Type 2 hides it and switches to
                            // multi-select. Any other type hides it and stays single choice.
                            if (question.getType() == 1) {
                                img.setVisibility(View.VISIBLE);
                                ImageUtils.displayImg(img, Practice.this, HttpUrl.SystemIP+question.getImgUrl(), mImageLoader, R.drawable.default_horizontalimg);
                                isMultiselect = false;
                            } else {
                                img.setVisibility(View.GONE);
                                if (question.getType() == 2)
                                    isMultiselect = true;
                                else
                                    isMultiselect = false;
                            }
                            if (difficulty == 1)
                                tvDifficulty.setText("简单");
                            else if (difficulty == 2)
                                tvDifficulty.setText("中等");
                            else
                                tvDifficulty.setText("困难");

                            tvTime.setText(question.getInsertTime());
                            tvContributor.setText(question.getContributor());
                            // Only for type 2 is the title run through Html.fromHtml, with a red
                            // multi-select tag appended.
                            if (question.getType() == 2) {
                                tvQuestion
                                        .setText(Html
                                                .fromHtml(curNum
                                                        + "."
                                                        + question.getTitle()
                                                        + "<font color='#ff0000'>【多选】</font>"));
                            } else
                                tvQuestion.setText(curNum + "."
                                        + question.getTitle());
                            optionList.clear();
                            JSONArray arrayOption = objectData
                                    .getJSONArray("options");
                            // Sized to the option count, with every flag false, so ticks never
                            // carry over from the previous question.
                            optionChecks=new boolean[arrayOption.length()];
                            for (int j = 0; j < arrayOption.length(); j++) {
                                optionChecks[j]=false;
                                JSONObject object = arrayOption.getJSONObject(j);
                                Option option = new Option();
                                option.setId(object.getLong("id"));
                                option.setOption(object.getString("title"));
                                option.setQuestionId(object
                                        .getLong("question_id"));
                                option.setValue(object.getString("value"));
                                optionList.add(option);
                            }
                            // The adapter gets the answer and the multi-select flag so it can mark
                            // rows after a submit. The list is re-enabled after the previous
                            // submit disabled it. The height helper runs after setAdapter because
                            // it works from the adapter's rows.
                            adapter = new PracticeOptionAdapter(optionList,
                                    Practice.this, question
                                    .getAnswer(), isMultiselect);
                            lvOption.setEnabled(true);
                            lvOption.setAdapter(adapter);
                            CommonFunction
                                    .setListViewHeightBasedOnChildren(lvOption);
                            // Restores the orange, enabled submit button that the previous submit
                            // grayed out.
                            tvNext.setEnabled(true);
                            tvNext.setBackground(getResources().getDrawable(R.drawable.orange_circular_edittext));
                        } else {
                            Toast.makeText(Practice.this, "暂无相关试题", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2: //提交答案
                    try {
                        JSONObject object=new JSONObject(content);
                        boolean isSuccess=object.getBoolean("success");
                        if(isSuccess){
                            // Only a confirmed save advances the count. With curNum 40 and 40
                            // questions, it becomes 41, so the results screen opens with the
                            // history id and this screen finishes; otherwise the next question is
                            // requested.
                            curNum++;
                            if(curNum>totalQuestionNum){
                                Intent intent=new Intent(Practice.this, PracticeResult.class);
                                intent.putExtra("pkHistoryId",pkHistoryId);
                                startActivity(intent);
                                finish();
                            }else{
                                GetQuestion();
                            }
                        }else{
                            // When the server rejects the save, the list and button are re-enabled
                            // so the same answer can be submitted again.
                            Toast.makeText(Practice.this,"提交失败",Toast.LENGTH_SHORT).show();
                            lvOption.setEnabled(true);
                            tvNext.setEnabled(true);
                            tvNext.setBackground(getResources().getDrawable(R.drawable.orange_circular_edittext));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 3: //试题纠错
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        String data = jsonObject.getString("data");
                        Toast.makeText(Practice.this, data, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }

    };


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgReturn:
                this.finish();
                break;
            case R.id.tvNextQuestion: //提交
                // The ids of ticked options are joined in list order. For example, ticks on rows 0
                // and 2 with ids 11 and 13 give "11,13," and the trailing comma is cut to "11,13".
                // An empty string means nothing was ticked.
                if(isMultiselect){
                    String str="";
                    for (int i = 0; i < optionList.size(); i++) {
                        if (optionChecks[i]){
                            str+= optionList.get(i).getId();
                            str+=",";
                        }
                    }
                    if(str.length()>0)
                        str=str.substring(0,str.length()-1);
                    if(!str.equals("")){
                        // The button and the list are locked before grading, so no second submit
                        // can start while the delayed save is pending.
                        tvNext.setEnabled(false);
                        tvNext.setBackground(getResources().getDrawable(R.drawable.btn_gray_style));
                        // The adapter learns the chosen ids and is invalidated, so the rows redraw
                        // with their marks.
                        adapter.setOptionChecks(str);
                        adapter.notifyDataSetInvalidated();
                        lvOption.setEnabled(false);
                        // Grading is exact string equality between the joined ids and the answer
                        // text, so the order of the ids matters.
                        if(str.equals(question.getAnswer())){
                            // The sound plays only when Music_Effect is true or unset.
                            if (sp.getBoolean("Music_Effect", true)) {
                                soundPool.play(source_rid, 1, 1, 0, 0, 1);
                            }
                            right_Num++;
                            if(right_Num>=3)
                                AnswerRightAnimation(2); //连对奖励
                            else
                                AnswerRightAnimation(1);
                        }else{
                            if (sp.getBoolean("Music_Effect", true)) {
                                soundPool.play(source_wid, 1, 1, 0, 0, 1);
                            }
                            right_Num=0;
                            AnswerRightAnimation(3);
                        }
                        // Copied into a final local because the anonymous timer reads it.
                        final String finalStr = str;
                        // With a 500 ms length and a 1000 ms interval, onTick does nothing and
                        // onFinish fires after half a second. That leaves the sound and the fade
                        // on screen before the save request starts.
                        CountDownTimer timer=new CountDownTimer(500,1000) {
                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {
                                saveAnswer(question.getId(), finalStr);
                            }
                        };
                        timer.start();
                    }else{
                        Toast.makeText(this,"请选择选项",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Single choice grades the chosen option's value against the answer, while the
                    // option's id is what gets saved.
                    if(checkPosition>-1) {
                        tvNext.setEnabled(false);
                        tvNext.setBackground(getResources().getDrawable(R.drawable.btn_gray_style));
                        adapter.setSelectItem(checkPosition);
                        adapter.notifyDataSetInvalidated();
                        lvOption.setEnabled(false);
                        if (optionList.get(checkPosition).getValue().equals(question.getAnswer())) {
                            if (sp.getBoolean("Music_Effect", true)) {
                                soundPool.play(source_rid, 1, 1, 0, 0, 1);
                            }
                            right_Num++;
                            if(right_Num>=3)
                                AnswerRightAnimation(2); //连对奖励
                            else
                                AnswerRightAnimation(1);
                        }else{
                            if (sp.getBoolean("Music_Effect", true)) {
                                soundPool.play(source_wid, 1, 1, 0, 0, 1);
                            }
                            right_Num=0;
                            AnswerRightAnimation(3);
                        }

                        CountDownTimer timer = new CountDownTimer(500, 1000) {
                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {
                                // checkPosition is read only when the timer fires, but the
                                // disabled list keeps it from changing in the meantime.
                                saveAnswer(question.getId(), String.valueOf(optionList.get(checkPosition).getId()));
                            }
                        };
                        timer.start();
                    }else{
                        Toast.makeText(this,"请选择选项",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tvError_Correction: //试题纠错
                // The report is sent only after the positive button confirms it; the negative
                // button just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("纠错").setMessage("此题有误？立即提交")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Error_Correction(question.getId());
                            }
                        }).setNegativeButton("取消", null).create()
                        .show();
                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Multi-select toggles the tapped row's flag and repaints only that row: option_bg4 when
        // ticked, option_bg1 when not.
        if (isMultiselect) {
            TextView tvItem=(TextView)view.findViewById(R.id.tvOption);
            if (!optionChecks[position]) {
                optionChecks[position] = true;
                tvItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_bg4));
            } else {
                optionChecks[position] = false;
                tvItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_bg1));
            }

        } else {
            // Single choice records the position and repaints every row so only the tapped one
            // looks selected. getChildAt indexes the laid-out child views, so this loop needs a
            // child view for each option.
            checkPosition = position;
            for (int i = 0; i < optionList.size(); i++) {
                TextView tvItem = (TextView) parent.getChildAt(i).findViewById(R.id.tvOption);
                if (i == position)
                    tvItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_bg4));
                else
                    tvItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_bg1));
            }
        }
    }

    /***
     *
     * @param type: 1:答对 2：连对 3：回答错误
     */
    private void AnswerRightAnimation(int type){
        // The image fades from 10% to full opacity over one second. It is chosen and shown when
        // the fade starts, and hidden when it ends. Type 1 gives the right image, type 2 the
        // streak image, and any other value the wrong image.
        AlphaAnimation animation=new AlphaAnimation(0.1F,1.0F);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(type==1)
                    imgAnswer.setImageDrawable(getResources().getDrawable(R.drawable.answer_right));
                else if(type==2)
                    imgAnswer.setImageDrawable(getResources().getDrawable(R.drawable.answer_good));
                else
                    imgAnswer.setImageDrawable(getResources().getDrawable(R.drawable.answer_wrong));
                imgAnswer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgAnswer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgAnswer.startAnimation(animation);
    }
}
