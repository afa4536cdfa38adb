/*
 * Shows pending friend requests, each with a photo, name, level and agree/refuse buttons, and
 * posts the chosen answer to the server. getView binds each row to its Friend and wires both
 * buttons to answerApply, which builds the request path from the requester's id and the answer
 * code. When the reply succeeds, that Friend is removed from the shared list and the list view is
 * refreshed. The server's message is shown in either case.
 */
package com.ixlalio.adapter;

import android.content.Context;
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

/**
 * 好友申请adapter：同意或拒绝一条申请，处理后该条从列表中移除
 */
public class ApplyAdapter extends BaseAdapter {
	/** 同意/拒绝，接在申请人id之后，例如 AgreeApply + "12-1" 同意用户12的申请 */
	public static final int AGREE = 1, REFUSE = 0;

	/**
	 * Used to inflate rows, get the HTTP client, pass to the interceptor and show toasts.
	 */
	final Context context;
	/**
	 * The caller's own list, stored by reference, so removals made in answerApply also happen in
	 * the caller's list.
	 */
	List<Friend> friendList;
	private ImageLoader imageLoader;

	public ApplyAdapter(Context context, List<Friend> friendList) {
		// Each adapter makes its own Volley request queue and ImageLoader, and every row it draws
		// shares them.
		RequestQueue queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache());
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.apply_item, null);
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgApply_Photo);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvApply_Name);
			holder.tvLevel = (TextView) convertView.findViewById(R.id.tvApply_LV);
			holder.tvAgree = (TextView) convertView.findViewById(R.id.tvApply_Agree);
			holder.tvRefuse = (TextView) convertView.findViewById(R.id.tvApply_Refuse);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the holder from its tag, so findViewById runs only once per
			// inflated row.
			holder = (ViewHolder) convertView.getTag();
		}
		final Friend friend = friendList.get(position);
		holder.tvName.setText(friend.getUserName());
		holder.tvLevel.setText("LV" + friend.getLv());
		// Photo paths get SystemIP prefixed. default_point is handed to ImageUtils along with the
		// loader.
		ImageUtils.displayImg(holder.imgPhoto, context, HttpUrl.SystemIP + friend.getPhoto(), imageLoader,
				R.drawable.default_point);
		// Both listeners are set again on every bind. A recycled row therefore answers for the
		// Friend it now shows, not the one it was first built for.
		holder.tvAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerApply(friend, AGREE);
			}
		});
		holder.tvRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerApply(friend, REFUSE);
			}
		});
		return convertView;
	}

	private void answerApply(final Friend friend, int agree) {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(context);
		// For example, refusing requester 12 posts to AgreeApply + "12-0".
		httpClient.post(HttpUrl.AgreeApply + friend.getUser_Id() + "-" + agree, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				if (HttpClientInterceptor.interceptor(json, context, 1)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.getBoolean("success")) {
							// Removal goes by the captured Friend object rather than by position,
							// so it targets that entry even if rows shifted while the request was
							// out.
							friendList.remove(friend);
							notifyDataSetChanged();
						}
						// The message is shown whether success is true or false, so a server-side
						// rejection also reaches the user.
						Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				// On a transport failure the entry stays in the list and can be answered again.
				Toast.makeText(context, R.string.Request_Defeat, Toast.LENGTH_SHORT).show();
			}
		});
	}

	class ViewHolder {
		ImageView imgPhoto;
		TextView tvName;
		TextView tvLevel;
		TextView tvAgree;
		TextView tvRefuse;
	}
}
