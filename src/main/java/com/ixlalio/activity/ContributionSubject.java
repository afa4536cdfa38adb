/*
 * Lets the user build a multiple-choice question and post it to the server. Creating the screen
 * fetches the top-level categories. Picking one in a dialog stores its id, clears the subcategory
 * id and fetches that category's children, which then fill a second dialog. Radio buttons set the
 * question type and show or hide the matching input panels. Gallery, camera and audio pickers
 * return through onActivityResult, which records paths. Each server reply is posted to the
 * main-thread handler, and its message code (1 categories, 2 subcategories, 3 submit result)
 * decides how the JSON is parsed.
 */
package com.ixlalio.activity;

import android.app.AlertDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.bean.Type;
import com.ixlalio.url.Field;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.HttpClientInterceptor;
import com.ixlalio.util.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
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
 * A single onClick dispatches on the view id for every tappable control. onLongClick only handles
 * the uploaded photo.
 */
public class ContributionSubject extends FinalActivity implements View.OnClickListener, View.OnLongClickListener {
	@ViewInject(id = R.id.tvCS_Submit) TextView tvSubmit;//提交题目
	@ViewInject(id = R.id.imgCS_Return) ImageView imgReturn;//返回按钮
	@ViewInject(id = R.id.etContribution_Question) EditText etQuestion;//问题内容
	@ViewInject(id = R.id.etCS_Right_Answer) EditText etRightAnswer;//正确答案
	@ViewInject(id = R.id.etCS_Error_Answer1) EditText etErrorAnswer1;//错误答案1
	@ViewInject(id = R.id.etCS_Error_Answer2) EditText etErrorAnswer2;//错误答案2
	@ViewInject(id = R.id.etCS_Error_Answer3) EditText etErrorAnswer3;//错误答案3
	@ViewInject(id = R.id.etAudio_Path) EditText etAudio_Path;//音频地址
	@ViewInject(id = R.id.rbAudio) RadioButton rbAudio;//音频按钮
	@ViewInject(id = R.id.rbPicture) RadioButton rbPicture;//图片按钮
	@ViewInject(id = R.id.rbText) RadioButton rbTxt;//文字按钮
	@ViewInject(id = R.id.llCS_Photo) LinearLayout llPhoto;//上传照片
	@ViewInject(id = R.id.llContribution_Audio) LinearLayout llAudio;//上传音频
	@ViewInject(id = R.id.imgCS_Background) ImageView imgBg;//照片背景图
	@ViewInject(id = R.id.imgCS_UploadPhoto) ImageView imgUpload;//上传照片图
	@ViewInject(id = R.id.tvCS_TypeOne) TextView tvType1;//题目分类
	@ViewInject(id = R.id.tvCS_TypeTwo) TextView tvType2;//题目分类类型
	@ViewInject(id = R.id.rlType_One) RelativeLayout rlType1;//分类1
	@ViewInject(id = R.id.rlType_Two) RelativeLayout rlType2;//分类2
	@ViewInject(id = R.id.imgItem_Type) ImageView imgItem_Type;//子分类Img
	@ViewInject(id = R.id.tvTitle) TextView tvTitle;//标题
	/**
	 * Both lists are refilled by the handler: typeList from message 1 and typeItemList from
	 * message 2. Dialog row i maps straight to element i of the matching list.
	 */
	List<Type> typeList = new ArrayList<>();
	List<Type> typeItemList = new ArrayList<>();
	/**
	 * Rebuilt from the matching Type list each time a dialog opens. Each row has one "name" key,
	 * which the SimpleAdapter binds to tvContent.
	 */
	List<Map<String, Object>> mapList = new ArrayList<>();
	List<Map<String, Object>> mapItemList = new ArrayList<>();
	ImageLoader imageLoader;
	/**
	 * These codes tell onActivityResult which started activity has returned.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int AUDIO_REQUEST_CODE = 3;
	/**
	 * The camera writes to this one file under the external storage cache path, so each capture
	 * overwrites the previous one. onActivityResult reads it back from the same path.
	 */
	private static final String IMAGE_FILE_NAME = "photo1.jpg";


	/**
	 * 0 means nothing chosen, and submit is refused while either id is 0. Choosing a new top
	 * category sets child_classify_id back to 0, so a subcategory from another category cannot be
	 * sent.
	 */
	private long classify_id = 0L;
	private long child_classify_id = 0L;
	/**
	 * Index 0 (gallery) and index 1 (camera) match the cases in showDialog's switch.
	 */
	private String[] items = new String[]{"选择本地图片", "拍照"};
	/**
	 * Stays empty until an image is picked or captured. It is required only when type is 1, and it
	 * is then uploaded as imgFile.
	 */
	private String file_path   = "";

