/*
 * Binds Interact beans to interact_item rows showing a question, its reply and a time string, one
 * row per list element. A ViewHolder stored as the row's tag caches the three TextViews so
 * recycled rows skip findViewById, and all three texts are rewritten on every bind.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.bean.Interact;

import java.util.List;

/**
 * 体验上神互动
 * 
 * 
 */
public class InteractAdapter extends BaseAdapter {
	private Context context;
	private List<Interact> interactList;

	/**
	 * The list is kept by reference, so changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	public InteractAdapter(Context context, List<Interact> interactList) {
		this.context = context;
		this.interactList = interactList;
	}

	@Override
	public int getCount() {
		return interactList.size();
	}

	@Override
	public Object getItem(int position) {
		return interactList.get(position);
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
			convertView = convertView.inflate(context, R.layout.interact_item, null);
			viewHolder.tvQuestion = (TextView) convertView.findViewById(R.id.tvInteract_Question);
			viewHolder.tvGod_Answer = (TextView) convertView.findViewById(R.id.tvInteract_Answer);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvInteract_Time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The time is shown exactly as the bean returns it, with no formatting here.
		viewHolder.tvQuestion.setText(interactList.get(position).getQuestion());
		viewHolder.tvGod_Answer.setText(interactList.get(position).getGod_answer());
		viewHolder.tvTime.setText(interactList.get(position).getTime());
		return convertView;
	}

	class ViewHolder {
		TextView tvQuestion, tvGod_Answer, tvTime;
	}
}
