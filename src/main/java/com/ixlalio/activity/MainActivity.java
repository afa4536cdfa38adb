/*
 * The home screen starts several things on create. It registers two connectivity receivers, builds
 * its views, and sends HTTP posts for the category list, the version check and the ad images. It
 * also starts a background service and fills the shortcut grid from a local database. Most network
 * callbacks do not touch views: they post the raw JSON to mHandler with a what code (1 categories,
 * 2 child categories, 3 update, 4 user info, 5 bind header, 6 ads, 7 sign check, 8 sign, 9 profile
 * complete), and the handler parses it and updates the screen. The "USER" preferences are the
 * shared state: the login flag, the chosen typeId, isInjury_Insurance and Perfect_Information are
 * read by every entry point before it launches another screen. onResume either refreshes the user
 * or opens login with LOGIN_DEFAULT, and onActivityResult reloads categories once login succeeds.
 */
package com.ixlalio.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mob.tools.utils.UIHandler;
import com.ixlalio.R;
import com.ixlalio.adapter.MyApplicationAdapter;
import com.ixlalio.adapter.TypeAdapter;
import com.ixlalio.bean.AllAppBean;
import com.ixlalio.bean.MyAppBean;
import com.ixlalio.bean.Type;
import com.ixlalio.customview.CircleImageView;
import com.ixlalio.customview.GridviewForScrollView;
import com.ixlalio.customview.Solve7PopupWindow;
import com.ixlalio.customview.advertisementview.AdGallery;
import com.ixlalio.customview.advertisementview.AdGalleryHelper;
import com.ixlalio.customview.advertisementview.Advertisement;
import com.ixlalio.service.BackstageService;
import com.ixlalio.url.Field;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.Connectivities;
import com.ixlalio.util.HttpClientInterceptor;
import com.ixlalio.util.ImageUtils;
import com.ixlalio.util.LoadingProgressDialog;
import com.ixlalio.util.NetworkState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 *
 */
