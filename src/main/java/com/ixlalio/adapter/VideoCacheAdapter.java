/*
 * Lists cached videos with a name, a progress bar and status text, and lets a failed download be
 * retried through the DownloadService binder. Progress and the result code are each one
 * adapter-wide value, set by setProgress and setCode. Every row not marked complete therefore
 * shows the same progress and outcome when the list is redrawn. A code of 0 also saves
 * VideoComplete as true in the USER preferences.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.bean.VideoCache;
import com.ixlalio.service.DownloadService;

import java.util.List;

public class VideoCacheAdapter extends BaseAdapter {
    private List<VideoCache> vcList;
    private Context context;
    private SharedPreferences sp = null;
    private DownloadService.DownloadBinder downloadBinder;

    public VideoCacheAdapter(Context context, List<VideoCache> vcList, DownloadService.DownloadBinder downloadBinder) {
        this.context = context;
        this.vcList = vcList;
        this.downloadBinder = downloadBinder;
        sp = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return vcList.size();
    }

    @Override
    public Object getItem(int position) {
        return vcList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.video_cache_item, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);
            viewHolder.tvRetry = (TextView) convertView.findViewById(R.id.tvReTry);
            viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(vcList.get(position).getName());

        final ViewHolder holder = viewHolder;
        // Retry hides itself, shows the current shared progress and asks the binder to download
        // this row's path again.
        viewHolder.tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tvRetry.setVisibility(View.GONE);
                holder.tvProgress.setText("正在下载：" + progress + "%");
                downloadBinder.startDownload(vcList.get(position).getPath());
            }
        });
        // A bean marked complete always shows a full bar and 下载完成, whatever progress and code
        // hold.
        if (vcList.get(position).isComplete()) {
            viewHolder.pb.setProgress(100);
            viewHolder.tvProgress.setText("下载完成");
        } else {
            // Below 100, the bar and text follow the shared progress, so a progress of 40 shows
            // 正在下载：40%. The code checks below then decide the final text.
            if (progress != 100) {
                viewHolder.tvRetry.setVisibility(View.GONE);
                viewHolder.pb.setProgress(progress);
                viewHolder.tvProgress.setText("正在下载：" + progress + "%");
            }
            // Code 0 shows a finished download, and code 1 shows 下载失败 with the retry link. Any
            // other code, including the starting -1, shows download progress.
            if (code == 0) {
                sp.edit().putBoolean("VideoComplete", true).apply();
                viewHolder.pb.setProgress(100);
                viewHolder.tvProgress.setText("下载完成");
            } else if (code == 1) {
                viewHolder.tvProgress.setText("下载失败");
                viewHolder.tvRetry.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvRetry.setVisibility(View.GONE);
                viewHolder.tvProgress.setText("正在下载：" + progress + "%");
            }
        }
        return convertView;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvProgress;
        private ProgressBar pb;
        private TextView tvRetry;
    }

    /**
     * All rows share this value, and it stays 0 until setProgress is called.
     */
    private int progress = 0;

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * The code stays -1 until setCode is called; getView maps the values to row states.
     */
    private int code = -1;

    public void setCode(int code) {
        this.code = code;
    }
}
