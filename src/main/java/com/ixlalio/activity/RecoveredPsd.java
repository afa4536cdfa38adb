/*
 * Password recovery screen: the user enters a phone number, requests a verification code from
 * HttpUrl.GetForgetCode, then submits phone, code and new password to HttpUrl.UpdatePassword. A
 * 60-second resend cooldown is stored in the "USER" SharedPreferences under IsCountDownTime and
 * GetCodeTime, so reopening the screen resumes the remaining countdown instead of re-enabling the
 * button. Both server replies are parsed as JSON with a "success" boolean and a "msg" string, and
 * msg is shown as a toast.
 */
package com.ixlalio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoveredPsd extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.etRecovered_Phone)
	EditText etPhone;
	@ViewInject(id = R.id.etRecovered_CheckCode)
	EditText etCode;
	@ViewInject(id = R.id.tvRecovered_GetCode, click = "onClick")
	TextView tvGetCode;
	@ViewInject(id = R.id.etRecover_NewPsd)
	EditText etNewPsd;
	@ViewInject(id = R.id.etRecover_SurePsd)
	EditText etSurePsd;
	@ViewInject(id = R.id.tvRecovered_Sure, click = "onClick")
	TextView tvSure;
	/**
	 * Assigned in onCreate; initView and both timers read it, so it must be set before initView
	 * runs.
	 */
	SharedPreferences sp = null;
	/**
	 * Millisecond timestamp of the last successful code request, also saved as GetCodeTime.
	 */
	long getCodeTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.recovered_psd);
		// Must come before initView, which reads AccountNumber and the cooldown keys from this
		// file.
		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		findViewById(R.id.imgReturn).setOnClickListener(this);
		// Prefills the stored account number, or an empty field when none is saved.
		etPhone.setText(sp.getString("AccountNumber", ""));
		// When the flag is false the button keeps its layout state and no timer starts.
		boolean isCountDownTime = sp.getBoolean("IsCountDownTime", false);
		if(isCountDownTime){
			long oldTime =  sp.getLong("GetCodeTime", 0L);
			// Example: a code requested 25,000 ms ago gives 25,000 < 60,000, so the else branch
			// runs a timer for the remaining 35,000 ms; past 60,000 ms the button is enabled at
			// once.
			if((System.currentTimeMillis()-oldTime)>60000L){
			tvGetCode.setEnabled(true);
			tvGetCode.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blue_style));
			tvGetCode.setText("获取验证码");
			}else {
				tvGetCode.setEnabled(false);
				tvGetCode.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_gray_style));
				sp.edit().putBoolean("IsCountDownTime", true).apply();
				// 继续剩余的倒计时
				CountDownTimer timer =new CountDownTimer(60000L-(System.currentTimeMillis()-oldTime),
						1000L) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Integer division truncates, so 34,999 ms left shows 34 seconds.
						tvGetCode.setText(millisUntilFinished
								/ 1000L + "秒后可重发");
					}

					@Override
					public void onFinish() {
						tvGetCode.setEnabled(true);
						tvGetCode.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.btn_blue_style));
						tvGetCode.setText("获取验证码");
						// Clearing both keys stops the next launch from resuming a finished
						// countdown.
						sp.edit().putLong("GetCodeTime", 0).apply();
						sp.edit().putBoolean("IsCountDownTime", false).apply();
					}
				};
				timer.start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
