/*
 * Lists tasks with their coin reward, their progress as num/totalnum and a status cell for
 * claiming a finished reward. Claiming posts to HttpUrl.getTaskGold plus the task id through the
 * shared AsyncHttpClient. The response first goes through HttpClientInterceptor and is then read
 * as JSON with success and msg fields. On success the bean's receive flag is set and the status
 * cell is relabelled, so later binds show the task as claimed.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.bean.TaskBean;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.HttpClientInterceptor;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务逻辑
 */

public class TaskAdapter extends BaseAdapter {
    Context context;
    List<TaskBean> taskList;

    public TaskAdapter(Context context, List<TaskBean> taskList) {
        this.context = context;
        this.taskList = taskList;
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Object getItem(int i) {
        return taskList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Myhold myhold = null;
        if (view == null) {
            myhold = new Myhold();
            view = View.inflate(context, R.layout.task_item, null);
            myhold.tvName = (TextView) view.findViewById(R.id.tvTaskName);
            myhold.tvCoin = (TextView) view.findViewById(R.id.tvTaskCoin);
            myhold.tvType = (TextView) view.findViewById(R.id.tvTaskType);
            myhold.tvSuccess = (TextView) view.findViewById(R.id.tvTaskSuccess);
            view.setTag(myhold);
        }else {
            myhold = (Myhold)view.getTag();
        }
        myhold.tvName.setText(taskList.get(i).getName());
        // Appending to an empty string hands setText a CharSequence, because an int there would be
        // read as a resource id.
        myhold.tvCoin.setText(taskList.get(i).getCoin()+"");
        myhold.tvType.setText(taskList.get(i).getNum()+"/"+taskList.get(i).getTotalnum());
        // Below totalnum the task is unfinished. At or above it, the receive flag decides between
        // claimed and claimable. Only a claimable row is underlined.
        myhold.tvSuccess.setPaintFlags(myhold.tvSuccess.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        if (taskList.get(i).getNum() < taskList.get(i).getTotalnum()){
            myhold.tvSuccess.setText("未完成");
            myhold.tvSuccess.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            if (taskList.get(i).getReceive()){
                myhold.tvSuccess.setText("已领取");
                myhold.tvSuccess.setTextColor(context.getResources().getColor(R.color.light_green));
            }else {
                myhold.tvSuccess.setText("领取");
                myhold.tvSuccess.setTextColor(context.getResources().getColor(R.color.white));
                // setFlags replaces the whole flag set with underline alone, which drops
                // anti-aliasing, so the next line turns it back on. The clearing step before the
                // branch removes the underline when this view is reused for another row.
                myhold.tvSuccess.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                myhold.tvSuccess.getPaint().setAntiAlias(true);
            }
        }
        // The holder is copied to a final local so the response callback can update the row that
        // was tapped.
        final Myhold holder = myhold;
        myhold.tvSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The click checks the bean's current state, not the label. An unfinished or
                    // already claimed task only shows a toast and sends no request.
                    if (taskList.get(i).getNum() < taskList.get(i).getTotalnum()){
                        Toast.makeText(context, "任务还未完成,请完成后再领取奖励吧！", Toast.LENGTH_SHORT).show();
                    }else if (taskList.get(i).getReceive()) {
                        Toast.makeText(context, "您已领取该奖励！", Toast.LENGTH_SHORT).show();
                    }else {
                        AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(context);
                        // The task is captured before the request because inside onSuccess the
                        // name i is shadowed by the status code. This keeps the update aimed at
                        // the tapped task.
                        final TaskBean task = taskList.get(i);
                        httpClient.post(HttpUrl.getTaskGold+taskList.get(i).getId(), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                // Only status 200 is handled. The body is decoded with the
                                // platform default charset.
                                if (i == 200){
                                    String result = new String(bytes);
                                    // The body is parsed only when the interceptor returns true;
                                    // when it returns false, nothing more happens here.
                                    boolean flag = HttpClientInterceptor.interceptor(result,context,1);
                                    if (flag){
                                        try {
                                            JSONObject jsonResult = new JSONObject(result);
                                            boolean success = jsonResult.getBoolean("success");
                                            String msg = jsonResult.getString("msg");
                                            // msg is shown whether success is true or false. A
                                            // JSON parse error shows Server_Error instead.
                                            if (success){
                                                task.setReceive(true);
                                                holder.tvSuccess.setText("已领取");
                                                holder.tvSuccess.setTextColor(context.getResources().getColor(R.color.light_green));
                                            }
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(context, R.string.Server_Error, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                // A failed request shows Request_Defeat and leaves the task
                                // unclaimed, so the user can tap again.
                                Toast.makeText(context, R.string.Request_Defeat, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
            }
        });
        return view;
    }

    private class Myhold {
        TextView tvName;
        TextView tvCoin;
        TextView tvType;
        TextView tvSuccess;
    }
}
