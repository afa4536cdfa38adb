/*
 * Adapts a list of maps to rows that each show a title, a description and a network image. Every
 * map must hold title, desc and imgUrl. imgUrl is a path appended to HttpUrl.HOST and loaded
 * through a Volley ImageLoader backed by BitmapCache. Rows reuse their child views through the
 * Myhold holder stored in each row's tag.
 */
package com.ixlalio.activity;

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
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.ImageUtils;

import java.util.List;
import java.util.Map;

public class CharacterResultAdapter extends BaseAdapter {
	List<Map<String, Object>> mapList;
	Context context;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;

	public CharacterResultAdapter(Context context,
			List<Map<String, Object>> mapList) {
		// Each adapter instance creates its own Volley request queue.
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		this.context = context;
		this.mapList = mapList;
	}

	@Override
	public int getCount() {
		return mapList.size();
	}

	@Override
	public Object getItem(int position) {
		return mapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Myhold hold = null;
		// Child views are inflated and looked up only for a new row; recycled rows take the holder
		// from their tag.
		if (convertView == null) {
			hold = new Myhold();
			convertView = View.inflate(context,
					R.layout.character_result_item, null);
			hold.img = (ImageView) convertView
					.findViewById(R.id.imgCharacter_Result_Score);
			hold.tvTitle = (TextView) convertView
					.findViewById(R.id.tvCharacter_Result_Title);
			hold.tvDesc = (TextView) convertView
					.findViewById(R.id.tvCharacter_Result_Desc);
			convertView.setTag(hold);
		} else {
			hold = (Myhold) convertView.getTag();
		}
		// A missing title, desc or imgUrl key returns null, and toString then throws
		// NullPointerException.
		hold.tvTitle.setText(mapList.get(position).get("title").toString());
		hold.tvDesc.setText(mapList.get(position).get("desc").toString());
		// No separator is added: an imgUrl of "/img/a.png" is requested as HttpUrl.HOST +
		// "/img/a.png".
		ImageUtils.displayImg(hold.img, context, HttpUrl.HOST + mapList.get(position).get("imgUrl").toString(), mImageLoader);
		return convertView;
	}

	private class Myhold {
		ImageView img;
		TextView tvTitle, tvDesc;
	}
}