RecoveredPsd.this.finish();
			break;
		case R.id.tvRecovered_GetCode:// 获取验证码
			// Only emptiness is checked; the number's format is left to the server.
			if (!TextUtils.isEmpty(etPhone.getText().toString())) {
				GetCode(etPhone.getText().toString());
			} else {
				Toast.makeText(RecoveredPsd.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tvRecovered_Sure:// 提交修改密码
			if (TextUtils.isEmpty(etPhone.getText().toString())) {
				Toast.makeText(RecoveredPsd.this, "手机号不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(etCode.getText().toString())) {
				Toast.makeText(RecoveredPsd.this, "验证码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(etNewPsd.getText().toString())) {
				Toast.makeText(RecoveredPsd.this, "密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (!etSurePsd.getText().toString().equals(etNewPsd.getText().toString())) {
				Toast.makeText(RecoveredPsd.this, "两次输入密码不一致",
						Toast.LENGTH_SHORT).show();
			} else {
				CheckPassword(etPhone.getText().toString(),etCode.getText().toString()
						,etNewPsd.getText().toString());
			}

			break;

		default:
			break;
		}
	}
	/**
	 * Full 60-second timer started after a successful code request, separate from the resume timer
	 * built in initView. It is created with the instance, but its callbacks touch sp and the views
	 * only when ticking, after onCreate.
	 */
	private CountDownTimer timer = new CountDownTimer(
			60000L,
			1000L) {
		@Override
		public void onTick(long millisUntilFinished) {
			tvGetCode.setText(millisUntilFinished
					/ 1000L + "秒后可重发");

		}

		@Override
		@SuppressLint("NewApi")
		public void onFinish() {
			tvGetCode.setEnabled(true);
			// setBackground needs API 16, hence the lint suppression; the resume path uses
			// setBackgroundDrawable instead.
			tvGetCode.setBackground(getResources().getDrawable(
					R.drawable.btn_blue_style));
			tvGetCode.setText("获取验证码");
			// Sharedpreferences清空倒计时记录
			sp.edit().putLong("GetCodeTime", 0).apply();
			sp.edit().putBoolean("IsCountDownTime", false).apply();
		}
	};
	/***
	 * 获取验证码接口
	 * 
	 * @param phone_no
	 */
	private void GetCode(String phone_no) {
		AsyncHttpClient client = AsyncHttpClientUtil
				.getInstance(RecoveredPsd.this);
		RequestParams params = new RequestParams();
		params.put("phone_no", phone_no);
		client.post(HttpUrl.GetForgetCode,params, new AsyncHttpResponseHandler() {
			@Override
			@SuppressLint("NewApi")
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Any other status reaching onSuccess is ignored without feedback.
				if (statusCode == 200) {
					String json = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(json);
						// A missing "success" or "msg" key throws JSONException and shows
						// Server_Error.
						boolean isSuccess = jsonObject.getBoolean("success");
						if (isSuccess) {
							// The time is saved before the timer starts so a reopened screen can
							// compute the remaining cooldown.
							getCodeTime =System.currentTimeMillis();
							sp.edit().putBoolean("IsCountDownTime", true).apply();
							sp.edit().putLong("GetCodeTime",getCodeTime).apply();
							tvGetCode.setEnabled(false);
							tvGetCode.setBackground(getResources().getDrawable(
									R.drawable.btn_gray_style));
							timer.start();
						}
						// Shown whether or not the request succeeded, so the server's text
						// explains failures too.
						String msg = jsonObject.getString("msg");
						Toast.makeText(RecoveredPsd.this, msg, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						
						e.getStackTrace();
						Toast.makeText(RecoveredPsd.this,
								R.string.Server_Error, Toast.LENGTH_SHORT)
								.show();
					}
					System.out.println(json);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Network errors and non-2xx statuses land here and show Request_Defeat.
				error.getStackTrace();
				Toast.makeText(RecoveredPsd.this, R.string.Request_Defeat,
						Toast.LENGTH_SHORT).show();
			}
		});
	}	
	/***
	 *修改密码接口
	 * @param phone_no
	 * @param checkCode
	 * @param userPass
	 */
	private void CheckPassword(String phone_no,String checkCode,String userPass) {
		AsyncHttpClient client = AsyncHttpClientUtil
				.getInstance(RecoveredPsd.this);
		RequestParams params = new RequestParams();
		params.put("phone_no", phone_no);
		params.put("checkCode", checkCode);
		params.put("userpass", userPass);
		client.post(HttpUrl.UpdatePassword,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The body is logged before the status is checked.
				String json = new String(responseBody);
				System.out.println(json);
				if (statusCode == 200) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						boolean isSuccess = jsonObject.getBoolean("success");
						String msg = jsonObject.getString("msg");
						if (isSuccess) {
							// The screen closes on success; the toast below still shows because it
							// was given this activity as context before it is destroyed.
							RecoveredPsd.this.finish();
						}
						Toast.makeText(RecoveredPsd.this, msg, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.getStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.getStackTrace();
				// This failure text is hard-coded, while GetCode uses the Request_Defeat string
				// resource.
				Toast.makeText(RecoveredPsd.this, "请求失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
