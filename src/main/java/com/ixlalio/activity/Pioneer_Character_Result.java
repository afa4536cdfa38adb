/*
 * Fetches a character assessment result from the server, shows it, and lets the user export the
 * result screen to a PDF file and open that file. onCreate reads the "USER" preferences, wires the
 * views and popup, then requests the result. The network callbacks pass the JSON to mHandler,
 * which updates the views on the main thread. Filling the views triggers saveResult, whose reply
 * comes back as message 2. Export shows a popup: printing waits three seconds and then handles
 * message 3 to write the PDF, and viewing opens the saved PDF in an external app.
 */
package com.ixlalio.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.customview.ListViewForScrollView;
import com.ixlalio.url.Field;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.HttpClientInterceptor;

import java.io.File;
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

/**
 * Screen for the assessment result. It handles its own clicks for the return button, the export
 * button and the two popup entries through onClick.
 */
public class Pioneer_Character_Result extends FinalActivity implements View.OnClickListener {

    @ViewInject(id = R.id.lvCharacter_Score)
    ListViewForScrollView lvScore;
    @ViewInject(id = R.id.wvCharacter_Content)
    WebView wvContent;
    @ViewInject(id = R.id.tvCharacter_GoodIdea)
    TextView tvGood;
    @ViewInject(id = R.id.tvCharacter_BadIdea)
    TextView tvBad;
    @ViewInject(id = R.id.tvCharacter_Animals)
    TextView tvAnimal;
    @ViewInject(id = R.id.tvName)
    TextView tvName;
    @ViewInject(id = R.id.tvSex)
    TextView tvSex;
    @ViewInject(id = R.id.tvSchool)
    TextView tvSchool;
    @ViewInject(id = R.id.tvSchoolNo)
    TextView tvSchoolNo;
    @ViewInject(id = R.id.tvExport)
    TextView tvExport;
    @ViewInject(id = R.id.svResult)
    ScrollView svResult;

    /**
     * One map per entry of the server's scorevoList, with keys imgUrl, desc and title. It is
     * cleared and refilled on every successful result, so a re-fetch replaces the rows instead of
     * adding to them.
     */
    List<Map<String, Object>> mapList = new ArrayList<>();
    CharacterResultAdapter adapter;
    SharedPreferences sp;
    /**
     * pd is the loading dialog shown while getResult runs. dialog is the non-cancelable message
     * shown while the PDF is saved, and message 3 dismisses it.
     */
    Dialog pd, dialog;
    /**
     * pop is rebuilt on each export click. view is the popup content, inflated once in initView
     * and reused by every new popup.
     */
    PopupWindow pop;
    View view;


