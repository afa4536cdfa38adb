/*
 * Shows the installed version on an About screen and checks a server for a newer one when the user
 * taps the check-update view. The check posts to HttpUrl.VersionUpdate, and the response body goes
 * as a String to the handler as message 1. The handler compares the server's versionCode with the
 * installed one, then either offers a dialog with a download link or says the app is current. A
 * loading dialog is created in onStart and dismissed in onFinish, so dgUpdate is kept as a field
 * between the two callbacks.
 */
package com.ixlalio.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.CommonFunction;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUs extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.tvAPP_Version)
	TextView tvVersion;
	
	/**
	 * dgUpdate is replaced on each check's onStart and dismissed in that check's onFinish; dialog
	 * holds the latest update prompt.
	 */
	Dialog dgUpdate,dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		
		initView();
		initData();
	}

	private void initView() {
		// The font is loaded from assets on every creation, and only the title uses it.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");
		tvTitle.setTypeface(typeface);
		findViewById(R.id.tvCheckUpdate).setOnClickListener(this);
		findViewById(R.id.imgReturn).setOnClickListener(this);
	}

	private void initData() {
		// If the version name cannot be read, the stack trace is printed and the version text
		// keeps whatever the layout gives it.
		try {
			String version = CommonFunction.getVersionName(this);
			tvVersion.setText("当前版本：" + version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.tvCheckUpdate:
			checkUpdate();
			break;
		}
	}

	private void checkUpdate() {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.VersionUpdate, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				dgUpdate = CommonFunction.createLoadingDialog(AboutUs.this, "检查更新中...");
				dgUpdate.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// new String(bytes) decodes with the platform default charset; the JSON is parsed
				// later in the handler.
				String json = new String(bytes);
				Message message = new Message();
				message.what = 1;
				message.obj = json;
				handler.sendMessage(message);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				throwable.printStackTrace();
				Toast.makeText(AboutUs.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either success or failure, so the loading dialog is
				// dismissed in both cases.
				dgUpdate.dismiss();
			}
		});
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final String json = (String) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					// Expects data.versionCode, data.linkUrl and data.context. A missing key or a
					// non-JSON body throws JSONException and shows the server-error toast.
					JSONObject objectResult = new JSONObject(json).getJSONObject("data");
					int versionCode = objectResult.getInt("versionCode");
					// 1.和最新的版本号比较 小于更新
					int version = 0;
					try {
						version = CommonFunction.getVersionCode(AboutUs.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Example: installed 5 and server 6 gives the prompt; server 5 gives the
					// already-latest toast; server 0 gives the prompt whatever is installed.
					if (versionCode == 0 || version < versionCode) { // 有新版本更新
						final String downloadUrl = objectResult.getString("linkUrl");
						String context = objectResult.getString("context");
						// An empty description is swapped for a default text before it is rendered
						// as HTML.
						if (context.equals(""))
							context = "内容更新";

						AlertDialog.Builder builder = new AlertDialog.Builder(AboutUs.this);
						builder.setTitle("发现新版本").setMessage(Html.fromHtml(context))
								.setPositiveButton("更新", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										// The link is opened with ACTION_VIEW, so the system picks
										// the app that handles it; nothing is downloaded inside
										// this activity.
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(downloadUrl));
										startActivity(intent);
									}
								}).setNegativeButton("取消", null);
						dialog = builder.create();
						dialog.show();
					}else{
						Toast.makeText(AboutUs.this, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.getStackTrace();
					Toast.makeText(AboutUs.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
