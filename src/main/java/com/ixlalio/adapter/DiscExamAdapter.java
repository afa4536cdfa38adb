package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.bean.Option;

import java.util.List;

/**
 * DISC测试选项：没有对错，只标出选中的一项
 */
public class DiscExamAdapter extends BaseAdapter {
	private List<Option> optionList;
	/**
	 * -1 means nothing is chosen yet.
	 */
	private int selectItem = -1;
	private Context context;

	public DiscExamAdapter(List<Option> optionList, Context context) {
		this.optionList = optionList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return optionList.size();
	}

	@Override
	public Object getItem(int position) {
		return optionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.option_item, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.tvOption);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView.setText(optionList.get(position).getOption());
		viewHolder.textView.setBackgroundResource(position == selectItem ? R.drawable.option_bg4 : R.drawable.option_bg1);
		return convertView;
	}

	class ViewHolder {
		TextView textView;
	}

	/**
	 * Only stored here; the rows change when the list is redrawn.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
}
