/*
 * Fetches a report from the server as one HTML string and shows it in a web view. onCreate
 * configures the web view before the request goes out. The response callback checks the reply
 * through HttpClientInterceptor and hands the raw JSON to the handler as a message with what = 1.
 * The handler parses it and either loads the HTML or shows the server's message and closes the
 * screen.
 */
package com.ixlalio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.HttpClientInterceptor;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 幸福圆梦测评结果：服务器生成的HTML报告
 */
public class Pioneer_Hld_Result extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.wvHld_Result)
	WebView wvResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pioneer_hld_result);
		findViewById(R.id.imgReturn).setOnClickListener(this);
		CommonFunction.setWebviewConfigure(wvResult);
		getResult();
	}

	private void getResult() {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.HldExam_Result, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				// The reply is passed on only when the interceptor returns true; otherwise this
				// callback does nothing more.
				if (HttpClientInterceptor.interceptor(json, Pioneer_Hld_Result.this, 1)) {
					Message message = new Message();
					message.what = 1;
					message.obj = json;
					handler.sendMessage(message);
				}
			}

			// On a transport failure only a toast appears, and the screen stays open with an empty
			// web view.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(Pioneer_Hld_Result.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A Handler made without a Looper binds to the thread that builds the activity, which is the
	 * main thread. handleMessage therefore runs there and may touch the web view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					if (jsonObject.getBoolean("success")) {
						// The server host is the base URL, so relative links and images inside the
						// report resolve against it.
						wvResult.loadDataWithBaseURL(HttpUrl.HOST, jsonObject.getString("result"), "text/html",
								"utf-8", null);
					} else {
						// No report yet: the message is shown and the screen closes.
						Toast.makeText(Pioneer_Hld_Result.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and the web view stays empty.
					e.printStackTrace();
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
		}
	}
}
