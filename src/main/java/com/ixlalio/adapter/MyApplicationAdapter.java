/*
 * Lists MyAppBean entries as app_item rows with a name and a drawable resource, and forwards taps
 * on a row's check image to an onMyAppClickListener as the row position. refresh reloads the whole
 * list from the local FinalDb database "app.db", which the constructor opens, and then redraws the
 * list.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.bean.MyAppBean;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 我的应用adapter
 * 
 */
public class MyApplicationAdapter extends BaseAdapter {
	private Context context;
	private onMyAppClickListener onmyClickListener;
	private List<MyAppBean> myAppBeanList;
	FinalDb db;

	public MyApplicationAdapter(Context context, List<MyAppBean> myAppBeanList) {
		this.context = context;
		this.myAppBeanList = myAppBeanList;
		db = FinalDb.create(context, "app.db");
	}

	/**
	 * Must be called before rows are bound, because getView attaches the tap handler only when a
	 * listener is already present.
	 */
	public void setonMyAppCheckShowListener(onMyAppClickListener onmyClickListener) {
		this.onmyClickListener = onmyClickListener;
	}

	public interface onMyAppClickListener {
		public void checkShow(int position);
	}

	@Override
	public int getCount() {
		return myAppBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return myAppBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = convertView.inflate(context, R.layout.app_item, null);
			viewHolder.imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
			viewHolder.imgShow = (ImageView) convertView.findViewById(R.id.imgShow);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvName.setText(myAppBeanList.get(position).getName());
		// getResources on the bean returns a drawable resource id, which is resolved against the
		// app's resources here.
		viewHolder.imgShow.setImageDrawable(context.getResources().getDrawable(myAppBeanList.get(position).getResources()));
		if (onmyClickListener != null) {
			viewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onmyClickListener.checkShow(position);
				}
			});
		}
		
		return convertView;
	}
	
	//更新list
	public void refresh(){
		// Clears and refills the same list object the constructor received, so the caller's list
		// is replaced in place with every MyAppBean row stored in app.db.
		myAppBeanList.clear();
		myAppBeanList.addAll(db.findAll(MyAppBean.class));
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imgShow, imgCheck;
		TextView tvName;
	}
}
