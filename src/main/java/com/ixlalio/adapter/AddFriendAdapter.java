/*
 * Lists users who can be added as friends, showing each one's photo, name with a sex icon, level,
 * title and gold, and sends a friend request when a row's add button is tapped. The constructor
 * builds its own Volley request queue and ImageLoader for the photos. getView binds each recycled
 * row from friendList and wires the add button to a POST of that user's id. A success reply shows
 * a toast and calls AddComplete on a newly constructed AddFriend object; an unsuccessful one shows
 * the server's message.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.activity.AddFriend;
import com.ixlalio.bean.Friend;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.HttpClientInterceptor;
import com.ixlalio.util.ImageUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendAdapter extends BaseAdapter{

	final Context context;
	List<Friend> friendList;
	/**
	 * Loads row photos through a Volley queue created for this adapter, with BitmapCache as its
	 * image cache.
	 */
	private ImageLoader imageLoader;
	public AddFriendAdapter(Context context,List<Friend> friendList) {
		RequestQueue mQueue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		this.context = context;
		this.friendList = friendList;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.add_friend_item, null);
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.Friend_Photo);
			holder.tvName = (TextView) convertView.findViewById(R.id.Friend_Name);
			holder.tvAdd = (TextView) convertView.findViewById(R.id.AddFriend);
			holder.tvLevel = (TextView) convertView.findViewById(R.id.Friend_Level);
			holder.tvLabel = (TextView) convertView.findViewById(R.id.Friend_Label);
			holder.tvGold = (TextView) convertView.findViewById(R.id.Friend_Gold);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvName.setText(friendList.get(position).getUserName());
		// Only the exact string "男" gets the man icon; any other value gets the women icon.
		if(friendList.get(position).getSex().equals("男")){
			Drawable img = convertView.getResources().getDrawable(R.drawable.man);
			// setCompoundDrawables draws each drawable at its own bounds, so the bounds are set to
			// its minimum size first. With empty bounds the icon would not appear.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			holder.tvName.setCompoundDrawables(null, null, img, null);
		}else{
			Drawable img = convertView.getResources().getDrawable(R.drawable.women);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			holder.tvName.setCompoundDrawables(null, null, img, null);
		}
		// For example, lv 5 shows "LV5", achievement "x" shows "【x】" and gold 120 shows "金币120".
		holder.tvLevel.setText("LV"+friendList.get(position).getLv());
		holder.tvLabel.setText("【"+friendList.get(position).getAchievement()+"】");
		holder.tvGold.setText("金币"+friendList.get(position).getGold());
		// The photo path is appended to HttpUrl.SystemIP, and R.drawable.default_point is passed
		// to ImageUtils.displayImg along with that URL.
		ImageUtils.displayImg(holder.imgPhoto, context, HttpUrl.SystemIP+friendList.get(position).getPhoto(), imageLoader,R.drawable.default_point);
		holder.tvAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(context);
				// The target user id is appended to the Add_Friend URL. position is final, so this
				// listener, replaced on each bind, uses the row it was bound for.
				httpClient.post(HttpUrl.Add_Friend+friendList.get(position).getUser_Id(), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String resultData = new String(responseBody);
						// The reply is parsed only when HttpClientInterceptor.interceptor returns
						// true for it.
						if(HttpClientInterceptor.interceptor(resultData, context, 1)){
							try {
								JSONObject jsonObject = new JSONObject(resultData);
								boolean isSuccess = jsonObject.getBoolean("success");
								// A response without "msg" gives an empty message.
								String message = jsonObject.optString("msg");
								if(isSuccess){
									Toast.makeText(context, "已发送请求", Toast.LENGTH_SHORT).show();
									new AddFriend().AddComplete();
								}else{
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						// Failures are only logged.
						error.printStackTrace();
					}
				});
			}
		});
		
		return convertView;
	}
	
	
	class ViewHolder{
		ImageView imgPhoto;
		TextView tvName;
		TextView tvAdd;
		TextView tvLevel;
		TextView tvLabel;
		TextView tvGold;
	}

}
