/*
 * Logs the user in. The login button checks that the account and password are non-empty and calls
 * Login. Login posts them, shows a loading dialog from onStart to onFinish, and forwards a
 * successful HTTP reply to the handler as message 1. The handler reads "success" and "msg"; on
 * success it records IsLogin and the account in the "USER" preferences, returns RESULT_OK and
 * finishes. A successful registration comes back through onActivityResult, which fills the fields
 * and logs in with the new account.
 */
package com.ixlalio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.CookieUntil;
import com.ixlalio.util.StringUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：账号(手机号或用户名)与密码提交到 HttpUrl.Login，会话cookie由 CookieUntil 保存。
 * 成功返回 RESULT_OK；从欢迎页进入(没有 WelcomeToLogin=false)时放弃登录返回 1，调用方随之退出。
 */
public class LoginActivity extends FinalActivity implements View.OnClickListener {
	/**
	 * Request code for RegisterActivity; onActivityResult checks for it.
	 */
	private static final int REQUEST_REGISTER = 1;
	/** 放弃登录时返回，MainActivity 收到后结束 */
	public static final int RESULT_QUIT = 1;

	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.etLogin_UserName)
	EditText etUserName;
	@ViewInject(id = R.id.etLogin_Password)
	EditText etPassword;
	@ViewInject(id = R.id.imgReturn, click = "onClick")
	TextView imgReturn;

	private SharedPreferences sp = null;
	private boolean welcomeToLogin;
	private Dialog loadDialog;
	/** Set while this screen's own login runs: its answer, not the saved flag, closes it. */
	private boolean loggingIn;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can update
	 * views and preferences.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					String message = jsonObject.getString("msg");
					// The toast after this block also runs on success, so the server's msg is
					// shown in both outcomes.
					if (isSuccess) {
						// The trimmed account is saved so that initView can prefill it next time.
						sp.edit().putBoolean("IsLogin", true)
								.putString("AccountNumber", etUserName.getText().toString().trim()).apply();
						setResult(RESULT_OK);
						finish();
					}
					Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");
		tvTitle.setTypeface(typeface);
		// 从其他界面跳转过来时传 false，显示返回按钮
		welcomeToLogin = getIntent().getBooleanExtra("WelcomeToLogin", true);
		imgReturn.setVisibility(welcomeToLogin ? View.INVISIBLE : View.VISIBLE);
		etUserName.setText(sp.getString("AccountNumber", ""));
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.tvLogin_Register).setOnClickListener(this);
		findViewById(R.id.tvLogin_Forget).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Several screens can ask for a login at once; once one of them logs in, the others close.
		if (!loggingIn && sp.getBoolean("IsLogin", false)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			quit();
			break;
		case R.id.btnLogin:
			String userName = etUserName.getText().toString().trim();
			// Only the account is trimmed; the password is sent exactly as typed, spaces included.
			String password = etPassword.getText().toString();
			if (StringUtils.isEmpty(userName)) {
				Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(password)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Login(userName, password);
			}
			break;
		case R.id.tvLogin_Register:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
			break;
		case R.id.tvLogin_Forget:
			startActivity(new Intent(this, RecoveredPsd.class));
			break;
		}
	}

	/**
	 * 网络请求：登录
	 */
	private void Login(String userName, String password) {
		loggingIn = true;
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		CookieUntil.saveCookie(httpClient, this);
		RequestParams params = new RequestParams();
		params.put("username", userName);
		params.put("password", password);
		httpClient.post(HttpUrl.Login, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// A dialog is created per request in onStart and dismissed in onFinish. The
				// library calls onFinish after both success and failure.
				loadDialog = CommonFunction.createLoadingDialog(LoginActivity.this, "登录中...");
				loadDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Message message = new Message();
				message.what = 1;
				message.obj = new String(responseBody);
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(LoginActivity.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loggingIn = false;
				loadDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功返回 1 与新账号，直接用它登录
		if (requestCode == REQUEST_REGISTER && resultCode == 1 && data != null) {
			etUserName.setText(data.getStringExtra("userName"));
			etPassword.setText(data.getStringExtra("userPass"));
			Login(data.getStringExtra("userName"), data.getStringExtra("userPass"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through quit, so a screen opened from the welcome flow returns
		// RESULT_QUIT instead of the default RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void quit() {
		// Example: opened with WelcomeToLogin=false, giving up returns RESULT_CANCELED; opened
		// without that extra, it returns RESULT_QUIT, which is 1.
		setResult(welcomeToLogin ? RESULT_QUIT : RESULT_CANCELED);
		finish();
	}
}
