/*
 * Binds Friend beans to friend_item rows showing name, "LV" level, achievement text, a sex icon
 * and a photo loaded over the network. Rows are recycled via a ViewHolder tag, and every field is
 * rewritten on each bind. The constructor creates one Volley queue and an ImageLoader over
 * BitmapCache, which every row's photo request shares through ImageUtils.displayImg.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixlalio.R;
import com.ixlalio.bean.Friend;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.ImageUtils;

import java.util.List;

/**
 * 我的好友adapter
 * 
 */
public class FriendAdapter extends BaseAdapter {
	Context context;
	List<Friend> friendList;
	private ImageLoader imageLoader;

	public FriendAdapter(Context context, List<Friend> friendList) {
		RequestQueue queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache());
		this.friendList = friendList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return friendList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendList.get(position);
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
			convertView = convertView.inflate(context, R.layout.friend_item, null);
			viewHolder.imgSex = (ImageView) convertView.findViewById(R.id.imgSex);
			viewHolder.cimgPhoto = (ImageView) convertView.findViewById(R.id.cimgFriend_Photo);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvFriend_Name);
			viewHolder.tvLv = (TextView) convertView.findViewById(R.id.tvFriend_LV);
			viewHolder.tvAchievement = (TextView) convertView.findViewById(R.id.tvFriend_Achievement);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvName.setText(friendList.get(position).getUserName());
		// A level of 3 shows as "LV3".
		viewHolder.tvLv.setText("LV" + friendList.get(position).getLv());
		viewHolder.tvAchievement.setText(friendList.get(position).getAchievement());
		// Only the exact string "男" selects the man icon, and any other value gets the women icon;
		// getSex must not return null.
		if (friendList.get(position).getSex().equals("男")) {
			viewHolder.imgSex.setImageDrawable(context.getResources().getDrawable(R.drawable.man));
		} else {
			viewHolder.imgSex.setImageDrawable(context.getResources().getDrawable(R.drawable.women));
		}
		// The bean's photo path is appended to HttpUrl.SystemIP to form the request URL, and
		// R.drawable.default_point is handed to displayImg together with the shared imageLoader.
		ImageUtils.displayImg(viewHolder.cimgPhoto, context, HttpUrl.SystemIP + friendList.get(position).getPhoto(),
				imageLoader, R.drawable.default_point);
		return convertView;
	}

	class ViewHolder {
		ImageView cimgPhoto, imgSex;
		TextView tvName, tvLv, tvAchievement;
	}
}
