/*
 * Shows the result of one finished exam. It reads a result id and a title from the launching
 * intent and posts the id to the server. The network callback checks for HTTP 200 and the
 * interceptor, then passes the raw JSON to a main-thread Handler with what=1. The Handler fills
 * the header text views and builds one list of option rows per question for the adapter. A
 * response with success false shows the server message in a dialog whose button closes the screen,
 * and JSON that cannot be parsed shows a toast.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.adapter.ExamResultAdapter;
import com.ixlalio.bean.ExamQuestionValue;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.HttpClientInterceptor;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷结果
 */
public class PioneerExamResult extends FinalActivity implements View.OnClickListener{
	SharedPreferences sp;
	@ViewInject(id=R.id.lvPioneer_Exam_Result)ListView lvResult;
	@ViewInject(id=R.id.tvPioneer_Exam_StartTime)TextView tvStrat;
	@ViewInject(id=R.id.tvPioneer_Exam_EndTime)TextView tvEnd;
	@ViewInject(id=R.id.tvPioneer_Exam_Mark)TextView tvMark;
	@ViewInject(id=R.id.tvPioneer_Exam_Person)TextView tvPerson;
	@ViewInject(id=R.id.tvPioneer_Exam_RetakeMark)TextView tvRetakeMark;
	@ViewInject(id=R.id.tvExam_Result_Title)TextView tvTitle;
	ExamResultAdapter adapter;
	/**
	 * Holds one inner list for each question that has options. Each entry in an inner list is one
	 * option and repeats that question's fields (answer type, my answer, standard answer, right
	 * flag, name, tip).
	 */
	List<List<ExamQuestionValue>> qvTwoList=new ArrayList<List<ExamQuestionValue>>();
	long id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.pioneer_exam_result);
		initData();
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		Intent intent=this.getIntent();
		// The launching intent must carry extras, because getExtras() is dereferenced directly; a
		// missing "id" key yields 0 from getLong.
		id=intent.getExtras().getLong("id");
		// The request is asynchronous, so setting the title after it is still seen before the
		// response arrives through the handler.
		getExamResult(id);
		this.tvTitle.setText(intent.getExtras().getString("title"));
		this.findViewById(R.id.imgReturn).setOnClickListener(this);
	}
	/**
	 * 获取考试结果
	 */
	private void getExamResult(long id){
		AsyncHttpClient httpClient=AsyncHttpClientUtil.getInstance(this);
		RequestParams params=new RequestParams();
		params.put("resultId", id);
		httpClient.post(HttpUrl.Online_Exam_Result, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(statusCode==HttpStatus.SC_OK){
					String json=new String(responseBody);
					// When the interceptor returns false, no message is posted and the result
					// views keep their layout defaults.
					if(HttpClientInterceptor.interceptor(json, PioneerExamResult.this, 1)){
						Message message=new Message();
						message.obj=json;
						message.what=1;
						handler.sendMessage(message);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				// A transport failure only shows a toast; the screen stays open with empty fields.
				Toast.makeText(PioneerExamResult.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * This Handler is created during field initialisation on the thread building the activity, so
	 * handleMessage touches the views on that thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json=(String)msg.obj;
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObject=new JSONObject(json);
					boolean isSuccess=jsonObject.getBoolean("success");
					final String message=jsonObject.getString("msg");
					if(isSuccess){
						JSONObject objectResult=jsonObject.getJSONObject("result");
						tvPerson.setText(objectResult.getString("name"));
						// The double is turned into text by concatenation, so a score of 90 is
						// shown as "90.0".
						tvMark.setText(objectResult.getDouble("testScore")+"");
                        // retakeScore is optional: when it is absent a "-" is shown, and when
                        // present 60 shows as "60.0".
                        tvRetakeMark.setText(objectResult.has("retakeScore")?objectResult.getDouble("retakeScore")+"":"-");
						tvStrat.setText(CommonFunction.getStringTimeByLong(objectResult.getLong("startDate"), "yyyy-MM-dd"));
						tvEnd.setText(CommonFunction.getStringTimeByLong(objectResult.getLong("endDate"), "yyyy-MM-dd"));
						JSONArray arrayResult=objectResult.getJSONArray("resultList");
						if(arrayResult.length()>0){
							for(int i=0;i<arrayResult.length();i++){
								JSONObject object=arrayResult.getJSONObject(i);
								boolean isRight=object.getBoolean("right");
								int answerType=object.getInt("answerType");
								String name=object.getString("name");
								String myAns=object.getString("myAns");
								// The score is read only for validation; a missing key still
								// throws and stops the parse.
								object.getDouble("score");
								String staAns=object.getString("staAns");
								String tip="";
								if(object.has("tip")){
									tip=object.getString("tip");
								}
								JSONArray arrayOptions=object.getJSONArray("options");
								// A question with an empty options array adds nothing, so
								// qvTwoList can hold fewer entries than resultList.
								if(arrayOptions.length()>0){
									List<ExamQuestionValue> qvList=new ArrayList<ExamQuestionValue>();
									for(int j=0;j<arrayOptions.length();j++){
										JSONObject obj=arrayOptions.getJSONObject(j);
										ExamQuestionValue qv=new ExamQuestionValue();
										qv.setAnswerType(answerType);
										qv.setMyAns(myAns);
										qv.setStaAns(staAns);
										qv.setIsRight(isRight);
										qv.setName(name);
										qv.setTip(tip);
										qv.setOptionId(obj.getLong("id"));
										qv.setOptionText(obj.getString("text"));
										qv.setOptionValue(obj.getInt("value"));
										qvList.add(qv);
									}
									qvTwoList.add(qvList);
									// The adapter is rebuilt after each question is added; the
									// last one set covers every list collected so far.
									adapter=new ExamResultAdapter(PioneerExamResult.this, qvTwoList);
									lvResult.setAdapter(adapter);
								}
							}
						}
					}else {
						// On success false, the dialog's only button finishes the activity.
						new AlertDialog.Builder(PioneerExamResult.this)
						.setTitle("提示").setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PioneerExamResult.this.finish();
							}
						}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSONException partway through leaves the views already set in place and
					// stops adding questions.
					Toast.makeText(PioneerExamResult.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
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

		default:
			break;
		}
		
	}
}
