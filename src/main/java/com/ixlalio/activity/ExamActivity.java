/*
 * Shows a paged, pull-to-refresh list of exams in two modes, all exams or the user's own, and
 * opens the chosen exam or its result. The tab buttons and pull gestures pick a mode and page,
 * then call one of two request methods. Their async callbacks pass the raw JSON to the handler,
 * which parses it into the shared exam_list and installs or refreshes the adapter for that mode.
 * The fields type and pagerNumber carry the current mode and page between these calls, and item
 * clicks read the same exam_list that the handler fills.
 */
package com.ixlalio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.adapter.ExamAdapter;
import com.ixlalio.adapter.MyExamAdapter;
import com.ixlalio.bean.Exam;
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

public class ExamActivity extends FinalActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	/**
	 * Mode BOTH is set in initView, so pulling down reloads page one and pulling up asks for the
	 * next page.
	 */
	@ViewInject(id = R.id.plvExam)
	PullToRefreshListView plvExam;
	/**
	 * Both modes share this one list: a pull-down response replaces its contents, a pull-up
	 * response appends to it, and item clicks index into it.
	 */
	List<Exam> exam_list = new ArrayList<Exam>();
	/**
	 * Adapter for all-exams mode; rebuilt on pull-down or when still null, otherwise only notified
	 * of appended rows.
	 */
	ExamAdapter adapter;
	/**
	 * Adapter for my-exam mode, handled the same way as adapter but filled from the my-exam
	 * fields.
	 */
	MyExamAdapter myadapter;
	SharedPreferences sp;
	/**
	 * Page to request next; reset to 1 by a tab click or pull-down and incremented by pull-up, so
	 * after two pull-ups from a fresh load it is 3.
	 */
	private int pagerNumber = 1;
	private int pageSize = 10;
	/**
	 * Sent as arg1 in handler messages: PullDownToRefresh clears exam_list before adding rows,
	 * PullUpToRefresh keeps it and appends.
	 */
	private static final int PullDownToRefresh = 0;
	private static final int PullUpToRefresh = 1;
	/**
	 * 1 means all exams, 2 means the user's exams; it picks the request method on pulls and the
	 * navigation rule in onItemClick.
	 */
	int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exam);
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		initView();
		initData();
	}

	private void initView() {
		plvExam.setMode(PullToRefreshBase.Mode.BOTH);
		plvExam.setOnItemClickListener(this);
		plvExam.setOnRefreshListener(this);
		findViewById(R.id.rbAllExam).setOnClickListener(this);
		findViewById(R.id.rbMyExam).setOnClickListener(this);
		findViewById(R.id.imgReturn).setOnClickListener(this);
	}

	private void initData() {
		// The screen opens in all-exams mode on page one, which matches the starting type of 1.
		BindAllEvaluationList(pagerNumber, PullDownToRefresh);
	}

	/**
	 * 请求服务器数据并解析 （全部考试列表）
	 */
	private void BindAllEvaluationList(int pageNum, final int loadType) {
		// Posts pageSize and page.pageNo; on HTTP 200 the body goes to the handler as what 1 with
		// loadType in arg1, so parsing runs on the handler's thread rather than in the callback.
		AsyncHttpClient httpClient = AsyncHttpClientUtil
				.getInstance(ExamActivity.this);
		RequestParams params = new RequestParams();
		params.put("pageSize", pageSize);
		params.put("page.pageNo", pageNum);
		httpClient.post(HttpUrl.Online_Exam_List, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] headers, byte[] b) {
						if (code == 200) {
							String json = new String(b);
							Message message = new Message();
							message.obj = json;
							message.what = 1;
							message.arg1 = loadType;
							handler.sendMessage(message);
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] b,
							Throwable throwable) {
						// A failed request leaves exam_list and the current adapter as they are.
						Toast.makeText(ExamActivity.this, R.string.InterNet_Error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after both success and failure, so the pull indicator
						// stops either way.
						plvExam.onRefreshComplete();
					}
				});
	}

	/**
	 * 请求服务器数据并解析 （我的考试列表）
	 */
	private void BindMyEvaluationList(int pageNum, final int loadType) {
		AsyncHttpClient httpClient = AsyncHttpClientUtil
				.getInstance(ExamActivity.this);
		RequestParams params = new RequestParams();
		params.put("pageSize", pageSize);
		params.put("page.pageNo", pageNum);
		httpClient.post(HttpUrl.MyExam_List, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] headers, byte[] b) {
						if (code == 200) {
							String json = new String(b);
							// Unlike the all-exams request, the body reaches the handler only when
							// HttpClientInterceptor.interceptor returns true for it.
							if (HttpClientInterceptor.interceptor(json,
									ExamActivity.this, 1)) {
								Message message = new Message();
								message.obj = json;
								// what 2 routes parsing to the my-exam branch, which reads
								// different field names.
								message.what = 2;
								message.arg1 = loadType;
								handler.sendMessage(message);
							}
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] b,
							Throwable throwable) {
						Toast.makeText(ExamActivity.this, R.string.InterNet_Error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						plvExam.onRefreshComplete();
					}
				});
	}

	/**
	 * Created on the activity's thread, so the parsing and adapter updates below run there. Each
	 * branch expects success, msg and a result array; a missing required key throws JSONException
	 * and shows Server_Error instead.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			JSONObject jsonObject;
			switch (msg.what) {
			case 1:
				try {
					jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					String message = jsonObject.getString("msg");
					if (isSuccess) {
						JSONArray arrayResult = jsonObject.getJSONArray("result");
						// An empty result array means this page has no rows.
						if (arrayResult.length() > 0) {
							if (msg.arg1 == PullDownToRefresh) {
								exam_list.clear();
							}
							for (int i = 0; i < arrayResult.length(); i++) {
								JSONObject object = arrayResult.getJSONObject(i);
								Exam exam = new Exam();
								exam.setId(object.getLong("id"));
								exam.setAllNum(object.getInt("allNum"));
								exam.setEndTime(object.getLong("endTime"));
								exam.setIsautoreexma(object.getBoolean("isautoreexma"));
								exam.setIspwd(object.getBoolean("ispwd"));
								// pwd is optional; when it is absent setPwd is not called.
								if (object.has("pwd")) {
									exam.setPwd(object.getString("pwd"));
								}
								exam.setIsseeresult(object.getBoolean("isseeresult"));
								exam.setMinutes(object.getInt("minutes"));
								exam.setName(object.getString("name"));
								exam.setPassScore(object.getInt("passScore"));
								exam.setStartTime(object.getLong("startTime"));
								exam.setTotalScore(object.getInt("totalScore"));
								exam.setType(object.getInt("type"));
								exam_list.add(exam);
							}
							// A new adapter on pull-down resets the list view; on pull-up an
							// existing adapter is only notified of the appended rows, and one is
							// created if none exists yet.
							if (msg.arg1 == PullDownToRefresh || adapter == null) {
								adapter = new ExamAdapter(ExamActivity.this, exam_list);
								plvExam.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// An empty pull-down empties the view, while an empty pull-up keeps
							// what is shown; both show NoData.
							if (msg.arg1 == PullDownToRefresh) {
								exam_list.clear();
								plvExam.setAdapter(adapter = new ExamAdapter(ExamActivity.this, exam_list));
							}
							Toast.makeText(ExamActivity.this, R.string.NoData,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ExamActivity.this, message, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					Toast.makeText(ExamActivity.this, R.string.Server_Error,
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 2:
				try {
					jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					String message = jsonObject.getString("msg");
					if (isSuccess) {
						JSONArray arrayResult = jsonObject.getJSONArray("result");
						if (arrayResult.length() > 0) {
							if (msg.arg1 == PullDownToRefresh) {
								exam_list.clear();
							}
							for (int i = 0; i < arrayResult.length(); i++) {
								JSONObject object = arrayResult.getJSONObject(i);
								Exam exam = new Exam();
								// My-exam rows use examId, examName, startdate and enddate in
								// place of the all-exam names, and add resultId and state.
								exam.setId(object.getLong("examId"));
								exam.setResultId(object.getLong("resultId"));
								// A missing enddate is stored as 0.
								if (object.has("enddate")) {
									exam.setEndTime(object.getLong("enddate"));
								} else {
									exam.setEndTime(0);
								}
								exam.setIspwd(object.getBoolean("ispwd"));
								if (object.has("pwd")) {
									exam.setPwd(object.getString("pwd"));
								}
								exam.setName(object.getString("examName"));
								exam.setStartTime(object.getLong("startdate"));
								exam.setState(object.getInt("state"));
								exam.setIsautoreexma(object.getBoolean("isautoreexma"));
								exam.setMinutes(object.getInt("minutes"));
								exam.setType(object.getInt("type"));
								
								// -1 marks a missing score or retakeScore, so a real score of 0
								// still counts as present.
								if (object.has("score")) {
									exam.setScore(object.getDouble("score"));
								} else {
									exam.setScore(-1);
								}
								if (object.has("retakeScore")) {
									exam.setRetakeScore(object.getDouble("retakeScore"));
								} else {
									exam.setRetakeScore(-1);
								}
								exam_list.add(exam);
							}
							if (msg.arg1 == PullDownToRefresh || myadapter == null) {
								myadapter = new MyExamAdapter(ExamActivity.this,
										exam_list);
								plvExam.setAdapter(myadapter);
							} else {
								myadapter.notifyDataSetChanged();
							}
						} else {
							// In this mode an empty pull-up page reports NoMoreData, while an
							// empty pull-down clears the list and reports NoData.
							if (msg.arg1 == PullDownToRefresh) {
								exam_list.clear();
								plvExam.setAdapter(myadapter = new MyExamAdapter(ExamActivity.this, exam_list));
								Toast.makeText(ExamActivity.this, R.string.NoData,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ExamActivity.this, R.string.NoMoreData,
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(ExamActivity.this, message, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ExamActivity.this, R.string.Server_Error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.rbAllExam:
			// Switching tabs starts again at page one and replaces the list through a pull-down
			// load.
			pagerNumber = 1;
			type = 1;
			BindAllEvaluationList(pagerNumber, PullDownToRefresh);
			break;
		case R.id.rbMyExam:
			pagerNumber = 1;
			type = 2;
			BindMyEvaluationList(pagerNumber, PullDownToRefresh);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pagerNumber = 1;
		if (type == 1) {
			BindAllEvaluationList(pagerNumber, PullDownToRefresh);
		} else {
			BindMyEvaluationList(pagerNumber, PullDownToRefresh);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request, so from page 1 a pull-up asks for page 2.
		pagerNumber++;
		if (type == 1) {
			BindAllEvaluationList(pagerNumber, PullUpToRefresh);
		} else {
			BindMyEvaluationList(pagerNumber, PullUpToRefresh);
		}
	}

	/**
	 * The click position is one more than the index in exam_list, hence position - 1 throughout.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		if (type == 1) {
			// A password-protected exam opens only when the typed text equals the exam's pwd; a
			// mismatch clears the field and shows a toast.
			if (exam_list.get(position - 1).ispwd()) {
				final EditText et = new EditText(this); // 在对话框内添加一个输入框
				// 使用弹窗方式输入密码
				new AlertDialog.Builder(this).setTitle("请输入考试密码")
						.setIcon(android.R.drawable.ic_dialog_info).setView(et)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (et.getText().toString()
										.equals(exam_list.get(position - 1).getPwd())) {
									Intent intent = new Intent(ExamActivity.this,
											PioneerExam.class);
									Bundle bundle = new Bundle();
									// The whole Exam object goes to PioneerExam as a Serializable
									// extra under the key exam.
									bundle.putSerializable("exam",
											exam_list.get(position - 1));
									intent.putExtras(bundle);
									startActivity(intent);
								} else {
									et.setText("");
									Toast.makeText(ExamActivity.this, "密码错误,请重新输入",
											Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton("取消", null).show();
			} else {
				Intent intent = new Intent(this, PioneerExam.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("exam", exam_list.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			// In my-exam mode state picks the target: 0 opens the exam, 1 opens the result by
			// resultId, 2 opens the exam again only when isautoreexma is true and the result
			// otherwise, and any other state opens the result.
			if (exam_list.get(position - 1).getState() == 0) {
				Intent intent = new Intent(this, PioneerExam.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("exam", exam_list.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (exam_list.get(position - 1).getState() == 1) {
				Intent intent = new Intent(this, PioneerExamResult.class);
				intent.putExtra("id", exam_list.get(position - 1).getResultId());
				intent.putExtra("title", exam_list.get(position - 1).getName());
				startActivity(intent);
			} else if (exam_list.get(position - 1).getState() == 2) {
				if (exam_list.get(position - 1).isautoreexma()) {
					Intent intent = new Intent(this, PioneerExam.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("exam", exam_list.get(position - 1));
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, PioneerExamResult.class);
					intent.putExtra("id", exam_list.get(position - 1).getResultId());
					intent.putExtra("title", exam_list.get(position - 1).getName());
					startActivity(intent);
				}

			}else{
				Intent intent = new Intent(this, PioneerExamResult.class);
				intent.putExtra("id", exam_list.get(position - 1).getResultId());
				intent.putExtra("title", exam_list.get(position - 1).getName());
				startActivity(intent);
			}

		}
	}

}
