/*
 * Lists the user's own contributions fetched from the server and lets the user multi-select and
 * batch-delete them. Network callbacks pass the raw JSON to a Handler. With what 0x01 it parses
 * the list, using arg1 to tell refresh from load-more, and with what 0x02 it applies the delete
 * result; both paths update cbList and the adapter. A long press enters selection mode: every bean
 * is marked shown, the operate bar appears, and selectList tracks checked beans through
 * onShowItemClick and the select-all and invert buttons. Back, from the bar or the device key,
 * clears the selection and leaves the mode, and returning from the upload screen reloads page 1.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlalio.R;
import com.ixlalio.adapter.ContributionAdapter;
import com.ixlalio.bean.ContributionBean;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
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
 * @ClassName: ContributionActivity
 * @Description: 我的投稿界面
 */
public class ContributionActivity extends FinalActivity implements
        OnClickListener, OnItemLongClickListener,
		ContributionAdapter.OnShowItemClickListener {
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.plvContribution)
	PullToRefreshListView plvContribution;
	/**
	 * Created on the first REFRESH response that has rows. Later load-more responses, long
	 * presses, back and deletes call notifyDataSetChanged on it.
	 */
	ContributionAdapter adapter;

	/**
	 * Whether this screen is in selection mode. Back and the back button reset it to false.
	 */
	private boolean isShow = false;
	/**
	 * The operate bar with back, delete, select-all and invert actions; it is visible only in
	 * selection mode.
	 */
	private LinearLayout lay;

	/**
	 * Beans currently displayed; the rows of each non-empty page replace the previous contents.
	 */
	List<ContributionBean> cbList = new ArrayList<ContributionBean>();
	/**
	 * Checked beans waiting for deletion; the contains checks keep each bean in it at most once.
	 */
	private List<ContributionBean> selectList = new ArrayList<ContributionBean>();

	// pullToRefresh 标记
	private int REFRESH = 0x01;
	/**
	 * REFRESH and LOADMORE travel as getContribution's loadType and come back in msg.arg1.
	 */
	private int LOADMORE = 0x02;
	/**
	 * Sent as page.pageNo; it is reset to 1 when returning from the upload screen.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contribution_activity);
		initView();
		initData();
	}

	private void initView() {
		Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/fzcyjt.ttf");
		tvTitle.setTypeface(typeface);
		findViewById(R.id.tvUpload_Contribution).setOnClickListener(this);
		findViewById(R.id.imgCA_Return).setOnClickListener(this);
		plvContribution.getRefreshableView()
				.setOnItemLongClickListener(this);
		lay = (LinearLayout) findViewById(R.id.lay);
	}

	private void initData() {
		getContribution(REFRESH, pageNum);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			switch (msg.what) {
			case 0x01:
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray arrayData = jsonObject.getJSONArray("data");
					if (arrayData.length() > 0) {
						// The list is cleared only when the new page has rows, so an empty
						// response keeps the old rows visible. Load-more clears it too.
						cbList.clear();
						for (int i = 0; i < arrayData.length(); i++) {
							JSONObject object = arrayData.getJSONObject(i);
							ContributionBean cb = new ContributionBean();
							cb.setId(object.getLong("id"));
							cb.setClassifyId(object.getLong("classify_id"));
							cb.setChildClassifyId(object
									.getLong("child_classify_id"));
							cb.setContributor(object.getString("contributor"));
							cb.setInsertTime(object.getString("insert_time"));
							cb.setTitle(object.getString("title"));
							cb.setType(object.getInt("type"));
							// Contributions without an "img" key get an empty string instead of an
							// unset image.
							if (object.has("img")) {
								cb.setImg(object.getString("img"));
							} else {
								cb.setImg("");
							}
							cbList.add(cb);
						}
						// REFRESH builds a new adapter and registers this activity for check
						// changes. Other load types reuse the existing adapter, so one must
						// already exist.
						if (msg.arg1 == REFRESH) {
							adapter = new ContributionAdapter(
									ContributionActivity.this, cbList);
							adapter.setOnShowItemClickListener(ContributionActivity.this);
							plvContribution.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						// With no rows, a refresh reports NoData and a load-more reports
						// NoMoreData.
						if (msg.arg1 == REFRESH) {
							Toast.makeText(ContributionActivity.this,
									R.string.NoData, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ContributionActivity.this,
									R.string.NoMoreData, Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0x02:
				// 批量删除
				try {
					JSONObject jsonObject = new JSONObject(json);
					// Only success true changes anything; on false the rows and the selection stay
					// as they were, and no message appears.
					boolean isSuccess = jsonObject.getBoolean("success");
					if (isSuccess) {
						Toast.makeText(ContributionActivity.this, "删除成功",
								Toast.LENGTH_SHORT).show();
						// Removes exactly the selected beans from the visible list; selection mode
						// stays on after deletion.
						cbList.removeAll(selectList);
						adapter.notifyDataSetChanged();
						selectList.clear();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * @Title: deleContribution
	 * @Description: 删除我的投稿（批量删除）
	 * @return void
	 */
	private void deleContribution() {
		// Joins the selected ids with '-' and drops the trailing one, so ids 3, 7 and 9 give
		// "3-7-9". With nothing selected the suffix stays empty, but the delete button only calls
		// this when selectList is non-empty.
		StringBuilder sb = new StringBuilder();
		for (ContributionBean cb : selectList) {
			sb.append(cb.getId() + "-");
		}
		String select_Id = "";
		if (sb.toString().length() > 0) {
			select_Id = sb.toString().substring(0, sb.toString().length() - 1);
		}
		System.out.println("选中的选项:" + select_Id);
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		// The id string is appended to the URL; the request has no body parameters.
		httpClient.post(HttpUrl.DeleteMyContribution + select_Id,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						String json = new String(bytes);
						// Responses the interceptor rejects are dropped, so the handler never
						// receives them.
						if (HttpClientInterceptor.interceptor(json,
								ContributionActivity.this,
								1)) {
							Message message = new Message();
							message.what = 0x02;
							message.obj = json;
							handler.sendMessage(message);
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}

    /**
     * @param loadType
     *            1:刷新 2：加载更多
     * @param pageNo
     * @Title: getContribution
     * @Description: 获取我的投稿列表
     * @return void
     */
    private void getContribution(final int loadType, int pageNo) {
        // Only the page number is sent, as the form field page.pageNo. loadType stays local and
        // returns to the handler in arg1.
        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
        RequestParams params = new RequestParams();
        params.put("page.pageNo", pageNo);
        httpClient.post(HttpUrl.GetMyContributionList, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String json = new String(bytes);
                        if (HttpClientInterceptor.interceptor(json,
                                ContributionActivity.this,
                                1)) {
                            Message message = new Message();
                            message.what = 0x01;
                            message.arg1 = loadType;
                            message.obj = json;
                            handler.sendMessage(message);
                        }
                    }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes,
                    Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 上传按钮
        case R.id.tvUpload_Contribution:
            Intent itUpload = new Intent(this, ContributionSubject.class);
            // Request code 0x01 is the one onActivityResult matches to reload the list.
            startActivityForResult(itUpload, 0x01);
            break;
        // 返回按钮
        case R.id.imgCA_Return:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // While already in selection mode the long press is reported as not consumed and nothing
        // changes.
        if (isShow) {
            return false;
        } else {
            isShow = true;
            // Marks every bean as shown before the redraw, so all rows change together.
            for (ContributionBean cb : cbList) {
                cb.setShow(true);
            }
            adapter.notifyDataSetChanged();
            showOperate();
            // The pressed row's checkbox is checked directly. Its bean is then passed to
            // onShowItemClick, which adds it to selectList only if the bean itself reports
            // checked.
            CheckBox cb = (CheckBox) view.findViewById(R.id.simple_item_cb);
            cb.setChecked(true);
            // The list positions are one higher than the cbList indexes, so position 1 maps to
            // cbList.get(0).
            onShowItemClick(cbList.get(position - 1));
            // Restored to true by both ways of leaving selection mode.
            plvContribution.setLongClickable(false);
            return true;
        }
    }

    /**
     * 展示操作选项
     */
    private void showOperate() {
        // Each call attaches new listeners to the four bar buttons, replacing the ones set by the
        // previous call.
        lay.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.operate_out);
        lay.setAnimation(anim);
        TextView tvBack = (TextView) findViewById(R.id.operate_back);
        TextView tvDelete = (TextView) findViewById(R.id.operate_delete);
        TextView tvSelect = (TextView) findViewById(R.id.operate_select);
        TextView tvInvertSelect = (TextView) findViewById(R.id.invert_select);
        tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShow) {
					selectList.clear();
					for (ContributionBean cb : cbList) {
						cb.setChecked(false);
						cb.setShow(false);
					}
					adapter.notifyDataSetChanged();
					isShow = false;
					plvContribution.setLongClickable(true);
					dismissOperate();
				}
			}
		});

		// Checks every unchecked bean and adds it to selectList; beans that are already checked
		// are left alone.
		tvSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ContributionBean cb : cbList) {
					if (!cb.isChecked()) {
						cb.setChecked(true);
						if (!selectList.contains(cb)) {
							selectList.add(cb);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		// Flips each bean. For example, with A checked and B and C unchecked, A becomes unchecked
		// and is removed, while B and C become checked and are added.
		tvInvertSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ContributionBean cb : cbList) {
					if (!cb.isChecked()) {
						cb.setChecked(true);
						if (!selectList.contains(cb)) {
							selectList.add(cb);
						}
					} else {
						cb.setChecked(false);
						if (selectList.contains(cb)) {
							selectList.remove(cb);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		tvDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes only when at least one bean is selected; otherwise a toast asks the user
				// to choose items.
				if (selectList != null && selectList.size() > 0) {
					deleContribution();
				} else {
					Toast.makeText(ContributionActivity.this, "请选择条目",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 隐藏操作选项
	 */
	private void dismissOperate() {
		// Hides the bar first and then attaches the operate_in animation to it.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.operate_in);
		lay.setVisibility(View.GONE);
		lay.setAnimation(anim);
	}

	/**
	 * In selection mode, back only leaves the mode, using the same steps as the bar's back button;
	 * otherwise the default back closes the screen.
	 */
	@Override
	public void onBackPressed() {
		if (isShow) {
			selectList.clear();
			for (ContributionBean cb : cbList) {
				cb.setChecked(false);
				cb.setShow(false);
			}
			adapter.notifyDataSetChanged();
			isShow = false;
			plvContribution.setLongClickable(true);
			dismissOperate();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Brings selectList in line with the bean's checked flag, adding or removing only when they
	 * differ, so repeated calls with the same state change nothing.
	 */
	@Override
	public void onShowItemClick(ContributionBean bean) {
		if (bean.isChecked() && (!selectList.contains(bean))) {
			selectList.add(bean);
		} else if ((!bean.isChecked()) && selectList.contains(bean)) {
			selectList.remove(bean);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code for request 0x01, including a cancel, reloads page 1 with a REFRESH.
		switch (requestCode) {
		// 从上传界面返回，刷新列表
		case 0x01:
			pageNum = 1;
			getContribution(REFRESH, pageNum);
			break;
		}
	}
}