    /**
     * Runs on the thread that built the activity, so network callbacks hand their JSON here before
     * any view is touched. what 1 is the fetched result, 2 is the reply to saveResult, and 3 means
     * the delay for saving the PDF has ended.
     */
    private Handler mHandler = new Handler() {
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
                        if (isSuccess) {
                            JSONObject objectResult = jsonObject.getJSONObject("result");
                            tvGood.setText(Html.fromHtml(objectResult.getString("goodIdea")));
                            tvBad.setText(Html.fromHtml(objectResult.getString("badIdea")));
                            tvName.setText(sp.getString("RealName", ""));
                            // Sex falls back to "男" when it is not stored, and the other fields
                            // fall back to an empty string. The key "ShcoolNo" must match the key
                            // used where the value is written.
                            tvSex.setText(sp.getString("Sex", "男"));
                            tvSchool.setText(sp.getString("School", ""));
                            tvSchoolNo.setText(sp.getString("ShcoolNo", ""));

                            // aps is read by position: index 0 becomes the animal text, and index
                            // 1 is HTML for the web view. A missing key or an array shorter than
                            // two throws JSONException, which lands in the catch below and shows
                            // "请求失败".
                            JSONArray arrayAps = objectResult.getJSONArray("aps");
                            tvAnimal.setText(arrayAps.getString(0));
                            // HttpUrl.HOST is the base URL, so relative links and images in the
                            // HTML resolve against the server.
                            wvContent.loadDataWithBaseURL(HttpUrl.HOST, arrayAps.getString(1), "text/html", "utf-8", null);
                            JSONArray arrayScore = objectResult.getJSONArray("scorevoList");
                            mapList.clear();
                            for (int i = 0; i < arrayScore.length(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                JSONObject object = arrayScore.getJSONObject(i);
                                map.put("imgUrl", object.getString("imgUrl"));
                                map.put("desc", object.getString("desc"));
                                map.put("title", object.getString("title"));
                                mapList.add(map);
                            }
                            adapter = new CharacterResultAdapter(Pioneer_Character_Result.this, mapList);
                            // After the list is bound, goodIdea, badIdea and the aps HTML are
                            // joined in that order with no separator and sent through saveResult.
                            lvScore.setAdapter(adapter);

                            //提交测评结果
                            saveResult(objectResult.getString("goodIdea") + objectResult.getString("badIdea") + arrayAps.getString(1));
                        } else {
                            // When success is false, the server's msg is shown and the screen
                            // closes after 1500 ms. The tick callback is empty because only the
                            // finish matters.
                            Toast.makeText(Pioneer_Character_Result.this, message, Toast.LENGTH_SHORT).show();
                            //延迟返回上一个界面
                            new CountDownTimer(1500, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    finish();
                                }
                            }.start();
                        }
                    } catch (JSONException e) {
                        e.getStackTrace();
                        Toast.makeText(Pioneer_Character_Result.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The server's msg is shown whether success is true or false. Only a parse failure
                // shows the Server_Error string instead.
                case 2:
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean isSuccess = jsonObject.getBoolean("success");
                        String message = jsonObject.getString("msg");
                        Toast.makeText(Pioneer_Character_Result.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.getStackTrace();
                        Toast.makeText(Pioneer_Character_Result.this, R.string.Server_Error,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    //截屏,以PDF格式保存到本地
                    boolean isSuccess = CommonFunction.getBitmapByView(svResult,
                            Pioneer_Character_Result.this, "创业性格测评报告.pdf");
                    // The outcome comes from CommonFunction.getBitmapByView, given the scroll view
                    // and the file name that tvWatch later looks for. The saving dialog is
                    // dismissed on both outcomes, so the screen never stays blocked.
                    if (isSuccess) {
                        Toast.makeText(Pioneer_Character_Result.this, "保存成功", Toast.LENGTH_SHORT).show();
                        if (dialog != null)
                            dialog.dismiss();
                    } else {
                        Toast.makeText(Pioneer_Character_Result.this, "保存失败", Toast.LENGTH_SHORT).show();
                        if (dialog != null)
                            dialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this call before any WebView is created, so it must stay ahead of
        // setContentView. It makes the web view draw its whole document rather than only the
        // visible part, so the full scroll view can be captured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        // requestWindowFeature only works before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pioneer_character_result);
        sp = getSharedPreferences("USER", MODE_PRIVATE);
        // initView must run before getResult, because getResult's onStart shows pd, which initView
        // creates.
        initView();
        getResult();
    }

    private void initView() {
        // The popup's two entries send their clicks to this activity's onClick under the ids
        // tvPrinting and tvWatch.
        view = View.inflate(this, R.layout.presentation_view, null);// 加载自定义的布局文件
        view.findViewById(R.id.tvPrinting).setOnClickListener(this);
        view.findViewById(R.id.tvWatch).setOnClickListener(this);
        // The export button is made visible only after the web content finishes loading, so a
        // capture cannot start on a half-rendered page.
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tvExport.setVisibility(View.VISIBLE);
            }
        });
        pd = CommonFunction.createLoadingDialog(this, "加载中...");
        findViewById(R.id.imgReturn).setOnClickListener(this);
        findViewById(R.id.tvExport).setOnClickListener(this);
    }

    /**
     * 获取测评结果
     */
    private void getResult() {
        // Posts with no parameters. The JSON goes to the handler only when the status is 200 and
        // the interceptor returns true.
        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        httpClient.post(HttpUrl.Character_Result, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                pd.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any other success status is dropped without a message, though onFinish still
                // closes the loading dialog.
                if (statusCode == 200) {
                    String json = new String(responseBody);
                    if (HttpClientInterceptor.interceptor(json, Pioneer_Character_Result.this,
                            1)) {
                        Message message = new Message();
                        message.obj = json;
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                error.printStackTrace();
                Toast.makeText(Pioneer_Character_Result.this, "请求失败", Toast.LENGTH_SHORT).show();
            }

            // onFinish runs after both success and failure, so the loading dialog is always
            // closed.
            @Override
            public void onFinish() {
                super.onFinish();
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * 保存测评结果
     */
    public void saveResult(String result) {
        // Sends type 1 with the combined result text. Failures only print a stack trace, and the
        // user sees nothing.
        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        RequestParams params = new RequestParams();
        params.put("type", 1);
        params.put("evaluationResult", result);
        httpClient.post(HttpUrl.Submit_Evaluation_Result, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Unlike getResult, the body is decoded without checking the status code. The JSON
                // is handed to message 2 only when the interceptor returns true.
                String json = new String(responseBody);
                if (HttpClientInterceptor.interceptor(json, Pioneer_Character_Result.this,
                        1)) {
                    Message message = new Message();
                    message.obj = json;
                    message.what = 2;
                    mHandler.sendMessage(message);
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
     * For request code 1, the result is fetched again only if the stored IsLogin flag is now true.
     * Other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                boolean isLogin = sp.getBoolean("IsLogin", false);
                if (isLogin) {
                    getResult();
                }
                break;
        }
    }

    /**
     * Waits 3000 ms before sending message 3 to do the capture. The one-second ticks do nothing.
     */
    private void savePdf() {
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Message message = new Message();
                message.what = 3;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgReturn:
                finish();
                break;
            case R.id.tvExport:
                // A new popup is built on each click. Focusable plus a background drawable lets a
                // tap outside or the back key dismiss it. The window is dimmed to 0.3 while it is
                // open and set back to 1 on dismiss.
                pop = new PopupWindow(view, ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT);
                pop.setFocusable(true);
                pop.setBackgroundDrawable(new BitmapDrawable());
                backgroundAlpha(0.3f);
                pop.showAsDropDown(tvExport, 0, 10, 5);
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        backgroundAlpha(1f);
                    }
                });
                break;
            case R.id.tvPrinting:
                if (pop != null)
                    pop.dismiss();

                // The dialog cannot be cancelled, so the user waits until message 3 dismisses it.
                dialog = new AlertDialog.Builder(this)
                        .setMessage("正在保存pdf文件到本地...")
                        .setCancelable(false)
                        .create();
                dialog.show();
                savePdf();
                break;
            case R.id.tvWatch:
                if (pop != null)
                    pop.dismiss();
                // The report directory is created if it is missing. The file path is external
                // storage plus Field.pdf_path plus the same file name that message 3 writes, so a
                // report exists only after a successful export.
                File file = new File(Environment.getExternalStorageDirectory() + Field.pdf_path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File reportFile = new File(Environment.getExternalStorageDirectory() + Field.pdf_path + "创业性格测评报告.pdf");
                if (!reportFile.exists()) {
                    Toast.makeText(this, "该测评暂未生成报告，请先导出测评报告", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(this, "com.ixlalio.provider", reportFile);
                        intent.setDataAndType(uri, "application/pdf");
                        grantUriPermission(this, uri, intent);
                    } else {
                        intent.setDataAndType(Uri.fromFile(reportFile), "application/pdf");
                    }

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("File corrupted, download again please.");
                }
                break;
        }
    }

    /**
     * Asks the package manager for every activity that matches the view intent under
     * MATCH_DEFAULT_ONLY. Each of those packages is granted read and write access to the content
     * URI, so whichever viewer the user picks can open the file.
     */
    private static void grantUriPermission(Context context, Uri fileUri, Intent intent) {
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * 添加黑色半透明背景
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window: 0.3 dims it behind the popup, and 1
        // restores it fully.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

}
