/*
 * Runs a multiple-choice test one question at a time against the server. getQuestion posts the
 * current questionId and pkHistoryId, each left out while still 0. Its reply, once
 * HttpClientInterceptor.interceptor accepts it, reaches the handler as message 1, which fills the
 * views and records pkHistoryId, totalQuestionNum and questionId for later requests. Tapping a row
 * stores its position and option id, and the next button then calls saveAnswer. That reply arrives
 * as message 2 and either fetches the next question or, after the last one, opens DiscResult with
 * the pkHistoryId. All view updates and state changes from server replies happen in the handler.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.adapter.DiscExamAdapter;
import com.ixlalio.bean.Option;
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

public class DiscExam extends FinalActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

	@ViewInject(id=R.id.tvQuestion)
	TextView tvQuestion;
	@ViewInject(id=R.id.lvOption)
	ListView lvOption;
	@ViewInject(id=R.id.tvTitle)
	TextView tvTitle;
	
	/**
	 * Refilled in place for each question; each new adapter is built on this same list.
	 */
	List<Option>optionList = new ArrayList<Option>();
	DiscExamAdapter adapter;
	/**
	 * -1 means no option is picked. It is set by onItemClick and reset both when an answer is sent
	 * and when the save reply arrives.
	 */
	int checkPosition = -1;
	/**
	 * Stays 0 until the first question reply supplies it; it is then sent with every later request
	 * and handed to DiscResult.
	 */
	long pkHistoryId = 0;
	/**
	 * questionId comes from the first option of the last question reply; optionId is the id of the
	 * last tapped row.
	 */
	long questionId = 0,optionId = 0;
	
	/**
	 * Counts from 1 and rises only on a successful save. With totalQuestionNum 24, the 24th save
	 * makes it 25, which is greater than 24, so the result screen opens.
	 */
	int curQuestionNum = 1,totalQuestionNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disc_exam);
		initView();
		initData();
		
	}
	private void initView() {
		findViewById(R.id.tvDisc_Next).setOnClickListener(this);
		findViewById(R.id.imgReturn).setOnClickListener(this);
		
		lvOption.setOnItemClickListener(this);
	}
	
	private void initData() {
		getQuestion();
	}
	private void getQuestion() {
		AsyncHttpClient ahc = AsyncHttpClientUtil.getInstance(this);
        RequestParams rp = new RequestParams();
        // On the first call both ids are 0, so the request carries no parameters.
        if(questionId!=0){
         	rp.put("questionId", questionId);
        }
        if(pkHistoryId!=0){
         	rp.put("pkHistoryId", pkHistoryId);
        }
        ahc.post(HttpUrl.Disc_Exam, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] result) {
				String jsonString = new String(result);
				// Only a reply that the interceptor accepts is passed on; otherwise nothing
				// further happens on this screen.
				if (HttpClientInterceptor.interceptor(jsonString,DiscExam.this,1)) {
					Message m = new Message();
					m.obj = jsonString;
					m.what = 1;
					handler.sendMessage(m);
					
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failed request is only logged, and the current question stays on screen.
				error.printStackTrace();
			}
		});
	}
	
	private void saveAnswer() {
		AsyncHttpClient ahc = AsyncHttpClientUtil.getInstance(this);
        RequestParams rp = new RequestParams();
        if(questionId!=0){
         	rp.put("questionId", questionId);
        }
        if(pkHistoryId!=0){
        	rp.put("pkHistoryId", pkHistoryId);
        }
        // optionId is always sent and holds the id of the row picked for this question.
        rp.put("optionId", optionId);
        ahc.post(HttpUrl.Disc_Answer, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] result) {
				System.out.println("curQuestionNum:"+curQuestionNum);
				String jsonString = new String(result);
				if (HttpClientInterceptor.interceptor(jsonString,DiscExam.this,1)) {
					Message m = new Message();
					m.obj = jsonString;
					m.what = 2;
					handler.sendMessage(m);
					
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
			}
		});
	}
	private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
        	super.handleMessage(msg);
        	String jsonString = (String) msg.obj;
			
			switch (msg.what) {
			
			case 1:
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					JSONObject objectData = jsonObject.getJSONObject("data");
					JSONObject objectQuestion = objectData.getJSONObject("evaluationQuestion");
					tvQuestion.setText(objectQuestion.getString("question"));
					// Overwritten from every question reply, so the server's latest value is the
					// one used.
					pkHistoryId = objectData.getLong("pkHistoryId");
					totalQuestionNum = objectData.getInt("totalQuestionNum");
					
					tvTitle.setText("本测试共有"+totalQuestionNum+"题，请根据您的第一印象，选择以下选项。");
					
					JSONArray arrayOptions = objectData.getJSONArray("evaluationAnswers");
					// On an empty option array the old list, adapter and questionId are kept and
					// only a toast is shown.
					if (arrayOptions.length()>0) {
						optionList.clear();
						for (int i = 0; i < arrayOptions.length(); i++) {
							JSONObject object = arrayOptions.getJSONObject(i);
							Option option = new Option();
							option.setId(object.getLong("id"));
							option.setOption(object.getString("answer"));
							option.setQuestionId(object.getLong("question_id"));
							optionList.add(option);
							
							
						}
						// The options are assumed to share one question, so the first option's
						// question_id becomes the questionId sent with the next save.
						questionId = optionList.get(0).getQuestionId();
						// A fresh adapter starts with no row highlighted for the new question.
						adapter = new DiscExamAdapter(optionList, DiscExam.this);
						lvOption.setAdapter(adapter);
					}else {
						Toast.makeText(DiscExam.this, "暂无选项！", Toast.LENGTH_SHORT).show();
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Reset before parsing, so even a failed save needs a new pick before Next works
				// again.
				checkPosition = -1;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean isSuccess = jsonObject.getBoolean("success");
					// Only a saved answer counts: then the next question is fetched, or once the
					// count passes the total, the result screen opens. Otherwise the current
					// question stays on screen.
					if (isSuccess) {
						curQuestionNum++;
						if (curQuestionNum>totalQuestionNum) {
							//测试结束
							Intent it = new Intent(DiscExam.this, DiscResult.class);
							it.putExtra("pkHistoryId", pkHistoryId);
							startActivity(it);
							finish();
						}else {
							getQuestion();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
        };
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		checkPosition = position;
		// The adapter highlights the row; invalidating the data set redraws the list.
		adapter.setSelectItem(position);
		adapter.notifyDataSetInvalidated();
		optionId = optionList.get(position).getId();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.tvDisc_Next:
			// Without a pick since the last save, only a toast is shown and no request is made.
			if (checkPosition>-1) {
				saveAnswer();
				// One save per choice: a second tap before the reply asks for a choice again.
				checkPosition = -1;
			}else {
				Toast.makeText(this, "请选择选项", Toast.LENGTH_SHORT).show();
			}
			break;
		
		}
	}
	
	
}
