/*
 * Runs a two-player online quiz match over a WebSocket. onCreate loads the local player's profile
 * from preferences and connects to the matchmaking address. When that socket opens, the screen
 * halves slide shut and a 60-second matching countdown starts; at a random moment in that
 * countdown it drops the socket and reconnects to the robot address. Each server text message is
 * routed by its "code" field: "start" fills in the opponent and first question, "questions" loads
 * the next question, "score" and "oppscore" animate points, and "end" opens the result screen.
 * Answers go back over the same socket when the user taps the next-question view or when the
 * 15-second answer countdown runs out.
 */
package com.ixlalio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.ixlalio.bean.User;
import com.ixlalio.customview.CircleImageView;
import com.ixlalio.customview.radar.Info;
import com.ixlalio.customview.radar.RadarView;
import com.ixlalio.customview.radar.RadarViewGroup;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.HttpClientInterceptor;
import com.ixlalio.util.ImageUtils;
import com.ixlalio.util.VoicePlayingBgUtil;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线匹配
 */
public class Matching extends FinalActivity implements OnClickListener, OnItemClickListener, OnCompletionListener {
	/**
	 * Base matchmaking address. initView appends typeId and userId to it, and connect's handler
	 * compares its own url with this field to tell the matchmaking socket from the robot one, so
	 * the suffix must be added before connect(test_url) runs.
	 */
	private String test_url = HttpUrl.WebSocket;
	/**
	 * Gets the same typeId/userId suffix in initView and is dialled only when the matching timer
	 * reaches its random robot moment.
	 */
	private String robot_url = HttpUrl.Robot_WebSocket;
	private static final String TAG = "Matching";
	/**
	 * Replaced on every connect call; sendMessage, the matching timer, onDestroy and the back key
	 * all act on whichever connection was made last.
	 */
	private WebSocketConnection mConnect = new WebSocketConnection();
	/**
	 * Filled from the "user" array of the "start" message. The entry whose id equals userId is the
	 * local player and any other entry is treated as the opponent.
	 */
	private List<User> userList = new ArrayList<User>();
	// 题目和选项
	private List<Option> optionList = new ArrayList<Option>();
	/**
	 * Current question, replaced by every "start" and "questions" message; the error-correction
	 * dialog reads its id.
	 */
	private Question question;
	/**
	 * Holds the id of the option submitted in single-choice mode.
	 */
	private long checkId = 0;
	/**
	 * Index of the tapped option in single-choice mode, with -1 meaning nothing is picked. onClick
	 * only submits values from 0 to 998, and questions() resets it to -1 so a choice cannot carry
	 * over to the next question.
	 */
	private int checkPosition = -1;
	/**
	 * Length of the matching countdown in milliseconds; if it runs out the activity closes.
	 */
	private final int matching_time = 60000;// 匹配时间
	/**
	 * Per-question answer window in milliseconds; when it expires an answer with option id 0 is
	 * sent.
	 */
	private final int answer_time = 15000;// 答题时间
	// 所有布局
	@ViewInject(id = R.id.lvOption)
	ListView lvOption;
	/**
	 * Stays hidden until the VS animation ends in BindScaleAnimation.
	 */
	@ViewInject(id = R.id.llQuestionOption)
	LinearLayout llQuestionOption;
	/**
	 * Top half of the sliding cover; startCloseAnimation slides it down into place and
	 * startOpenAnimation slides it back up.
	 */
	@ViewInject(id = R.id.llMatchingTop)
	LinearLayout llTop;
	/**
	 * Bottom half of the cover; it moves opposite to llTop, and the end of its closing slide
	 * reveals rlPrompt.
	 */
	@ViewInject(id = R.id.llMatchingBtm)
	LinearLayout llBtm;
	/**
	 * Matching prompt area, shown once the cover has closed and hidden again when the VS animation
	 * ends.
	 */
	@ViewInject(id = R.id.rlPrompt)
	RelativeLayout rlPrompt;
	/**
	 * Shows one, two or three dots that cycle with the matching timer's remaining seconds.
	 */
	@ViewInject(id = R.id.tvMatching_Prompt)
	TextView tvPrompt;
	@ViewInject(id = R.id.tvMatching_Time)
	TextView tvTime;
	/**
	 * Made visible by an "offline" message; nothing else in this class changes it.
	 */
	@ViewInject(id = R.id.tvOffLine)
	TextView tvOffLine;

	// 左边
	@ViewInject(id = R.id.imgVS)
	ImageView imgVS;
	/**
	 * Opponent's running total, rewritten when each opponent score animation ends.
	 */
	@ViewInject(id = R.id.tvAnswer_OpponentScore)
	TextView tvOpponentAnswerScore;
	@ViewInject(id = R.id.tvOpponent_Name)
	TextView tvOpponentName;
	@ViewInject(id = R.id.tvOpponent_Sex)
	TextView tvOpponentSex;
	@ViewInject(id = R.id.tvAnswer_OpponentLevel)
	TextView tvOpponentAnswerLevel;
	@ViewInject(id = R.id.Cimg_Opponent_Photo)
	CircleImageView imgOpponentAnswerPhoto;
	@ViewInject(id = R.id.imgOpponent_Photo)
	CircleImageView imgOpponent;
	@ViewInject(id = R.id.tvAnswer_OpponentName)
	TextView tvOpponentAnswerName;
	/**
	 * Floating "+n" label for the opponent, green for points and red for zero.
	 */
	@ViewInject(id = R.id.tvOpponent_AddScore)
	TextView tvOpponent_AddScore;

