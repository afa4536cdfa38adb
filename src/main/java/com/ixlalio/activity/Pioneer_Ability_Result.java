/*
 * Fetches the ability-assessment result from the server, submits it back as an evaluation of type
 * 2, and renders the HTML the server then returns in a WebView. From an export popup the user can
 * save that WebView as a PDF or open the saved PDF in another app. Network callbacks pass JSON
 * strings to mHandler by message code: 1 for the fetched result, 2 for the saved report HTML, and
 * 3 for the delayed PDF capture. The export button appears only after the page finishes loading.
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
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.customview.MyWebview;
import com.ixlalio.url.Field;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.HttpClientInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创业能力评测结果页面
 * 
 */
public class Pioneer_Ability_Result extends FinalActivity implements
		OnClickListener {
	@ViewInject(id = R.id.tvErrorInfo)
	TextView tvInfo;

	@ViewInject(id = R.id.wvAbilityResult)
	MyWebview wvResult;

	@ViewInject(id = R.id.tvExport)
	TextView tvExport;

	PopupWindow pop;

	View view;
	
	Dialog dialog ;

	List<List<Map<String, Object>>> mapTwoList = new ArrayList<>();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Lollipop and later a WebView draws only its visible part by default; this lets the
		// PDF capture draw the whole document, and it must run before any WebView is created,
		// hence before setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			  WebView.enableSlowWholeDocumentDraw();
			}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pioneer_ability_result);
		initView();
	}

	private void initView() {
		/*
		 * view为导出pdf和预览pdf的view
		 */
		view = View.inflate(this, R.layout.presentation_view, null);
		// The print and watch buttons live in the separately inflated popup view, not the activity
		// layout, so their listeners are set on that view.
		view.findViewById(R.id.tvPrinting).setOnClickListener(this);
		view.findViewById(R.id.tvWatch).setOnClickListener(this);

		// 返回
		findViewById(R.id.imgReturn).setOnClickListener(this);
		// 导出
		findViewById(R.id.tvExport).setOnClickListener(this);
		// 配置webview
		CommonFunction.setWebviewConfigure(wvResult);
		wvResult.getSettings().setLayoutAlgorithm(
				LayoutAlgorithm.NARROW_COLUMNS);
		wvResult.getSettings().setLoadWithOverviewMode(true);
		// Export stays hidden until the result HTML has loaded, so there is nothing to capture
		// before then.
		wvResult.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				tvExport.setVisibility(View.VISIBLE);
			}
		});
		/*
		 * 请求创业能力测评结果
		 */
		getAbilityResult();
	}

	/**
	 * 请求创业能力测评结果
	 */
	private void getAbilityResult() {
		AsyncHttpClient client = AsyncHttpClientUtil.getInstance(this);
		client.post(HttpUrl.Ability_Result, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] headers, byte[] bytes) {
				// Only status 200 is handled; any other success code is silently ignored.
				if (code == 200) {
					String jsonStr = new String(bytes);
					// The message is posted only when the interceptor returns true.
					boolean ret = HttpClientInterceptor.interceptor(jsonStr,Pioneer_Ability_Result.this,
							1);
					if (ret) {
						Message message = new Message();
						message.obj = jsonStr;
						message.what = 1;
						mHandler.sendMessage(message);
					}
				}

			}

			@Override
			public void onFailure(int code, Header[] headers, byte[] bytes,
					Throwable throwable) {
				Toast.makeText(Pioneer_Ability_Result.this,
						R.string.Server_Error, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * All UI work for the network and timer callbacks runs here, keyed by msg.what; case 3 carries
	 * no obj, so result is null there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					// A missing key makes getBoolean or getString throw, which lands in the catch
					// and shows the generic server error.
					JSONObject jsonObject = new JSONObject(result);
					boolean suc = jsonObject.getBoolean("success");
					String msgInfo = jsonObject.getString("msg");
					String info = jsonObject.getString("result");
					// On success the result string is forwarded to saveResult, which chains to
					// case 2; otherwise the result text is toasted and the screen closes.
					if (suc == true) {
						saveResult(info);
					} else {
						tvInfo.setVisibility(View.GONE);
						tvInfo.setText(msgInfo);
						Toast.makeText(Pioneer_Ability_Result.this, info, Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.getStackTrace();
					Toast.makeText(Pioneer_Ability_Result.this,
							R.string.Server_Error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean suc = jsonObject.getBoolean("success");
					if (suc) {
						// Base URL is HttpUrl.HOST so relative links in the returned HTML resolve
						// against the server.
						String content = jsonObject.getString("data");
						wvResult.loadDataWithBaseURL(HttpUrl.HOST,
								content, "text/html", "utf-8", null);
					}
					// The msg toast is shown whether or not success was true.
					String msgInfo = jsonObject.getString("msg");
					Toast.makeText(Pioneer_Ability_Result.this, msgInfo, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.getStackTrace();
					Toast.makeText(Pioneer_Ability_Result.this,
							R.string.Server_Error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// The file name here must match the one the tvWatch branch looks for, or the saved
				// report will not be found.
				boolean ret = CommonFunction.captureWebView(wvResult, Pioneer_Ability_Result.this, "创业能力测评报告.pdf");
				if(ret){
					Toast.makeText(Pioneer_Ability_Result.this, "保存成功", Toast.LENGTH_SHORT).show();
					if(dialog!=null){
					dialog.dismiss();
					}
				}else {
					Toast.makeText(Pioneer_Ability_Result.this, "保存失败", Toast.LENGTH_SHORT).show();
					if(dialog!=null){
					dialog.dismiss();
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 保存测评结果
	 */
	public void saveResult(String info) {
		AsyncHttpClient client = AsyncHttpClientUtil.getInstance(this);
		RequestParams params = new RequestParams();
		// On failure this request is only logged, so the WebView stays empty and the export button
		// never appears.
		params.put("type", 2);
		params.put("evaluationResult", info);
		client.post(HttpUrl.Submit_Evaluation_Result, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] headers, byte[] bytes) {
						String jsonStr = new String(bytes);
						boolean ret = HttpClientInterceptor.interceptor(
								jsonStr, Pioneer_Ability_Result.this,
								1);
						if (ret) {
							Message message = new Message();
							message.obj = jsonStr;
							message.what = 2;
							mHandler.sendMessage(message);
						}

					}

					@Override
					public void onFailure(int code, Header[] headers, byte[] bytes,
							Throwable throwable) {
						throwable.printStackTrace();
					}
				});

	}

	private void savePdf(){
			// Fires onFinish once after 3000 ms; onTick runs every 1000 ms but does nothing, while
			// the non-cancelable dialog stays on screen.
			new CountDownTimer(3000, 1000){

				@Override
				public void onFinish() {
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onTick(long millisUntilFinished) {
					
				}
				
			}.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Home closes the screen, but every item is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.tvExport:
			/*
			 * 导出pdf
			 */
			pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Focusable plus a background drawable lets a touch outside or the back key dismiss
			// the popup.
			pop.setFocusable(true);
			pop.setBackgroundDrawable(new BitmapDrawable());
			// Dims the window while the popup is shown; the dismiss listener restores full
			// opacity.
			backgroundAlpha(0.3f);
			pop.showAsDropDown(tvExport,0,10,5);
			pop.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlpha(1.0f);
				}
			});

			break;

		case R.id.tvPrinting:
			/*
			 * 转换为pdf并保存在本地
			 */
			if(pop!=null){
				pop.dismiss();
			}
			// Non-cancelable, so the user waits until case 3 dismisses it on either outcome.
			dialog = new AlertDialog.Builder(this).setMessage("正在保存pdf文件到本地...").setCancelable(false).create();
			dialog.show();
			savePdf();			
			break;

		case R.id.tvWatch:
			/*
			 * 打开pdf文件
			 */
			if (pop != null) {
				pop.dismiss();
			}	
			File file = new File(Environment.getExternalStorageDirectory()
					+ Field.pdf_path);
			// Ensures the report directory exists before the report file is checked.
			if(!file.exists()){
				file.mkdirs();
			}
			File f = new File(Environment.getExternalStorageDirectory()
					+ Field.pdf_path + "创业能力测评报告.pdf");
			if(!f.exists()){
				Toast.makeText(Pioneer_Ability_Result.this, "该测评暂未生成报告，请先导出测评报告", Toast.LENGTH_SHORT).show();
				return ;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					//判断版本大于等于24，使用FileProvider
					Uri fileUri = FileProvider.getUriForFile(
							 Pioneer_Ability_Result.this, "com.ixlalio.provider", f);
					intent.setDataAndType(fileUri, "application/pdf");
					grantUriPermission ( Pioneer_Ability_Result.this, fileUri, intent);
				} else {
					intent.setDataAndType(Uri.fromFile(f), "application/pdf");
				}
				// Failures here, such as no app handling PDFs, are caught and only logged.
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("File corrupted, download again please.");
				return;
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Grants read and write access on fileUri to the package of every activity that can resolve
	 * the intent, so whichever viewer is chosen can open the content Uri.
	 */
	private static void grantUriPermission(Context ctx, Uri fileUri,
			Intent intent) {
		List<ResolveInfo> resInfoList = ctx.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			ctx.grantUriPermission(packageName, fileUri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window: 0.3 dims it behind the popup and 1.0
		// restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
}
