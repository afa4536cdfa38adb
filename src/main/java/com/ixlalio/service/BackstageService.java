/*
 * Keeps a WebSocket open to a per-user server channel and turns its JSON messages into popups
 * shown from the service. onCreate builds url from the saved User_Id, listens for id changes and
 * connects. Each close or failed connect schedules connect(url) again 3 seconds later. Messages
 * with code levelup, achievement or agreeFriend open a level dialog, an achievement dialog or a
 * friend-request alert; other codes are dropped.
 */
package com.ixlalio.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.activity.MyApplication;
import com.ixlalio.bean.AchievementBean;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.HttpClientInterceptor;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BackstageService extends Service{
	private static final String TAG = "BackstageService";
	/**
	 * One connection object serves every reconnect; connect is called on it again after each
	 * close.
	 */
	private WebSocketConnection mConnect = new WebSocketConnection();
	/**
	 * Channel address: Backstage_Socket followed by the user id, e.g. id 42 gives Backstage_Socket
	 * + "42". It is read again when each retry fires and is set to null in onDestroy.
	 */
	String url;
	AchievementBean ab;
	View ach_view;
	View level_view;
	TextView tvAch_Name;
	Dialog level_dialog;
	Dialog alertDialog;
	Handler handler=new Handler(Looper.getMainLooper());
	boolean isfirst = true;
	SharedPreferences sp = null;
	/** A newly saved User_Id closes the channel; its onClose reconnects as that user. */
	private final SharedPreferences.OnSharedPreferenceChangeListener userChanged = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// Other keys in the same preferences file leave the connection alone.
			if (!"User_Id".equals(key))
				return;
			// A removed key reads as 0, giving the channel for id 0.
			String userUrl = HttpUrl.Backstage_Socket + prefs.getLong(key, 0);
			// Saving the same id again keeps the live connection instead of forcing a reconnect.
			if (!url.equals(userUrl)) {
				url = userUrl;
				mConnect.disconnect();
			}
		}
	};

	public class SosWebSocketClientBinder extends Binder {
		public BackstageService getService() {
			return BackstageService.this;
		}
		
		public void sendText(String text){

			// Text sent while disconnected is dropped, not queued.
			if(mConnect.isConnected()){
				mConnect.sendTextMessage(text);
            }
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The USER file must be read before connect, which needs url; an unsaved id gives 0.
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		url = HttpUrl.Backstage_Socket + sp.getLong("User_Id", 0);
		// Registered before the first connect, so an id saved while connecting still swaps the
		// channel.
		sp.registerOnSharedPreferenceChangeListener(userChanged);
		connect(url);
	}
	

	
	private void connect(final String con_url) {
		Log.i(TAG, "ws connect....");
		try {
			mConnect.connect(con_url , new WebSocketHandler() {

				@Override
				public void onOpen() {
					Log.i(TAG, "Status:" + "Connect to "+con_url);
				}

				@Override
				public void onTextMessage(String payload) {
					
					Log.i(TAG, payload);
					try {
						// A payload that is not JSON or has no code lands in the catch below and
						// is dropped.
						JSONObject json = new JSONObject(payload);
						String code=json.getString("code");
						if(code.equals("system")){
							//系统消息不做处理
							
						}else if(code.equals("levelup")){
							//发送升级提示
							Level(payload);
							
						}else if(code.equals("achievement")){
							// The handlers throw JSONException when a data field is missing, and
							// the same catch absorbs it.
							Achievement(payload);
														
						}else if(code.equals("agreeFriend")){
							AgreeFriend(payload);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						System.out.println("JSON格式错误");
					}
				}

				@Override
				public void onClose(int code, String reason) {
					Log.i(TAG, "Connection lost..");
					// Retries after 3 seconds using the field url, the logged-in user's channel.
					reConnect();
					System.out.println("服务器关闭");
				}
				
				

			});
		} catch (WebSocketException e) {
			e.printStackTrace();
			// A connect that throws also retries after 3 seconds, so a bad url keeps retrying
			// until onDestroy clears it.
			reConnect();
			System.out.println("服务器重连");
		}
		
	}
	
	private void AgreeFriend(String payload) throws JSONException {
		// userId comes from data.userId; the accept request appends it and "-1" to AgreeApply,
		// e.g. 42 gives AgreeApply + "42-1".
		final long userId = new JSONObject(payload).getJSONObject("data").getLong("userId");
		AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.context);
		builder.setTitle("好友申请").setMessage("用户ID****请求添加你为好友")
				.setPositiveButton("接受",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AsyncHttpClientUtil.getInstance(BackstageService.this).post(HttpUrl.AgreeApply + userId + "-1",
								new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								String json = new String(responseBody);
								// The toast shows the server's msg only when the interceptor
								// returns true.
								if (HttpClientInterceptor.interceptor_nologin(json, BackstageService.this, 1)) {
									try {
										Toast.makeText(BackstageService.this, new JSONObject(json).getString("msg"), Toast.LENGTH_SHORT).show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								Toast.makeText(BackstageService.this, R.string.Request_Defeat, Toast.LENGTH_SHORT).show();
							}
						});
					}
				})
				.setNegativeButton("拒绝", null);
		AlertDialog dialog = builder.create();
		// A service has no activity window, so the dialog gets the system alert type before show;
		// the device must grant the overlay permission for this.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		dialog.show();
		
	}

	private void reConnect() {
		// 3000 ms in total with 1000 ms ticks; only onFinish acts, so this is a single 3 s delay.
		new CountDownTimer(3000, 1000) {
			public void onTick(long millisUntilFinished) {
				
			}

			public void onFinish() {
				if (url != null) {
					connect(url);
				}
			}
		}.start();
		
	}

	/** The channel closes with the service; with no url left, no retry follows. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered before url is cleared, so the listener never compares against a null url.
		sp.unregisterOnSharedPreferenceChangeListener(userChanged);
		url = null;
		mConnect.disconnect();
	}
	
	private void Achievement(String payload) throws JSONException {
		// Each message replaces ab; only the name is shown, though id, gold and description are
		// stored too.
		JSONObject json = new JSONObject(payload);
		JSONObject objectData = json.getJSONObject("data");
		ab=new AchievementBean();
		ab.setId(objectData.getLong("id"));
		ab.setGold(objectData.getInt("gold"));
		ab.setName(objectData.getString("name"));
		ab.setDescription(objectData.getString("description"));

		ach_view = View.inflate(this, R.layout.achievement_dialog, null);
		tvAch_Name = (TextView) ach_view.findViewById(R.id.tvAD_Name);
		tvAch_Name.setText(ab.getName());
		// An application context plus TYPE_TOAST lets the dialog appear from the service; the type
		// is set before show.
		final Dialog achievement_dialog = new Dialog(getApplicationContext(), R.style.CumstomDialog);
		achievement_dialog.setContentView(ach_view);
		achievement_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		achievement_dialog.show();
		Window w =achievement_dialog.getWindow();    
		WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();    //为获取屏幕宽度
		// The attributes are changed after show, widening the window to the full display width in
		// pixels; the height is left unchanged.
		android.view.WindowManager.LayoutParams p = w.getAttributes();  //获取对话框当前的参数值
	    p.width= (int)(d.getWidth());   //宽度设置为全屏
	           
	    w.setAttributes(p);     //设置生效
		tvAch_Name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				achievement_dialog.dismiss();
			}
		});
	}
	
	private void Level(String payload) throws JSONException {

		level_view = View.inflate(this, R.layout.upgrade_bg, null);
		TextView TvUpgrade = (TextView)level_view.findViewById(R.id.tvUpgrade);
		JSONObject json = new JSONObject(payload);
		JSONObject temp = json.getJSONObject("data");
		int level=temp.getInt("level");
		// E.g. data.level 5 shows 恭喜你升到5级了！.
		TvUpgrade.setText("恭喜你升到"+level+"级了！");
		
		final Dialog dialog = level_dialog = new Dialog(getApplicationContext(), R.style.CumstomDialog);
		// Each level-up's text dismisses its own dialog.
		TvUpgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		level_dialog.setContentView(level_view);
		level_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		level_dialog.show();
		Window w =level_dialog.getWindow();    
		WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();    //为获取屏幕宽度
		android.view.WindowManager.LayoutParams p = w.getAttributes();  //获取对话框当前的参数值
	    p.width= (int)(d.getWidth());   //宽度设置为全屏
	           
	    w.setAttributes(p);     //设置生效
	}
}
