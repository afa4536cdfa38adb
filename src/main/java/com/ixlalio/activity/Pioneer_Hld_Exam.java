/*
 * Runs a paged yes/no questionnaire fetched from the server. GetHldExamList posts for the question
 * set, and the handler turns each result entry into one page in hldTwoList, then shows the page at
 * index through HldExamAdapter. Each Next click first requires every row of the page to be
 * answered, copies the choices into value_list, and then either moves index forward or, on the
 * last page, posts all stored answers and opens the result screen. Both requests pass their bodies
 * through HttpClientInterceptor before they reach handleMessage, tagged 1 for the list and 2 for
 * the submit.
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.adapter.HldExamAdapter;
import com.ixlalio.bean.HldExam;
import com.ixlalio.customview.ListViewForScrollView;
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

public class Pioneer_Hld_Exam extends FinalActivity implements View.OnClickListener{

	@ViewInject(click="onClick",id=R.id.tvHld_Exam_Prev) TextView    tvReturnList;//返回上一页
	@ViewInject(click="onClick",id=R.id.tvHld_Exam_Next) TextView    tvNext;        //下一页
	@ViewInject(id=R.id.lsvHld_Exam)         ListViewForScrollView lvExam;       //父题项容器
	@ViewInject(id=R.id.svHld_Exam)          ScrollView       svExam;
	@ViewInject(id=R.id.tvEvaTitle)         TextView tvEvaTitle;
	@ViewInject(id=R.id.tvParentContext)    TextView tvParentContext;
	HldExamAdapter adapter;
	SharedPreferences sp=null;
	/**
	 * Answers collected across pages, keyed by the decimal text of index*10+row and holding 1 for
	 * the first radio button or 0 for the second; page 2, row 3 gives key "23". Keys stay distinct
	 * only while a page has at most ten questions.
	 */
	Map<String,Object> value_list=new HashMap<String,Object>();
	/**
	 * Zero-based position of the page being shown; SaveCheckedValue builds its keys from it, so it
	 * is advanced only after saving.
	 */
	int index=0;
	/**
	 * One inner list per result entry of the server reply, in reply order; every item of an inner
	 * list carries the same evaluation title and parent context.
	 */
	List<List<HldExam>> hldTwoList=new ArrayList<List<HldExam>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read again in onActivityResult to check the IsLogin flag before reloading.
		sp=getSharedPreferences("USER", MODE_PRIVATE);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);     //设置无title
		setContentView(R.layout.pioneer_hld_exam);
		// The page stays empty until the handler receives the list reply.
		GetHldExamList();
		
	}
	//获取两层问题列表
	private void GetHldExamList(){
		AsyncHttpClient client=AsyncHttpClientUtil.getInstance(this);
		client.post(HttpUrl.HldExamList, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode==200){
				  String jsondata=new String(responseBody);  
				  // Only a body the interceptor accepts is handed on to the handler; otherwise
				  // nothing further happens here.
				  if(HttpClientInterceptor.interceptor(jsondata, Pioneer_Hld_Exam.this, 1)){
					   Message msg=new Message();
					   msg.obj=jsondata;
					   msg.what=1;
					   handler.sendMessage(msg);
				  }
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(Pioneer_Hld_Exam.this, R.string.Request_Defeat, Toast.LENGTH_SHORT).show();
			}	
		});
	}
	//提交Hld题目
	private void SubmitHldExam(){
		AsyncHttpClient client=AsyncHttpClientUtil.getInstance(this);
		RequestParams params=new RequestParams();
		// Sends one parameter per stored answer, named q_ plus its key (page*10+row).
		for(String key:value_list.keySet()){
			params.put("q_"+key, value_list.get(key));
	    }
		client.post(HttpUrl.HldExam_Submit, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode==200){
					  String jsondata=new String(responseBody);  
					  if(HttpClientInterceptor.interceptor(jsondata, Pioneer_Hld_Exam.this, 2)){
						   Message msg=new Message();
						   msg.obj=jsondata;
						   msg.what=2;
						   handler.sendMessage(msg);
					  }
					}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(Pioneer_Hld_Exam.this, R.string.Request_Defeat, Toast.LENGTH_SHORT).show();
		}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvHld_Exam_Prev:
				finish();
			break;
			case R.id.tvHld_Exam_Next:
				// On the last page the answers are saved and submitted without changing index, so
				// a failed submit leaves the page in place for another try.
				if(index==hldTwoList.size()-1){
					if(!IsAllcheck()){
						Toast.makeText(Pioneer_Hld_Exam.this, "请完成所有试题", Toast.LENGTH_SHORT).show();
						break;
					}
					SaveCheckedValue();
					SubmitHldExam();
				}else{
				      // Saving must come before index++ because SaveCheckedValue builds its keys
				      // from the current index and reads the rows still on screen.
				      if(IsAllcheck()){
					        SaveCheckedValue();
					        index++;
				        	getPreOrNextList();
				      }else{
				    	  Toast.makeText(Pioneer_Hld_Exam.this, "请完成所有试题", Toast.LENGTH_SHORT).show();
				      }
				}
			break;
		}
		
	}
	//快速选择
    private void FastCheck(){
    	CountDownTimer timer=new CountDownTimer(1000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			@Override
			public void onFinish() {
				for(int i=0;i<hldTwoList.get(index).size();i++){
					RadioButton rb1=(RadioButton)lvExam.getChildAt(i).findViewById(R.id.rbtnCk_Hld1);
					RadioButton rb2=(RadioButton)lvExam.getChildAt(i).findViewById(R.id.rbtnCk_Hld2);
					if(i%2==0){
						rb1.setChecked(true);
					}else{
						rb2.setChecked(true);
					}
				}
			}
		};
		timer.start();
    }
	
	/**
	 * Parses server replies on the thread that created it: what 1 fills hldTwoList and shows the
	 * page at index, and what 2 handles the submit result.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String jsondata=(String)msg.obj;
			switch (msg.what) {
				case 1:
					try {
						JSONObject jsonObject=new JSONObject(jsondata);
						boolean issuccess=jsonObject.getBoolean("success");
						String  message=jsonObject.getString("msg");  
						if(issuccess){
							JSONArray arrayResult=jsonObject.getJSONArray("result");
							if(arrayResult.length()>0){
								// Each result object becomes one page; its evaId, evaTitle,
								// parentContext and parentTitle are copied into every HldExam of
								// that page, and only the question text differs per row.
								for(int i=0;i<arrayResult.length();i++){
									JSONObject object=arrayResult.getJSONObject(i);
									Long   evaId=object.getLong("evaId");
									String evaTitle=object.getString("evaTitle");
									String parentContext=object.getString("parentContext");
									String parentTitle=object.getString("parentTitle");
									List<HldExam> examList=new ArrayList<HldExam>();
									JSONArray arrayQuestionList=object.getJSONArray("questionList");
									for(int j=0;j<arrayQuestionList.length();j++){
										JSONObject obj=arrayQuestionList.getJSONObject(j);
										HldExam hldExam=new HldExam();
										hldExam.setEvaId(evaId);
										hldExam.setEvaTitle(evaTitle);
										hldExam.setParentContext(parentContext);
										hldExam.setParentTitle(parentTitle);
										hldExam.setQuestion(obj.getString("question"));
										examList.add(hldExam);
									}
									hldTwoList.add(examList);
								}
								// The header comes from the first item of the current page, so
								// that page needs at least one question; parentContext is rendered
								// as HTML.
								tvParentContext.setText(Html.fromHtml(hldTwoList.get(index).get(0).getParentContext()));
								tvEvaTitle.setText(hldTwoList.get(index).get(0).getEvaTitle());
								// The adapter receives all pages plus index and shows only the
								// page at that position.
								adapter=new HldExamAdapter(Pioneer_Hld_Exam.this,hldTwoList,index);
								lvExam.setAdapter(adapter);
								svExam.smoothScrollTo(0, 0);	
							}
						else{
							  Toast.makeText(Pioneer_Hld_Exam.this, R.string.NoData, Toast.LENGTH_SHORT).show();
						 }
					}	
							// The server's msg is shown whether or not success was true.
							Toast.makeText(Pioneer_Hld_Exam.this, message,Toast.LENGTH_SHORT).show();	
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(Pioneer_Hld_Exam.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();	
					}
				break;
				case 2:
					try {
						JSONObject jsonObject=new JSONObject(jsondata);
						boolean issuccess=jsonObject.getBoolean("success");
						String  message=jsonObject.getString("msg");
						if(issuccess){
							// On success the result screen opens and this one finishes, so going
							// back does not return to a submitted exam.
							Intent intent=new Intent(Pioneer_Hld_Exam.this,Pioneer_Hld_Result.class);
							startActivity(intent);
							finish();
						}
						Toast.makeText(Pioneer_Hld_Exam.this, message,Toast.LENGTH_SHORT).show();	
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(Pioneer_Hld_Exam.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();	
					}
				break;
			}
		}
	};
	//保存选择题目答案
	private void SaveCheckedValue(){
		// Row i of the page is read from child i of lvExam, so every row must be present as a
		// child. Example: on page 1, the fifth row with its first button checked stores key "14"
		// as 1. A row with neither button checked leaves any earlier entry for its key unchanged.
		for(int i=0;i<hldTwoList.get(index).size();i++){
			RadioButton rb1=(RadioButton)lvExam.getChildAt(i).findViewById(R.id.rbtnCk_Hld1);
			RadioButton rb2=(RadioButton)lvExam.getChildAt(i).findViewById(R.id.rbtnCk_Hld2);
			int key=index*10+i;
			if(rb1.isChecked()){
				value_list.put(""+key, 1);
				System.out.println(1);
			}else if(rb2.isChecked()){
				value_list.put(""+key, 0);
				System.out.println(0);
			}
		}
	}
	//校验是否完成所有试题
	private boolean IsAllcheck(){
		boolean isAllCheck=true;
		// Stops at the first row with neither button checked and returns false; a page whose rows
		// are all answered returns true.
		for(int i=0;i<hldTwoList.get(index).size();i++){
			RadioButton rb1=(RadioButton)lvExam.getChildAt(i).findViewById(R.id.rbtnCk_Hld1);
			RadioButton rb2=(RadioButton)lvExam.getChildAt(i).findViewById(R.id.rbtnCk_Hld2);
			if(rb1.isChecked()==false&&rb2.isChecked()==false){
				isAllCheck=false;
				break;
			}
		}
		return isAllCheck;
	}
	//获取上/下一页列表
	private void getPreOrNextList(){
		tvParentContext.setText(Html.fromHtml(hldTwoList.get(index).get(0).getParentContext()));
		tvEvaTitle.setText(hldTwoList.get(index).get(0).getEvaTitle());
		// On the last page the Next button's label switches to the submit text.
		if(index==hldTwoList.size()-1){
			tvNext.setText("提交并查看结果");
		}
		adapter=new HldExamAdapter(Pioneer_Hld_Exam.this,hldTwoList,index);
		lvExam.setAdapter(adapter);
		svExam.smoothScrollTo(0, 0);
	}
	//弹出退出考试提示
    public boolean onOptionsItemSelected(MenuItem item){
	   // The home icon only opens the confirmation; the item is still passed to super.
	   switch (item.getItemId()){
	      case android.R.id.home:
	    	     showReturnDialog();
	         break;
	   }
	   return super.onOptionsItemSelected(item);     
    }
    //以上代表点击顶部导航栏左上角的图标执行此代码
    
    public boolean onKeyDown(int keycode,KeyEvent event){
		// Only the first event of a held back key opens the dialog. Every key returns false and
		// super is not called, so the screen is left through the dialog rather than by the default
		// back handling.
		if(keycode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			showReturnDialog(); 
		}
   	 return false;
    	
    }
    private void showReturnDialog(){
   	   // Confirming finishes the activity; answers live only in value_list, so reopening starts
   	   // the exam over. Cancel just dismisses the dialog.
   	   new AlertDialog.Builder(this)
   	   .setTitle("提示")
   	   .setMessage("退出考试再次进入将重考")
   	   .setPositiveButton("确定",new DialogInterface.OnClickListener() {
   		   	
   			@Override
   			public void onClick(DialogInterface dialog, int which) {
   				finish();
   			}
   		})
   	   .setNegativeButton("取消",null)
   	   .show();    	
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 reloads the question list when the stored IsLogin flag is true.
		switch(requestCode){
		case 1:
			 //如果登录成功
			if(sp.getBoolean("IsLogin", false)){
				GetHldExamList();
			}
		}
    }
    
}
