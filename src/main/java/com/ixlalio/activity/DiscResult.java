/*
 * Shows a test report, received from the server as HTML, in a WebView, and lets the user export it
 * to a PDF and open that PDF. initData picks one of two requests by pkHistoryId: a nonzero id is
 * posted to Disc_Result, and 0 posts nothing to Watch_Disc_Result. Their replies reach the handler
 * as messages 1 and 2, which are handled identically. The export button opens a popup whose print
 * action shows a blocking dialog, then a 3 s timer sends message 3, which captures the WebView
 * into a PDF. The view action opens that saved file in an outside PDF viewer.
 */
package com.ixlalio.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.url.Field;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.HttpClientInterceptor;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscResult extends FinalActivity implements View.OnClickListener {

	@ViewInject(id=R.id.wvDisc_Result)
	WebView wvResult;
	@ViewInject(id=R.id.tvExport)
	TextView tvExport;
	/**
	 * Rebuilt on every export tap; the print and view actions dismiss it.
	 */
	PopupWindow pop;
	/**
	 * Created by the print action and dismissed by message 3 whether or not the save worked.
	 */
	Dialog dialog;
	/**
	 * Popup content, inflated once; its two buttons send clicks to onClick, and every new
	 * PopupWindow reuses this view.
	 */
	View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disc_result);
		initView();
		initData();
	}

	private void initView() {
		view = View.inflate(this, R.layout.presentation_view, null);
		view.findViewById(R.id.tvPrinting).setOnClickListener(this);
		view.findViewById(R.id.tvWatch).setOnClickListener(this);
		CommonFunction.setWebviewConfigure(wvResult);
		wvResult.setWebChromeClient(new WebChromeClient());
		wvResult.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The export button becomes visible once a page has finished loading in the WebView.
		wvResult.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				tvExport.setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.imgReturn).setOnClickListener(this);
		findViewById(R.id.tvExport).setOnClickListener(this);
	}

	private void initData() {
		
		Bundle bundle = getIntent().getExtras();
		// A missing extra reads as 0, which selects the request that sends no id.
		long pkHistoryId = bundle.getLong("pkHistoryId");
		if (pkHistoryId==0) {
			getResult();
		}else {
			getResult(pkHistoryId);
		}
	}

	/**
	 * Posts the given id to Disc_Result; the reply arrives as message 1.
	 */
	private void getResult(long pkHistoryId) {
		AsyncHttpClient ahc = AsyncHttpClientUtil.getInstance(this);
        RequestParams rp = new RequestParams();
        rp.put("pkHistoryId", pkHistoryId);
        ahc.post(HttpUrl.Disc_Result, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] result) {
				String jsonString = new String(result);
				if (HttpClientInterceptor.interceptor(jsonString,DiscResult.this,1)) {
					Message m = new Message();
					m.obj = jsonString;
					m.what = 1;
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
	
	/**
	 * Posts no parameters to Watch_Disc_Result; the reply arrives as message 2.
	 */
	private void getResult() {
		AsyncHttpClient ahc = AsyncHttpClientUtil.getInstance(this);
        ahc.post(HttpUrl.Watch_Disc_Result, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] result) {
				String jsonString = new String(result);
				if (HttpClientInterceptor.interceptor(jsonString,DiscResult.this,1)) {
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
					boolean isSuccess = jsonObject.getBoolean("success");
					String message = jsonObject.getString("msg");
					if (isSuccess) {
						String data = jsonObject.getString("data");
						// Loads the HTML in the data field with HttpUrl.SystemIP as base URL, so
						// relative links and resources in the report resolve against that address.
						wvResult.loadDataWithBaseURL(HttpUrl.SystemIP, data, "text/html", "utf-8", null);
					}else {
						Toast.makeText(DiscResult.this, message, Toast.LENGTH_SHORT).show();
						// When the reply reports failure, its msg text is toasted and the screen
						// closes.
						finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2: 
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean isSuccess = jsonObject.getBoolean("success");
					String message = jsonObject.getString("msg");
					if (isSuccess) {
						String data = jsonObject.getString("data");
						wvResult.loadDataWithBaseURL(HttpUrl.SystemIP, data, "text/html", "utf-8", null);
					}else {
						Toast.makeText(DiscResult.this, message, Toast.LENGTH_SHORT).show();
						finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				// The capture goes through CommonFunction and returns whether the file was written
				// under the fixed report file name; the dialog is dismissed in both outcomes.
				boolean saved = CommonFunction.captureWebViewKitKat(wvResult,DiscResult.this,"Disc行为模拟测评报告.pdf");
				if (saved) {
					Toast.makeText(DiscResult.this, "保存成功", Toast.LENGTH_SHORT).show();
					if (dialog!=null) {
						dialog.dismiss();
					}
				}else {
					Toast.makeText(DiscResult.this, "保存失败", Toast.LENGTH_SHORT).show();
					if (dialog!=null) {
						dialog.dismiss();
					}
				}
				break;

			}
        };
	};

	private void savePdf() {
		// Runs 3000 ms with ticks every 1000 ms that do nothing; only onFinish acts, sending
		// message 3 once so the capture runs on the handler.
		CountDownTimer timer = new CountDownTimer(3000, 1000){

			@Override
			public void onFinish() {
				Message m = new Message();
				m.what = 3;
				handler.sendMessage(m);
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
			
		};
		timer.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.tvExport:
			pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setFocusable(true);
			pop.setBackgroundDrawable(new BitmapDrawable());
			// Dims the window to 0.3 while the popup shows; the dismiss listener restores 1.
			backgroundAlpha(0.3f);
			//对popupwindow位置进行调节
			pop.showAsDropDown(tvExport, 0, 10, 5);
			
			//popupwindow消失监听方法
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
					
				}
			});
			break;
		case R.id.tvPrinting:
			if (pop!=null) {
				pop.dismiss();
			}
			// Not cancelable, so it stays until message 3 dismisses it.
			dialog = new AlertDialog.Builder(this).setMessage("正在保存pdf文件到本地...").setCancelable(false).create();
			dialog.show();
			
			savePdf();
			break;
		case R.id.tvWatch:
			if (pop!=null) {
				pop.dismiss();
			}
			// The report directory is built from external storage plus Field.pdf_path and created
			// if missing. The file name is the same one the export writes.
			File file = new File(Environment.getExternalStorageDirectory() + Field.pdf_path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File f = new File(Environment.getExternalStorageDirectory() + Field.pdf_path + "Disc行为模拟测评报告.pdf");
			if (!f.exists()) {
				Toast.makeText(this, "该测评暂未生成报告，请先导出测评报告", Toast.LENGTH_SHORT).show();
			}else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// From Android N on, file URIs cannot be given to other apps, so a
					// FileProvider content URI is used and access is granted explicitly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						Uri uri = FileProvider.getUriForFile(this, "com.ixlalio.provider",
								f);
						intent.setDataAndType(uri, "application/pdf");
						grantUriPermission(this, uri, intent);
					} else {
						intent.setDataAndType(Uri.fromFile(f),
								"application/pdf");
					}
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("File corrupted, download again please.");
				}
				
			}
			break;
		}
	}
	/**
	 * Grants read and write access on the URI to the package of every activity that resolves the
	 * intent with MATCH_DEFAULT_ONLY.
	 */
	private static void grantUriPermission(Context context, Uri fileUri, Intent intent) {
		//授权
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
	/**
	 * Changes the alpha of the activity window's attributes and applies them; this dims the whole
	 * screen behind the popup.
	 */
	public void backgroundAlpha(float bgAlpha)
	{
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.alpha = bgAlpha; 
	    getWindow().setAttributes(lp);
	}
}
