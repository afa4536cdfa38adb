/*
 * Shows the profile cached in the "USER" preferences and saves each change to the server before
 * updating the cache and the screen. The text fields come from FIELDS, with FIELD_VIEWS and
 * FIELD_ROWS sharing its index. A row click opens InformationChange with that index as the request
 * code, and onActivityResult sends the returned text to UpdateUserInfo or SavePersonl_Information
 * according to the fifth column. Sex, school and photo use a list dialog, a fetched school list
 * and the gallery picker instead. Every save goes through post, so local values change only after
 * the server answers success.
 */
package com.ixlalio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.customview.CircleImageView;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.HttpClientInterceptor;
import com.ixlalio.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息：显示并修改头像、昵称、真实姓名、性别、邮箱、学校、学号、单位与简介。
 * 文字项在 InformationChange 中填写，请求码为该项在 FIELDS 中的序号。
 */
public class PersonalInformation extends FinalActivity implements View.OnClickListener {
	/**
	 * Kept apart from 0 to 5, the field indexes used as request codes, so a photo result is never
	 * taken for a field.
	 */
	private static final int REQUEST_PHOTO = 100;
	/** 标题, 本地保存的键, 服务器字段名, 字数限制, 是否为门户资料(UpdateUserInfo) */
	private static final String[][] FIELDS = {
			{ "昵称", "NickName", "Name", "10", "" },
			{ "真实姓名", "RealName", "real_name", "10", "portal" },
			{ "邮箱", "Email", "Email", "30", "" },
			{ "学号", "ShcoolNo", "student_no", "20", "portal" },
			{ "单位", "Company", "org_name", "30", "portal" },
			{ "个人简介", "Description", "Description", "50", "" } };
	/**
	 * Must list the views in the same order as FIELDS, and FIELD_ROWS must as well. initView,
	 * onClick and onActivityResult all index the three arrays with the same value.
	 */
	private static final int[] FIELD_VIEWS = { R.id.tvPI_NickName, R.id.tvPI_RealName, R.id.tvPI_Email,
			R.id.tvPI_SchoolNo, R.id.tvPI_Company, R.id.tvPI_Description };
	private static final int[] FIELD_ROWS = { R.id.rlPI_NickName, R.id.rlPI_RealName, R.id.rlPI_Email,
			R.id.rlPI_SchoolNo, R.id.rlPI_Company, R.id.rlPI_Description };

	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.cimgPI_Photo)
	CircleImageView imgPhoto;
	@ViewInject(id = R.id.tvPI_Sex)
	TextView tvSex;
	@ViewInject(id = R.id.tvPI_School)
	TextView tvSchool;

	private SharedPreferences sp = null;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_information);
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");
		tvTitle.setTypeface(typeface);
		// Each screen builds its own Volley queue, with BitmapCache behind the ImageLoader that
		// initView and uploadPhoto both use to show the photo.
		RequestQueue queue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(queue, new BitmapCache());
		ImageUtils.displayImg(imgPhoto, this, sp.getString("Photo", ""), imageLoader, R.drawable.default_point2);
		// Fills each text view from the cached value under the field's local key, leaving it blank
		// when nothing is cached, and makes each row clickable.
		for (int i = 0; i < FIELDS.length; i++) {
			((TextView) findViewById(FIELD_VIEWS[i])).setText(sp.getString(FIELDS[i][1], ""));
			findViewById(FIELD_ROWS[i]).setOnClickListener(this);
		}
		tvSex.setText(sp.getString("Sex", ""));
		tvSchool.setText(sp.getString("School", ""));
		findViewById(R.id.imgReturn).setOnClickListener(this);
		findViewById(R.id.rlPI_Photo).setOnClickListener(this);
		findViewById(R.id.rlPI_Sex).setOnClickListener(this);
		findViewById(R.id.rlPI_School).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.rlPI_Photo:
			Intent itPhoto = new Intent(Intent.ACTION_PICK);
			itPhoto.setType("image/*");
			startActivityForResult(itPhoto, REQUEST_PHOTO);
			break;
		case R.id.rlPI_Sex:
			final String[] sexes = { "男", "女" };
			new AlertDialog.Builder(this).setTitle("性别").setItems(sexes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sex uses "Sex" as both the local key and the server field, and always goes
					// to SavePersonl_Information.
					saveField(HttpUrl.SavePersonl_Information, "Sex", "Sex", sexes[which], tvSex);
				}
			}).show();
			break;
		case R.id.rlPI_School:
			getSchoolList();
			break;
		default:
			// Only the six field rows reach this branch. The matching index doubles as the request
			// code, and the fourth column, parsed to an int, is passed as the length limit; for
			// example, 昵称 gets 10.
			for (int i = 0; i < FIELD_ROWS.length; i++) {
				if (v.getId() == FIELD_ROWS[i]) {
					Intent intent = new Intent(this, InformationChange.class);
					intent.putExtra("Type", FIELDS[i][0]);
					intent.putExtra("Content", sp.getString(FIELDS[i][1], ""));
					intent.putExtra("Num", Integer.parseInt(FIELDS[i][3]));
					startActivityForResult(intent, i);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by request code and by whether data is present, not by result
		// code; null data ends here.
		if (data == null)
			return;
		if (requestCode == REQUEST_PHOTO) {
			if (data.getData() != null)
				uploadPhoto(data.getData());
		} else if (requestCode < FIELDS.length && data.hasExtra("Content")) {
			// InformationChange answers with result code 0 and the text in "Content".
			String[] field = FIELDS[requestCode];
			// Example: request code 1 is 真实姓名, marked portal, so "real_name" is posted to
			// UpdateUserInfo and the value is cached under RealName. Request code 0 posts "Name"
			// to SavePersonl_Information instead.
			saveField(field[4].equals("portal") ? HttpUrl.UpdateUserInfo : HttpUrl.SavePersonl_Information,
					field[1], field[2], data.getStringExtra("Content"), (TextView) findViewById(FIELD_VIEWS[requestCode]));
		}
	}

	/**
	 * 提交一项修改：服务器回答 success 与 msg，成功时执行 onSaved，msg 总是提示
	 */
	private interface Saved {
		/**
		 * The callback may throw so that its reads from the reply are covered by post's catch,
		 * which then shows the server-error toast.
		 */
		void onSaved(JSONObject reply) throws JSONException;
	}

	private void post(String url, RequestParams params, final Saved onSaved) {
		AsyncHttpClientUtil.getInstance(this).post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				if (HttpClientInterceptor.interceptor(json, PersonalInformation.this, 1)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						// The msg toast comes after the callback, so it also appears when success
						// is false. If onSaved throws, the server-error toast appears instead.
						if (jsonObject.getBoolean("success"))
							onSaved.onSaved(jsonObject);
						Toast.makeText(PersonalInformation.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PersonalInformation.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				// Network failures here show Request_Defeat rather than InterNet_Error.
				Toast.makeText(PersonalInformation.this, R.string.Request_Defeat, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 保存一项资料，成功后更新本地与界面
	 */
	private void saveField(String url, final String prefKey, String serverKey, final String value, final TextView tv) {
		RequestParams params = new RequestParams();
		params.put(serverKey, value);
		post(url, params, new Saved() {
			@Override
			public void onSaved(JSONObject reply) {
				// The value that was sent, not anything from the reply, is cached and shown.
				sp.edit().putString(prefKey, value).apply();
				tv.setText(value);
			}
		});
	}

	/**
	 * 上传头像：选中的图片先复制到缓存目录，再以文件提交
	 */
	private void uploadPhoto(Uri uri) {
		// Every upload reuses the same cache file name, so each pick overwrites the previous copy.
		File file = new File(getCacheDir(), "portrait.jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
				out.close();
			}
			// The file is posted only if the copy finished without an IOException.
			RequestParams params = new RequestParams();
			params.put("file", file);
			post(HttpUrl.Upload_Headportrait, params, new Saved() {
				@Override
				public void onSaved(JSONObject reply) throws JSONException {
					// The server answers with the new photo's path, relative like the others.
					String photo = HttpUrl.SystemIP + reply.getString("data");
					// The full address, server plus returned path, is cached under Photo, which is
					// the key initView reads.
					sp.edit().putString("Photo", photo).apply();
					ImageUtils.displayImg(imgPhoto, PersonalInformation.this, photo, imageLoader, R.drawable.default_point2);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 学校列表，选中后设置学校
	 */
	private void getSchoolList() {
		AsyncHttpClientUtil.getInstance(this).post(HttpUrl.School_List, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				if (HttpClientInterceptor.interceptor(json, PersonalInformation.this, 1)) {
					try {
						JSONArray array = new JSONObject(json).getJSONArray("data");
						// ids and names share indexes, so the dialog's which picks the id that
						// belongs to the chosen name.
						final long[] ids = new long[array.length()];
						final String[] names = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							ids[i] = array.getJSONObject(i).getLong("id");
							names[i] = array.getJSONObject(i).getString("name");
						}
						new AlertDialog.Builder(PersonalInformation.this).setTitle("选择学校")
								.setItems(names, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										setSchool(ids[which], names[which]);
									}
								}).show();
					} catch (JSONException e) {
						// A parse error is only logged; no dialog and no toast appear.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(PersonalInformation.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setSchool(long schoolId, final String name) {
		// The school id travels in the URL and params is null, so no form fields are sent. On
		// success only the name is cached, under School.
		post(HttpUrl.School_Setup + schoolId, null, new Saved() {
			@Override
			public void onSaved(JSONObject reply) {
				sp.edit().putString("School", name).apply();
				tvSchool.setText(name);
			}
		});
	}
}
