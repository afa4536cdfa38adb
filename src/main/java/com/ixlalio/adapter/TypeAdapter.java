/*
 * Binds question categories to cells of type_item, each showing the category name and an image
 * loaded over the network. The constructor builds a Volley request queue and an ImageLoader backed
 * by BitmapCache, and every getView call uses that one loader. getView reuses recycled cells
 * through a ViewHolder kept in the view tag. It then passes the image view, the server address
 * joined with the category's image path, the loader and a default drawable to
 * ImageUtils.displayImg.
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
import com.ixlalio.bean.Type;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.ImageUtils;

import java.util.List;

/**
 * 分类列表：分类图片与名称
 */
public class TypeAdapter extends BaseAdapter {
	Context context;
	List<Type> typeList;
	/**
	 * One loader serves every cell, so an image that BitmapCache already holds is not requested
	 * again.
	 */
	private ImageLoader imageLoader;

	public TypeAdapter(Context context, List<Type> typeList) {
		// Each adapter instance creates its own request queue, so building a new adapter on every
		// refresh also creates a new queue.
		RequestQueue queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache());
		this.context = context;
		this.typeList = typeList;
	}

	@Override
	public int getCount() {
		return typeList.size();
	}

	@Override
	public Object getItem(int position) {
		return typeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no cell can be reused. Otherwise the holder stored in the tag
		// supplies the views without another findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.type_item, null);
			holder.imgType = (ImageView) convertView.findViewById(R.id.imgType_Item);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvType_Name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(typeList.get(position).getName());
		// The image path is relative to the server; a category may have none.
		ImageUtils.displayImg(holder.imgType, context, HttpUrl.SystemIP + typeList.get(position).getImg(),
				imageLoader, R.drawable.default_item_img);
		return convertView;
	}

	class ViewHolder {
		ImageView imgType;
		TextView tvName;
	}
}
