/*
 * Shows a user's match history, turning each History into a match_history_item row. Each row shows
 * the opponent's level, name and time, a result icon, and a photo loaded through this adapter's
 * own Volley queue. Tapping the photo opens OthersInfo for that opponent. Rows are recycled
 * through a ViewHolder tag, and each bind resets every field and the photo's click listener, so a
 * reused row shows and opens only its current entry.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixlalio.R;
import com.ixlalio.activity.OthersInfo;
import com.ixlalio.bean.History;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.ImageUtils;

import java.util.List;

/**
 * 对战历史记录adapter
 * 
 * 
 */
public class MatchHistoryAdapter extends BaseAdapter {
	Context context;
	List<History> historyList;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;

	/**
	 * Each instance creates its own Volley queue, stopped by stopQueue, and an ImageLoader backed
	 * by BitmapCache.
	 */
	public MatchHistoryAdapter(Context context, List<History> historyList) {
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		this.context = context;
		this.historyList = historyList;
	}

	/** Stops the queue's threads once the screen showing this adapter is destroyed. */
	public void stopQueue() {
		mQueue.stop();
	}

	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = convertView.inflate(context, R.layout.match_history_item, null);
			viewHolder.imgWinOrLost = (ImageView) convertView.findViewById(R.id.imgWinOrLost);
			viewHolder.imgOppPhoto = (ImageView) convertView.findViewById(R.id.imgOpp_Photo);
			viewHolder.tvOppLv = (TextView) convertView.findViewById(R.id.tvOpp_Level);
			viewHolder.tvOppName = (TextView) convertView.findViewById(R.id.tvOpp_Name);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Held in a final local so the click listener created below captures this row's entry
		// rather than reading the list again later by position.
		final History history = historyList.get(position);
		// A level of 5 shows as "LV.5".
		viewHolder.tvOppLv.setText("LV." + history.getLevel());
		viewHolder.tvOppName.setText(history.getOppName());
		viewHolder.tvTime.setText(history.getInsert_time());
		// getResule must return a non-null value; "win" and "fail" pick their own icons, and any
		// other value falls through to the ping icon.
		if (history.getResule().equals("win")) {
			viewHolder.imgWinOrLost.setImageDrawable(context.getResources().getDrawable(R.drawable.win));
		} else if (history.getResule().equals("fail")) {
			viewHolder.imgWinOrLost.setImageDrawable(context.getResources().getDrawable(R.drawable.fail));
		} else {
			viewHolder.imgWinOrLost.setImageDrawable(context.getResources().getDrawable(R.drawable.ping));
		}
		// The opponent's photo path is appended to HttpUrl.SystemIP, and default_point2 is passed
		// along with the adapter's own loader.
		ImageUtils.displayImg(viewHolder.imgOppPhoto, context, HttpUrl.SystemIP + history.getOppPhoto(), mImageLoader,
				R.drawable.default_point2);
		// A new listener is set on every bind, replacing the one from the view's previous row.
		viewHolder.imgOppPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OthersInfo.class);
				// OthersInfo takes the opponent's user id under the extra key "id".
				intent.putExtra("id", history.getOppId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imgWinOrLost, imgOppPhoto;
		TextView tvTime, tvOppLv, tvOppName;
	}
}