public class MainActivity extends FinalActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ScrollView>, AdapterView.OnItemClickListener,
		PlatformActionListener, Handler.Callback {

	private static final long serialVersionUID = 1L;
	//设置登出
	private final int SETUP_TO_LOGOUT =2;
	/**
	 * Request code for the login screen. It is also passed to HttpClientInterceptor, and
	 * onActivityResult reloads the category list when a result comes back with this code.
	 */
	private final int LOGIN_DEFAULT = 1;
	
	/**
	 * These fields are injected by id once FinalActivity runs setContentView. Entries declaring
	 * click="onClick" send their clicks to this activity's onClick.
	 */
	@ViewInject(id=R.id.psv)
	PullToRefreshScrollView psv;
	@ViewInject(id=R.id.plvType)
	ListView plvType;
	@ViewInject(id=R.id.llMain)
	LinearLayout llMain;
	@ViewInject(id=R.id.ad)
	AdGallery gallery;
	@ViewInject(id=R.id.linear_PicIndexs)
	LinearLayout linear_PicIndex;
	@ViewInject(id=R.id.gv)
	GridviewForScrollView gv;
	@ViewInject(id=R.id.rlMid)
	RelativeLayout rlMid;
	@ViewInject(id=R.id.rlTitle)
	RelativeLayout rlTitle;
	@ViewInject(id=R.id.tvUserName,click="onClick")
	TextView tvName;
	@ViewInject(id=R.id.tvAchievement,click="onClick")
	TextView tvAchievement;
	@ViewInject(id=R.id.tvGold)
	TextView tvGold;
	@ViewInject(id=R.id.cimgPortrait,click="onClick")
	CircleImageView imgPortrait;
	@ViewInject(id=R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id=R.id.tvLevel)
	TextView tvLevel;
	@ViewInject(id=R.id.tvNavigationTitle)
	TextView tvNavigationTitle;
	/**
	 * Recreated each time the top-level categories arrive (handler case 1), and notified in place
	 * when child categories are appended (case 2).
	 */
	TypeAdapter adapter;
	/**
	 * Top-level categories in server order. Positions in this list are shared by the list click,
	 * the child-request group position, the category dialog and the first-id fallback for a stored
	 * typeId.
	 */
	List<Type> typeList = new ArrayList<Type>();
	
	
	/**
	 * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy.
	 */
	private NetworkState state=null;
	
	/** 收藏的应用icon **/
	private int[] myAppResources = { R.drawable.home_icon1,R.drawable.home_icon2,
			R.drawable.home_icon3,R.drawable.home_icon4,R.drawable.home_icon5,
			R.drawable.home_icon6,R.drawable.home_icon7 };
	/** 收藏所有应用的icon **/
	private int[] allAppResources = { R.drawable.home_icon9,R.drawable.home_icon10,
			R.drawable.home_icon11,R.drawable.home_icon12,R.drawable.home_icon13 };
	/** 收藏的应用 **/
	List<MyAppBean> myAppBeanList;
	/** 收藏应用适配器 **/
	MyApplicationAdapter myappAdapter;
	
	/**
	 * One indicator ImageView per ad, in the same order as data. The gallery switch listener
	 * highlights the one at index % size.
	 */
	private ArrayList<View> mPageViews = new ArrayList<View>();
	/**
	 * Ads parsed in handler case 6. The gallery click listener indexes this list by the clicked
	 * position.
	 */
	private List<Advertisement> data = new ArrayList<Advertisement>();
	/**
	 * Backing rows for the category dialog's SimpleAdapter. It is rebuilt from typeList each time
	 * the dialog opens, so row positions match typeList positions.
	 */
	List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	
	// 访问网络图片
	ImageLoader imageLoader;
	
	/**
	 * function_view is inflated once and reused as the content of each "more" popup; view is the
	 * sign-in result layout shown in pop after a successful sign.
	 */
	View function_view,view;
	//进度条
	LoadingProgressDialog load_dialog;
	//更多功能弹出框
	Solve7PopupWindow pop_function;
	SharedPreferences sp=null;
	
	/**
	 * dialog holds the update prompt; dgUpdate is the loading dialog shown while the version check
	 * is in flight.
	 */
	Dialog dialog,dgUpdate;
	
	AlertDialog type_dialog = null;
	PopupWindow pop;
	/**
	 * Time of the last Back press that showed the exit toast. Starts at 0.
	 */
	long mExitTime;
	
	/**
	 * Set from preferences when categories load; it is the id whose name is shown in
	 * tvNavigationTitle.
	 */
	long typeId;
    
    /**
     * Sent as the "difficulty" extra when imgPractice is clicked.
     */
    int difficulty=1;
    
	/**
	 * Position into typeList used by the imgPK and imgPractice clicks.
	 */
	int index = -1;
	
	/**
	 * Created in initView, started in initData and stopped in onDestroy.
	 */
	Intent it_service;//后台服务
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; the platform rejects the
		// request once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		
		// 取出sharedpreferences句柄，指向USER.XML
		sp = this.getSharedPreferences("USER", Context.MODE_PRIVATE);
		
		// This is the first of two connectivity receivers. The second is set up by
		// registerInternetListener at the end of onCreate.
		state = new NetworkState();    
		IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);    
		registerReceiver(state, mFilter);
		
		// initView must run before initData: getTypeList's onStart shows load_dialog and initData
		// starts it_service, and both are created in initView.
		initView();
		initData();
		
		//检测网络广播接收者
		registerInternetListener();
	}


	
	/**
	 * Built during instance setup on the main thread, so handleMessage runs on the UI thread and
	 * may update views. msg.obj is the response text in every case except 5, which is sent empty
	 * and carries null.
	 */
	private Handler mHandler=new Handler(){
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			switch (msg.what) {
			case 1://获取分类
				try {
					// The list is cleared before parsing. If a JSONException is thrown partway
					// through, typeList keeps only the entries parsed so far, and the adapter and
					// title are not refreshed.
					typeList.clear();
					
					JSONObject jsonObject = new JSONObject(json);
					JSONArray arrayData = jsonObject.getJSONArray("data");
					
					
					for (int i = 0; i < arrayData.length(); i++) {
						JSONObject object = arrayData.getJSONObject(i);
						Type type = new Type();
						type.setId(object.getLong("id"));
						type.setName(object.getString("name"));
						type.setImg(object.getString("img"));
						// hasChild and checkChild become has_next and exam_has_next. hasChildType
						// reads both to choose between starting the test and showing a child
						// picker.
						type.setHas_next(object.getBoolean("hasChild"));
						type.setExam_has_next(object.getBoolean("checkChild"));
						
						// org.json's getString turns a JSON null into the text "null". So a null
						// "type" gives 0 and any other value gives 1. The list click later stores
						// type > 0 as isInjury_Insurance.
						if(object.getString("type").equals("null")){//判断是否为工伤保险
							type.setType(0);
						}else{
							type.setType(1);
						}
						typeList.add(type);
					}
					System.out.println(typeList.toString());
					
					// A new adapter is made on every load, including pull-to-refresh, so a refresh
					// drops any child rows appended earlier by case 2.
					adapter = new TypeAdapter(MainActivity.this, typeList);
					plvType.setAdapter(adapter);
					CommonFunction.setListViewHeightBasedOnChildren(plvType);
					

					// 让导航滚动条出现
					rlMid.setVisibility(View.VISIBLE);
					
					// The stored typeId is used when present, and the first type's id is the
					// fallback; with an empty "data" array there is none, and 0 stands in.
					typeId = sp.getLong("typeId", typeList.isEmpty() ? 0 : typeList.get(0).getId());
					// Only a matching id changes the title. For example, with a stored typeId of
					// 12 and loaded ids 3 and 5, no entry matches and the title keeps its previous
					// text.
					for (int i = 0; i < typeList.size(); i++) {// 刷新的时候设置导航栏文本
						if (typeList.get(i).getId()==typeId) {
							tvNavigationTitle.setText(typeList.get(i).getName());
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			// arg1 carries the group position that getTypeItemList captured when the request was
			// sent.
			case 2://获取分类子项
				try {
					List<Type> t_list_child = new ArrayList<Type>();
					
					JSONObject jsonObject = new JSONObject(json);
					String message=jsonObject.getString("msg");
					JSONArray arrayData = jsonObject.getJSONArray("data");
					
					for (int i = 0; i < arrayData.length(); i++) {
						JSONObject object = arrayData.getJSONObject(i);
						Type type = new Type();
						type.setId(object.getLong("id"));
						type.setName(object.getString("name"));
						t_list_child.add(type);
					}
					
					// groupPosition is used against typeList as it stands when the reply arrives,
					// so it must still be a valid index into the current list.
					int groupPosition = msg.arg1;
					
					typeList.get(groupPosition).addchilddata(t_list_child);
					
					// Children appended to a checked parent start checked as well, so they match
					// the parent's selection.
					if(typeList.get(groupPosition).isChecked()){//判断添加的数据是否为选择的数据
						for (int i = 0; i < typeList.get(groupPosition).getchilddata()
								.size(); i++) {
							((Type) typeList.get(groupPosition).getchilddata().get(i))
									.setChecked(true);
						}
					}
					
					
					System.out.println("数量："+typeList.get(groupPosition).getchilddata().size()+"");
					

					// Redraws the adapter created in case 1; the child rows were added to the
					// parent Type in place.
					adapter.notifyDataSetChanged();

					Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT)
							.show();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			// The server's versionCode is compared with the installed one. Server 6 against
			// installed 5 shows the dialog, and server 5 against installed 5 only logs.
			case 3://检查更新
				try {
				
					JSONObject jsonObject = new JSONObject(json);
					JSONObject objectResult = jsonObject.getJSONObject("data");

					
					// 获取版本号
					int versionCode = objectResult.getInt("versionCode");

					// If reading the installed version throws, version stays 0 and any positive
					// server code opens the dialog.
					int version = 0;
					try {
						version = CommonFunction.getVersionCode(MainActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 如果获得的版本号是最新的
					if (versionCode != 0 && version >= versionCode) {
						System.out.println("已是最新版本");
					} else {
						// 弹出版本更新
						final String downloadUrl = objectResult
								.getString("linkUrl");
						// An empty description is replaced with a default text. The message is
						// then rendered with Html.fromHtml, so server markup shows as formatted
						// text.
						String context = objectResult.getString("context");
						if(context.equals(""))
							context="内容更新";
						
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this);
						builder.setTitle("发现新版本")
								.setMessage(Html.fromHtml(context))
								.setPositiveButton("更新",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
								
												// The download link goes out as ACTION_VIEW, so
												// whichever app handles the URI performs the
												// download.
												Intent intent = new Intent(
													Intent.ACTION_VIEW);
												intent.setData(Uri
													.parse(downloadUrl));
												startActivity(intent);
											}
										}).setNegativeButton("取消", null);

						dialog = builder.create();
						dialog.show();

					}

				} catch (JSONException e) {
					e.getStackTrace();
					Toast.makeText(MainActivity.this, R.string.Server_Error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// The user record is written to preferences. Any missing key other than org_name
			// throws before apply, so none of the edits are saved and a server-error toast is
			// shown instead.
			case 4://获取用户信息
				try {
					JSONObject jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					String message=jsonObject.getString("msg");
					if(isSuccess){
						JSONObject objectUser = jsonObject.getJSONObject("user");
						
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("IsLogin", true);
						editor.putLong("User_Id", objectUser.getLong("id"));
						// The photo path from the server is prefixed with HttpUrl.SystemIP, so
						// case 5 loads it as a full URL.
						editor.putString("Photo",HttpUrl.SystemIP+objectUser.getString("Photo"));
						editor.putString("NickName", objectUser.getString("Name"));
						editor.putString("Sex", objectUser.getString("Sex"));
						editor.putString("Email",objectUser.getString("Email"));
						editor.putString("Description",objectUser.getString("Description"));
						editor.putString("UserName",objectUser.getString("User_Name"));
						editor.putInt("LV", objectUser.getInt("totalLevel"));
						
						editor.putString("School", objectUser.getString("schoolName"));
						editor.putString("ShcoolNo", objectUser.getString("student_no"));
						editor.putString("RealName", objectUser.getString("real_name"));
					
						// An absent org_name and a JSON null org_name (read as the text "null")
						// both store an empty Company.
						if(!objectUser.has("org_name")){
							editor.putString("Company", "");
						}else{
							if(objectUser.getString("org_name").equals("null")){
								editor.putString("Company", "");
							}else{
								editor.putString("Company", objectUser.getString("org_name"));
							}
						}
						
						
						editor.putString("Label", objectUser.getString("label"));
						editor.putInt("Gold", objectUser.getInt("gold"));
						
						// apply updates the in-memory preferences at once, so case 5, sent just
						// after this, reads the new values. The header is only rebound when
						// CommonFunction.isGrantExternalRW returns true.
						editor.apply();
						
						// 有读写存储卡权限时绑定用户信息
						if(CommonFunction.isGrantExternalRW(MainActivity.this))
							mHandler.sendEmptyMessage(5);
				
					}else{
						Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(MainActivity.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			// Binds the header from preferences alone, so it also serves as the logged-out reset
			// that RefreshUserInfo triggers.
			case 5://绑定用户信息
				
				if(sp.getBoolean("IsLogin", false)){
					ImageUtils.displayImg(imgPortrait, MainActivity.this, sp.getString("Photo", ""), imageLoader, R.drawable.default_point);
					tvName.setText(sp.getString("RealName", ""));
					tvLevel.setText("等级："+sp.getInt("LV", 0));
					
					// A missing Sex defaults to "男" and shows the man icon; any other stored value
					// shows the women icon.
					if(sp.getString("Sex", "男").equals("男")){
						Drawable img_man= getResources().getDrawable(R.drawable.man);
						// setCompoundDrawables draws with the drawable's own bounds, so the bounds
						// are set to the minimum size first; without them the icon would have no
						// size.
						img_man.setBounds(0, 0, img_man.getMinimumWidth(), img_man.getMinimumHeight());  
						tvName.setCompoundDrawables(null, null, img_man, null);  
					}else{
						Drawable img_woman= getResources().getDrawable(R.drawable.women);
						img_woman.setBounds(0, 0, img_woman.getMinimumWidth(), img_woman.getMinimumHeight());  
						tvName.setCompoundDrawables(null, null, img_woman, null);  
					}
					
				}else{
					tvName.setText("未登录");
					tvLevel.setText("等级：0");
					imgPortrait.setImageDrawable(getResources().getDrawable(R.drawable.default_point2));
					tvName.setCompoundDrawables(null, null, null, null);
				}
				break;
			// Old ads are cleared only when the reply holds at least one item. An empty array
			// leaves the previous ads and indicators in place.
			case 6://广告
				try {
					JSONObject jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					if(isSuccess){
						JSONArray jsonArray =jsonObject.getJSONArray("data");
						if(jsonArray!=null&&jsonArray.length()>0){
							Advertisement ad;
							data.clear();
							
							for(int i=0;i<jsonArray.length();i++){
								JSONObject object = jsonArray.getJSONObject(i);
								ad=new Advertisement();
								ad.setImageUrl(HttpUrl.SystemIP+object.getString("imgsrc"));
								ad.setTitle(object.getString("title"));
								ad.setLinkUrl(object.getString("linkurl"));
								ad.setType(object.getInt("type"));
								// Once the loop ends, indicators are rebuilt before the gallery is
								// re-initialised, so the switch listener finds one indicator per
								// ad.
								data.add(ad);
							}
							
							// 添加图片索引
							AddPicture_Index();
							// 添加广告
							initAdGallery();
						}
					}else{
						Toast.makeText(MainActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
				}
				break;
			// The result is only logged; a failed or unparsable check changes nothing on screen.
			case 7://检测是否签到
				try {
					JSONObject jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					if(isSuccess){
						System.out.println("今日已签到");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// On success the sign-in layout opens centred in a full-width popup while the window
			// is dimmed. The server's msg is toasted whether or not the sign-in succeeded.
			case 8://签到
				try {
					JSONObject jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					String message=jsonObject.getString("msg");
					if(isSuccess){
						pop = new PopupWindow(view, CommonFunction.GetScreenWidth(MainActivity.this), WindowManager.LayoutParams.WRAP_CONTENT, true);
						// 2.设置弹出后默认焦点
						pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
						pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						pop.setFocusable(true);
						// A background drawable is set so the popup can be closed by touching
						// outside it or pressing Back.
						pop.setBackgroundDrawable(new BitmapDrawable());
						backgroundAlpha(0.3f);
						pop.showAtLocation(llMain, Gravity.CENTER, 0, 0);
						// The dismiss listener restores full opacity, undoing the 0.3 dim applied
						// just before showAtLocation.
						pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
							
							@Override
							public void onDismiss() {
								backgroundAlpha(1f);
							}
						});
						
					}
					Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Toast.makeText(MainActivity.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			
			// Stores Perfect_Information. Evaluation and exam entry points read this flag before
			// opening their screens.
			case 9://检测完善信息弹窗提示
				try {
					JSONObject jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					if (isSuccess) {
						sp.edit().putBoolean("Perfect_Information", true)
								.apply();
						System.out.println("个人信息已完善");
					} else {
						sp.edit().putBoolean("Perfect_Information", false)
								.apply();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
				
			default:
				break;
			}
		};
	};
	
	@SuppressLint("NewApi")
	private void initView() {
		
		// The Volley queue and BitmapCache feed imageLoader, which case 5 uses to load the
		// portrait.
		it_service=new Intent(this, BackstageService.class);
		//请求队列
		RequestQueue queue=Volley.newRequestQueue(this);
		
		imageLoader =new ImageLoader(queue,new BitmapCache());
		
		findViewById(R.id.imgMore).setOnClickListener(this);

		findViewById(R.id.tvHome_Practice).setOnClickListener(this);
		findViewById(R.id.tvHome_Contribution).setOnClickListener(this);
	
		findViewById(R.id.tvHome_Evaluation).setOnClickListener(this);
		findViewById(R.id.tvHome_Exam).setOnClickListener(this);
		
		psv.getRefreshableView().setVerticalScrollBarEnabled(true);
		
		findViewById(R.id.tvHome_PK).setOnClickListener(this);
		// Tapping a category records type_all, its id and its injury-insurance flag in
		// preferences, sets the title, then opens ChildType. The stored typeId becomes the default
		// for the Practice, PK and Exam buttons.
		plvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					sp.edit().putInt("type", Field.type_all).apply();
					sp.edit().putLong("typeId", typeList.get(position).getId()).apply();
					sp.edit().putBoolean("isInjury_Insurance", typeList.get(position).getType() > 0).apply();
					
					tvNavigationTitle.setText(typeList.get(position).getName());
					Intent intent=new Intent(MainActivity.this, ChildType.class);
					intent.putExtra("childId", typeList.get(position).getId());
					startActivity(intent);
			}

		});
		psv.setOnRefreshListener(this);

		// 设置标题的字体样式
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");
		tvTitle.setTypeface(tf);

		// Shown by the category requests' onStart and dismissed in their onFinish.
		load_dialog = new LoadingProgressDialog(this, "正在加载中...",
				R.drawable.loading_frame);

		// Every menu entry routes to this activity's onClick, which dismisses pop_function before
		// acting.
		function_view = View.inflate(this, R.layout.more_function, null);
		function_view.findViewById(R.id.tvHome_Manual).setOnClickListener(this);// 手册
		function_view.findViewById(R.id.tvHome_Info).setOnClickListener(this);// 个人信息
		function_view.findViewById(R.id.tvHome_Sign).setOnClickListener(this);// 签到
		function_view.findViewById(R.id.tvHome_Video).setOnClickListener(this);// 视频
		function_view.findViewById(R.id.tvHome_VideoCache).setOnClickListener(this);// 视频缓存
		function_view.findViewById(R.id.tvHome_Task).setOnClickListener(this);// 任务
		function_view.findViewById(R.id.tvHome_Friend).setOnClickListener(this);// 好友
		function_view.findViewById(R.id.tvHome_Rank).setOnClickListener(this);// 排名
		function_view.findViewById(R.id.tvHome_Setup).setOnClickListener(this);// 设置
		function_view.findViewById(R.id.tvHome_Achievement).setOnClickListener(this);// 成就
		function_view.findViewById(R.id.tvHome_History).setOnClickListener(this);// 战斗记录
		function_view.findViewById(R.id.tvHome_Test_Record).setOnClickListener(this);// 考试记录
		function_view.findViewById(R.id.tvPractice_History).setOnClickListener(this);// 练习记录
		function_view.findViewById(R.id.tvHome_Shake).setOnClickListener(this);// 摇一摇
		function_view.findViewById(R.id.tvHome_Backpack).setOnClickListener(this);// 背包
		function_view.findViewById(R.id.tvHome_Shop).setOnClickListener(this);// 商店
	
		// Only ads of type 2 open VideoList; this listener ignores other types.
		gallery.setAdOnItemClickListener(new AdGallery.OnAdItemClickListener() {

			@Override
			public void setItemClick(int position) {
				if (data.get(position).getType() == 2) {// type 2：视频
					Intent intent = new Intent(MainActivity.this,
							VideoList.class);
					startActivity(intent);
				}
			}
		});
		
		// The sign-in layout's two buttons both just dismiss pop in onClick.
		view = View.inflate(this, R.layout.sign_bg, null);
		view.findViewById(R.id.tvMain_Sign).setOnClickListener(this);
		view.findViewById(R.id.tvSign_Sure).setOnClickListener(this);
		
		// Grid taps go to this activity's onItemClick, which dispatches by shortcut name.
		gv.setOnItemClickListener(this);
	}
	
	/**
	 * Fills the shortcut grid. On the first run (haveAppDB false) it saves one MyAppBean per title
	 * and one AllAppBean per title into app.db. Every later call only reads the MyAppBean rows.
	 * Either way "更多应用" is appended in memory and never saved, so it is always last. Runs from
	 * both initData and onResume, so the grid adapter is rebuilt on each resume.
	 */
	private void BindFinalDB(){
		if(!sp.getBoolean("haveAppDB", false)){//插入应用
			FinalDb db = FinalDb.create(this,"app.db",true);
						
					String[] myAppTitles = getResources().getStringArray(R.array.myapp_titles);
					for (int i = 0; i < myAppTitles.length; i++) {
						MyAppBean myApp = new MyAppBean();
						myApp.setName(myAppTitles[i]);
						myApp.setResources(myAppResources[i]);
						db.save(myApp);
					}
					
					//查询所有应用
					myAppBeanList = db.findAll(MyAppBean.class);
					
					//插入“更多应用”
					MyAppBean myApp= new MyAppBean();
					myApp.setName("更多应用");
					myApp.setResources(R.drawable.home_icon8);
					myAppBeanList.add(myApp);
					
					//插入所有应用
					String[] allAppTitles = getResources().getStringArray(R.array.allapp_titles);
					
					for (int i = 0; i < allAppTitles.length; i++) {
						AllAppBean allApp = new AllAppBean();
						allApp.setName(allAppTitles[i]);
						allApp.setResources(allAppResources[i]);
						db.save(allApp);
					}
					
					myappAdapter = new MyApplicationAdapter(this, myAppBeanList);
					gv.setAdapter(myappAdapter);
					// The flag is written only after every row has been saved; until then the next
					// call takes the insert path again.
					sp.edit().putBoolean("haveAppDB", true).apply();
			}else{//查询应用
			FinalDb db = FinalDb.create(this,"app.db");
			myAppBeanList = db.findAll(MyAppBean.class);
			
			//插入“更多应用”
			MyAppBean myApp= new MyAppBean();
			myApp.setName("更多应用");
			myApp.setResources(R.drawable.home_icon8);
			myAppBeanList.add(myApp);
			myappAdapter = new MyApplicationAdapter(this, myAppBeanList);
			gv.setAdapter(myappAdapter);
		}
	}

	 @Override
	 @SuppressLint("ShowToast")
	    public boolean dispatchKeyEvent(KeyEvent event) {
	        boolean ret = false;
	        // Every key other than Back goes on to super.dispatchKeyEvent. Back on ACTION_DOWN is
	        // consumed, and only ACTION_UP acts. mExitTime starts at 0, so the first press always
	        // shows the toast.
	        switch (event.getKeyCode()) {
	        case KeyEvent.KEYCODE_BACK:
	            if (event.getAction() == KeyEvent.ACTION_UP) {
	            	Toast toast = null;
	                // With presses at 0 ms, then 1500 ms, the first shows the toast and sets
	                // mExitTime, and the second is within 2000 ms and finishes. A second press at
	                // 2500 ms would show the toast again.
	                if (System.currentTimeMillis() - mExitTime > 2000) {
	                    toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
	                    toast.show();
	                    mExitTime = System.currentTimeMillis();
	                } else {
	                    finish();
	                }
	            } else {
	                ret = true;
	            }
	            break;
	        default:
	        	
	            ret = super.dispatchKeyEvent(event);
	            break;
	        }
	        return ret;
	    }
	
	/**
	 * 注册检测网络广播接收者
	 */
	private void registerInternetListener(){
		// Each disconnect builds and shows a new dialog and keeps it in dgInternet. Reconnecting
		// dismisses the one most recently stored there.
		receiver = new Connectivities.ConnectivityChangeReceiver() {
			
			AlertDialog dgInternet;
			@Override
			protected void onDisconnected() {
				System.out.println("网络断开");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle("网络异常")
						.setMessage("是否设置网络?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

										Intent intent = new Intent(
												Settings.ACTION_WIFI_SETTINGS);
										MainActivity.this.startActivity(intent);
									}
								}).setNegativeButton("取消", null);

				dgInternet = builder.create();
				dgInternet.show();
			}
			
			@Override
			protected void onConnected() {
				
				System.out.println("网络重新连接");
				
				if(dgInternet!=null&&dgInternet.isShowing())
					dgInternet.dismiss();
			}
			
			@Override
			protected void onWifiDisconnected() {
				
				System.out.println("WIFI断开");
			}
			
			@Override
			protected void onWifiConnected() {
				System.out.println("WIFI重连");
			}
			
			@Override
			protected void onGprsConnected() {
				System.out.println("GPRS重连");
				
			}
		};
		
		// Registered through Connectivities and removed in onDestroy with the same receiver
		// object.
		Connectivities.registerReceiver(this, receiver);

	}
	
	/**
	 * The three requests run concurrently. CheckSign is not called here; it follows from
	 * CheckUpdate's onFinish. BindFinalDB runs synchronously on the main thread.
	 */
	private void initData() {
		
		//获取分类列表
		getTypeList(0);
		
		//检测消息版本更新
		CheckUpdate();
		
		//绑定广告图片
		BindADImages();
		
		startService(it_service);
		
		BindFinalDB();
		
	}

	/**
	 * 检查是否签到
	 */
	private void CheckSign(){
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		
		httpClient.post(HttpUrl.isSign, new AsyncHttpResponseHandler() {
			
		@Override
		public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
			 if (statusCode == 200) {
					String json = new String(responseBody);
					boolean isLoginSuccess=HttpClientInterceptor.interceptor(json, MainActivity.this, LOGIN_DEFAULT);
					if(isLoginSuccess){
						Message message = new Message();
						message.obj = json;
						message.what = 7;
						mHandler.sendMessage(message);
					}
				}
			}
	
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}
	
	
	
	/**
	 * 签到
	 */
	private void Sign() {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);

		httpClient.post(HttpUrl.Sign, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				 if (statusCode == 200) {
						String json = new String(responseBody);
						boolean isLoginSuccess=HttpClientInterceptor.interceptor(json, MainActivity.this, LOGIN_DEFAULT);
						if(isLoginSuccess){
							Message message = new Message();
							message.obj = json;
							message.what = 8;
							mHandler.sendMessage(message);
							
					}
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

		});
	}

	/**
	 * 获取分类列表
	 * @param typeId
	 */
	private void getTypeList(final long typeId ) {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);

		httpClient.post(HttpUrl.GetTypeList + typeId,
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onStart() {
						super.onStart();
						load_dialog.show();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						System.out.println(json);
						Message message = new Message();
						message.what = 1;
						message.obj = json;
						mHandler.sendMessage(message);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						error.printStackTrace();
					}

					@Override
					public void onFinish() {
						// onFinish runs after success or failure, so the pull-to-refresh spinner
						// and the loading dialog always close.
						super.onFinish();
						psv.onRefreshComplete();
						load_dialog.dismiss();
					}

				});

	}

	
	/**
	 * 获取分类子项数据
	 * 
	 * @param typeId
	 * @param groupPosition
	 */
	private void getTypeItemList(final long typeId, final int groupPosition) {

		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);

		httpClient.post(HttpUrl.GetTypeList + typeId,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						load_dialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {// 访问成功时
						String json = new String(responseBody);
						boolean isLoginSuccess = HttpClientInterceptor
								.interceptor(json, MainActivity.this, LOGIN_DEFAULT);

						if (isLoginSuccess) {
							Message message = new Message();
							message.what = 2;
							message.obj = json;
							message.arg1 = groupPosition;
							mHandler.sendMessage(message);

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						error.printStackTrace();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (load_dialog != null && load_dialog.isShowing())
							load_dialog.dismiss();

					}

				});

	}

	/**
	 * 绑定首页广告图片
	 */
	private void BindADImages() {
		
		AsyncHttpClient httpClient =AsyncHttpClientUtil.getInstance(this);	
		httpClient.post(HttpUrl.Home_ADImages, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json=new String(responseBody);
				System.out.println(json);
				Message message = new Message();
				message.obj = json;
				message.what = 6;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(MainActivity.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
				error.getStackTrace();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
		
	}

	/**
	 * 添加图片索引
	 */
	@SuppressLint("NewApi")
	private void AddPicture_Index() {
		// Old indicators are removed first, so after a reload there is exactly one indicator per
		// ad.
		linear_PicIndex.removeAllViews();
		mPageViews.clear();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < data.size(); i++) {

			ImageView imageView = new ImageView(this);
			imageView.setBackground(getResources().getDrawable(
					R.drawable.index_icon));

			// The same LayoutParams object is reused for every indicator, so each gets the same
			// 5-pixel side margins.
			lp.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(lp);
			linear_PicIndex.addView(imageView);
			mPageViews.add(imageView);
		}

	}

	/**
	 * 实现广告逻辑
	 */
	public void initAdGallery() {
		// Runs on every non-empty ad reply, so cancelTimer is called before init receives the new
		// list.
		gallery.cancelTimer();

		gallery.init(data, 3000L,
				new AdGalleryHelper.OnGallerySwitchListener() {
					public void onGallerySwitch(int index) {
						for (int i = 0; i < mPageViews.size(); i++) {
							// mPageViews is never empty here because this path only runs after at
							// least one ad was parsed. For 3 ads and index 7, 7 % 3 = 1, so
							// indicator 1 is selected and the others are reset.
							if (i == index % mPageViews.size()) {
								mPageViews.get(i)
										.setBackgroundResource(R.drawable.im_input_phiz_page_indicator_sel);
							} else {
								mPageViews.get(i)
										.setBackgroundResource(R.drawable.index_icon);
							}
						}
					}
				}, true, true);
	}

	/**
	 * 分类选择弹窗
	 */
	private void showTypeItemDialog() {
		// Lists category names in a grid. Because mapList follows typeList's order, a tapped
		// position maps straight back to typeList when Practice is opened.
		View view = View.inflate(this, R.layout.gridview, null);
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type_dialog != null)
					type_dialog.dismiss();
			}
		});

		mapList.clear();
		for (Type t : typeList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", t.getName());
			mapList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, mapList, R.layout.listview_txt_item,
				new String[] { "name" }, new int[] { R.id.tvContent });
		gridView.setAdapter(adapter);

		type_dialog = new AlertDialog.Builder(this).setView(view).create();
		// A transparent window background lets the inflated layout supply the dialog's look.
		// Outside touches do not close it; imgClose or a selection does.
		type_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		type_dialog.setCanceledOnTouchOutside(false);
		type_dialog.show();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				type_dialog.dismiss();
				Intent intent = new Intent(MainActivity.this, Practice.class);
				intent.putExtra("typeId", typeList.get(position).getId());
				intent.putExtra("typeName", typeList.get(position).getName());
				startActivity(intent);
			}
		});
	}


	/**
	 * 检查更新
	 */
	private void CheckUpdate() {

		// The loading dialog opens in onStart. onFinish closes it and starts the sign check, so
		// CheckSign runs after the version check whether or not it succeeded.
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		

		httpClient.post(HttpUrl.VersionUpdate, new AsyncHttpResponseHandler() {
			
			@Override
				public void onStart() {
					super.onStart();
					dgUpdate = CommonFunction.createLoadingDialog(MainActivity.this,
							"检查更新中...");
					dgUpdate.show();

				}
			
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					String json = new String(responseBody);
					System.out.println(json);
					Message message = new Message();
					message.what = 3;
					message.obj = json;
					mHandler.sendMessage(message);
					
					
					
				}

			@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					error.printStackTrace();
				}
				
				@Override
				    public void onFinish() {
				    	super.onFinish();
				    	dgUpdate.dismiss();
				    	CheckSign();
				    }

			});

		
	}

	
	/**
	 * Opens the exam for the stored category. The first type's id is evaluated as the fallback
	 * even when a typeId is stored, so, as for Practice and PK, the types are loaded again while
	 * there are none.
	 */
	private void openExam() {
		if (typeList.size() > 0) {
			hasChildType(sp.getLong("typeId", typeList.get(0).getId()),typeList);
		} else {
			getTypeList(0);
			Toast.makeText(MainActivity.this, "正在重新为您加载分类，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the exam intent first, using the title text, the given id and the stored injury flag.
	 * For the entry whose id matches: no children, or children without exam children, starts
	 * TestActivity; otherwise the children are fetched for a picker. If no id matches, nothing
	 * happens.
	 */
	private void hasChildType(long now_typeId,final List<Type> t_list){
		
		 Intent itExam = new Intent(MainActivity.this, TestActivity.class);// 考试
			// typeName comes from tvNavigationTitle, not from the matched entry, so a child picked
			// in the picker still carries the top-level title.
			itExam.putExtra("typeName", tvNavigationTitle.getText().toString());
			itExam.putExtra("classifyId", now_typeId);
			itExam.putExtra("isInjury_Insurance", sp.getBoolean("isInjury_Insurance", false));
			
			for (int i = 0; i < t_list.size(); i++) {
				if(t_list.get(i).getId()==now_typeId){
				if(t_list.get(i).isHas_next()){
					if(t_list.get(i).isExam_has_next()){
						final long id=now_typeId;
						showCheckChildType(id);
						
					}else{
						startActivity(itExam);
					}
				}else{
				startActivity(itExam);
				
				}
			}
		}
	}  


	@SuppressWarnings("deprecation")
	@TargetApi(19)
	@Override
	public void onClick(View v) {
		
		// Any click, including one on a popup menu entry, first closes the "more" menu.
		if (pop_function != null && pop_function.isShowing()) {
			pop_function.dismiss();
		}
		
		switch (v.getId()) {

		case R.id.cimgPortrait:
			if (sp.getBoolean("IsLogin", false)) { //如果处于已登录状态，即跳转到个人信息界面
				Intent itInformation = new Intent(MainActivity.this, PersonalInformation.class);
				// Request code 0 reaches only the resultCode check in onActivityResult; the
				// requestCode switch has no case for it.
				startActivityForResult(itInformation, 0);
			} else { //处于未登录状态，则跳转到登录界面
				Intent itLogin = new Intent(MainActivity.this, LoginActivity.class);
				// The login screen is opened with LOGIN_DEFAULT, so a successful login reloads the
				// category list.
				itLogin.putExtra("WelcomeToLogin", false); //从MainActivity跳转到登录界面需要传送该值，方便显示返回按钮
				startActivityForResult(itLogin, LOGIN_DEFAULT);
				overridePendingTransition(R.anim.login_in, R.anim.keep_state);
			}

			break;
		case R.id.tvUserName:
			if (sp.getBoolean("IsLogin", false)) { //如果处于已登录状态，即跳转到个人信息界面
				Intent itInformation = new Intent(MainActivity.this, PersonalInformation.class);
				startActivityForResult(itInformation, 0);
			} else { //处于未登录状态，则跳转到登录界面
				Intent itLogin = new Intent(MainActivity.this, LoginActivity.class);
				itLogin.putExtra("WelcomeToLogin", false); //从MainActivity跳转到登录界面需要传送该值，方便显示返回按钮
				startActivityForResult(itLogin, LOGIN_DEFAULT);
				overridePendingTransition(R.anim.login_in, R.anim.keep_state);
			}
			
			break;
		case R.id.imgMore:
			
			// A new popup is built on every press, always around the same function_view, and
			// dropped below the title bar.
			pop_function = new Solve7PopupWindow(function_view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, true);
			// 2.设置弹出后默认焦点
			pop_function.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			pop_function.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			pop_function.setFocusable(true);
			pop_function.setBackgroundDrawable(new BitmapDrawable());
			pop_function.showAsDropDown(rlTitle, 0, 0, 5);

			break;
		case R.id.tvAchievement:
			Intent it_Achievement = new Intent(MainActivity.this,Achievement.class);
		   	startActivity(it_Achievement);

			break;
	
		case R.id.tvHome_Evaluation: {
			
			// Evaluation opens only when the profile-complete flag from handler case 9 is set.
			// Either dialog button clears Prompt_Perfect; "前往" also opens PersonalInformation.
			if (sp.getBoolean("Perfect_Information", false)) {
				Intent itEvaluation = new Intent(this, Evaluation.class);
				startActivity(itEvaluation);
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示")
						.setMessage("您还没有完善您的个人消息，是否立即完善？")
						.setPositiveButton("前往",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										sp.edit()
												.putBoolean(
														"Prompt_Perfect",
														false).apply();

										Intent intent = new Intent(
												MainActivity.this,
												PersonalInformation.class);
										startActivity(intent);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								sp.edit().putBoolean("Prompt_Perfect",
										false).apply();
							}
						});

				builder.create().show();
			}
			break;
		}
		case R.id.tvHome_Practice://练习
			// Stores the practice mode and opens ChildType for the stored typeId, falling back to
			// the first category. For example, with no stored id and first id 7, childId is 7.
			if(typeList.size()>0){
				sp.edit().putInt("type", Field.type_xunlian).apply();
				long typeId = sp.getLong("typeId", typeList.get(0).getId());
				Intent intent=new Intent(MainActivity.this, ChildType.class);
				intent.putExtra("childId", typeId);
				startActivity(intent);
			}else{
				getTypeList(0);
				// An empty list triggers a reload instead of opening ChildType.
				Toast.makeText(MainActivity.this, "正在重新为您加载分类，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tvHome_PK://挑战
			// Same flow as Practice, but stores the challenge mode.
			if(typeList.size()>0){
				sp.edit().putInt("type", Field.type_duizhan).apply();
				long typeId = sp.getLong("typeId", typeList.get(0).getId());
				Intent intent=new Intent(MainActivity.this, ChildType.class);
				intent.putExtra("childId", typeId);
				startActivity(intent);
			}else{
				getTypeList(0);
				Toast.makeText(MainActivity.this, "正在重新为您加载分类，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tvHome_Exam: {
			// Exam is gated by the profile-complete flag in the same way as Evaluation.
			if (sp.getBoolean("Perfect_Information", false)) {
				openExam();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示")
						.setMessage("您还没有完善您的个人消息，是否立即完善？")
						.setPositiveButton("前往",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										sp.edit()
												.putBoolean(
														"Prompt_Perfect",
														false).apply();

										Intent intent = new Intent(
												MainActivity.this,
												PersonalInformation.class);
										startActivity(intent);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								sp.edit().putBoolean("Prompt_Perfect",
										false).apply();
							}
						});

				builder.create().show();

			}
			break;
		}
		case R.id.tvHome_Contribution:
		{
			Intent itCertificate = new Intent(MainActivity.this, Certificate_Inquiry.class);
			startActivity(itCertificate);
			break;}
		case R.id.llEvaluation_XG: {
			Intent itCharacter = new Intent(this,
					Cy_Character_Evaluation.class);
			startActivity(itCharacter);
			break;
		}
		case R.id.llEvaluation_NL: {
			Intent itAbility = new Intent(this,
					Pioneer_Ability_Preamble.class);
			startActivity(itAbility);
			break;
		}
		case R.id.llEvaluation_XQ: {
			Intent itLike = new Intent(this, Pioneer_Hld_Preamble.class);
			startActivity(itLike);
			break;
		}
		case R.id.llEvaluation_JY: {
			Intent itJY = new Intent(this, DiscPreamble.class);
			startActivity(itJY);
			break;
		}
		case R.id.tvHome_Sign: {
			
				Sign();

			break;
		}
		case R.id.tvHome_Info:
			Intent itInfo = new Intent(this, PersonalInformation.class);
			startActivity(itInfo);
			break;
		case R.id.tvHome_Video:
			Intent itVideo = new Intent(this, VideoList.class);
			startActivity(itVideo);
			break;
		case R.id.tvHome_VideoCache:
			Intent itVideoCache = new Intent(this, DownloadActivity.class);
			itVideoCache.putExtra("toDownload", false);
			startActivity(itVideoCache);
			break;
		case R.id.tvHome_Manual:
			Intent itManual = new Intent(this, Manual.class);
			startActivity(itManual);
			break;
		case R.id.tvHome_Friend:
			Intent itFriend = new Intent(this, GoodFriend.class);
			startActivity(itFriend);

			break;
		case R.id.tvHome_Task:
				Intent itPrac = new Intent(this, Task.class);
				startActivity(itPrac);
			break;
			
		case R.id.tvHome_Achievement:
			Intent itAchievement = new Intent(this, Achievement.class);
			startActivity(itAchievement);
			break;
		case R.id.tvHome_History:
				Intent itHistory = new Intent(this, MatchHistory.class);
				startActivity(itHistory);
			break;
		case R.id.tvHome_Test_Record:
				Intent itTest = new Intent(this, PracticeHistory.class);
				// PracticeHistory gets typeId 2 for exam records; the practice-record entry below
				// passes 1.
				itTest.putExtra("typeId", 2);
				startActivity(itTest);
			break;
		case R.id.tvPractice_History:
				Intent itPractice_History = new Intent(this,
						PracticeHistory.class);
				itPractice_History.putExtra("typeId", 1);
				startActivity(itPractice_History);
			break;
		case R.id.tvHome_Shake:
			Intent itShake = new Intent(this, Shake.class);
			startActivity(itShake);
			break;
		case R.id.tvHome_Rank:
			Intent itRank = new Intent(this, Ranking.class);
			startActivity(itRank);
			break;
		case R.id.tvHome_Setup:
			Intent itSetup = new Intent(this, SetUp.class);
			// Only this path opens SetUp for a result, so only it gets the result-code-3 logout
			// handling. The grid's "设置" shortcut uses plain startActivity.
			startActivityForResult(itSetup,SETUP_TO_LOGOUT);
			break;
		case R.id.tvSign_Sure://点击确定签到
			if (pop != null)
				pop.dismiss();
			break;
		case R.id.tvMain_Sign://点击签到
			if (pop != null)
				pop.dismiss();
			break;

		case R.id.imgPK:

			Intent it_PK = new Intent(MainActivity.this, Matching.class);
			// index must point into typeList for this and the imgPractice case.
			it_PK.putExtra("typeId", typeList.get(index).getId());
			startActivity(it_PK);
			break;
		case R.id.imgCancel:
			if (pop != null)
				pop.dismiss();
			break;
		//练习
		case R.id.imgPractice:
			
			Intent itpractice=new Intent(this, Practice.class);
			itpractice.putExtra("difficulty", difficulty);
			itpractice.putExtra("typeId", typeList.get(index).getId());
			startActivity(itpractice);
			break;
		}
	}
	
	/**
	 * Fetches the children of now_typeId and offers their names in a list dialog. Picking one
	 * calls hasChildType with the child list, so nested levels repeat until an entry starts the
	 * test. An empty array toasts NoData; an intercepted reply does nothing.
	 */
	private void showCheckChildType(long now_typeId){

		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.GetTypeList + now_typeId,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String json = new String(responseBody);
						boolean isLoginSuccess = HttpClientInterceptor
								.interceptor(json, MainActivity.this, LOGIN_DEFAULT);
						if (isLoginSuccess) {

							try {

								JSONObject jsonObject = new JSONObject(json);
								JSONArray arrayData = jsonObject
										.getJSONArray("data");

								if (arrayData.length() > 0) {
									final List<Type> child_type_list = new ArrayList<Type>();

									for (int i = 0; i < arrayData.length(); i++) {
										JSONObject object = arrayData
												.getJSONObject(i);
										Type type = new Type();
										type.setId(object.getLong("id"));
										type.setName(object
												.getString("name"));
										type.setImg(object
												.getString("img"));
										type.setHas_next(object
												.getBoolean("hasChild"));
										type.setExam_has_next(object
												.getBoolean("checkChild"));
										// questionNum is read only here; the top-level parse in
										// handler case 1 does not set it.
										type.setQuestionNum(object
												.getInt("questionNum"));
										// 判断是否为工伤保险
										if(object.get("type")==null){
											type.setType(0);
										}else{
											type.setType(1);
										}
										
										child_type_list.add(type);
									}

									View v = View.inflate(MainActivity.this, R.layout.listview, null);
									final ListView lv= (ListView) v.findViewById(R.id.listview);
									String[] strs = new String[child_type_list.size()];
									for (int i = 0; i < child_type_list.size(); i++) {
										strs[i] = child_type_list.get(i).getName();
									}
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, strs);
									lv.setAdapter(adapter);
									AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
									builder.setTitle("选择考试分类")
										   .setView(v)
										   .setCancelable(true);
									// builder.show returns the dialog, which is kept so the item
									// click can dismiss it before recursing.
									final Dialog dg = builder.show();
									
									//为dialog的listview设置监听器
									lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position,
												long id) {
											dg.dismiss();
											hasChildType(child_type_list.get(position).getId(),child_type_list);
										}
									});

								} else {
									Toast.makeText(MainActivity.this,
											R.string.NoData, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						error.printStackTrace();

						Toast.makeText(MainActivity.this,
								R.string.InterNet_Error, Toast.LENGTH_SHORT)
								.show();

					}
				});
	}


	private Connectivities.ConnectivityChangeReceiver receiver;
	

	/**
	 * Runs after onCreate and on every return. When logged in it refreshes the user, both counters
	 * and the profile flag. Otherwise it opens login for LOGIN_DEFAULT, so an unfinished login
	 * reopens on each resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 检测是否已经登录
		if (sp.getBoolean("IsLogin", false)) { //如果已经登录
			RefreshUserInfo(); //刷新用户信息
			getRegisterPerson();
			getStudyPerson();
			checkPrompt_Perfect(); //检测个人信息是否完善
		} else { //未登录
			Intent intent = new Intent(this, LoginActivity.class); //跳转到登录界面
			startActivityForResult(intent, LOGIN_DEFAULT); //有返回值，在回调函数onActivityResult()中处理逻辑
		}
		// Rebuilds the grid on every resume, after its first build in initData during onCreate.
		BindFinalDB();
	}

	@Override
	protected void onDestroy() {
		// Undoes what onCreate set up: the Connectivities receiver, the background service and the
		// NetworkState receiver.
		Connectivities.unregisterReceiver(MainActivity.this, receiver);
		stopService(it_service);
		unregisterReceiver(state); 
		super.onDestroy();
	}
	
	/**
	 * 刷新用户信息
	 */
	private void RefreshUserInfo() {

		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);

		httpClient.post(HttpUrl.GetUserId, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				String json = new String(responseBody);
				boolean isLoginSuccess = HttpClientInterceptor
						.interceptor_nologin(json, MainActivity.this, LOGIN_DEFAULT);

				if (isLoginSuccess) {
					Message message = new Message();
					message.obj = json;
					message.what = 4;
					mHandler.sendMessage(message);

				} else {
					sp.edit().putBoolean("IsLogin", false).apply();
					mHandler.sendEmptyMessage(5);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				sp.edit().putBoolean("IsLogin", false).apply();
				error.printStackTrace();
				System.out.println("加载个人信息失败");

			}
		});
	}

	/**
	 * Writes the "data" count in red into tvAchievement directly from the callback, without going
	 * through mHandler.
	 */
	private void getRegisterPerson() {
		AsyncHttpClient httpClient=AsyncHttpClientUtil.getInstance(this);
		
		httpClient.post(HttpUrl.Register_Person,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json=new String(responseBody);
				try {
					JSONObject jsonObject=new JSONObject(json);
					int num=jsonObject.getInt("data");
					tvAchievement.setText(Html.fromHtml("<font color='#ff0000'>" + num
							+ "</font>"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				error.printStackTrace();
			}

		});
	}

	/**
	 * Same pattern as getRegisterPerson, but the count goes into tvGold.
	 */
	private void getStudyPerson() {
		
		AsyncHttpClient httpClient=AsyncHttpClientUtil.getInstance(this);
		
		httpClient.post(HttpUrl.Study_Person, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json=new String(responseBody);
				try {
					JSONObject jsonObject=new JSONObject(json);
					int num=jsonObject.getInt("data");
					tvGold.setText(Html.fromHtml("<font color='#ff0000'>" + num
							+ "</font>"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				error.printStackTrace();
			}
		});
		
	}

	/**
	 * 检测个人信息是否完善
	 */
	private void checkPrompt_Perfect() {

		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);


		httpClient.post(HttpUrl.FindUserInfoIfComplete,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String json = new String(responseBody);
						Message message = new Message();
						message.obj = json;
						message.what = 9;
						mHandler.sendMessage(message);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						error.printStackTrace();
					}

				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The request code decides the follow-up. After login, categories reload only if the login
		// flag is now set. After settings, result code 3 reopens login.
		switch (requestCode) {
		case LOGIN_DEFAULT:
			
			if (sp.getBoolean("IsLogin", false)) { //登录状态
				getTypeList(0);
			}
			
			break;
		case SETUP_TO_LOGOUT:
			// Result code 3 from the settings screen means logout. Login is reopened with
			// LOGIN_DEFAULT, so a successful login reloads the types.
			if(resultCode==3){
				//设置界面跳转到登录界面，登出操作
				Intent intent=new Intent(this, LoginActivity.class);
				startActivityForResult(intent, LOGIN_DEFAULT);
			}
			break;
		default:
			break;
		}
		
		// Independently of the request code, any child returning result code 1 closes this
		// activity.
		switch(resultCode){
		case 1:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：设置透明度
	 * @param bgAlpha
	 * 1.0表示透明度正常,0.0表示完全透明
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		
		// Sets the whole window's alpha. The sign-in popup uses 0.3 to dim and 1f to restore.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Dispatches on the shortcut's display name, so names must match R.array.myapp_titles exactly.
	 * Any unmatched name, including the appended "更多应用", opens All_Applications.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	//启动我的应用
		if(myAppBeanList.get(position).getName().equals("测评")){
			if (sp.getBoolean("Perfect_Information", false)) {
				Intent itEvaluation = new Intent(this, Evaluation.class);
				startActivity(itEvaluation);
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示")
						.setMessage("您还没有完善您的个人消息，是否立即完善？")
						.setPositiveButton("前往",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										sp.edit()
												.putBoolean("Prompt_Perfect",
														false).apply();

										Intent intent = new Intent(
												MainActivity.this,
												PersonalInformation.class);
										startActivity(intent);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								sp.edit().putBoolean("Prompt_Perfect",
										false).apply();
							}
						});

				builder.create().show();
			}
		}else if(myAppBeanList.get(position).getName().equals("练习")){
			// Same flow as the Practice button: the stored typeId or the first category's id, or a
			// reload when the list is empty.
			if(typeList.size()>0){
				sp.edit().putInt("type", Field.type_xunlian).apply();
				long typeId = sp.getLong("typeId", typeList.get(0).getId());
				Intent itPractice=new Intent(MainActivity.this, ChildType.class);
				itPractice.putExtra("childId", typeId);
				startActivity(itPractice);
			}else{
				getTypeList(0);
				Toast.makeText(MainActivity.this, "正在重新为您加载分类，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}else if(myAppBeanList.get(position).getName().equals("挑战")){
			if(typeList.size()>0){
				sp.edit().putInt("type", Field.type_duizhan).apply();
				long typeId = sp.getLong("typeId", typeList.get(0).getId());
				Intent itPK=new Intent(MainActivity.this, ChildType.class);
				itPK.putExtra("childId", typeId);
				startActivity(itPK);
			}else{
				getTypeList(0);
				Toast.makeText(MainActivity.this, "正在重新为您加载分类，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}else if(myAppBeanList.get(position).getName().equals("考试")){
			if (sp.getBoolean("Perfect_Information", false)) {
				openExam();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示")
						.setMessage("您还没有完善您的个人消息，是否立即完善？")
						.setPositiveButton("前往",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										sp.edit()
												.putBoolean("Prompt_Perfect",
														false).apply();

										Intent intent = new Intent(
												MainActivity.this,
												PersonalInformation.class);
										startActivity(intent);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								sp.edit().putBoolean("Prompt_Perfect",
										false).apply();
							}
						});

				builder.create().show();

			}
		}else if(myAppBeanList.get(position).getName().equals("证书")){
			Intent itCertificate=new Intent(MainActivity.this,Certificate_Inquiry.class);
			startActivity(itCertificate);
		}else if(myAppBeanList.get(position).getName().equals("视频")){
			Intent itVideo = new Intent(this, VideoList.class);
			startActivity(itVideo);
		}else if(myAppBeanList.get(position).getName().equals("手册")){
			Intent itManual = new Intent(this, Manual.class);
			startActivity(itManual);
		}else if(myAppBeanList.get(position).getName().equals("签到")){
			Sign();
		}else if(myAppBeanList.get(position).getName().equals("个人")){
			 Intent itInfo = new Intent(this, PersonalInformation.class);
			 startActivity(itInfo);
		}else if(myAppBeanList.get(position).getName().equals("考试记录")){
			Intent itTest = new Intent(this, PracticeHistory.class);
			itTest.putExtra("typeId", 2);
			startActivity(itTest);
		}else if(myAppBeanList.get(position).getName().equals("练习记录")){
			Intent itPractice_History = new Intent(this,PracticeHistory.class);
			itPractice_History.putExtra("typeId", 1);
			startActivity(itPractice_History);
		}else if(myAppBeanList.get(position).getName().equals("设置")){
			Intent itSetup = new Intent(this, SetUp.class);
			startActivity(itSetup);
		}else{
			 
			Intent itMore= new Intent(this, All_Applications.class);
			itMore.putExtra("typeName", tvNavigationTitle.getText().toString());
			startActivity(itMore);
			
		}
			
	}

	/**
	 * Pull-to-refresh reloads the top-level categories; getTypeList's onFinish ends the refresh
	 * animation.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

		getTypeList(0);

	}
	
	
	/**
	 * Callback for UIHandler messages from the share listeners. Only what 1 (an error) shows a
	 * toast; every message is reported as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		int what = msg.what;
		if (what == 1) {
			String message = (String) msg.obj;
			Toast.makeText(this,"分享失败" + message, Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		
		// Only arg1, arg2 and obj are set, so what keeps its default 0 and handleMessage shows
		// nothing for a completed share.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = android.R.attr.action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		
	}

	@Override
	public void onError(Platform platform, int arg1, Throwable arg2) {
		Message msg = new Message();
		// what 1 makes handleMessage toast the failure with the error's message.
		msg.what = 1;
		msg.obj = arg2.getMessage();
		UIHandler.sendMessage(msg, this);
		
	}

	@Override
	public void onCancel(Platform platform, int arg1) {
		Message msg = new Message();
		// what 0 matches no case in handleMessage, so a cancelled share shows nothing.
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
		
	}
}
