/*
 * Shows another user's profile, fills in their stats and offers a friend request when the two are
 * not yet friends. initData reads the user id from the "id" extra and starts two independent
 * requests. Their replies reach mHandler as messages with what 1 (profile) or 2 (friend check), in
 * whichever order they arrive. The profile branch fills the text views, loads the photo through
 * the Volley ImageLoader and computes a win rate. The friend branch shows the add button only for
 * someone who is neither a friend nor the stored user. Tapping that button calls AddFriend with
 * the same id.
 */
package com.ixlalio.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.customview.CircleImageView;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.HttpClientInterceptor;
import com.ixlalio.util.ImageUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersInfo extends FinalActivity implements View.OnClickListener {
    @ViewInject(id = R.id.imgPhoto)
    CircleImageView imgPhoto;
    @ViewInject(id = R.id.tvLevel)
    TextView tvLevel;
    @ViewInject(id = R.id.tvName)
    TextView tvName;
    @ViewInject(id = R.id.tvAchievement)
    TextView tvAchievement;
    @ViewInject(id = R.id.tvGold)
    TextView tvGold;
    @ViewInject(id = R.id.tvWinNum)
    TextView tvWinNum;
    @ViewInject(id = R.id.tvTieNum)
    TextView tvTieNum;
    @ViewInject(id = R.id.tvFailNum)
    TextView tvFailNum;
    @ViewInject(id = R.id.tvWin_Probability)
    TextView tvWin_Probability;
    @ViewInject(id = R.id.tvAddFriend)
    TextView tvAddFriend;

    /**
     * Created in initData and needed by the profile branch of mHandler to load the photo.
     */
    ImageLoader imageLoader;
    /**
     * Set once from the intent and shared by the profile request, the friend check and the add
     * button.
     */
    long id;
    SharedPreferences sp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.others_info);
        // The "USER" preferences supply the stored User_Id, which the friend check compares with
        // the viewed id.
        sp = getSharedPreferences("USER", MODE_PRIVATE);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.imgReturn).setOnClickListener(this);
        findViewById(R.id.tvAddFriend).setOnClickListener(this);
    }

    private void initData() {
        RequestQueue mQueue = Volley.newRequestQueue(OthersInfo.this);
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
        // Bundle.getLong gives 0 when the "id" extra is absent.
        id = getIntent().getExtras().getLong("id");
        // Both requests are sent at once with no ordering between them; what 1 and 2 keep their
        // replies apart in the handler.
        getUserInfo(id);
        IsYouFriend(id);
    }

    private void getUserInfo(long id) {
        AsyncHttpClient client = AsyncHttpClientUtil.getInstance(OthersInfo.this);
        client.post(HttpUrl.GetUserId + "/" + id, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                // Only a response that HttpClientInterceptor accepts is passed on as a what 1
                // message.
                if (HttpClientInterceptor.interceptor(json, OthersInfo.this, 1)) {
                    Message message = new Message();
                    message.obj = json;
                    message.what = 1;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // On failure the profile views keep their layout defaults; nothing is shown to the
                // user.
                System.out.println("加载个人信息失败");
            }

        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String json = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean isSuccess = jsonObject.getBoolean("success");
                        // "msg" is read before success is checked, so a reply without it fails
                        // with JSONException and shows the Server_Error toast.
                        String message = jsonObject.getString("msg");
                        if (isSuccess) {
                            JSONObject objectUser = jsonObject.getJSONObject("user");
                            // The server returns a photo path, which is prefixed with SystemIP to
                            // form the URL; default_point is the placeholder image.
                            String photo = HttpUrl.SystemIP + objectUser.getString("Photo");
                            ImageUtils.displayImg(imgPhoto, OthersInfo.this, photo, imageLoader, R.drawable.default_point);
                            tvName.setText(objectUser.getString("Name"));
                            tvLevel.setText("LV：" + objectUser.getInt("totalLevel"));
                            tvAchievement.setText(objectUser.getString("label"));
                            tvGold.setText(objectUser.getInt("gold") + "");
                            int winNum = objectUser.getInt("winNum");
                            int tiedNum = objectUser.getInt("tiedNum");
                            int failNum = objectUser.getInt("failNum");
                            tvWinNum.setText(winNum + "");
                            tvTieNum.setText(tiedNum + "");
                            tvFailNum.setText(failNum + "");
                            // Example: 3 wins, 1 tie and 1 loss make total 5, so the rate is 3 *
                            // 100.0 / 5 = 60.0, formatted as "60.00%".
                            int total = winNum + tiedNum + failNum;
                            // 没有对战记录时胜率为0
                            double win_probability = total == 0 ? 0 : winNum * 100.0 / total * 1.0;
                            String result = String.format("%.2f%%", win_probability);
                            tvWin_Probability.setText(result);
                        } else {
                            Toast.makeText(OthersInfo.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(OthersInfo.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // The reply's "data" field is a bare boolean giving the friendship state.
                        boolean isFriend = jsonObject.getBoolean("data");
                        if (isFriend) {
                            //是好友关系
                            tvAddFriend.setVisibility(View.GONE);
                        } else {
                            // A user who is not a friend may still be the viewer, so the button is
                            // hidden when the viewed id equals the stored User_Id.
                            if (id == sp.getLong("User_Id", 0)) {
                                //查看用户为自身
                                tvAddFriend.setVisibility(View.GONE);
                            } else {
                                //非好友关系
                                tvAddFriend.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply leaves the button with the visibility it has in the
                        // layout.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 添加好友
     */
    private void AddFriend(long id) {
        // Both the client and the toasts use MyApplication.context rather than this activity.
        AsyncHttpClient client = AsyncHttpClientUtil.getInstance(MyApplication.context);
        // The target id is appended straight to the Add_Friend URL; success only reports that the
        // request was sent.
        client.post(HttpUrl.Add_Friend + id, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                if (HttpClientInterceptor.interceptor(json, OthersInfo.this, 1)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean isSuccess = jsonObject.getBoolean("success");
                        String message = jsonObject.getString("msg");
                        if (isSuccess) {
                            Toast.makeText(MyApplication.context, "已发送请求", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyApplication.context, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 判断两用户是否为好友
     *
     * @param others 另外一位用户ID
     */
    private void IsYouFriend(long others) {
        AsyncHttpClient client = AsyncHttpClientUtil.getInstance(OthersInfo.this);
        client.post(HttpUrl.IsYouFriend + others, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // This reply goes to the handler without passing through HttpClientInterceptor,
                // unlike the profile and add-friend replies.
                String json = new String(bytes);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = json;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgReturn:
                OthersInfo.this.finish();
                break;
            case R.id.tvAddFriend:
                // Uses the id read from the intent, the same one whose profile is on screen.
                AddFriend(id);
                break;
            default:
                break;
        }
    }
}
