/*
 * Runs the sign-up screen. It collects a username, phone number, password (twice) and an SMS
 * verification code, checks them against regex rules, and sends them to the server in two steps.
 * Pressing register validates the fields and fetches a register token. Handler case 3 then
 * validates again and posts the registration, and case 1 saves the user to preferences and returns
 * the phone and password to the caller. A successful code request disables the get-code link,
 * records the time in preferences and starts a 60-second countdown that re-enables it. Network
 * callbacks hand their response text to the handler as Messages whose what selects the parser.
 */
package com.ixlalio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.CookieUntil;
import com.ixlalio.util.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends FinalActivity implements View.OnClickListener{
	@ViewInject(id=R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id=R.id.etNick_Name)
	EditText etUserName;
	@ViewInject(id=R.id.etPhone_Number)
	EditText etPhone;
	@ViewInject(id=R.id.etPassword)
	EditText etPassword;
	@ViewInject(id=R.id.etPassword_Again)
	EditText etPassword_Again;
	@ViewInject(id=R.id.etRegisterCode)
	EditText etCode;
	@ViewInject(click="onClick",id=R.id.btnRegister)
	Button btnRegister;
	@ViewInject(click="onClick",id=R.id.tvGetCode)
	TextView tvGetCode;		//获取验证码
	@ViewInject(click="onClick",id=R.id.imgReturn)
	ImageView imgReturn;
	
	/**
	 * Opened in onCreate; the handler and timer write to it, so they rely on onCreate having run
	 * first.
	 */
	private SharedPreferences sp = null;
	
	/**
	 * Filled by handler case 3 from the "registerToken" field and sent with the registration
	 * request.
	 */
	String token="";
	/**
	 * Time in milliseconds when a code request succeeded; it is also stored as GetRegisterTime.
	 */
	long getCodeTime;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json=(String) msg.obj;
			switch (msg.what) {
			// Registration reply, shaped {"result":{"msg":...,"success":...}}; the server's msg is
			// toasted whether or not it succeeded.
			case 1:
				try {
					JSONObject objectResult = new JSONObject(json).getJSONObject("result");
					String message = objectResult.getString("msg");
					boolean success = objectResult.getBoolean("success");
					if(success){
						sp.edit().putBoolean("IsLogin",true).apply();
						// NickName and UserName both take the username field.
						sp.edit().putString("NickName", etUserName.getText().toString()).apply();

						sp.edit().putString("UserName",etUserName.getText().toString()).apply();
						sp.edit().putString("AccountNumber", etPhone.getText().toString()).apply();
						Intent intent = new Intent();
						// The caller gets the phone number under "userName" and the password under
						// "userPass", with result code 1.
						intent.putExtra("userName",etPhone.getText().toString());
						intent.putExtra("userPass", etPassword.getText().toString());
						RegisterActivity.this.setResult(1, intent);
						finish();
					}
					Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(RegisterActivity.this, R.string.Json_Erroe, Toast.LENGTH_SHORT).show();
				}			
				break;
			// Code reply with success and msg at the top level; a JSON error here shows no toast.
			case 2:
				try {
					JSONObject jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					String message = jsonObject.getString("msg");
					if(isSuccess){
						tvGetCode.setEnabled(false);
						tvGetCode.setTextColor(getResources().getColor(R.color.gray));
						getCodeTime = System.currentTimeMillis();
						sp.edit().putBoolean("IsRegisterTime", true).apply();
						sp.edit().putLong("GetRegisterTime", getCodeTime).apply();
						timer.start();
					}
					Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.getStackTrace();
				}
				break;
			// Token reply. The fields are checked again because the user may have edited them
			// while the token request was in flight.
			case 3:
				try {
					JSONObject jsonObject = new JSONObject(json);
					token = jsonObject.getString("registerToken");
					if(CheckAndToast()){
						Register(etUserName.getText().toString(), etPhone.getText().toString(), etPassword.getText().toString(), etCode.getText().toString(),token);
					}else {
						// CheckAndToast has already shown the specific error, so this general
						// message follows it.
						Toast.makeText(RegisterActivity.this, "输入格式有误或填写信息不完整", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.getStackTrace();
					Toast.makeText(RegisterActivity.this, "注册信息失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		// Must be set before any callback can use it.
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		initView();
	}

	private void initView(){
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");  
		tvTitle.setTypeface(typeface); 
		// Replaces whatever listener injection set on the button; both paths lead to onClick.
		findViewById(R.id.btnRegister).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			// Called right after finish so the exit uses the app's quit animation.
			overridePendingTransition(R.anim.quit_start, R.anim.quit_end);
			break;

		case R.id.tvGetCode://获取验证码
			// Only trimmed, not checked against the 11-digit rule, before it is sent.
			String phoneNo = etPhone.getText().toString().trim();
			GetCode(phoneNo);
			break;
		case R.id.btnRegister:
			// Validating first means no token request goes out with bad input.
			if(CheckAndToast()){
				GetRegisterToken();
			}
			break;
		default:
			break;
		}
	}
	
/**
 * 获取Token
 */
	private void GetRegisterToken() {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		CookieUntil.saveCookie(httpClient,RegisterActivity.this);
		httpClient.post(HttpUrl.register, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// Only status 200 is forwarded, as message 3. Other statuses and failures send no
				// message, so the handler never runs for them.
				if(statusCode==200){
					// Decoded with the platform default charset.
					String json = new String(responseBody);
					Message	message = new Message();
					message.obj = json;
					message.what = 3;
					handler.sendMessage(message);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
				arg3.getStackTrace();
			}
		});
	}


	/**
	 * 	网络请求：获取验证码
	 * @param phoneNo
	 */
	private void GetCode(String phoneNo) {
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNo);
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		CookieUntil.saveCookie(httpClient,RegisterActivity.this);
		httpClient.post(HttpUrl.RegisterCode, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if(statusCode==200){
					String json = new String(responseBody);
					Message	message = new Message();
					message.obj = json;
					message.what = 2;
					handler.sendMessage(message);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
				arg3.getStackTrace();
			}
		});
	}
	
	/**
	 * 网络请求：注册
	 * @param userName
	 * @param AccountNumber
	 * @param PassWord
	 */
	private void Register(String userName, String AccountNumber,String PassWord,String code,String token) {
		System.out.println("用户名："+userName+"/账号："+AccountNumber);
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		// Uses this activity's saveCookie, which attaches a new PersistentCookieStore, rather than
		// CookieUntil as the other two requests do.
		saveCookie(httpClient);
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		// The server's field names differ from the code request's: phoneNo here, phoneNumber
		// there.
		params.put("phoneNo", AccountNumber);
		params.put("userPass", PassWord);
		params.put("checkCode", code);
		params.put("registerToken", token);
		httpClient.post(HttpUrl.RegisterForApp, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if(statusCode==200){
					String json = new String(responseBody);
					System.out.println(json);
					Message	message = new Message();
					message.obj = json;
					message.what = 1;
					handler.sendMessage(message);
				}else if (statusCode==503) {
					Toast.makeText(RegisterActivity.this, R.string.Network_Timeout, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
				// Any transport or HTTP failure ends in one generic toast.
				Toast.makeText(RegisterActivity.this, "注册失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 检查输入是否规范完整
	 * @return
	 */
	private boolean CheckComplete() {
		// Uses the same rules as CheckAndToast, but trims every field before matching, shows
		// nothing and returns just the combined result.
		boolean result=false;
		
		// A letter followed by 4–14 letters, digits or underscores, so 5–15 characters in total:
		// "a1234" passes, while "abcd" and "1abcd" fail.
		Pattern pattern_UserName = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{4,14}$",Pattern.CASE_INSENSITIVE);
		Matcher matcher_UserName = pattern_UserName.matcher(etUserName.getText().toString().trim());
		
		// Exactly 11 digits, e.g. "12345678901" passes and a 10-digit string fails.
		Pattern pattern_Phone = Pattern.compile("^(\\d{11})$",Pattern.CASE_INSENSITIVE);		
		Matcher matcher_Phone = pattern_Phone.matcher(etPhone.getText().toString().trim());
		
		// 6–20 letters or digits with no symbols: "abc123" passes, "abc12" and "abc_123" fail.
		Pattern pattern_Password = Pattern.compile("^([A-Za-z0-9]{6,20})$",Pattern.CASE_INSENSITIVE);
		Matcher matcher_Password = pattern_Password.matcher(etPassword.getText().toString().trim());
		
		// The confirmation reuses the password pattern.
		Matcher matcher_PsdAgain = pattern_Password.matcher(etPassword_Again.getText().toString().trim());
		
		// The equality test uses the untrimmed text, so "abc123 " and "abc123" both match the
		// regex after trimming but are still unequal.
		result = !StringUtils.isEmpty(etUserName.getText().toString())&&matcher_UserName.matches()   
				&&!StringUtils.isEmpty(etPhone.getText().toString())&&matcher_Phone.matches()
				&&!StringUtils.isEmpty(etPassword.getText().toString())&&matcher_Password.matches()
				&&!StringUtils.isEmpty(etPassword_Again.getText().toString())&&matcher_PsdAgain.matches()
				&&etPassword.getText().toString().equals(etPassword_Again.getText().toString())
				&&!StringUtils.isEmpty(etCode.getText().toString().trim());
		return result;
	}
	
	/**
	 * 检查是否规范完整，并输出结果
	 * @return
	 */
	private boolean CheckAndToast(){
		boolean result=false;
		Pattern pattern_UserName = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{4,14}$",Pattern.CASE_INSENSITIVE);
		Matcher matcher_UserName = pattern_UserName.matcher(etUserName.getText().toString());
		
		Pattern pattern_Phone = Pattern.compile("^(\\d{11})$",Pattern.CASE_INSENSITIVE);		
		Matcher matcher_Phone = pattern_Phone.matcher(etPhone.getText().toString());
		
		Pattern pattern_Password = Pattern.compile("^([A-Za-z0-9]{6,20})$",Pattern.CASE_INSENSITIVE);
		Matcher matcher_Password = pattern_Password.matcher(etPassword.getText().toString());
		
		Matcher matcher_PsdAgain = pattern_Password.matcher(etPassword_Again.getText().toString());
		
		if (TextUtils.isEmpty(etUserName.getText().toString().trim())||!matcher_UserName.matches()) {
			Toast.makeText(this, "用户名格式错误", Toast.LENGTH_SHORT).show();
		}else{
			if(StringUtils.isEmpty(etPhone.getText().toString().trim())||!matcher_Phone.matches()){
				Toast.makeText(this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
			}else{
				if(StringUtils.isEmpty(etPassword.getText().toString().trim())||!matcher_Password.matches()){
					Toast.makeText(this, "密码格式错误！", Toast.LENGTH_SHORT).show();
				}else{
					if(StringUtils.isEmpty(etPassword_Again.getText().toString().trim())||!matcher_PsdAgain.matches()){
						Toast.makeText(this, "再次输入密码格式错误！", Toast.LENGTH_SHORT).show();
					}else{
						// Only the second password is trimmed before the comparison.
						if (!etPassword.getText().toString().equals(etPassword_Again.getText().toString().trim())) {
							Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
						}else{
							if(StringUtils.isEmpty(etCode.getText().toString().trim())){
								Toast.makeText(this, "验证码不为空", Toast.LENGTH_SHORT).show();
							}else{
								result = true;	
							}
						}
					}
				}					
			}	
		}
		return result;
	}
	/*倒计时*/
	private CountDownTimer timer = new CountDownTimer(60000,1000){

		@Override
		public void onTick(long millisUntilFinished) {
			tvGetCode.setText(millisUntilFinished/1000+"S重发");
		}

		@Override
		public void onFinish() {
			// Restores the link and clears the saved request time and flag, so a later check sees
			// no countdown running.
			tvGetCode.setEnabled(true);
			tvGetCode.setText("获取验证码");
			tvGetCode.setTextColor(getResources().getColor(R.color.light_green));
			sp.edit().putLong("GetRegisterTime",0).apply();
			sp.edit().putBoolean("IsRegisterTime",false).apply();
		}
	};
	/*输入框监听*/
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@SuppressLint("NewApi") @Override
		public void afterTextChanged(Editable s) {
			if(CheckComplete()){
				btnRegister.setBackground(getResources().getDrawable(R.drawable.btn_red_style));
			}else{
				btnRegister.setBackground(getResources().getDrawable(R.drawable.btn_gray_style));
			}
		}
	};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts on key release with the same exit animation as the return image, then still passes
		// the event to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			finish();
			this.overridePendingTransition(R.anim.quit_start, R.anim.quit_end);
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 为请求设置持久化的cookie存储
	 */
	protected void saveCookie(AsyncHttpClient client) {
	// Each call builds a store over the app's persisted cookies and attaches it to the given
	// client.
	PersistentCookieStore cookieStore = new PersistentCookieStore(this);
	client.setCookieStore(cookieStore);
	}
	
	/**
	 * 读取持久化存储的cookie
	 */
	protected List<Cookie> getCookie() {
	// Returns the cookies persisted by PersistentCookieStore.
	PersistentCookieStore cookieStore = new PersistentCookieStore(this);
	return cookieStore.getCookies();
	}
	
	
	//把cookie拼接成字符串并保存
	private void saveCookieStr() {
		// Joins cookies as "name=value;", skipping any with an empty name or value. Cookies a=1
		// and b=2 give "a=1;b=2;", saved under the key "cookie".
		List<Cookie> clist = getCookie();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < clist.size(); i++) {
			Cookie cookie = (Cookie) clist.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName)
					&& !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}
		CookieUntil.savePreference("cookie", sb.toString(), this);
	}
}
