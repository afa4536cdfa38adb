/*
 * Lists the user's certificates, one row per Certificate with its name, time text and image. Rows
 * are recycled through a ViewHolder, and images load through ImageUtils with the one Volley
 * ImageLoader this adapter creates.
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
import com.ixlalio.bean.Certificate;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.ImageUtils;

import java.util.List;

/**
 * 我的证书adapter：证书名称、获得时间与证书图片
 */
public class CertificateAdapter extends BaseAdapter {
	Context context;
	/**
	 * getCount and getView read this list on every call, so the caller's later changes show once
	 * the list view redraws.
	 */
	List<Certificate> certificateList;
	private ImageLoader imageLoader;

	public CertificateAdapter(Context context, List<Certificate> certificateList) {
		// There is one request queue and loader per adapter, reused for every row's image.
		RequestQueue queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache());
		this.context = context;
		this.certificateList = certificateList;
	}

	@Override
	public int getCount() {
		return certificateList.size();
	}

	@Override
	public Object getItem(int position) {
		return certificateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.certificate_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvCertificate_Name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvCertificate_Time);
			holder.imgCertificate = (ImageView) convertView.findViewById(R.id.imgCertificate_Item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Certificate certificate = certificateList.get(position);
		holder.tvName.setText(certificate.getName());
		// The time text appears exactly as the bean gives it, with no formatting here.
		holder.tvTime.setText(certificate.getTime());
		// The path is relative to the server, like the other images.
		ImageUtils.displayImg(holder.imgCertificate, context, HttpUrl.SystemIP + certificate.getPath(), imageLoader,
				R.drawable.default_horizontalimg);
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvTime;
		ImageView imgCertificate;
	}
}
