/*
 * Shows two grids of feature tiles, a "my" set and an "all" set, each loaded from its own table in
 * the local app.db, lets the user move tiles between them in an edit mode, and opens the matching
 * screen when a tile is tapped. Taps are routed by tile name, and several routes depend on a
 * category list fetched from the server at start and held in typeList. Replies for the category
 * list and for sign-in are passed as messages to mHandler, which parses them. The exam route can
 * fetch child categories and let the user drill down through dialogs before the exam screen
 * starts. The "USER" preferences carry the profile flag, the saved typeId and the type value
 * shared with later screens.
 */
package com.ixlalio.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.adapter.AllApplicationAdapter;
import com.ixlalio.adapter.MyApplicationAdapter;
import com.ixlalio.bean.AllAppBean;
import com.ixlalio.bean.MyAppBean;
import com.ixlalio.bean.Type;
import com.ixlalio.customview.GridviewForScrollView;
import com.ixlalio.url.Field;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.HttpClientInterceptor;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so that grid taps arrive in onItemClick and button taps in
 * onClick, each of which dispatches on the id of the view that fired.
 */
public class All_Applications extends FinalActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Both grids are bound from the layout through ViewInject; initView and initData use them only
     * after setContentView has run in onCreate.
     */
    @ViewInject(id = R.id.gvMyApp)
    GridviewForScrollView gvMyApp;
    @ViewInject(id = R.id.gvAllApp)
    GridviewForScrollView gvAllApp;
    MyApplicationAdapter myAdapter;
    AllApplicationAdapter allAdapter;
    /**
     * Top-level categories from the server. The list is empty until the first reply is parsed and
     * is cleared and refilled on each later reply, so every route that needs a category checks its
     * size first.
     */
    List<Type> typeList = new ArrayList<Type>();
    /**
     * In-memory copies of the two db tables. After initData hands them to the adapters, they must
     * be changed in place so that the adapters keep seeing them.
     */
    List<MyAppBean> myAppList = new ArrayList<MyAppBean>();
    List<AllAppBean> allAppList = new ArrayList<AllAppBean>();
    FinalDb db;
    SharedPreferences sp = null;
    /**
     * True while edit mode is on and the check icons are showing; only the tvSetup branch of
     * onClick flips it.
     */
    boolean isOpen = false;
    @ViewInject(id = R.id.sv)
    ScrollView sv;
    @ViewInject(id = R.id.tvSetup)
    TextView tvSetup;
    /**
     * Message codes for mHandler: 2 marks a sign-in reply and 1 marks a category-list reply.
     */
    private final int SETUP_TO_LOGOUT = 2;
    private final int LOGIN_DEFAULT = 1;
    /**
     * The popup is built anew on each successful sign-in around the single view inflated in
     * initView. It is null until then, which is why onClick checks it before dismissing.
     */
    PopupWindow pop;
    View view;
    /**
     * Read from the launching intent and passed on unchanged to the exam screen.
     */
    private String typeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before content is set, so this
        // call must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.all_applications);
        sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
        // initView wires the listeners and inflates the popup view before initData fills the
        // grids.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.imgReturn).setOnClickListener(this);
        findViewById(R.id.tvSetup).setOnClickListener(this);
        gvAllApp.setOnItemClickListener(this);
        gvMyApp.setOnItemClickListener(this);
        // The sign-in popup content is inflated once and reused. Both of its buttons route to
        // onClick, which dismisses pop.
        view = View.inflate(this, R.layout.sign_bg, null);
        view.findViewById(R.id.tvMain_Sign).setOnClickListener(this);
        view.findViewById(R.id.tvSign_Sure).setOnClickListener(this);
    }

    /**
     * Sets the icon and visibility of the imgCheck button inside each grid child, matched by
     * index. Entering edit mode passes the delete icon for the my grid, the add icon for the all
     * grid, and VISIBLE. Leaving edit mode passes null and GONE. The method relies on every list
     * position having a child view at the same index in its grid. Both loops use the one
     * visibility argument.
     */
    private void showCheck(Drawable myDrawable, int myapp_visible, Drawable allDrawable) {
        for (int i = 0; i < myAppList.size(); i++) {
            ImageButton img = (ImageButton) gvMyApp.getChildAt(i).findViewById(R.id.imgCheck);
            img.setImageDrawable(myDrawable);
            img.setVisibility(myapp_visible);
        }
        for (int i = 0; i < allAppList.size(); i++) {
            ImageButton img = (ImageButton) gvAllApp.getChildAt(i).findViewById(R.id.imgCheck);
            img.setImageDrawable(allDrawable);
            img.setVisibility(myapp_visible);
        }
    }

    private void initData() {
        // getExtras returns null when the intent carries no extras, so the caller must always
        // supply "typeName".
        typeName=getIntent().getExtras().getString("typeName");
        // The request for the top level uses id 0 and answers later. typeList can therefore still
        // be empty when a tile is tapped, and each route that depends on it sends the request
        // again.
        getTypeList(0);
        db = FinalDb.create(this, "app.db");
        // findAll replaces the initial empty lists. The adapters below are built on these exact
        // instances, which is why the move callbacks refill lists with clear and addAll rather
        // than assigning new ones.
        myAppList = db.findAll(MyAppBean.class);
        allAppList = db.findAll(AllAppBean.class);
        allAdapter = new AllApplicationAdapter(this, allAppList);
        gvAllApp.setAdapter(allAdapter);
        myAdapter = new MyApplicationAdapter(this, myAppList);
        gvMyApp.setAdapter(myAdapter);
        // Runs when the check icon of a "my" tile is tapped and moves that tile to the all set.
        // The row is deleted by name, an AllAppBean is saved with the same name and resources, the
        // item is dropped from myAppList, and allAppList is reloaded from the table. For example,
        // with myAppList [A, B, C] and position 1, B moves to the all table and myAppList becomes
        // [A, C].
        myAdapter.setonMyAppCheckShowListener(new MyApplicationAdapter.onMyAppClickListener() {
            @Override
            public void checkShow(int position) {
                // The where clause matches on name, so every MyAppBean row with that name is
                // deleted.
                db.deleteByWhere(MyAppBean.class, "name='" + myAppList.get(position).getName() + "'");
                AllAppBean allbean = new AllAppBean();
                // Name and resources are read before remove(position) below, because removing
                // first would shift the index to a different item.
                allbean.setName(myAppList.get(position).getName());
                allbean.setResources(myAppList.get(position).getResources());
                db.save(allbean);
                myAppList.remove(position);
                myAdapter.notifyDataSetChanged();
                allAppList.clear();
                // The all grid is rebuilt from the table, so it shows whatever findAll returns,
                // including the row just saved.
                allAppList.addAll(db.findAll(AllAppBean.class));
                allAdapter.notifyDataSetChanged();
                // notifyDataSetChanged makes the grids rebind their children, which can wipe icons
                // set directly on child views. After one second the edit-mode icons are applied
                // again to the refreshed children.
                new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        showCheck(getResources().getDrawable(R.drawable.icon_del), View.VISIBLE, getResources().getDrawable(R.drawable.icon_add));
                    }
                }.start();
            }
        });
        // Mirror of the callback above. It moves a tile from the all set into the my set, reading
        // the item before removing it and then reloading myAppList from its table.
        allAdapter.setonAllAppCheckShowListener(new AllApplicationAdapter.onAllAppCheckListener() {
            @Override
            public void checkShow(int position) {
                db.deleteByWhere(AllAppBean.class, "name='" + allAppList.get(position).getName() + "'");
                MyAppBean mybean = new MyAppBean();
                mybean.setName(allAppList.get(position).getName());
                mybean.setResources(allAppList.get(position).getResources());
                db.save(mybean);
                allAppList.remove(position);
                allAdapter.notifyDataSetChanged();
                myAppList.clear();
                myAppList.addAll(db.findAll(MyAppBean.class));
                myAdapter.notifyDataSetChanged();
                new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        showCheck(getResources().getDrawable(R.drawable.icon_del), View.VISIBLE, getResources().getDrawable(R.drawable.icon_add));
                    }
                }.start();
            }
        });
    }

    /**
     * Dispatches first on which grid fired and then on the tapped tile's name. A name that matches
     * no branch does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gvMyApp:
                // The "测评" and "考试" routes both require the Perfect_Information flag, which counts
                // as false when unset. Without it, a dialog offers to open PersonalInformation,
                // and either button sets Prompt_Perfect to false.
                if(myAppList.get(position).getName().equals("测评")){
                    if(sp.getBoolean("Perfect_Information",false))
                    {
                        Intent itEvaluation=new Intent(All_Applications.this,Evaluation.class);
                        startActivity(itEvaluation);
                    }
                    else
                    {
                        AlertDialog.Builder builder=new AlertDialog.Builder(this)
                                .setTitle("提示").setMessage("您还没有完善您的个人消息，是否立即完善？")
                                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sp.edit().putBoolean("Prompt_Perfect",false).apply();
                                        Intent intent=new Intent(All_Applications.this,PersonalInformation.class);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sp.edit().putBoolean("Prompt_Perfect",false).apply();
                                    }
                                });
                        builder.create().show();
                    }
                }
                else if (myAppList.get(position).getName().equals("练习")) {
                    // "练习" stores Field.type_xunlian under "type" and passes the saved typeId, or
                    // the first category's id when none is saved. For example, with nothing saved
                    // and first category id 5, childId is 5.
                    if (typeList != null && typeList.size() > 0) {
                        sp.edit().putInt("type", Field.type_xunlian).apply();
                        long typeId = sp.getLong("typeId", typeList.get(0).getId());
                        Intent intent = new Intent(this, ChildType.class);
                        intent.putExtra("childId", typeId);
                        startActivity(intent);
                    } else {
                        // With no categories loaded, the route only asks for them again and shows
                        // a toast; the user has to tap again once the reply has arrived.
                        getTypeList(0);
                        Toast.makeText(this, "正在重新为您加载分类，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else if (myAppList.get(position).getName().equals("挑战")) {
                    // "挑战" reads the saved id first and then overwrites it with the first
                    // category's id, so the intent gets the old value. For example, with 7 saved
                    // and first category 3, childId is 7 and the preferences now hold 3, so the
                    // next "练习" or "挑战" tap sends 3.
                    if (typeList != null && typeList.size() > 0) {
                        sp.edit().putInt("type", Field.type_duizhan).apply();
                        long typeId = sp.getLong("typeId", typeList.get(0).getId());
                        sp.edit().putLong("typeId", typeList.get(0).getId()).apply();
                        Intent intent = new Intent(this, ChildType.class);
                        intent.putExtra("childId", typeId);
                        startActivity(intent);
                    } else {
                        getTypeList(0);
                        Toast.makeText(this, "正在重新为您加载分类，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else if (myAppList.get(position).getName().equals("考试")) {
                    if(sp.getBoolean("Perfect_Information",false))
                    {
                        openExam();
                    }
                    else
                    {
                        AlertDialog.Builder builder=new AlertDialog.Builder(this)
                                .setTitle("提示").setMessage("您还没有完善您的个人消息，是否立即完善？")
                                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sp.edit().putBoolean("Prompt_Perfect",false).apply();
                                        Intent intent=new Intent(All_Applications.this,PersonalInformation.class);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sp.edit().putBoolean("Prompt_Perfect",false).apply();
                                    }
                                });
                        builder.create().show();
                    }
                } else if (myAppList.get(position).getName().equals("证书")) {
                    Intent itCertificate=new Intent(All_Applications.this,Certificate_Inquiry.class);
                    startActivity(itCertificate);
                } else if (myAppList.get(position).getName().equals("视频")) {
                    Intent itVideo=new Intent(All_Applications.this,VideoList.class);
                    startActivity(itVideo);
                } else if (myAppList.get(position).getName().equals("手册")) {
                    Intent itManual=new Intent(All_Applications.this,Manual.class);
                    startActivity(itManual);
                } else if (myAppList.get(position).getName().equals("签到")) {
                    Sign();
                } else if (myAppList.get(position).getName().equals("个人")) {
                    Intent itInfo=new Intent(All_Applications.this,PersonalInformation.class);
                    startActivity(itInfo);
                } else if (myAppList.get(position).getName().equals("考试记录")) {
                    // Both record routes open PracticeHistory; the int extra typeId is 2 for
                    // "考试记录" and 1 for "练习记录".
                    Intent itTest=new Intent(All_Applications.this,PracticeHistory.class);
                    itTest.putExtra("typeId",2);
                    startActivity(itTest);
                } else if (myAppList.get(position).getName().equals("练习记录")) {
                    Intent itPractice_History=new Intent(All_Applications.this,PracticeHistory.class);
                    itPractice_History.putExtra("typeId",1);
                    startActivity(itPractice_History);
                } else if (myAppList.get(position).getName().equals("设置")) {
                    Intent itSetup=new Intent(All_Applications.this,SetUp.class);
                    startActivity(itSetup);
                }
                break;
            case R.id.gvAllApp:
                // Mirrors the gvMyApp case name by name but reads allAppList, so any route change
                // has to be made in both cases.
                if(allAppList.get(position).getName().equals("测评")){
                    if(sp.getBoolean("Perfect_Information",false))
                    {
                        Intent itEvaluation=new Intent(All_Applications.this,Evaluation.class);
                        startActivity(itEvaluation);
                    }
                    else
                    {
                        AlertDialog.Builder builder=new AlertDialog.Builder(this)
                                .setTitle("提示").setMessage("您还没有完善您的个人消息，是否立即完善？")
                                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sp.edit().putBoolean("Prompt_Perfect",false).apply();
                                        Intent intent=new Intent(All_Applications.this,PersonalInformation.class);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sp.edit().putBoolean("Prompt_Perfect",false).apply();
                                    }
                                });
                        builder.create().show();
                    }
                }
                else if (allAppList.get(position).getName().equals("练习")) {
                    if (typeList != null && typeList.size() > 0) {
                        sp.edit().putInt("type", Field.type_xunlian).apply();
                        long typeId = sp.getLong("typeId", typeList.get(0).getId());
                        Intent intent = new Intent(this, ChildType.class);
                        intent.putExtra("childId", typeId);
                        startActivity(intent);
                    } else {
                        getTypeList(0);
                        Toast.makeText(this, "正在重新为您加载分类，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else if (allAppList.get(position).getName().equals("挑战")) {
                    if (typeList != null && typeList.size() > 0) {
                        sp.edit().putInt("type", Field.type_duizhan).apply();
                        long typeId = sp.getLong("typeId", typeList.get(0).getId());
                        sp.edit().putLong("typeId", typeList.get(0).getId()).apply();
                        Intent intent = new Intent(this, ChildType.class);
                        intent.putExtra("childId", typeId);
                        startActivity(intent);
                    } else {
                        getTypeList(0);
                        Toast.makeText(this, "正在重新为您加载分类，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else if (allAppList.get(position).getName().equals("考试")) {
                    if(sp.getBoolean("Perfect_Information",false))
                    {
                        openExam();
                    }
                    else
                    {
                        AlertDialog.Builder builder=new AlertDialog.Builder(this)
                                .setTitle("提示").setMessage("您还没有完善您的个人消息，是否立即完善？")
                                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sp.edit().putBoolean("Prompt_Perfect",false).apply();
                                        Intent intent=new Intent(All_Applications.this,PersonalInformation.class);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sp.edit().putBoolean("Prompt_Perfect",false).apply();
                                    }
                                });
                        builder.create().show();
                    }
                } else if (allAppList.get(position).getName().equals("证书")) {
                    Intent itCertificate=new Intent(All_Applications.this,Certificate_Inquiry.class);
                    startActivity(itCertificate);
                } else if (allAppList.get(position).getName().equals("视频")) {
                    Intent itVideo=new Intent(All_Applications.this,VideoList.class);
                    startActivity(itVideo);
                } else if (allAppList.get(position).getName().equals("手册")) {
                    Intent itManual=new Intent(All_Applications.this,Manual.class);
                    startActivity(itManual);
                } else if (allAppList.get(position).getName().equals("签到")) {
                    Sign();
                } else if (allAppList.get(position).getName().equals("个人")) {
                    Intent itInfo=new Intent(All_Applications.this,PersonalInformation.class);
                    startActivity(itInfo);
                } else if (allAppList.get(position).getName().equals("考试记录")) {
                    Intent itTest=new Intent(All_Applications.this,PracticeHistory.class);
                    itTest.putExtra("typeId",2);
                    startActivity(itTest);
                } else if (allAppList.get(position).getName().equals("练习记录")) {
                    Intent itPractice_History=new Intent(All_Applications.this,PracticeHistory.class);
                    itPractice_History.putExtra("typeId",1);
                    startActivity(itPractice_History);
                } else if (allAppList.get(position).getName().equals("设置")) {
                    Intent itSetup=new Intent(All_Applications.this,SetUp.class);
                    startActivity(itSetup);
                }
                break;
        }
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there. Network callbacks post their JSON text here as msg.obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String json = (String) msg.obj;
            switch (msg.what) {
                case LOGIN_DEFAULT:
                    try {
                        // Clearing first keeps repeated replies from duplicating entries. If
                        // parsing fails part-way, the exception stops the loop and typeList keeps
                        // the entries added before the failure.
                        typeList.clear();
                        JSONObject obj = new JSONObject(json);
                        JSONArray arrayData = obj.getJSONArray("data");
                        for (int i = 0; i < arrayData.length(); i++) {
                            JSONObject object = arrayData.getJSONObject(i);
                            Type type = new Type();
                            type.setId(object.getLong("id"));
                            type.setName(object.getString("name"));
                            type.setImg(object.getString("img"));
                            // hasChild and checkChild become has_next and exam_has_next, the two
                            // flags hasChildType uses to choose between starting the exam and
                            // asking for a child category.
                            type.setHas_next(object.getBoolean("hasChild"));
                            type.setExam_has_next(object.getBoolean("checkChild"));
                            // A JSON null read with getString comes back as the text "null" and
                            // maps to type 0; any other value maps to 1.
                            if (object.getString("type").equals("null")) {
                                type.setType(0);
                            } else {
                                type.setType(1);
                            }
                            typeList.add(type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A sign-in reply shows the popup only when success is true, but the server's msg
                // is toasted either way. A parse failure shows Server_Error instead.
                case SETUP_TO_LOGOUT:
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean isSuccess = jsonObject.getBoolean("success");
                        String message = jsonObject.getString("msg");
                        if (isSuccess) {
                            // The popup spans the full screen width and wraps its content height,
                            // and it is centred over the scroll view.
                            pop=new PopupWindow(view, CommonFunction.GetScreenWidth(All_Applications.this), ViewGroup.LayoutParams.WRAP_CONTENT,true);
                            pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                            pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            pop.setFocusable(true);
                            pop.setBackgroundDrawable(new BitmapDrawable());
                            backgroundAlpha(0.3f); //设置屏幕透明度
                            pop.showAtLocation(sv, Gravity.CENTER, 0, 0);//设置layout在PopupWindow中显示的位置
                            // Undoes the dimming from backgroundAlpha(0.3f) whenever the popup
                            // closes, whether through one of its buttons or any other way.
                            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    backgroundAlpha(1f);
                                }
                            });
                        }

                        Toast.makeText(All_Applications.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Toast.makeText(All_Applications.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Posts to HttpUrl.GetTypeList with the id appended; for id 0 the URL ends in "0". Only
     * replies that pass the interceptor reach mHandler as LOGIN_DEFAULT. Failures are only logged,
     * so typeList stays as it was.
     */
    private void getTypeList(long typeId) {
        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        httpClient.post(HttpUrl.GetTypeList + typeId, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                // A false result from the interceptor drops the reply without touching typeList.
                boolean isSuccess = HttpClientInterceptor.interceptor(json, All_Applications.this, LOGIN_DEFAULT);
                if (isSuccess) {
                    Message message = new Message();
                    message.what = LOGIN_DEFAULT;
                    message.obj = json;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Posts the sign-in request. Only a 200 status that also passes the interceptor is forwarded,
     * as a SETUP_TO_LOGOUT message, and mHandler then shows the popup and the toast.
     */
    private void Sign() {
        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        httpClient.post(HttpUrl.Sign, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String json = new String(responseBody);
                    boolean isSuccess = HttpClientInterceptor.interceptor(json, All_Applications.this, LOGIN_DEFAULT);
                    if (isSuccess) {
                        Message message = new Message();
                        message.obj = json;
                        message.what = SETUP_TO_LOGOUT;
                        mHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * The exam only starts if the saved typeId is one of the top-level ids in typeList. Otherwise
     * hasChildType does nothing. The first category is the fallback, so while none are loaded
     * they are loaded again instead.
     */
    private void openExam() {
        if (typeList.size() > 0) {
            long typeId = sp.getLong("typeId", typeList.get(0).getId());
            hasChildType(typeId, typeList);
        } else {
            getTypeList(0);
            Toast.makeText(this, "正在重新为您加载分类，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the exam intent first, with typeName, the id as classifyId and the isInjury_Insurance
     * flag, and then scans t_list for entries with that id. For each match, the exam starts unless
     * both has_next and exam_has_next are true, in which case child categories are fetched for a
     * choice. An id not found in the list does nothing.
     */
    private void hasChildType(long now_typeId, final List<Type> t_list) {
        Intent itExam = new Intent(this, TestActivity.class);
        itExam.putExtra("typeName",typeName);
        itExam.putExtra("classifyId", now_typeId);
        itExam.putExtra("isInjury_Insurance", sp.getBoolean("isInjury_Insurance", false));
        for (int i = 0; i < t_list.size(); i++) {
            if (t_list.get(i).getId() == now_typeId) {
                if (t_list.get(i).isHas_next()) {
                    // For example, hasChild true with checkChild true opens the child chooser,
                    // hasChild true with checkChild false starts the exam for this id, and
                    // hasChild false starts it directly.
                    if (t_list.get(i).isExam_has_next()) {
                        showCheckChildType(now_typeId);
                    } else {
                        startActivity(itExam);
                    }
                } else {
                    startActivity(itExam);
                }
            }
        }
    }

    /**
     * Fetches the children of now_typeId, parsing the same fields as mHandler plus questionNum,
     * and lists their names in a dialog. A pick calls hasChildType with the child list as t_list,
     * so the chosen id is always found there and drilling continues until the user reaches a
     * category whose checkChild is false or that has no children.
     */
    private void showCheckChildType(long now_typeId) {
        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        httpClient.post(HttpUrl.GetTypeList + now_typeId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                boolean isLogin = HttpClientInterceptor.interceptor(json, All_Applications.this, LOGIN_DEFAULT);
                if (isLogin) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray arrayData = jsonObject.getJSONArray("data");
                        if (arrayData.length() > 0) {
                            final List<Type> child_type_list = new ArrayList<Type>();
                            for (int n = 0; n < arrayData.length(); n++) {
                                JSONObject object = arrayData.getJSONObject(n);
                                Type type = new Type();
                                type.setId(object.getLong("id"));
                                type.setName(object.getString("name"));
                                type.setImg(object.getString("img"));
                                type.setHas_next(object.getBoolean("hasChild"));
                                type.setExam_has_next(object.getBoolean("checkChild"));
                                type.setQuestionNum(object.getInt("questionNum"));
                                if (object.get("type") == null) {
                                    type.setType(0);
                                } else {
                                    type.setType(1);
                                }
                                child_type_list.add(type);
                            }
                            // Names are copied in list order, so a row position in the dialog maps
                            // straight to the same index in child_type_list.
                            View v = View.inflate(All_Applications.this, R.layout.listview, null);
                            ListView lv = (ListView) v.findViewById(R.id.listview);
                            String[] strs = new String[child_type_list.size()];
                            for (int i2 = 0; i2 < child_type_list.size(); i2++) {
                                strs[i2] = child_type_list.get(i2).getName();
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(All_Applications.this, android.R.layout.simple_list_item_1, strs);
                            lv.setAdapter(adapter);
                            AlertDialog.Builder builder = new AlertDialog.Builder(All_Applications.this);
                            builder.setTitle("选择考试分类").setView(v).setCancelable(true);
                            // The shown dialog is kept in a final local so that the row click can
                            // close it before moving on.
                            final Dialog dg = builder.show();
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    dg.dismiss();
                                    hasChildType(child_type_list.get(position).getId(), child_type_list);
                                }
                            });
                        } else {
                            // An empty child list ends the flow with a NoData toast, and no exam
                            // starts.
                            Toast.makeText(All_Applications.this, R.string.NoData, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                // Unlike getTypeList, which only logs, a failure here also tells the user through
                // an InterNet_Error toast.
                Toast.makeText(All_Applications.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgReturn:
                finish();
                break;
            case R.id.tvSetup:
                // The first tap switches the label to "完成" and shows the icons; the next tap
                // switches it back to "编辑" and hides them. The check-icon callbacks still re-show
                // the icons after each move.
                if (!isOpen) {
                    tvSetup.setText("完成");
                    isOpen = true;
                    showCheck(getResources().getDrawable(R.drawable.icon_del), View.VISIBLE, getResources().getDrawable(R.drawable.icon_add));
                } else {
                    tvSetup.setText("编辑");
                    isOpen = false;
                    showCheck(null, View.GONE, null);
                }
                break;
            // Both popup buttons only dismiss it, and the dismiss listener set in mHandler then
            // restores the window alpha.
            case R.id.tvSign_Sure:
                if (pop != null) {
                    pop.dismiss();
                }
                break;
            case R.id.tvMain_Sign:
                if (pop != null) {
                    pop.dismiss();
                }
                break;
        }
    }
    /**
     * Applies the alpha to the whole activity window. mHandler sets 0.3 while the sign-in popup is
     * open and 1 once it is dismissed.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}