	// 右边
	@ViewInject(id = R.id.imgYourself_Photo)
	CircleImageView imgYourself;
	@ViewInject(id = R.id.tvYourself_Name)
	TextView tvYourName;
	/**
	 * Shows the local player's level as "LV" plus the stored "LV" preference.
	 */
	@ViewInject(id = R.id.tvYourself_Sex)
	TextView tvYourLv;// 等级
	/**
	 * Local player's running total, rewritten when each of the player's score animations ends.
	 */
	@ViewInject(id = R.id.tvAnswer_YourScore)
	TextView tvYourAnswerScore;
	@ViewInject(id = R.id.tvAnswer_YourLevel)
	TextView tvYourAnswerLevel;
	@ViewInject(id = R.id.Cimg_Yourself_Photo)
	CircleImageView imgYourAnswerPhoto;
	@ViewInject(id = R.id.tvAnswer_YourName)
	TextView tvYourAnswerName;
	/**
	 * Floating "+n" label for the local player, coloured the same way as the opponent's.
	 */
	@ViewInject(id = R.id.tvYourself_AddScore)
	TextView tvYourself_AddScore;
	@ViewInject(id = R.id.tvQuestion_Contributor)
	TextView tvContributor;
	@ViewInject(id = R.id.tvQuestion_InsertTime)
	TextView tvInsertTime;
	@ViewInject(id = R.id.imgQuestion)
	ImageView imgQuestion;
	@ViewInject(id = R.id.tvQuestion)
	TextView tvQuestion;
	@ViewInject(id = R.id.tvError_Correction)
	TextView tvError_Correction;
	// 答题结果
	@ViewInject(id = R.id.imgAnswer_Animation)
	ImageView imgAnswer;
	/**
	 * Shows the whole seconds left on answer_timer.
	 */
	@ViewInject(id = R.id.tvAnswer_CountDown)
	TextView tvAnswerCountDown;
	// 语音
	@ViewInject(id = R.id.rlRadar)
	RelativeLayout rlRadar;
	/**
	 * The annotation binds taps on this view to onClick, which starts or stops the voice clip.
	 */
	@ViewInject(click = "onClick", id = R.id.rlAudio)
	LinearLayout rlAudio;
	@ViewInject(id = R.id.llAudio)
	LinearLayout llAudio;
	/**
	 * Handed to voiceUtil in initView so it can animate while the clip plays.
	 */
	@ViewInject(id = R.id.imgAudio_Voice)
	ImageView imgVoice;

	// 数据
	private ImageLoader mImageLoader;
	/**
	 * Room id from the "start" message. It goes into every answer sent and is passed to
	 * MatchResult.
	 */
	private String roomID;
	/**
	 * Updated only in the animation's end callback, so the shown total lags the server message by
	 * the 1.5-second fade.
	 */
	private int yourScore;
	private int opponentScore;
	/**
	 * The "USER" preferences: profile fields, "User_Id", "LV", "Photo" and the "Music_Effect"
	 * switch.
	 */
	SharedPreferences sp;
	/**
	 * Read from "User_Id", defaulting to 0, and compared with each user's id to pick out the local
	 * player.
	 */
	private Long userId;
	/**
	 * Taken from the launching intent, appended to both socket addresses, and passed on to
	 * MatchResult.
	 */
	private long typeId;
	/**
	 * Rebuilt for every question around optionList and the question's answer string.
	 */
	PracticeOptionAdapter adapter;
	/**
	 * Parallel to optionList: entry i is true when option i is ticked in multiselect mode. It is
	 * reallocated at the option count for every question.
	 */
	boolean[] optionChecks;
	boolean isMultiselect = false;
	/**
	 * Starts at 1 for the question shown by ShowOpponentInfo. questions() increments it before
	 * display, so the next question is labelled "2.".
	 */
	int question_index = 1;
	/**
	 * Streak of correct answers. A zero score resets it to 0, and at 3 or more the "good" image
	 * replaces the plain "right" one.
	 */
	int right_Num = 0;
	@ViewInject(id = R.id.radar)
	private RadarViewGroup radarViewGroup;
	/**
	 * Holds the opponent's radar entry under key 0 only.
	 */
	private SparseArray<Info> mDatas = new SparseArray<Info>();
	@ViewInject(id = R.id.id_scan_circle)
	private RadarView radarView;
	/**
	 * Own photo, downloaded on a background thread and then drawn in the radar centre through
	 * handler message 1.
	 */
	Bitmap bmp = null;
	/**
	 * Opponent photo, downloaded on a background thread and then put on the radar through handler
	 * message 2.
	 */
	Bitmap bpOther = null;
	// 语音播放相关
	VoicePlayingBgUtil voiceUtil;
	/**
	 * nowLv, cur_exp and total_exp come from the local player's entry in the "start" message and
	 * are forwarded to MatchResult.
	 */
	int nowLv;
	int cur_exp;
	int total_exp;

