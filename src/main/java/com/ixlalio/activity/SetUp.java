/*
 * Settings screen that reads and writes the "USER" SharedPreferences. It shows the login header
 * (nickname and portrait) and the cache size, saves two switch states, opens other screens, and
 * logs the user out. onCreate assigns the preferences before initView and initData, because both
 * read them. SwitchUserInfoState runs again in onResume and onActivityResult, so the header tracks
 * the IsLogin flag after the login or personal-information screens close. Logout clears that flag,
 * calls three CommonFunction logouts, clears cookies, destroys the shared async client, and
 * finishes with result code 3.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixlalio.R;
import com.ixlalio.customview.CircleImageView;
import com.ixlalio.customview.switechbuttonview.SwitchButton;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.CookieUntil;
import com.ixlalio.util.DataCleanManager;
import com.ixlalio.util.ImageUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SetUp extends FinalActivity implements OnClickListener,
		OnCheckedChangeListener {

	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.tvSetup_Name)
	TextView tvNickName;
	@ViewInject(id = R.id.imgPortrait)
	CircleImageView imgPortrait;
	@ViewInject(id = R.id.tvCache)
	TextView tvCache;

	@ViewInject(click = "onClick", id = R.id.relative_Personl)
	RelativeLayout relative_Personl;
	@ViewInject(click = "onClick", id = R.id.tvFeedback)
	TextView tvFeedback;

	@ViewInject(click = "onClick", id = R.id.btnExit_Login)
	Button btnExit;
	@ViewInject(id = R.id.sbtnOpenClose)
	SwitchButton sbtn;
	@ViewInject(id = R.id.sbtnWifiPlay)
	SwitchButton sbtnPlay;

	/**
	 * Null until onCreate assigns it; initView, initData, SwitchUserInfoState and both listeners
	 * read it, so it must be set before initView runs.
	 */
	private SharedPreferences sp = null;
	/**
	 * Built in initView over the Volley queue and a BitmapCache; SwitchUserInfoState uses it to
	 * load the portrait from the stored Photo URL.
	 */
	ImageLoader imageLoader;
	RequestQueue queue;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws once content has
		// been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup);
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		initView();
		initData();
	};

	private void initView() {

		queue = Volley.newRequestQueue(this);
		 imageLoader = new ImageLoader(queue, new BitmapCache());

		Typeface fontface = Typeface
				.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");
		tvTitle.setTypeface(fontface);

		findViewById(R.id.imgReturn).setOnClickListener(this);

		findViewById(R.id.tvVersion_Update).setOnClickListener(this);

		findViewById(R.id.relative_clearcache).setOnClickListener(this);

		// Visibility is decided only here, at creation; INVISIBLE keeps the button's layout space,
		// unlike GONE.
		if (sp.getBoolean("IsLogin", false)) {

			btnExit.setVisibility(View.VISIBLE);
		} else {
			btnExit.setVisibility(View.INVISIBLE);
		}

		sbtn.setOnCheckedChangeListener(this);
		// The stored value is restored before the listener is attached, so restoring it cannot run
		// onCheckedChanged or show its data-usage toast.
		sbtnPlay.setChecked(sp.getBoolean("NO_WIFI_PLAY", false));
		sbtnPlay.setOnCheckedChangeListener(this);
	}

	private void initData() {
		// Music_Effect defaults to true when never saved, while NO_WIFI_PLAY defaults to false.
		sbtn.setChecked(sp.getBoolean("Music_Effect", true));
		SwitchUserInfoState();
		// If measuring fails, only a stack trace is printed and tvCache keeps its layout text.
		try {
			String cache_size = DataCleanManager
					.getTotalCacheSize(SetUp.this);
			tvCache.setText(cache_size);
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
		case R.id.relative_Personl:

			// 判断用户是否登录，未登录则跳登录，已登录则跳个人资料
			if (sp.getBoolean("IsLogin", false)) {
				Intent itPersonal = new Intent(this,
						PersonalInformation.class);
				// Request codes 0 and 1 both make onActivityResult refresh the header, whatever
				// result comes back.
				startActivityForResult(itPersonal, 0);
			} else {
				Intent itPersonal = new Intent(this, LoginActivity.class);
				startActivityForResult(itPersonal, 1);
			}
			break;
		case R.id.relative_clearcache:
			// After clearing, the internal cache dir is measured again, plus the external one only
			// when storage is mounted. A total of 0 shows the success toast and resets the label
			// to the formatted zero size; any leftover bytes show the failure toast and leave the
			// label unchanged.
			DataCleanManager.clearAllCache(this);

			try {
				long cacheSize = DataCleanManager.getFolderSize(this
						.getCacheDir());
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					cacheSize += DataCleanManager
							.getFolderSize(this.getExternalCacheDir());
				}
				if (cacheSize == 0) {
					Toast.makeText(SetUp.this, "清除缓存成功！",
							Toast.LENGTH_SHORT).show();
					tvCache.setText(DataCleanManager.getFormatSize(0.00));
				} else {
					Toast.makeText(SetUp.this, "清除缓存失败",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.tvFeedback:
			Intent itFeedback = new Intent(SetUp.this, Feedback.class);
			startActivity(itFeedback);
			break;
		case R.id.tvVersion_Update:
			Intent itUpdate = new Intent(SetUp.this, AboutUs.class);
			startActivity(itUpdate);
			break;
		case R.id.btnExit_Login:

			// The local login flag is cleared first, then the three server-side logouts run, then
			// cookies are cleared and the shared async client is destroyed.
			sp.edit().putBoolean("IsLogin", false).apply();

			CommonFunction.LogoutUser(this);
			CommonFunction.LogoutCas(this);
			CommonFunction.LogoutYunGu(this);
			CookieUntil.clearCookie(this);
			// 注销Cookie
			AsyncHttpClientUtil.DestroyAsyncHttpclient();

			Intent intent = new Intent();
			// Result code 3 with an empty intent tells the calling screen that a logout happened.
			setResult(3, intent);
			finish();

			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both request codes take the same action, and resultCode is ignored, so even a cancelled
		// login refreshes the header.
		if (requestCode == 0) {

			SwitchUserInfoState();

		} else if (requestCode == 1) {
			SwitchUserInfoState();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because onResume follows onCreate, the header is filled twice at startup: once from
		// initData and once here.
		SwitchUserInfoState();
	}

	/**
	 * When logged in with a non-empty Photo, the URL is loaded through ImageUtils with
	 * default_point2 as the fallback image. An empty Photo, or a logged-out state, sets
	 * default_point2 directly.
	 */
	private void SwitchUserInfoState() {

		if (sp.getBoolean("IsLogin", false)) {
			tvNickName.setText(sp.getString("NickName", ""));
			if (!sp.getString("Photo", "").equals("")) {
				ImageUtils.displayImg(imgPortrait, SetUp.this, sp.getString(
						"Photo", ""), imageLoader, R.drawable.default_point2);
			} else {
				imgPortrait.setImageDrawable(getResources().getDrawable(
						R.drawable.default_point2));
			}
		} else {
			tvNickName.setText("未登录");
			imgPortrait.setImageDrawable(getResources().getDrawable(
					R.drawable.default_point2));
		}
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

		// The super result is returned even after finish() for the home item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only sbtn and sbtnPlay get this listener, so any view other than sbtn is treated as
		// sbtnPlay; turning it on saves the flag and warns about mobile data use.
		if (buttonView == sbtn) {
			if (isChecked) {
				sp.edit().putBoolean("Music_Effect", true).apply();
			} else {
				sp.edit().putBoolean("Music_Effect", false).apply();
			}
		} else {
			if (isChecked) {
				sp.edit().putBoolean("NO_WIFI_PLAY", true).apply();
				Toast.makeText(this, "非WIFI网络下播放视频，请注意您的流量",
						Toast.LENGTH_SHORT).show();
			} else {
				sp.edit().putBoolean("NO_WIFI_PLAY", false).apply();
			}
		}

	}
}
