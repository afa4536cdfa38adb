/*
 * Shows a list of achievements, one row each with a name, a description, progress and a use
 * button, and lets the user pick one as their title. getView binds each row from abList. Tapping
 * the button posts the achievement id to the server. On a success reply, getAchievementList
 * fetches the whole list again, swaps it into abList and redraws. abList is the caller's own list,
 * so that reload changes the caller's list in place.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.bean.AchievementBean;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.HttpClientInterceptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成就详情适配器
 *
 */
public class AchievementAdapter extends BaseAdapter {

    Context context;
    /**
     * This is the same list object the caller passed in. The reload empties and refills it rather
     * than assigning a new list, so the caller sees the new items too.
     */
    List<AchievementBean> abList;

    public AchievementAdapter(Context context, List<AchievementBean> abList) {
        this.context = context;
        this.abList = abList;
    }

    @Override
    public int getCount() {
        return abList.size();
    }

    @Override
    public Object getItem(int position) {
        return abList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A new layout is inflated and its views cached in a ViewHolder tag
        // only when convertView is null; otherwise the cached views are reused.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.achievement_item, null);
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.tvAchievement_Item_Name);
            holder.tvDescription = (TextView) convertView
                    .findViewById(R.id.tvAchievement_Item_Description);
            holder.tvProgress = (TextView) convertView
                    .findViewById(R.id.tvAchievement_Item_Progress);
            holder.tvUse = (TextView) convertView
                    .findViewById(R.id.tvAchievement_Item_Use);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(abList.get(position).getName());
        holder.tvDescription.setText(abList.get(position).getDescription());
        // Progress reads completed/total; for example, complateRate 3 and totalRate 10 give
        // "进度：3/10".
        holder.tvProgress.setText("进度：" + abList.get(position).getComplateRate()
                + "/" + abList.get(position).getTotalRate());
        // Every branch sets both text and color, because a recycled row still holds the colors of
        // the item it showed before. Finished rows show progress in green and either "已使用" in
        // green or "使用称号". Unfinished rows show progress in red and "未完成" in black.
        if (abList.get(position).isfinish()) {
            holder.tvProgress.setTextColor(context.getResources().getColor(
                    R.color.light_green));
            if (abList.get(position).isUse()) {
                holder.tvUse.setTextColor(context.getResources().getColor(
                        R.color.light_green));
                holder.tvUse.setText("已使用");
            } else {
                holder.tvUse.setText("使用称号");
                holder.tvUse.setTextColor(context.getResources().getColor(
                        R.color.xq_text_color));
            }
        } else {
            holder.tvProgress.setTextColor(context.getResources().getColor(
                    R.color.red));
            holder.tvUse.setText("未完成");
            holder.tvUse.setTextColor(context.getResources().getColor(
                    R.color.black));
        }

        // The listener is replaced on each bind, so a recycled row posts the id of the item it now
        // shows; position is final so the inner class can capture it. The request is sent for any
        // tapped row, finished or not.
        holder.tvUse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AsyncHttpClient httpClient = AsyncHttpClientUtil
                        .getInstance(context);
                httpClient.post(HttpUrl.useAchievement
                        + abList.get(position).getId(),
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, byte[] responseBody) {
                               // Decodes the body with the platform default charset.
                               String  resultData = new String(responseBody);
                                // The body is parsed only when HttpClientInterceptor.interceptor
                                // returns true for it.
                                if(HttpClientInterceptor.interceptor(resultData,context,1)){
                                    try {

                                        JSONObject object = new JSONObject(resultData);
                                        boolean success = object.getBoolean("success");
                                        // On success the list is fetched again instead of flags
                                        // being changed locally, so which item is in use comes
                                        // from the server. A false "success" only shows a toast.
                                        if(success){
                                            getAchievementList();
                                        }else{
                                            Toast.makeText(context, "使用失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, byte[] responseBody,
                                                  Throwable error) {
                                // Network or HTTP failures are only logged, and the user sees no
                                // message.
                                error.printStackTrace();
                            }
                        });
            }
        });
        return convertView;
    }

    /**
     * 成就查询
     */
    private void getAchievementList() {
        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(context);
        // Posts to the list endpoint with no parameters, then replaces the adapter's items with
        // the "data" array of the reply.
        httpClient.post(HttpUrl.GetAchievement_List,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String resultData = new String(responseBody);
                        if (HttpClientInterceptor.interceptor(resultData, context, 1)) {

                            try {
                                JSONObject object = new JSONObject(resultData);
                                JSONArray dataArray = object.getJSONArray("data");
                                // An empty "data" array leaves the current items and rows as they
                                // are.
                                if (dataArray.length() > 0) {
                                    // Every item comes from this response. Any missing key throws
                                    // JSONException partway through the loop; the shown list is
                                    // replaced only once all items are read.
                                    List<AchievementBean> items = new ArrayList<AchievementBean>();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject data = dataArray.getJSONObject(i);
                                        AchievementBean ab = new AchievementBean();
                                        ab.setId(data.getLong("id"));
                                        ab.setUse(data.getBoolean("use"));
                                        ab.setGold(data.getInt("gold"));
                                        ab.setComplateRate(data
                                                .getInt("complateRate"));
                                        ab.setTotalRate(data.getInt("total"));
                                        ab.setName(data.getString("name"));
                                        ab.setDescription(data
                                                .getString("description"));
                                        ab.setIsfinish(data.getBoolean("isfinish"));
                                        items.add(ab);
                                    }
                                    // clear and addAll work on the caller's list in place.
                                    // notifyDataSetChanged then makes the list view redraw its
                                    // rows from it.
                                    abList.clear();
                                    abList.addAll(items);
                                    notifyDataSetChanged();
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
                    }
                });
    }

    /**
     * Caches one row's four text views so getView avoids findViewById on recycled rows.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvDescription;
        TextView tvProgress;
        TextView tvUse;
    }
}