	// 音效
	private SoundPool soundPool;
	/**
	 * Sound ids returned by soundPool.load for the right-answer and wrong-answer effects; play
	 * needs these ids, not the resource ids.
	 */
	int source_rid;
	int source_wid;
	// 刷新UI
	private Handler mHandler = new Handler() {
		// Runs on the main thread, so the download threads and the HTTP callback post here instead
		// of touching views directly. what 1 draws the own avatar in the radar, 2 places the
		// opponent on the radar, and 3 toasts the "data" text of an error-correction reply.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				radarView.setPortraitIcon(CommonFunction.toRoundBitmap(bmp));
				break;
			case 2:
				Info info = new Info();
				if (bpOther != null) {
					info.setBitmap(CommonFunction.toRoundBitmap(bpOther));
				} else {
					info.setBitmap(CommonFunction.toRoundBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.default_point)));
				}
				// Math.round returns a long, so dividing by 100 is integer division and the
				// distance is a whole number from 0 to 10. For example, a random value of 0.4567
				// gives 456.7, which rounds to 457, then 457 / 100 = 4.
				info.setDistance(Math.round(Math.random() * 10 * 100) / 100);
				mDatas.put(0, info);
				radarViewGroup.setDatas(mDatas);
				break;
			case 3:
				String json = (String) msg.obj;
				try {
					String message = new JSONObject(json).getString("data");
					Toast.makeText(Matching.this, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * The order matters: sp must exist before initView reads it, and initView must append the URL
	 * suffix before connect(test_url), because onOpen and onTextMessage compare against the
	 * suffixed test_url.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.matching);
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		// Stores this activity in MyApplication's static context field.
		MyApplication.context = this;
		initView();
		connect(test_url);
	}

	private void initView() {
		// 语音
		voiceUtil = new VoicePlayingBgUtil(mHandler);
		voiceUtil.setImageView(imgVoice);
		// 音效
		soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		source_rid = soundPool.load(this, R.raw.right, 1);
		source_wid = soundPool.load(this, R.raw.wrong, 1);
		// Default avatar in the radar centre until the background download posts message 1.
		radarView.setPortraitIcon(CommonFunction.toRoundBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.default_point)));
		// getImage blocks on network I/O, so it runs on its own thread. Any exception falls back
		// to the default drawable, and message 1 is sent either way.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					bmp = getImage(sp.getString("Photo", ""));
				} catch (Exception e) {
					e.printStackTrace();
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_point);
				}
				mHandler.sendEmptyMessage(1);
			}
		};
		new Thread(runnable).start();

		// Volley queue plus BitmapCache, used by ImageUtils.displayImg for every avatar and
		// question image in this screen.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		userId = sp.getLong("User_Id", 0);
		// The launching intent is expected to carry a long "typeId"; Bundle.getLong gives 0 if the
		// key is absent.
		typeId = getIntent().getExtras().getLong("typeId");
		findViewById(R.id.tvNextQuestion).setOnClickListener(this);
		tvError_Correction.setOnClickListener(this);
		lvOption.setOnItemClickListener(this);
		// 显示自己信息
		tvYourName.setText(sp.getString("UserName", ""));
		tvYourLv.setText("LV" + sp.getInt("LV", 0));
		// A missing "Sex" preference defaults to "男", so the male icon is shown in that case.
		if (sp.getString("Sex", "男").equals("男")) {
			Drawable rightDrawable = getResources().getDrawable(R.drawable.man);
			// setCompoundDrawables draws with the bounds it is given, so the bounds must be set to
			// the drawable's intrinsic size first or nothing shows.
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			tvYourName.setCompoundDrawables(null, null, rightDrawable, null);
		} else {
			Drawable rightDrawable = getResources().getDrawable(R.drawable.women);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			tvYourName.setCompoundDrawables(null, null, rightDrawable, null);
		}

		tvYourAnswerLevel.setText("LV" + sp.getInt("LV", 0));
		ImageUtils.displayImg(imgYourself, this, sp.getString("Photo", ""), mImageLoader, R.drawable.default_point);
		tvYourAnswerName.setText(sp.getString("UserName", ""));
		ImageUtils.displayImg(imgYourAnswerPhoto, this, sp.getString("Photo", ""), mImageLoader, R.drawable.default_point);

		// For example, with typeId 3 and userId 42 the address becomes the base followed by
		// "3/42"; both addresses get the same suffix.
		test_url = test_url + typeId + "/" + userId;
		robot_url = robot_url + typeId + "/" + userId;
		System.out.println("test_url:" + test_url + "  " + "robot_url" + robot_url);
	}

	/**
	 * 连接WebSocket服务器
	 * 
	 * @param url
	 *            地址.
	 */
	private void connect(final String url) {
		Log.i(TAG, "ws connect....");
		try {
			// A new connection object on every call, so the robot connection does not reuse the
			// one just disconnected by the matching timer.
			mConnect = new WebSocketConnection();
			mConnect.connect(url, new WebSocketHandler() {
				@Override
				public void onOpen() {
					Log.i(TAG, "Status:" + "Connect to " + url);
					// Only the matchmaking socket closes the cover, starts the 60-second timer and
					// keeps the screen on; the robot socket skips this because the timer has
					// already been cancelled.
					if (url.equals(test_url)) {
						startCloseAnimation(); // 关闭
						timer.start();
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}

				@Override
				public void onTextMessage(String payload) {
					Log.i(TAG, payload);
					// Any text from the matchmaking socket, not just "start", ends the waiting
					// phase: the timer is cancelled and the keep-screen-on flag is cleared.
					if (url.equals(test_url)) {
						timer.cancel();
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
					try {
						// A payload without "code" throws JSONException and is only logged; codes
						// not listed here are ignored.
						String code = new JSONObject(payload).getString("code");
						if (code.equals("start"))// 开始匹配
						{
							start(payload);
						} else if (code.equals("score"))// 自己得分
						{
							score(payload);
						} else if (code.equals("oppscore"))// 对手得分
						{
							oppscore(payload);
						} else if (code.equals("questions"))// 新题目
						{
							questions(payload);
						} else if (code.equals("end"))// 结束
						{
							Toast.makeText(Matching.this, "答题结束", Toast.LENGTH_SHORT).show();
							// The result screen gets the room id, category and the local player's
							// level data captured in ShowOpponentInfo; this activity then
							// finishes.
							Intent intent = new Intent(Matching.this, MatchResult.class);
							intent.putExtra("roomId", roomID);
							intent.putExtra("typeId", typeId);
							intent.putExtra("nowLv", nowLv);
							intent.putExtra("cur_exp", cur_exp);
							intent.putExtra("total_exp", total_exp);
							startActivity(intent);
							finish();
						} else if (code.equals("error"))// 匹配失败
						{
							Toast.makeText(Matching.this, "匹配失败", Toast.LENGTH_SHORT).show();
							finish();
						} else if (code.equals("offline"))// 断线
						{
							// Only the label changes; the connection and timers are left as they
							// are.
							tvOffLine.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

				@Override
				public void onClose(int code, String reason) {
					// Closing is only logged; no reconnect is tried.
					Log.i(TAG, "Connection lost..");
				}
			});
		} catch (WebSocketException e) {

			e.printStackTrace();
		}
	}

	private void start(String payload) {
		ShowOpponentInfo(payload);
	}

	/**
	 * A score of 0 marks a wrong answer, and AddYourScoreAnimation picks its sound, image and
	 * colour from that.
	 */
	private void score(String payload) throws JSONException {
		int score = new JSONObject(payload).getInt("score");
		AddYourScoreAnimation(score);
	}

	private void oppscore(String payload) throws JSONException {
		int score = new JSONObject(payload).getInt("score");
		AddOpponentScoreAnimation(score);
	}

	/**
	 * 新的题目
	 * 
	 * @param payload
	 * @throws JSONException
	 */
	private void questions(String payload) throws JSONException {
		// Clearing the single-choice pick first keeps onClick from submitting an index from the
		// previous question.
		checkPosition = -1;
		question_index++;
		JSONObject jsonObject = new JSONObject(payload);
		JSONObject objectQuestion = jsonObject.getJSONObject("question");
		question = new Question();
		question.setId(objectQuestion.getLong("id"));
		question.setClassifyId(objectQuestion.getLong("classify_id"));
		question.setChildClassifyId(objectQuestion.getLong("child_classify_id"));
		question.setContributor(objectQuestion.getString("contributor"));
		question.setInsertTime(objectQuestion.getString("insert_time"));
		question.setTitle(objectQuestion.getString("title"));
		// Questions without "img" get an empty image path; the image is only loaded when type is
		// 1.
		if (objectQuestion.has("img")) {
			question.setImgUrl(objectQuestion.getString("img"));
		} else {
			question.setImgUrl("");
		}
		question.setType(objectQuestion.getInt("type"));
		question.setUserId(objectQuestion.getLong("user_id"));
		question.setAnswer(objectQuestion.getString("answer"));
		// Type 2 is multiselect: options are toggled through optionChecks and submitted as a
		// comma-separated id list.
		if (question.getType() == 2) {
			isMultiselect = true;
		} else {
			isMultiselect = false;
		}
		// The list is cleared before refilling; the adapter created below holds this same list.
		optionList.clear();
		JSONArray arrayOption = jsonObject.getJSONArray("options");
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
		adapter = new PracticeOptionAdapter(optionList, Matching.this, question.getAnswer(), isMultiselect);
		// The new question is parsed at once but only shown when this one-second timer finishes;
		// that is also when the list is re-enabled and the answer countdown restarts.
		new CountDownTimer(1000, 1000) {
			// 设置后续逻辑
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (question.getType() == 1) {
					imgQuestion.setVisibility(View.VISIBLE);
					ImageUtils.displayImg(imgQuestion, Matching.this, HttpUrl.SystemIP + question.getImgUrl(),
							mImageLoader, R.drawable.default_horizontalimg);
				} else {
					imgQuestion.setVisibility(View.GONE);
				}
				tvInsertTime.setText(question.getInsertTime());
				tvContributor.setText(question.getContributor());
				if (question.getType() == 2) {
					// Html.fromHtml renders the red multiselect tag after the numbered title.
					tvQuestion.setText(Html.fromHtml(question_index + "." + question.getTitle()
							+ "<font color='#ff0000'>【多选】</font>"));
				} else {
					tvQuestion.setText(question_index + "." + question.getTitle());
				}
				lvOption.setAdapter(adapter);
				CommonFunction.setListViewHeightBasedOnChildren(lvOption);
				lvOption.setEnabled(true);
				// cancel then start restarts the 15-second window from full, even if the previous
				// question's countdown is still running.
				if (answer_timer != null) {
					answer_timer.cancel();
				}
				answer_timer.start();
			}
		}.start();
	}

	/**
	 * 展示对手信息
	 * 
	 * @param json
	 */
	private void ShowOpponentInfo(String json) {
		try {
			// Parses the "start" message: roomId, a "user" array, the first question and its
			// options. Unlike questions(), it appends to optionList without clearing it and shows
			// the title without the multiselect tag.
			JSONObject jsonObject = new JSONObject(json);
			roomID = jsonObject.getString("roomId");
			JSONArray arrayUser = jsonObject.getJSONArray("user");
			// 用户
			for (int i = 0; i < arrayUser.length(); i++) {
				JSONObject object = arrayUser.getJSONObject(i);
				User user = new User();
				user.setId(object.getLong("id"));
				user.setName(object.getString("Name"));
				user.setBirthday(object.getString("birthday"));
				user.setPhoto(object.getString("Photo"));
				user.setSex(object.getString("Sex"));
				user.setNowLv(object.getInt("level"));
				user.setCur_exp(object.getInt("cur_exp"));
				user.setTotal_exp(object.getInt("total_exp"));
				userList.add(user);
			}
			// 题目
			JSONObject objectQuestion = jsonObject.getJSONObject("question");
			question = new Question();
			question.setId(objectQuestion.getLong("id"));
			question.setClassifyId(objectQuestion.getLong("classify_id"));
			question.setChildClassifyId(objectQuestion.getLong("child_classify_id"));
			question.setContributor(objectQuestion.getString("contributor"));
			question.setInsertTime(objectQuestion.getString("insert_time"));
			question.setTitle(objectQuestion.getString("title"));
			question.setType(objectQuestion.getInt("type"));
			question.setUserId(objectQuestion.getLong("user_id"));
			if (question.getType() == 2) {
				isMultiselect = true;
			} else {
				isMultiselect = false;
			}
			if (objectQuestion.has("img")) {
				question.setImgUrl(objectQuestion.getString("img"));
			} else {
				question.setImgUrl("");
			}
			question.setAnswer(objectQuestion.getString("answer"));
			// 选项
			JSONArray arrayOption = jsonObject.getJSONArray("options");
			// One unticked flag per option, sized from the options array so onItemClick and
			// onClick can index it by list position.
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

			if (question.getType() == 1) {
				imgQuestion.setVisibility(View.VISIBLE);
				ImageUtils.displayImg(imgQuestion, Matching.this, HttpUrl.SystemIP + question.getImgUrl(), mImageLoader,
						R.drawable.default_horizontalimg);
			} else {
				imgQuestion.setVisibility(View.GONE);
			}
			tvInsertTime.setText(question.getInsertTime());
			tvContributor.setText(question.getContributor());
			tvQuestion.setText(question_index + "." + question.getTitle());
			adapter = new PracticeOptionAdapter(optionList, Matching.this, question.getAnswer(), isMultiselect);
			lvOption.setAdapter(adapter);
			CommonFunction.setListViewHeightBasedOnChildren(lvOption);
			// The local player's entry only supplies level data. Every other entry starts an
			// avatar download, fills the opponent views and schedules the VS animation.
			for (final User u : userList) {
				if (userId.equals(u.getId())) {// 是自己
					nowLv = u.getNowLv();
					cur_exp = u.getCur_exp();
					total_exp = u.getTotal_exp();
					tvYourAnswerLevel.setText("LV" + nowLv);

				} else {// 对手
					// The opponent photo address is SystemIP plus the relative "Photo" path. A
					// failed download falls back to the default drawable, and message 2 is sent
					// either way.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							try {
								bpOther = getImage(HttpUrl.SystemIP + u.getPhoto());
							} catch (Exception e) {
								e.printStackTrace();
								bpOther = BitmapFactory.decodeResource(getResources(), R.drawable.default_point);
							}
							mHandler.sendEmptyMessage(2);
						}
					};
					new Thread(runnable).start();
					tvOpponentName.setText(u.getName());
					if (u.getSex().equals("男")) {
						Drawable rightDrawable = getResources().getDrawable(R.drawable.man);
						rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
						tvOpponentName.setCompoundDrawables(null, null, rightDrawable, null);
					} else {
						Drawable rightDrawable = getResources().getDrawable(R.drawable.women);
						rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
						tvOpponentName.setCompoundDrawables(null, null, rightDrawable, null);
					}
					tvOpponentSex.setText("LV" + u.getNowLv());
					tvOpponentAnswerLevel.setText("LV" + u.getNowLv());
					ImageUtils.displayImg(imgOpponent, this, HttpUrl.SystemIP + u.getPhoto(), mImageLoader,
							R.drawable.default_point);
					tvOpponentAnswerName.setText(u.getName());
					ImageUtils.displayImg(imgOpponentAnswerPhoto, this, HttpUrl.SystemIP + u.getPhoto(), mImageLoader,
							R.drawable.default_point);
					// After 3 seconds BindScaleAnimation runs. The first question's answer
					// countdown therefore only starts once that animation ends, not when the
					// message arrives.
					new CountDownTimer(3000, 1000) {
						// 设置后续逻辑
						@Override
						public void onTick(long millisUntilFinished) {

						}

						@Override
						public void onFinish() {
							BindScaleAnimation();
						}
					}.start();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发送信息
	 * 
	 * @param msg
	 *            信息.
	 */
	private void sendMessage(String msg) {
		// When the socket is down the message is only logged and dropped; nothing queues it for
		// later.
		if (mConnect.isConnected()) {
			mConnect.sendTextMessage(msg);
		} else {
			Log.i(TAG, "no connection!!");
		}
	}

	/**
	 * 自己得分Animation
	 */
	private void AddYourScoreAnimation(final int score) {
		// A zero score plays the wrong sound if "Music_Effect" (default true) is on, resets the
		// streak and shows image type 3 in red. Otherwise it plays the right sound, raises the
		// streak and shows type 2 once the streak reaches 3, else type 1. For example, the third
		// correct answer in a row shows the "good" image.
		tvYourself_AddScore.setVisibility(View.VISIBLE);
		tvYourself_AddScore.setText("+" + score);
		if (score == 0) {
			if (sp.getBoolean("Music_Effect", true)) {
				soundPool.play(source_wid, 1, 1, 0, 0, 1);
			}
			right_Num = 0;
			// 答错了
			AnswerRightAnimation(3);
			tvYourself_AddScore.setTextColor(Color.RED);
		} else {
			if (sp.getBoolean("Music_Effect", true)) {
				soundPool.play(source_rid, 1, 1, 0, 0, 1);
			}
			right_Num++;
			if (right_Num >= 3) {
				// 答对了
				AnswerRightAnimation(2);
			} else {
				// 答对了
				AnswerRightAnimation(1);
			}

			tvYourself_AddScore.setTextColor(Color.GREEN);
		}

		// Fades in from 10% to full over 1.5 s; the total is added and the label hidden only in
		// onAnimationEnd.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(1500);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				yourScore = yourScore + score;
				tvYourAnswerScore.setText(yourScore + "");
				tvYourself_AddScore.setVisibility(View.GONE);
			}
		});
		tvYourself_AddScore.startAnimation(animation);

	}

	/**
	 * 对手得分Animation
	 */
	private void AddOpponentScoreAnimation(final int score) {
		// Same fade and end-of-animation total update as the local player's, without sound or
		// streak tracking.
		tvOpponent_AddScore.setVisibility(View.VISIBLE);
		tvOpponent_AddScore.setText("+" + score);
		if (score == 0) {
			tvOpponent_AddScore.setTextColor(Color.RED);
		} else {
			tvOpponent_AddScore.setTextColor(Color.GREEN);
		}
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(1500);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				opponentScore = opponentScore + score;
				tvOpponentAnswerScore.setText(opponentScore + "");
				tvOpponent_AddScore.setVisibility(View.GONE);
			}
		});
		tvOpponent_AddScore.startAnimation(animation);

	}

	/**
	 * 关闭动画
	 */
	private void startCloseAnimation() {
		// Both halves are made visible, then slide by one own height into place: the top half from
		// -1 to 0 and the bottom from 1 to 0, over 500 ms. setFillAfter keeps them where they
		// stop.
		llTop.setVisibility(View.VISIBLE);
		llBtm.setVisibility(View.VISIBLE);
		int type = TranslateAnimation.RELATIVE_TO_SELF;
		float Top_fromYValue = -1.0f;
		float Top_toYValue = 0.0f;
		float Btm_fromYValue = 1.0f;
		float Btm_toYValue = 0.0f;
		TranslateAnimation topAnimation = new TranslateAnimation(type, 0.0f, type, 0.0f, type, Top_fromYValue, type,
				Top_toYValue);
		topAnimation.setDuration(500);
		topAnimation.setFillAfter(true);
		TranslateAnimation bottomAnimation = new TranslateAnimation(type, 0.0f, type, 0.0f, type, Btm_fromYValue, type,
				Btm_toYValue);
		bottomAnimation.setDuration(500);
		bottomAnimation.setFillAfter(true);
		llBtm.startAnimation(bottomAnimation);
		llTop.startAnimation(topAnimation);
		bottomAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The matching prompt appears only after the bottom half has finished closing.
				rlPrompt.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * 开启动画
	 */
	private void startOpenAnimation() {
		// Reverses startCloseAnimation, sliding the top half up and the bottom half down by their
		// own heights; setFillAfter leaves them off screen.
		int type = TranslateAnimation.RELATIVE_TO_SELF;
		float Top_fromYValue = 0.0f;
		float Top_toYValue = -1.0f;
		float Btm_fromYValue = 0.0f;
		float Btm_toYValue = 1.0f;
		TranslateAnimation topAnimation = new TranslateAnimation(type, 0.0f, type, 0.0f, type, Top_fromYValue, type,
				Top_toYValue);
		topAnimation.setDuration(500);
		topAnimation.setFillAfter(true);
		TranslateAnimation bottomAnimation = new TranslateAnimation(type, 0.0f, type, 0.0f, type, Btm_fromYValue, type,
				Btm_toYValue);
		bottomAnimation.setDuration(500);
		bottomAnimation.setFillAfter(true);
		llBtm.startAnimation(bottomAnimation);
		llTop.startAnimation(topAnimation);
	}

	/**
	 * 答题结果动画
	 * 
	 * @param type
	 *            类型
	 */
	private void AnswerRightAnimation(final int type) {
		// The picture is chosen when the fade starts: 1 is right, 2 is good, and any other value
		// is wrong. It fades in over 1 s and is hidden when the fade ends.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(1000);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (type == 1) {
					imgAnswer.setImageDrawable(getResources().getDrawable(R.drawable.answer_right));
				} else if (type == 2) {
					imgAnswer.setImageDrawable(getResources().getDrawable(R.drawable.answer_good));
				} else {
					imgAnswer.setImageDrawable(getResources().getDrawable(R.drawable.answer_wrong));
				}
				imgAnswer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imgAnswer.setVisibility(View.GONE);

			}
		});
		imgAnswer.startAnimation(animation);

	}

	/**
	 * 绑定VSScaleAnimation
	 */
	private void BindScaleAnimation() {
		// The VS image shrinks from 1.5x to normal size around its centre over 500 ms. When it
		// ends, the prompt and radar are hidden, the cover opens, the answer countdown starts and
		// the question becomes visible.
		imgVS.setVisibility(View.VISIBLE);
		ScaleAnimation animation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		imgVS.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imgVS.setVisibility(View.GONE);
				rlPrompt.setVisibility(View.GONE);
				rlRadar.setVisibility(View.GONE);
				startOpenAnimation();
				answer_timer.start();
				llQuestionOption.setVisibility(View.VISIBLE);
				tvError_Correction.setVisibility(View.VISIBLE);
			}
		});
	}

	/***************************************** 计时器开始匹配 ******************************************/
	CountDownTimer timer = new CountDownTimer(matching_time, 1000) {
		// robot_match_time is fixed once when the timer object is built and falls between 1000 and
		// 29999 ms.
		int max = 30000;
		Random random = new Random();
		int robot_match_time = 1000 + random.nextInt(max - 1000);

		@Override
		public void onTick(long millisUntilFinished) {
			System.out.println("robot_match_time:" + robot_match_time);
			// Remaining whole seconds, for example 59999 ms shows "59".
			tvTime.setText(millisUntilFinished / 1000 + "");
			// Remaining seconds mod 3 picks the dots: 59 gives ".", 58 gives ".." and 57 gives
			// "...".
			if (millisUntilFinished / 1000 % 3 == 0) {
				tvPrompt.setText("...");
			} else if (millisUntilFinished / 1000 % 3 == 1) {
				tvPrompt.setText("..");
			} else {
				tvPrompt.setText(".");
			}
			// The check compares remaining time, so the switch comes after 30 to 59 seconds of
			// waiting. For example, with robot_match_time 12000 it fires on the first tick at or
			// below 12 s left, about 48 s in, and then cancels this timer.
			if (millisUntilFinished <= robot_match_time) {
				mConnect.disconnect();
				connect(robot_url);
				timer.cancel();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}

		@Override
		public void onFinish() {
			// Reached only if the countdown runs out without a server message cancelling it; the
			// activity then closes.
			Toast.makeText(Matching.this, "暂未找到合适的对手！", Toast.LENGTH_SHORT).show();
			timer.cancel();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			finish();

		}
	};
	/***************************************** 计时器做题 *********************************************/
	CountDownTimer answer_timer = new CountDownTimer(answer_time, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, starting near 15.
			tvAnswerCountDown.setText(millisUntilFinished / 1000 + "");
		}

		@Override
		public void onFinish() {
			// Sends option id 0 for the question of the first option, so optionList must not be
			// empty here. The adapter then gets "0" or 999 instead of a real pick, and the list is
			// disabled so further taps do nothing.
			tvAnswerCountDown.setText("0");
			Toast.makeText(Matching.this, "时间到！", Toast.LENGTH_SHORT).show();
			long questionId = optionList.get(0).getQuestionId();
			long optionId = 0;
			sendMessage("{\"roomId\":\"" + roomID + "\",\"questionId\":\"" + questionId + "\",\"optionId\":\""
					+ optionId + "\",\"userId\":\"" + String.valueOf(userId) + "\"}");
			if (isMultiselect) {
				adapter.setOptionChecks("0");
			} else {
				adapter.setSelectItem(999);
			}
			adapter.notifyDataSetInvalidated();
			lvOption.setEnabled(false);
		}
	};

	/**
	 * 添加按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlAudio:// 语音
			// The voice view works as a toggle: a playing clip is stopped, otherwise the clip
			// starts.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				voiceUtil.stopPlay();
			} else {
				// The clip is a resource inside this app's package, addressed through an
				// android.resource URI.
				audio_path = "android.resource://" + getPackageName() + "/2131165184";// 本地
				try {
					// reset returns the reused player to its idle state, which setDataSource
					// needs. prepare is synchronous, so start can follow at once.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(Matching.this, Uri.parse(audio_path));
					mediaPlayer.setOnCompletionListener(Matching.this);
					mediaPlayer.setLooping(false);
					mediaPlayer.prepare();
					mediaPlayer.start();
					voiceUtil.voicePlay();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(Matching.this, "资源错误", Toast.LENGTH_SHORT).show();
				}

			}
			break;

		case R.id.tvNextQuestion:// 下一题
			// Multiselect answers join the ticked option ids with commas. For example, ticked rows
			// 0 and 2 with ids 11 and 13 give "11,13".
			if (isMultiselect) {
				String optionId = "";
				for (int i = 0; i < optionList.size(); i++) {
					if (optionChecks[i]) {
						if (!optionId.equals("")) {
							optionId += ",";
						}
						optionId += optionList.get(i).getId();
					}
				}
				if (!optionId.equals("")) {
					long questionId = optionList.get(0).getQuestionId();
					sendMessage("{\"roomId\":\"" + roomID + "\",\"questionId\":\"" + questionId + "\",\"optionId\":\""
							+ optionId + "\",\"userId\":\"" + userId + "\"}");
					adapter.setOptionChecks(optionId);
					adapter.notifyDataSetInvalidated();
					lvOption.setEnabled(false);
					// Answered: the question's countdown stops.
					answer_timer.cancel();
				} else {
					Toast.makeText(Matching.this, "请选择选项", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Accepts positions 0 to 998 only, so -1 (no pick) shows the prompt instead of
				// sending.
				if (checkPosition > -1 && checkPosition < 999) {
					long questionId = optionList.get(checkPosition).getQuestionId();
					long optionId = optionList.get(checkPosition).getId();
					sendMessage("{\"roomId\":\"" + roomID + "\",\"questionId\":\"" + questionId + "\",\"optionId\":\""
							+ optionId + "\",\"userId\":\"" + userId + "\"}");
					checkId = optionList.get(checkPosition).getId();
					adapter.setSelectItem(checkPosition);
					adapter.notifyDataSetInvalidated();
					lvOption.setEnabled(false);
					answer_timer.cancel();
				} else {
					Toast.makeText(Matching.this, "请选择选项", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.tvError_Correction:
			// The correction request is sent only when the user confirms the dialog; cancel does
			// nothing.
			new AlertDialog.Builder(this).setTitle("纠错").setMessage("此题有误？立即提交")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Error_Correction(question.getId());
						}
					}).setNegativeButton("取消", null).create().show();
			break;
		}

	}

	/**
	 * 纠错
	 * 
	 * @param question_Id
	 */
	private void Error_Correction(long question_Id) {
		// Posts the question id. A reply that HttpClientInterceptor.interceptor accepts is handed
		// to mHandler as message 3, which toasts its "data" field. Failures are only printed.
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(Matching.this);
		RequestParams params = new RequestParams();
		params.put("questionId", question_Id);
		httpClient.post(HttpUrl.Error_Correction, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				if (HttpClientInterceptor.interceptor(json, Matching.this, 1)) {
					Message message = new Message();
					message.obj = json;
					message.what = 3;
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}

	// 播放完毕
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops the voice icon animation when the clip ends on its own.
		voiceUtil.stopPlay();
	}

	/**
	 * 按语音时长设置语音条宽度
	 */
	private void setRlAudioLength(int sec) {
		// Width steps with the clip length: under 10 s a quarter of the screen, 10 to 29 s half,
		// and 30 s or more the full width minus 50 px. For example, on a 1080 px screen these are
		// 270, 540 and 1030 px.
		if (sec < 10) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					CommonFunction.GetScreenWidth(Matching.this) / 4, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlAudio.setLayoutParams(params);
		} else if (sec >= 10 && sec < 30) {
			int width = CommonFunction.GetScreenWidth(Matching.this) / 2;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlAudio.setLayoutParams(params);
		} else if (sec >= 30) {
			int width = CommonFunction.GetScreenWidth(Matching.this) - 50;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlAudio.setLayoutParams(params);
		}
	}

	/**
	 * 从网络获取图片
	 *
	 * @param Url
	 *            图片地址.
	 * @return Bitmap
	 * @throws Exception
	 */
	private Bitmap getImage(String Url) throws Exception {
		// Blocking GET with a 5-second connect timeout, so it must run off the main thread.
		// BitmapFactory.decodeByteArray returns null when the bytes are not an image.
		System.out.println(Url);
		URL url = new URL(Url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5000);
		InputStream is = conn.getInputStream();
		byte[] imagebytes = getBytes(is);
		Bitmap bitmap = BitmapFactory.decodeByteArray(imagebytes, 0, imagebytes.length);
		return bitmap;
	}

	/**
	 * InputStream 转 byte[]
	 * 
	 * @param is
	 *            输入流.
	 * @return byte[]
	 * @throws Exception
	 */
	private byte[] getBytes(InputStream is) throws Exception {
		// Copies the stream in 1 KB chunks until read returns -1, then closes the input stream.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		bos.flush();
		byte[] result = bos.toByteArray();
		return result;
	}

	/**
	 * 选中Item
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In multiselect mode a tap toggles the row's flag and switches its background between
		// option_bg4 and option_bg1. In single-choice mode it records the position and repaints
		// every row so only the tapped one is highlighted.
		if (isMultiselect) {
			TextView tvItem = (TextView) view.findViewById(R.id.tvOption);
			if (!optionChecks[position]) {
				optionChecks[position] = true;
				tvItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_bg4));
			} else {
				optionChecks[position] = false;
				tvItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_bg1));
			}
		} else {
			checkPosition = position;
			for (int i = 0; i < optionList.size(); i++) {
				TextView tvItem = (TextView) parent.getChildAt(i).findViewById(R.id.tvOption);
				if (i == position) {
					tvItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_bg4));
				} else {
					tvItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_bg1));
				}
			}
		}
	}

	/**
	 * 转化时间格式
	 * 
	 * @param time
	 * @return
	 */
	private String formatTime(long time) {
		// Formats epoch milliseconds as minutes and seconds. For example, 75000 gives "01:15" in a
		// time zone with a whole-hour offset.
		DateFormat formatter = new SimpleDateFormat("mm:ss"); // 初始化Formatter的转换格式。
		return formatter.format(new Date(time));
	}

	// 语音播放器相关
	private String audio_path;
	/**
	 * One player for the activity's lifetime, reused through reset on each play.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();

	@Override
	protected void onPause() {
		// Only the voice icon animation is stopped here.
		super.onPause();
		voiceUtil.stopPlay();
	}

	/**
	 * activity销毁时销毁timer
	 */
	@Override
	protected void onDestroy() {
		// Cancels both countdowns so their callbacks stop touching this activity's views, clears
		// keep-screen-on and closes the socket.
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (answer_timer != null) {
			answer_timer.cancel();
		}
		mConnect.disconnect();
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back disconnects the socket, announces the cancellation and finishes; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mConnect.disconnect();
			Toast.makeText(this, "已取消匹配", Toast.LENGTH_SHORT).show();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
