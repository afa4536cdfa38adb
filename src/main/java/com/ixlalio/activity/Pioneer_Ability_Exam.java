/*
 * Runs a stepped ability test: it loads the questions of a step, shows one at a time with tappable
 * options, and records one encoded answer per question. When the step's last question is answered,
 * it submits the answers. The fields are shared state: mapTwoList holds the step's questions,
 * options_Index is the question on screen, checkedIndex and option_Value are the latest pick, and
 * paramlist holds the answers. Handler case 1 renders the first question of a loaded step. Case 2
 * follows an accepted step: it resets the per-question state and requests the next step. Case 3
 * follows step 6: it opens the ability result screen and closes this one.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.adapter.CaseExamAdapter;
import com.ixlalio.customview.ListViewForScrollView;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.HttpClientInterceptor;
import com.ixlalio.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创业者能力测试的试题
 */
public class Pioneer_Ability_Exam extends FinalActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	@ViewInject(id = R.id.tvAbilityQuestion)
	TextView tvQuestion;
	@ViewInject(id = R.id.imgAbility_Exam)
	ImageView imgQuestion;
	@ViewInject(id = R.id.wvAbilityQuestion)
	WebView wvQuestion;
	@ViewInject(id = R.id.lvAbility_Exam)
	ListViewForScrollView lvExam;
	/**
	 * Layout of one question's list: index 0 holds id, type and context, and each later index
	 * holds one option (option_id, type, answer, value). So the option in list row p sits at index
	 * p+1.
	 */
	List<Map<String, Object>> mapList;
	List<List<Map<String, Object>>> mapTwoList = new ArrayList<List<Map<String, Object>>>();
	@ViewInject(id = R.id.tvStep)
	TextView tvStep;
	@ViewInject(click = "onClick", id = R.id.tvNextStep)
	TextView tvNext;
	@ViewInject(click = "onClick", id = R.id.tvReturn_AbilityList)
	TextView tvReturn;
	private ImageLoader mImageLoader;
	int question_Id;
	/**
	 * Starts at 0, so the first request omits the step and the server chooses it; afterwards the
	 * step comes from each response or is incremented after a successful submit.
	 */
	int step;
	String stepName;
	int option_Id;
	int option_Value;
	/**
	 * Encoded answers of the current step, in question order, posted as q_1, q_2 and so on.
	 */
	ArrayList<String> paramlist = new ArrayList<String>();
	/**
	 * List row of the last tapped option; it is updated only when that row's RadioButton is found.
	 */
	int checkedIndex = 0;
	int options_Index = 0;
	/**
	 * Set when navigation reaches the step's final question, so the next confirmed click submits
	 * instead of advancing.
	 */
	boolean lastQuestion = false;
	boolean optionsChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.pioneer_ability_exam);
		initView();
		// step is still 0 here, so the first request carries no step parameter.
		GetExamSubject(step);
	}

	private void initView() {
		RequestQueue mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		this.findViewById(R.id.imgReturn).setOnClickListener(this);
		this.lvExam.setOnItemClickListener(this);
		CommonFunction.setWebviewConfigure(wvQuestion);

	}

	/**
	 * 获取测试题目
	 */

	private void GetExamSubject(int step) {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		RequestParams params = new RequestParams();
		if (step > 0) {
			params.put("step", step);
		}
		httpClient.post(HttpUrl.Ability_Exam, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				if (statusCode == HttpStatus.SC_OK) {
					String json = new String(responseBody);
					if (HttpClientInterceptor.interceptor(json,
							Pioneer_Ability_Exam.this, 1)) {
						Message message = new Message();
						message.obj = json;
						message.what = 1;
						mHandler.sendMessage(message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.getStackTrace();
				Toast.makeText(Pioneer_Ability_Exam.this,
						R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
			}
		});

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					jsonObject.getString("msg");
					if (isSuccess) {
						JSONObject objectResult = jsonObject
								.getJSONObject("result");
						// The server's step overrides the local one, so the question numbering and
						// the later submit both use the step the server sent.
						step = objectResult.getInt("step");
						stepName = objectResult.getString("stepName");
						JSONArray jsonArray = objectResult
								.getJSONArray("questionList");
						// An empty questionList keeps whatever question was shown before and only
						// shows a toast.
						if (jsonArray.length() > 0) {
							// The previous step's questions are discarded before the new ones are
							// parsed.
							mapTwoList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								mapList = new ArrayList<Map<String, Object>>();
								JSONObject object = jsonArray.getJSONObject(i);
								int id = object.getInt("id");
								String context = object.getString("context");
								int type = object.getInt("type");
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								map.put("type", type);
								map.put("context", context);
								mapList.add(map);

								JSONArray arrayOption = object
										.getJSONArray("cpExamOptions");
								for (int j = 0; j < arrayOption.length(); j++) {
									JSONObject objectOption = arrayOption
											.getJSONObject(j);
									int option_id = objectOption.getInt("id");
									String answer = objectOption
											.getString("text");
									int value = objectOption.getInt("value");
									Map<String, Object> map1 = new HashMap<String, Object>();
									map1.put("option_id", option_id);
									map1.put("type", type);
									map1.put("answer", answer);
									map1.put("value", value);
									mapList.add(map1);
								}
								mapTwoList.add(mapList);
							}

							// options_Index is 0 on the first load and after every case-2 reset,
							// so this shows the step's first question.
							final List<Map<String, Object>> mlist = mapTwoList
									.get(options_Index);
							question_Id = (Integer) mlist.get(0).get("id");
							wvQuestion.removeAllViewsInLayout();
							String context = mlist.get(0).get("context")
									.toString();
							// For text with an image, only the part before "<img" is shown as
							// text. The image path runs from after ".." to the closing quote and is
							// appended to HOST. For example, "Q <img src=\"../up/a.jpg\">" gives
							// "Q " and "/up/a.jpg".
							if (context.contains("<img")) {
								int subStringIndex = context.indexOf("<img");
								String content = context.substring(0,
										subStringIndex);
								int subStringIndex1 = context.indexOf("..");
								int subStringIndex2 = context.indexOf("\"", subStringIndex1);
								String url = context.substring(subStringIndex1 + 2,
										subStringIndex2);
								// The displayed number is (step - 1) * 7 + options_Index + 1; for
								// example, step 2 with options_Index 2 shows "10".
								wvQuestion.loadDataWithBaseURL(HttpUrl.HOST,
										(step - 1) * 7 + options_Index + 1
												+ "  " + content, "text/html",
										"utf-8", null);
								tvQuestion.setText((step - 1) * 7
										+ options_Index + 1 + "  " + content);
								imgQuestion.setVisibility(View.VISIBLE);
								ImageUtils.displayImg(imgQuestion,
										Pioneer_Ability_Exam.this, HttpUrl.HOST + url,
										mImageLoader);
							} else {
								wvQuestion.loadDataWithBaseURL(HttpUrl.HOST,
										(step - 1) * 7 + options_Index + 1 + "  "
												+ mlist.get(0).get("context")
														.toString(), "text/html",
										"utf-8", null);
								tvQuestion.setText((step - 1) * 7
										+ options_Index + 1 + "  "
										+ mlist.get(0).get("context").toString());
								imgQuestion.setVisibility(View.GONE);
							}

							// The option texts start at index 1, skipping the question header, so
							// adapter row p maps back to list index p+1.
							final List<String> strlist = new ArrayList<String>();
							for (int i = 1; i < mlist.size(); i++) {
								String option = mlist.get(i).get("answer")
										.toString();
								strlist.add(option);
							}
							CaseExamAdapter myadapter = new CaseExamAdapter(
									Pioneer_Ability_Exam.this, strlist);
							lvExam.setAdapter(myadapter);

							tvStep.setText(stepName);
						} else {
							Toast.makeText(Pioneer_Ability_Exam.this, "暂无试题",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.getStackTrace();
					Toast.makeText(Pioneer_Ability_Exam.this, "请求失败",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 2:
				try {
					JSONObject jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					final String message = jsonObject.getString("msg");
					if (isSuccess) {

						// All per-question state is reset before the next step loads, so answers
						// from the finished step are not posted again.
						optionsChecked = false;
						checkedIndex = 0;
						options_Index = 0;
						lastQuestion = false;
						paramlist.clear();
						// The step is incremented locally and sent explicitly; the response then
						// sets step again from the server.
						step++;
						Pioneer_Ability_Exam.this.GetExamSubject(step);

					} else {
						Toast.makeText(Pioneer_Ability_Exam.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.getStackTrace();
					Toast.makeText(Pioneer_Ability_Exam.this, R.string.Server_Error, 
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 3:
				try {
					JSONObject jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					final String message = jsonObject.getString("msg");
					if (isSuccess) {
						// Reached only when the submitted step was 6; the result screen replaces
						// this activity.
						Intent intent=new Intent(Pioneer_Ability_Exam.this,Pioneer_Ability_Result.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(Pioneer_Ability_Exam.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.getStackTrace();
					Toast.makeText(Pioneer_Ability_Exam.this, R.string.Server_Error, 
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		System.out.println("options_Index:" + options_Index);

		// Adding 1 to position skips the question header at index 0.
		option_Id = (Integer) mapTwoList.get(options_Index).get(position + 1)
				.get("option_id");
		option_Value = (Integer) mapTwoList.get(options_Index).get(position + 1)
				.get("value");
		optionsChecked = true;

		// 单选按钮
		ListView lv = (ListView) parent;
		// Clears every visible row's radio button by looking up a view whose id equals the row
		// index; getChildAt covers only the rows currently laid out.
		for (int i = 0; i < lvExam.getCount(); i++) {
			View item = lv.getChildAt(i);
			if (item != null) {
				RadioButton rb = (RadioButton) item.findViewById(i);
				if (rb != null) {
					rb.setChecked(false);
				}
			}

		}

		// The tapped row's button is found by the id equal to its position, and checkedIndex
		// follows only if it exists.
		RadioButton rb = (RadioButton) view.findViewById(position);
		if (rb != null) {
			rb.setChecked(true);
			checkedIndex = position;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.tvReturn_AbilityList:
			finish();
			break;
		case R.id.tvNextStep:
			if (optionsChecked) {

				// Each answer is stored as type followed by value, e.g. type 1 and value 3 give
				// "13". Entries keep answering order and are posted as q_1, q_2, and so on; a
				// step submitted again replaces its last answer.
				if (paramlist.size() > options_Index) {
					paramlist.remove(options_Index);
				}
				// The type is read from entry checkedIndex; every entry of one question carries
				// the same type, so any index gives that question's type.
				paramlist.add(mapTwoList.get(options_Index).get(checkedIndex)
						.get("type").toString()
						+ option_Value);

				if (lastQuestion) {

					AsyncHttpClient httpClient = AsyncHttpClientUtil
							.getInstance(this);
					RequestParams params = new RequestParams();
					// Step 6 is treated as the last step: it adds finish=true, and its response is
					// routed to case 3.
					if (step == 6) {
						params.put("finish", true);
					}
					params.put("step", step);
					// Keys are 1-based; for example, three answers post q_1, q_2 and q_3.
					for (int i = 0; i < paramlist.size(); i++) {
						params.put("q_" + (i + 1), paramlist.get(i));
					}

					httpClient.post(HttpUrl.Ability_Submit, params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									if (statusCode == HttpStatus.SC_OK) {
										String json = new String(responseBody);
										if (HttpClientInterceptor.interceptor(json,
												Pioneer_Ability_Exam.this, 0)) {
											Message message = new Message();
											message.obj = json;
											// step is read when the response arrives; it changes
											// only in the case-2 handling that follows, so it
											// still matches the submitted step.
											if (step == 6) {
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
									error.printStackTrace();
									Toast.makeText(Pioneer_Ability_Exam.this,"请求失败",
											Toast.LENGTH_SHORT).show();
								}
							});

				} else {

					// Moves to the next question of the current step; the answer just stored stays
					// at its index in paramlist.
					options_Index++;

					// For example, with 7 questions, reaching index 6 marks the last one, so the
					// following confirmed click submits the step.
					if (options_Index == mapTwoList.size() - 1) {
						lastQuestion = true;

					}
					// Cleared so the new question must get its own pick before Next is accepted.
					optionsChecked = false;
					
					
					final List<Map<String, Object>> mlist = mapTwoList
							.get(options_Index);
					question_Id = (Integer) mlist.get(0).get("id");
					wvQuestion.removeAllViewsInLayout();
					String context = mlist.get(0).get("context")
							.toString();
					if (context.contains("<img")) {
						int subStringIndex = context.indexOf("<img");
						String content = context.substring(0,
								subStringIndex);
						int subStringIndex1 = context.indexOf("..");
						int subStringIndex2 = context.indexOf("\"", subStringIndex1);
						String url = context.substring(subStringIndex1 + 2,
								subStringIndex2);
						wvQuestion.loadDataWithBaseURL(HttpUrl.HOST,
								(step - 1) * 7 + options_Index + 1
										+ "  " + content, "text/html",
								"utf-8", null);
						tvQuestion.setText((step - 1) * 7
								+ options_Index + 1 + "  " + content);
						imgQuestion.setVisibility(View.VISIBLE);
						ImageUtils.displayImg(imgQuestion,
								Pioneer_Ability_Exam.this, HttpUrl.HOST + url,
								mImageLoader);
					} else {
						wvQuestion.loadDataWithBaseURL(HttpUrl.HOST,
								(step - 1) * 7 + options_Index + 1 + "  "
										+ mlist.get(0).get("context")
												.toString(), "text/html",
								"utf-8", null);
						tvQuestion.setText((step - 1) * 7
								+ options_Index + 1 + "  "
								+ mlist.get(0).get("context").toString());
						imgQuestion.setVisibility(View.GONE);
					}
					
					final List<String> strlist = new ArrayList<String>();
					for (int i = 1; i < mlist.size(); i++) {
						String option = mlist.get(i).get("answer")
								.toString();
						strlist.add(option);
					}
					CaseExamAdapter myadapter = new CaseExamAdapter(
							Pioneer_Ability_Exam.this, strlist);
					lvExam.setAdapter(myadapter);

				}

			} else {
				// Next without a pick shows a toast and changes no state.
				Toast.makeText(Pioneer_Ability_Exam.this, "请选择选项",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home (up) button closes the activity, the same as the return views.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