	/**
	 * 0 text, 1 picture, 2 audio. It starts at the int default 0, so text mode applies until a
	 * radio button is tapped.
	 */
	private int type;


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contribution_subject);
		initView();
		initData();
	}

	private void initView() {
		RequestQueue queue = Volley.newRequestQueue(this);
		// This ImageLoader is used here only to show the subcategory icon in showTypeItemDialog.
		imageLoader = new ImageLoader(queue, new BitmapCache());
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");
		tvTitle.setTypeface(typeface);
		findViewById(R.id.tvBrowse).setOnClickListener(this);
		imgReturn.setOnClickListener(this);
		rlType1.setOnClickListener(this);
		rlType2.setOnClickListener(this);
		rbTxt.setOnClickListener(this);
		rbPicture.setOnClickListener(this);
		rbAudio.setOnClickListener(this);
		imgBg.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		// After a photo is chosen, imgBg (the tap target) is hidden, so a long press on the shown
		// photo is how the picker is reopened.
		imgUpload.setOnLongClickListener(this);
	}

	private void initData() {
		getTypeList();
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgCS_Return:
				finish();
				break;
			case R.id.rlType_One:
				showTypeDialog();
				break;
			case R.id.rlType_Two:
				showTypeItemDialog();
				break;
			// Each mode sets type first and then the panel visibility. Audio mode hides the
			// question field, which is why submit skips the question check when type is 2.
			case R.id.rbText://文字模式
				type = 0;
				etQuestion.setVisibility(View.VISIBLE);
				llAudio.setVisibility(View.GONE);
				llPhoto.setVisibility(View.GONE);
				break;
			case R.id.rbPicture://图片模式
				type = 1;
				etQuestion.setVisibility(View.VISIBLE);
				llAudio.setVisibility(View.GONE);
				llPhoto.setVisibility(View.VISIBLE);
				break;
			case R.id.rbAudio://音频模式
				type = 2;
				etQuestion.setVisibility(View.GONE);
				llAudio.setVisibility(View.VISIBLE);
				llPhoto.setVisibility(View.GONE);
				break;
			case R.id.tvBrowse://浏览事件
				// ACTION_GET_CONTENT with an audio MIME type lets any app that returns audio
				// supply the item. The result comes back under AUDIO_REQUEST_CODE.
				Intent intent = new Intent();
				intent.setType("audio/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, AUDIO_REQUEST_CODE);
				break;
			case R.id.imgCS_Background://背景
				showDialog();
				break;
			case R.id.tvCS_Submit://提交题目内容
				// Checks run in this order and stop at the first failure, so one tap shows at most
				// one toast. Only the first wrong answer is required, and an audio question has no
				// question text.
				if (classify_id == 0L) {
					Toast.makeText(this, "请选择一级主题", Toast.LENGTH_SHORT).show();
				} else if (child_classify_id == 0L) {
					Toast.makeText(this, "请选择二级主题", Toast.LENGTH_SHORT).show();
				} else if (type != 2 && TextUtils.isEmpty(etQuestion.getText().toString())) {
					Toast.makeText(this, "请填写问题", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(etRightAnswer.getText().toString())) {
					Toast.makeText(this, "请填写正确答案", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(etErrorAnswer1.getText().toString())) {
					Toast.makeText(this, "请填写错误答案", Toast.LENGTH_SHORT).show();
				} else if (type == 1 && file_path.equals("")) {
					Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
				} else {
					SubmitContribution();
				}
				break;
		}
	}

	@Override public boolean onLongClick(View v) {
		switch (v.getId()) {
			case R.id.imgCS_UploadPhoto:
				showDialog();
				break;
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}

	/**
	 * 上传贡献
	 */
	private void SubmitContribution() {
		// Starts with the plain-question URL. option1 is always the right answer and option2 to
		// option4 are the wrong ones, so empty second and third wrong answers are sent as empty
		// strings.
		String url = HttpUrl.SubmitMyContribution;
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		RequestParams params = new RequestParams();
		params.put("question.classify_id", classify_id);
		params.put("question.child_classify_id", child_classify_id);
		params.put("question.type", type);
		params.put("question.title", etQuestion.getText().toString());
		params.put("option1", etRightAnswer.getText().toString());
		params.put("option2", etErrorAnswer1.getText().toString());
		params.put("option3", etErrorAnswer2.getText().toString());
		params.put("option4", etErrorAnswer3.getText().toString());
		// Picture questions switch to the image URL and attach file_path as the multipart field
		// imgFile.
		if (type == 1) {
			File file = new File(file_path);
			try {
				params.put("imgFile", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				System.out.println("图片不存在");
			}
			url = HttpUrl.SubmitMyImageContribution;
		}
		System.out.println(params.toString());
		// A successful body reaches the handler as message 3 only when
		// HttpClientInterceptor.interceptor returns true for it. A failure just prints the stack
		// trace, so the user sees nothing.
		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				if (HttpClientInterceptor.interceptor(json, ContributionSubject.this, 1)) {
					Message message = new Message();
					message.what = 3;
					message.obj = json;
					handler.sendMessage(message);
				}
			}

			@Override public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				throwable.printStackTrace();
			}
		});

	}

	/**
	 * 显示分类
	 */
	private void showTypeDialog() {
		// A new ListView is inflated on every open. Its rows come from typeList as it is at that
		// moment, so the list is empty if the category fetch has not returned yet.
		ListView listView = (ListView) View.inflate(this, R.layout.listview, null).findViewById(R.id.listview);
		mapList.clear();
		for (Type t : typeList) {
			Map<String, Object> map = new HashMap<>();
			map.put("name", t.getName());
			mapList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, mapList, R.layout.contribution_type_item, new String[]{"name"}, new int[]{R.id.tvContent});
		listView.setAdapter(adapter);
		// Touching outside is disabled, so only the Cancel button, a row tap or back closes it.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择一级分类").setView(listView).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The listener is attached after show(). This is fine because no row can be tapped before
		// the method returns.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.cancel();
				classify_id = typeList.get(position).getId();
				// Cleared before the new child list arrives, so submit forces a fresh subcategory
				// pick even if tvType2 still shows an old name.
				child_classify_id = 0L;
				getTypeItemList(typeList.get(position).getId());
				tvType1.setText(typeList.get(position).getName());
			}
		});
	}

	/**
	 * List-子分类
	 */
	private void showTypeItemDialog() {
		// typeItemList stays empty until a top category has been chosen and its children have
		// arrived, so before that this dialog has no rows.
		ListView listView = (ListView) View.inflate(this, R.layout.listview, null).findViewById(R.id.listview);
		mapItemList.clear();
		for (Type t : typeItemList) {
			Map<String, Object> map = new HashMap<>();
			map.put("name", t.getName());
			mapItemList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, mapItemList, R.layout.contribution_type_item, new String[]{"name"}, new int[]{R.id.tvContent});
		listView.setAdapter(adapter);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择二级分类").setView(listView).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.cancel();
				child_classify_id = typeItemList.get(position).getId();
				tvType2.setText(typeItemList.get(position).getName());
				// The server sends a relative img path, and it is prefixed with HttpUrl.SystemIP
				// to form the full URL. default_item_img is shown while the image loads or if it
				// fails.
				ImageUtils.displayImg(imgItem_Type, ContributionSubject.this, HttpUrl.SystemIP + typeItemList.get(position).getImg(), imageLoader, R.drawable.default_item_img);
			}
		});
	}

	/**
	 * 获取分类
	 */
	private void getTypeList() {
		// Sent with no parameters. Unlike the other two requests, its reply goes to the handler as
		// message 1 without passing through HttpClientInterceptor.
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.GetTypeList, new AsyncHttpResponseHandler() {
			@Override public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				Message message = new Message();
				message.what = 1;
				message.obj = json;
				handler.sendMessage(message);
			}

			@Override public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				throwable.printStackTrace();
			}

			@Override public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * 获取子分类
	 */
	private void getTypeItemList(long typeId) {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		// The category id is appended straight to the list URL, so id 5 requests GetTypeList
		// followed by "5".
		httpClient.post(HttpUrl.GetTypeList + typeId, new AsyncHttpResponseHandler() {
			@Override public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				if (HttpClientInterceptor.interceptor(json, ContributionSubject.this, 1)) {
					Message message = new Message();
					message.what = 2;
					message.obj = json;
					handler.sendMessage(message);
				}
			}

			@Override public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}


	/**
	 * 显示图片选择方式
	 */
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						Intent intentFromGallery = new Intent();
						intentFromGallery.setType("image/*");
						intentFromGallery.setAction(Intent.ACTION_PICK);
						startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
						break;
					case 1:
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(Environment.getExternalStorageDirectory() + Field.cache_path + IMAGE_FILE_NAME);
						// The directory is created before the camera starts so the camera app can
						// write to the EXTRA_OUTPUT file.
						File temp = new File(Environment.getExternalStorageDirectory() + Field.cache_path);
						if (!temp.exists()) {
							temp.mkdirs();
						}
						// With EXTRA_OUTPUT set, the full-size photo goes to that file, so
						// CAMERA_REQUEST_CODE reads the file instead of the returned Intent.
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
						break;
					default:
						break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Looks up the MediaStore DATA column for the URI and returns the first row, or "" when the
	 * provider gives no row or no path. loadInBackground runs the query on the calling thread.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		if (!cursor.moveToFirst() || cursor.isNull(column_index)) {
			return "";
		}
		return cursor.getString(column_index);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String audio_path = "";
		// Any result other than RESULT_OK, such as a cancelled picker, leaves file_path, the
		// preview and the audio path as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					Uri uri = data.getData();
					Log.e("uri", uri.toString());
					String path = "";
					if (uri.toString().contains("content://")) {
						path = getRealPathFromURI(uri);
					} else {
						path = uri.toString().replace("file://", "");
					}
					Toast.makeText(this, path, Toast.LENGTH_SHORT).show();
					Bitmap bp = BitmapFactory.decodeFile(path);
					// imgBg is hidden so the decoded picture in imgUpload is what the user sees.
					imgBg.setVisibility(View.GONE);
					imgUpload.setImageBitmap(bp);
					file_path = path;
					break;
				case CAMERA_REQUEST_CODE:
					// The path is the same fixed file the camera was told to write.
					file_path = Environment.getExternalStorageDirectory() + Field.cache_path + IMAGE_FILE_NAME;
					Bitmap b = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + Field.cache_path + IMAGE_FILE_NAME);
					imgBg.setVisibility(View.GONE);
					imgUpload.setImageBitmap(b);
					break;
				case RESULT_REQUEST_CODE:
					Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + Field.cache_path + IMAGE_FILE_NAME);
					imgUpload.setImageBitmap(bitmap);
					break;
				case AUDIO_REQUEST_CODE:
					Uri u = data.getData();
					if (u.toString().contains("content://")) {
						audio_path = getRealPathFromURI(u);
					} else {
						audio_path = u.toString().replace("file://", "");
					}
					// The resolved path is only shown in the field. SubmitContribution does not
					// read etAudio_Path.
					etAudio_Path.setText(audio_path);
					break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. So HTTP callbacks reach the lists and views here on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			switch (msg.what) {
				case 1:
					try {
						// The list is cleared before parsing. If the JSON breaks partway, the
						// entries read so far stay, and "加载失败" is shown. For example, a bad third
						// element leaves two categories.
						typeList.clear();
						JSONArray arrayData = new JSONObject(json).getJSONArray("data");
						for (int i = 0; i < arrayData.length(); i++) {
							JSONObject object = arrayData.getJSONObject(i);
							Type type = new Type();
							type.setId(object.getLong("id"));
							type.setName(object.getString("name"));
							typeList.add(type);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ContributionSubject.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					try {
						typeItemList.clear();
						JSONArray arrayData = new JSONObject(json).getJSONArray("data");
						for (int i = 0; i < arrayData.length(); i++) {
							JSONObject object = arrayData.getJSONObject(i);
							Type type = new Type();
							type.setId(object.getLong("id"));
							type.setName(object.getString("name"));
							// Subcategories also carry an img path, which is used for the icon in
							// showTypeItemDialog.
							type.setImg(object.getString("img"));
							typeItemList.add(type);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ContributionSubject.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					try {
						JSONObject jsonObject = new JSONObject(json);
						// On success, result code 1 goes back to the caller and the screen closes.
						// Otherwise the server's msg is shown. A missing key throws JSONException,
						// which is only printed, so the user sees nothing.
						boolean isSuccess = jsonObject.getBoolean("success");
						if (isSuccess) {
							Toast.makeText(ContributionSubject.this, "题目提交成功,审核中", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							setResult(1, intent);
							finish();
						} else {
							String message = jsonObject.getString("msg");
							Toast.makeText(ContributionSubject.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};
}
