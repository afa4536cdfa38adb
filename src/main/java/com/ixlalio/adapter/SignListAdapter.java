/*
 * Binds sign-in records to rows of sign_list_item, each showing the running day count inside the
 * text 连续签到…天 and the record's time. getView inflates a row only when no recycled view is passed
 * in, and keeps that row's two text views in a ViewHolder stored as its tag. The list is held by
 * reference, so the caller changes it and then calls notifyDataSetChanged.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.bean.SignBean;

import java.util.List;

/**
 * 签到记录：连续签到天数与签到时间
 */
public class SignListAdapter extends BaseAdapter {
	Context context;
	List<SignBean> beanList;

	public SignListAdapter(Context context, List<SignBean> beanList) {
		this.context = context;
		this.beanList = beanList;
	}

	@Override
	public int getCount() {
		return beanList.size();
	}

	@Override
	public Object getItem(int position) {
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row can be reused. A recycled row already carries its
		// ViewHolder as its tag, so its views are not looked up again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.sign_list_item, null);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvSign_Content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvSign_Time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The content is a count kept as a string, so content "5" shows as 连续签到5天.
		holder.tvContent.setText("连续签到" + beanList.get(position).getContent() + "天");
		holder.tvTime.setText(beanList.get(position).getTime());
		return convertView;
	}

	class ViewHolder {
		TextView tvContent, tvTime;
	}
}
