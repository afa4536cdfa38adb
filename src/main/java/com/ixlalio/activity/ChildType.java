/*
 * Shows the subcategories of the category whose id arrives as the "childId" extra, fetching them
 * from the server into typeList and a TypeAdapter-backed list. Tapping a row does one of three
 * things. If the row has children, it opens another ChildType for that row's id. If it has
 * questions, the stored user type decides: a popup offering challenge or practice with a star
 * difficulty, a practice-only popup, or a direct jump to Matching. The popups' buttons come back
 * through onClick, which reads the row saved in index and the difficulty chosen in the popup,
 * while the window stays dimmed until the popup is dismissed.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.adapter.TypeAdapter;
import com.ixlalio.bean.Type;
import com.ixlalio.url.Field;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.CommonFunction;
import com.ixlalio.util.HttpClientInterceptor;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ChildType
 * @Description: 子分类页面
 */
public class ChildType extends FinalActivity implements OnClickListener,
		OnItemClickListener {

	@ViewInject(id = R.id.lvChild)
	ListView lvChild;
	/**
	 * Built only once a non-empty response has been parsed; it is null before that.
	 */
	TypeAdapter adapter;
	/**
	 * Rows in the order the server returned them; item positions and index point into this list.
	 * Each response appends to it, and nothing here clears it.
	 */
	List<Type> typeList = new ArrayList<Type>();

	@ViewInject(id = R.id.llChildMain)
	LinearLayout llMain;
	// PK Button 及 系统练习点标
	ImageView imgDiff1, imgDiff2, imgDiff3, imgDifficulty1, imgDifficulty2,
			imgDifficulty3;
	// 生成对应窗体布局;
	View check_view, practice_view;
	/**
	 * The popup most recently shown; every qualifying row tap replaces it with a new PopupWindow,
	 * and onClick dismisses it before leaving the screen or on cancel.
	 */
	PopupWindow pop;
	/**
	 * Defaults to 0 when the extra is missing, and 0 is then sent as the parent id.
	 */
	long childId;
	/**
	 * Shared by both popups' star rows and kept between popups, since nothing resets it to 1; the
	 * value from 1 to 3 is passed to Practice.
	 */
	int difficulty = 1;
	/**
	 * Stays -1 until a row with questions opens a popup; then it holds the tapped position, which
	 * the imgPK and imgPractice cases use to pick the row's id.
	 */
	int index = -1;

	/**
	 * The "USER" preferences; their int "type" decides which flow a row tap takes.
	 */
	SharedPreferences sp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.child_type);
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		initView();
		initData();
	}

	private void initView() {

		// Both popup layouts are inflated once and reused as the content of every new PopupWindow,
		// so star images set in one opening are still there in the next.
		check_view = View.inflate(ChildType.this, R.layout.start_pkorpractice,
				null);
		imgDiff1 = (ImageView) check_view.findViewById(R.id.imgDiff1);
		imgDiff2 = (ImageView) check_view.findViewById(R.id.imgDiff2);
		imgDiff3 = (ImageView) check_view.findViewById(R.id.imgDiff3);
		// The practice list's row of stars (imgDifficulty) has no use here.
		((View) check_view.findViewById(R.id.imgDifficulty1).getParent()).setVisibility(View.GONE);
		// 设置闯关，开始练习，取消按钮监听
		check_view.findViewById(R.id.imgPK).setOnClickListener(this);
		check_view.findViewById(R.id.imgPractice).setOnClickListener(this);
		check_view.findViewById(R.id.imgCancel).setOnClickListener(this);
		check_view.findViewById(R.id.imgDiff1).setOnClickListener(this);
		check_view.findViewById(R.id.imgDiff2).setOnClickListener(this);
		check_view.findViewById(R.id.imgDiff3).setOnClickListener(this);

		practice_view = View
				.inflate(ChildType.this, R.layout.start_practice, null);
		// Star images for the practice-only popup; the imgDifficulty cases in onClick update them.
		imgDifficulty1 = (ImageView) practice_view
				.findViewById(R.id.imgDifficulty1);
		imgDifficulty2 = (ImageView) practice_view
				.findViewById(R.id.imgDifficulty2);
		imgDifficulty3 = (ImageView) practice_view
				.findViewById(R.id.imgDifficulty3);
		// 设置开始练习，取消按钮监听
		practice_view.findViewById(R.id.imgPractice).setOnClickListener(this);
		practice_view.findViewById(R.id.imgCancel).setOnClickListener(this);
		practice_view.findViewById(R.id.imgDifficulty1).setOnClickListener(
				this);
		practice_view.findViewById(R.id.imgDifficulty2).setOnClickListener(
				this);
		practice_view.findViewById(R.id.imgDifficulty3).setOnClickListener(
				this);
		findViewById(R.id.imgReturn).setOnClickListener(this);

		lvChild.setOnItemClickListener(this);
	}

	private void initData() {
		childId = getIntent().getLongExtra("childId", 0);
		getTypeItemList(childId);
	}

	/**
	 * @Title: getTypeItemList
	 * @Description: 根据父id获取下边分类项
	 * @param typeId
	 * @return void
	 */
	private void getTypeItemList(long typeId) {
		// The parent id is appended to the GetTypeList URL; the post carries no body parameters.
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.GetTypeList + typeId,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						String json = new String(bytes);
						// The body is parsed only when the interceptor accepts it; otherwise the
						// list is left as it was.
						if (HttpClientInterceptor.interceptor(json,
								ChildType.this, 1)) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								JSONArray arrayData = jsonObject
										.getJSONArray("data");
								// An empty "data" array shows the NoData toast and sets no
								// adapter.
								if (arrayData.length() > 0) {
									for (int i1 = 0; i1 < arrayData.length(); i1++) {
										JSONObject object = arrayData
												.getJSONObject(i1);
										Type type = new Type();
										type.setId(object.getLong("id"));
										type.setName(object.getString("name"));
										type.setImg(object.getString("img"));
										type.setHas_next(object
												.getBoolean("hasChild"));
										type.setQuestionNum(object
												.getInt("questionNum"));

										// 识别该项为普通分类还是特殊分类
										if (object.isNull("type")) {
											// isNull is true both for a missing "type" key and for
											// a JSON null, so either gives 0; any other value
											// gives 1.
											type.setType(0);
										} else {
											type.setType(1);
										}

										typeList.add(type);
									}
									// A new adapter is set on each non-empty response, over the
									// whole accumulated typeList.
									adapter = new TypeAdapter(ChildType.this,typeList);
									lvChild.setAdapter(adapter);
								} else {
									Toast.makeText(ChildType.this,R.string.NoData,Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								// A malformed row ends the loop; rows parsed before it stay in
								// typeList, but no adapter is set for them.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						throwable.printStackTrace();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		// 闯关
		case R.id.imgPK:
			// Dismissing first runs the dismiss listener, which restores the window alpha before
			// Matching starts; finish then removes this screen, so back does not return here.
			if (null != pop) {
				pop.dismiss();
			}
			// 跳转到闯关界面
			Intent it_PK = new Intent(this, Matching.class);
			// Relies on index having been set by onItemClick when the popup was opened.
			it_PK.putExtra("typeId", typeList.get(index).getId());
			startActivity(it_PK);
			finish();
			break;
		// 取消
		case R.id.imgCancel:
			if (null != pop) {
				pop.dismiss();
			}
			break;
		// 1星
		case R.id.imgDiff1:
			// Each star case changes only the second and third images; for example, tapping 3 and
			// then 1 fills both and then empties both, leaving difficulty at 1.
			difficulty = 1;
			imgDiff2.setImageDrawable(getResources().getDrawable(
					R.drawable.null_star_icon));
			imgDiff3.setImageDrawable(getResources().getDrawable(
					R.drawable.null_star_icon));
			break;
		// 2星
		case R.id.imgDiff2:
			difficulty = 2;
			imgDiff2.setImageDrawable(getResources().getDrawable(
					R.drawable.star_icon));
			imgDiff3.setImageDrawable(getResources().getDrawable(
					R.drawable.null_star_icon));
			break;
		// 3星
		case R.id.imgDiff3:
			difficulty = 3;
			imgDiff2.setImageDrawable(getResources().getDrawable(
					R.drawable.star_icon));
			imgDiff3.setImageDrawable(getResources().getDrawable(
					R.drawable.star_icon));
			break;
		// 开始练习
		case R.id.imgPractice:
			if (null != pop) {
				pop.dismiss();
			}
			// 跳转到系统练习界面
			Intent itpractice = new Intent(this, Practice.class);
			// Practice receives the difficulty last chosen, even if it was chosen in the other
			// popup's star row.
			itpractice.putExtra("difficulty", difficulty);
			itpractice.putExtra("typeId", typeList.get(index).getId());
			startActivity(itpractice);
			finish();
			break;
		// 1星
		case R.id.imgDifficulty1:
			// Mirrors the imgDiff cases for the practice-only popup's stars.
			difficulty = 1;
			imgDifficulty2.setImageDrawable(getResources().getDrawable(
					R.drawable.null_star_icon));
			imgDifficulty3.setImageDrawable(getResources().getDrawable(
					R.drawable.null_star_icon));
			break;
		// 2星
		case R.id.imgDifficulty2:
			difficulty = 2;
			imgDifficulty2.setImageDrawable(getResources().getDrawable(
					R.drawable.star_icon));
			imgDifficulty3.setImageDrawable(getResources().getDrawable(
					R.drawable.null_star_icon));
			break;
		// 3星
		case R.id.imgDifficulty3:
			difficulty = 3;
			imgDifficulty2.setImageDrawable(getResources().getDrawable(
					R.drawable.star_icon));
			imgDifficulty3.setImageDrawable(getResources().getDrawable(
					R.drawable.star_icon));
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 若该分类下有子分类跳转子分类视图
		if (typeList.get(position).isHas_next()) {
			// Opens a fresh ChildType for the child id and finishes this one, so back skips this
			// level.
			Intent intent = new Intent(ChildType.this, ChildType.class);
			intent.putExtra("childId", typeList.get(position).getId());
			startActivity(intent);
			finish();
		}
		// 若无子分类且题目数量大于0，按用户类型弹出选择窗口或跳转闯关页面
		else if (typeList.get(position).getQuestionNum() > 0) {

			// A missing "type" preference counts as Field.type_all. type_all shows check_view with
			// challenge and practice, type_xunlian shows practice_view only, and any other value
			// goes straight to Matching.
			if (sp.getInt("type", Field.type_all) == Field.type_all) {

				index = position;
				// Full screen width and wrapped height; the final true makes the popup focusable.
				pop = new PopupWindow(check_view,
						CommonFunction.GetScreenWidth(ChildType.this),
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				pop.setFocusable(true);
				pop.setBackgroundDrawable(new BitmapDrawable());
				// Dims the whole window to 0.3 alpha; the dismiss listener sets it back to 1
				// however the popup closes.
				backgroundAlpha((float) 0.3);
				pop.showAtLocation(llMain, Gravity.CENTER, 0, 0);
				pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

					// 在dismiss中恢复透明度
					public void onDismiss() {
						backgroundAlpha((float) 1);
					}
				});
			} else if (sp.getInt("type", Field.type_all) == Field.type_xunlian) {

				index = position;
				pop = new PopupWindow(practice_view,
						CommonFunction.GetScreenWidth(ChildType.this),
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				pop.setFocusable(true);
				pop.setBackgroundDrawable(new BitmapDrawable());
				backgroundAlpha((float) 0.3);
				pop.showAtLocation(llMain, Gravity.CENTER, 0, 0);
				pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

					// 在dismiss中恢复透明度
					public void onDismiss() {
						backgroundAlpha((float) 1);
					}
				});
			} else {
				// 直接跳转到闯关界面
				Intent it_PK = new Intent(this, Matching.class);
				// Unlike the popup buttons, this path leaves this screen open underneath.
				it_PK.putExtra("typeId", typeList.get(position).getId());
				startActivity(it_PK);
			}

		}
		// 若无题目，提示无相关试题
		else {
			// Reached when a row has no children and its questionNum is 0 or below.
			Toast.makeText(this, "暂无相关试题", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Changes the alpha of the entire activity window, not only one view; 0.3 dims it while a
	 * popup is open and 1 restores it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

}
