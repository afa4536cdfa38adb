/*
 * Runs a multi-step choice exam: each step's questions are fetched from the server, answered one
 * at a time, then submitted together before the next step is fetched. Network callbacks pass the
 * raw JSON to mHandler with a what code (1 for loaded questions, 2 for a submitted step, 3 for the
 * submission made on step 5), and handleMessage parses it and updates the views. onItemClick
 * records the chosen option and flags the last question. The next button calls getNextOption,
 * which stores the answer in paramlist and then either shows the following question or posts all
 * answers. step, mapTwoList, paramlist, options_Index, checkedIndex and the two flags are shared
 * by these paths, and case 2 resets most of them once a step is accepted.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.adapter.CaseExamAdapter;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.HttpClientInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创业选择题
 */
public class Pioneer_Character_Exam extends FinalActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	@ViewInject(id = R.id.lvCharacter_Exam)
	ListView lvExam;

	@ViewInject(id = R.id.tvCharacterQuestion)
	TextView tvQuestion;

	@ViewInject(id = R.id.tvStep)
	TextView tvStep;

	@ViewInject(id = R.id.tvNextStep, click = "onClick")
	TextView tvNext;

	/**
	 * Starts at 1 for the first request, then is replaced by the step the server returns in case
	 * 1, so later requests and the step == 5 checks use the server's value.
	 */
	int step = 1;
	String stepName;

	int question_Id;
	int option_Id;
	int option_Value;

	/**
	 * Rebuilt for each question while parsing: entry 0 is the question map (id, type, context) and
	 * the following entries are its options (option_id, type, answer, value) in server order.
	 */
	List<Map<String, Object>> mapList;

	/**
	 * 试题
	 */
	List<List<Map<String, Object>>> mapTwoList = new ArrayList<List<Map<String, Object>>>();

	/**
	 * 选项答案
	 */
	List<String> paramlist = new ArrayList<String>();

	/**
	 * List position of the chosen option, 0-based; getNextOption uses it to pick the entry it
	 * reads the type from, and every entry of a question carries the same type.
	 */
	int checkedIndex = 0;

	/**
	 * Index of the question on screen within mapTwoList, and also the slot in paramlist where its
	 * answer goes.
	 */
	int options_Index = 0;
	/**
	 * Set in onItemClick when an option on the final question is chosen; it makes getNextOption
	 * submit instead of advancing.
	 */
	boolean lastQuestion = false;
	boolean optionsChecked = false;

	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pioneer_character_exam);
		initView();
		// step is 1 here, so the step parameter is always sent on this first request.
		GetExamSubject(step);
	}

	private void initView() {
		findViewById(R.id.imgReturn).setOnClickListener(this);
		findViewById(R.id.tvReturn_CharacterList).setOnClickListener(this);
		lvExam.setOnItemClickListener(this);
	}

	/**
	 * 创业特征考试题
	 * 
	 * @param step
	 */
	private void GetExamSubject(int step) {
		AsyncHttpClient httpClient = AsyncHttpClientUtil
				.getInstance(Pioneer_Character_Exam.this);
		RequestParams params = new RequestParams();
		// A step of zero or below sends no step parameter at all.
		if (step > 0) {
			params.put("step", step);
		}

		httpClient.post(HttpUrl.Character_Exam, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int httpStatus, Header[] headers,
							byte[] responseBody) {
						if (httpStatus == 200) {
							String json = new String(responseBody);
							System.out.println(json);
							// The body is forwarded only when the interceptor returns true;
							// handleMessage then does the parsing and view updates under what = 1.
							if (HttpClientInterceptor.interceptor(json,
									Pioneer_Character_Exam.this, 1)) {
								Message message = new Message();
								message.obj = json;
								message.what = 1;
								mHandler.sendMessage(message);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed fetch only logs the error, and the screen is left unchanged.
						error.printStackTrace();
					}
				});
	}

	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			switch (msg.what) {
			case 1:// 获取创业特征考试题
				try {
					JSONObject jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					jsonObject.getString("msg");
					if (isSuccess) {
						JSONObject objectResult = jsonObject
								.getJSONObject("result");
						// The server's step overwrites the local value; case 2 counts up from it.
						step = objectResult.getInt("step");
						stepName = objectResult.getString("stepName");
						JSONArray jsonArray = objectResult
								.getJSONArray("questionList");
						JSONObject object;
						// An empty question list keeps the previous mapTwoList and views and only
						// shows a toast.
						if (jsonArray.length() > 0) {
							mapTwoList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								mapList = new ArrayList<Map<String, Object>>();

								/**
								 * 问题
								 */
								object = jsonArray.getJSONObject(i);
								int id = object.getInt("id");
								String context = object.getString("context");
								int type = object.getInt("type");

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								map.put("type", type);
								map.put("context", context);
								mapList.add(map);

								/**
								 * 答案选项
								 */
								JSONArray arrayOption = object
										.getJSONArray("cpExamOptions");
								JSONObject objectOption;
								for (int j = 0; j < arrayOption.length(); j++) {
									objectOption = arrayOption.getJSONObject(j);
									int option_id = objectOption.getInt("id");
									String answer = objectOption
											.getString("text");
									int value = objectOption.getInt("value");
									Map<String, Object> map1 = new HashMap<String, Object>();
									map1.put("option_id", option_id);
									// Each option repeats the question's type, so the answer
									// prefix reads the same whichever entry checkedIndex selects.
									map1.put("type", type);
									map1.put("answer", answer);
									map1.put("value", value);
									mapList.add(map1);
								}
								mapTwoList.add(mapList);
							}
							// options_Index is 0 on first load and after case 2 resets it, so the
							// step opens on its first question, labelled with its 1-based number,
							// e.g. "1  " followed by the text.
							List<Map<String, Object>> mlist = mapTwoList.get(options_Index);
							question_Id = (Integer) mlist.get(0).get("id");
							tvQuestion.setText((options_Index + 1) + "  "
									+ mlist.get(0).get("context").toString());
							List<String> strlist = new ArrayList<String>();
							// Starting at 1 skips the question map, so adapter position p matches
							// mapTwoList entry p + 1.
							for (int i = 1; i < mlist.size(); i++) {
								String option = mlist.get(i).get("answer")
										.toString();
								strlist.add(option);
							}

							CaseExamAdapter myadapter = new CaseExamAdapter(
									Pioneer_Character_Exam.this, strlist);
							lvExam.setAdapter(myadapter);
							tvStep.setText(stepName);
						} else {
							Toast.makeText(Pioneer_Character_Exam.this,
									"暂无试题", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Pioneer_Character_Exam.this,
							R.string.Server_Error, Toast.LENGTH_SHORT).show();
				}
				break;

			case 2:// 提交选择答案并获取下一题
				try {
					JSONObject jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					final String message = jsonObject.getString("msg");
					if (isSuccess) {
						// The step was accepted, so the per-question state is cleared before step
						// + 1 is requested.
						optionsChecked = false;
						checkedIndex = 0;
						options_Index = 0;
						lastQuestion = false;
						paramlist.clear();
						step = step + 1;
						tvNext.setText("下一题");
						GetExamSubject(step);
					} else {
						// The last question is shown again to be answered and submitted anew.
						// The message is not shown on step 1.
						lastQuestion = false;
						getNextOption();
						if (step != 1) {
							Toast.makeText(Pioneer_Character_Exam.this,
									message, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.getStackTrace();
					Toast.makeText(Pioneer_Character_Exam.this,
							R.string.Server_Error, Toast.LENGTH_SHORT).show();
				}
				break;

			case 3:// 提交最后—题
				try {
					JSONObject jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					final String message = jsonObject.getString("msg");
					if (isSuccess) {
						// 完成创业特征考试
						Intent intent = new Intent(
								Pioneer_Character_Exam.this,
								Pioneer_Character_Result.class);
						// Step 5 was accepted: the result screen opens and finish() removes this
						// one from the back stack.
						startActivity(intent);
						finish();
					} else {
						// Nothing is reset here, so lastQuestion and optionsChecked stay true and
						// the next press re-adds the answer and resubmits at once.
						Toast.makeText(Pioneer_Character_Exam.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Pioneer_Character_Exam.this,
							R.string.Server_Error, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.tvNextStep:
			// The button only warns until an option is chosen; the advancing branch of
			// getNextOption clears the flag again.
			if (optionsChecked) {
				getNextOption();
			} else {
				Toast.makeText(Pioneer_Character_Exam.this, "请选择选项",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tvReturn_CharacterList:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取下一题
	 */
	private void getNextOption() {
		/**
		 * 答案，前面为类型，后面为选择答案
		 */
		paramlist
				.add(options_Index,
						mapTwoList.get(options_Index).get(checkedIndex)
								.get("type").toString()
								+ option_Value);

		// 如果paramlist大于mapTwoList的Index表示已经跳回，不使用上次的项数
		if (paramlist.size() > mapTwoList.size()) {
			// Each answer is the type followed by the value, e.g. type 1 and value 3 give "13".
			// After a refused submission with 3 questions, inserting at index 2 of [a,b,c] gives
			// [a,b,x,c], and this cut leaves [a,b,x], so the new answer replaces the old one.
			paramlist = paramlist.subList(0, mapTwoList.size());
		}

		/**
		 * mapTwoList存放题库信息，mapTwoList长度和paramlist的长度都为答题的index项数
		 */
		if (lastQuestion) {
			AsyncHttpClient httpClient = AsyncHttpClientUtil
					.getInstance(Pioneer_Character_Exam.this);
			RequestParams params = new RequestParams();
			// Step 5 is handled as the final step: it adds the finish flag here and routes the
			// response to case 3 instead of case 2.
			if (step == 5) {// 第五步
				params.put("finish", true);
			}
			// Answers are sent with the step one above the current one, e.g. answers for step 2 go
			// out with step=3.
			params.put("step", step + 1);

			// Keys are numbered from 1 by list position, so q_1 holds the answer to the step's
			// first question.
			for (int i = 0; i < paramlist.size(); i++) {
				params.put("q_" + (i + 1), paramlist.get(i));
			}
			System.out.println(params.toString());

			httpClient.post(HttpUrl.Character_Submit, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int httpStatus, Header[] headers,
								byte[] responseBody) {
							if (httpStatus == 200) {
								String json = new String(responseBody);
								if (HttpClientInterceptor.interceptor(json,
										Pioneer_Character_Exam.this, 0)) {
									Message message = new Message();
									message.obj = json;
									// step still holds the submitted step at this point, because
									// only the handler moves it forward.
									if (step == 5) {
										message.what = 3;
									} else {
										message.what = 2;
									}
									mHandler.sendMessage(message);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(Pioneer_Character_Exam.this, "请求失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onRetry(int retryNo) {
							super.onRetry(retryNo);
						}

					});
		} else {
			// On the last question the index stays put and the same question is redrawn; this is
			// how a refused submission shows it again.
			if (options_Index < mapTwoList.size() - 1) {
				options_Index += 1;
			}
			// The next question starts unanswered, so the button stays blocked until onItemClick
			// runs.
			optionsChecked = false;
			List<Map<String, Object>> mlist = mapTwoList.get(options_Index);

			question_Id = (Integer) mlist.get(0).get("id");

			tvQuestion.setText((options_Index + 1) + "  "
					+ mlist.get(0).get("context").toString());

			List<String> strlist = new ArrayList<String>();

			for (int i = 1; i < mlist.size(); i++) {
				String option = mlist.get(i).get("answer").toString();
				strlist.add(option);
			}

			CaseExamAdapter myadapter = new CaseExamAdapter(
					Pioneer_Character_Exam.this, strlist);
			lvExam.setAdapter(myadapter);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position p maps to entry p + 1 because entry 0 is the question, e.g. tapping the second
		// option reads entry 2.
		option_Id = (Integer) mapTwoList.get(options_Index).get(position + 1)
				.get("option_id");
		option_Value = (Integer) mapTwoList.get(options_Index)
				.get(position + 1).get("value");
		// Choosing an option on the last question switches the button to submit mode. lastQuestion
		// stays true until a successful submission, or a refused one of steps 1-4, resets it.
		if (options_Index == mapTwoList.size() - 1) {
			lastQuestion = true;
			if (step == 5) {// 最后一题
				tvNext.setText("提交并查看结果");
			} else {
				tvNext.setText("提交并进入下一步骤");
			}
		}
		ListView lv = (ListView) parent;
		RadioButton rb;
		// Unchecks each visible row's RadioButton, looked up by a view id equal to the loop index;
		// getChildAt returns null beyond the visible rows, hence the null check.
		for (int i = 0; i < lvExam.getCount(); i++) {
			View item = lv.getChildAt(i);
			if (item != null) {
				rb = (RadioButton) item.findViewById(i);
				if (rb != null) {
					rb.setChecked(false);
				}
			}
		}
		// The tapped row's button is looked up by an id equal to its position. checkedIndex
		// changes only when that button is found, but optionsChecked is set either way.
		rb = (RadioButton) view.findViewById(position);
		if (rb != null) {
			rb.setChecked(true);
			checkedIndex = position;
		}
		optionsChecked = true;
	}
}
