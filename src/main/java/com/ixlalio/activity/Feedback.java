/*
 * Collects feedback text and optional contact details, posts them to the server and closes the
 * screen when the server reports success. onClick checks the content and calls FeedbackContent,
 * whose async callback hands the JSON body to the handler. The handler reads success and msg,
 * finishes on success and shows msg either way. initData fills the spinner with four fixed
 * categories, and initView styles the selected item.
 */
package com.ixlalio.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends FinalActivity implements View.OnClickListener {

	@ViewInject(click = "onClick", id = R.id.btnCommit)
	Button btnCommit;
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.etFeedback_Content)
	EditText etFeedback_Content;
	@ViewInject(id = R.id.etFeedback_Contact)
	EditText etContact;
	@ViewInject(id = R.id.mySpinner)
	Spinner spinner;
	List<String> lists;

	/**
	 * Only what 1 is ever sent; a body without success or msg lands in the catch and shows
	 * Server_Error.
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
						// The toast still shows after finish(), so the server's message is seen
						// both on success and on refusal.
						finish();
					}
					Toast.makeText(Feedback.this, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Feedback.this, R.string.Server_Error,
							Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		initView();
		initData();
	}

	private void initView() {
		// The title uses a font file bundled in the app's assets.
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/fzcyjt.ttf");
		tvTitle.setTypeface(typeFace);
		findViewById(R.id.imgReturn).setOnClickListener(this);
		spinner.setPrompt("选择反馈类型");
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast holds because simple_spinner_item is a single TextView; it recolors and
				// centers the item shown in the closed spinner.
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.black)); // 设置颜色
				tv.setGravity(Gravity.CENTER); // 设置居中
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initData() {
		lists = new ArrayList<String>();
		lists.add("功能建议");
		lists.add("界面建议");
		lists.add("操作建议");
		lists.add("其他建议");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(),
				android.R.layout.simple_spinner_item, lists);
		// The closed spinner uses the platform item layout, while the drop-down rows use the app's
		// spinner_item.
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.btnCommit:
			// Only an exactly empty string is rejected, so text of spaces alone is still sent; the
			// contact field may be empty.
			if (etFeedback_Content.getText().toString().equals("")) {
				Toast.makeText(Feedback.this, "请不要提交空反馈信息",
						Toast.LENGTH_SHORT).show();
			} else {
				FeedbackContent(etFeedback_Content.getText().toString(),
						etContact.getText().toString());
			}
			break;
		}
	}

	/**
	 * 请求服务器数据并解析 (意见反馈)
	 */
	private void FeedbackContent(String content, String contact) {
		AsyncHttpClient httpClient = AsyncHttpClientUtil
				.getInstance(Feedback.this);
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("contactInformation", contact);
		httpClient.post(HttpUrl.FeedBack, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] b) {
				// Only a 200 body is forwarded, and the handler parses it on the activity's
				// thread.
				if (i == 200) {
					String json = new String(b);
					Message message = new Message();
					message.what = 1;
					message.obj = json;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] b, Throwable throwable) {
				throwable.printStackTrace();
				// On failure the screen stays open with its text intact, so the user can send
				// again.
				Toast.makeText(Feedback.this, R.string.Request_Defeat,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home item closes the screen in the same way as imgReturn.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
