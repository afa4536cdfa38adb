/*
 * Lists past practice and exam records, one row per PracticeHistoryBean with date, time,
 * difficulty label, score and accuracy. The view holder is filled once per inflated view, and its
 * fields are rebound on every call.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.bean.PracticeHistoryBean;

import java.util.List;

/**
 * 练习/考试记录：日期、时间、难度、得分与正确率
 */
public class PracticeHistoryAdapter extends BaseAdapter {
	Context context;
	List<PracticeHistoryBean> pbList;
	/**
	 * The index is difficulty minus 1, for example difficulty 2 gives the second label.
	 */
	String[] difficulties = { "简单", "中等", "困难" };

	public PracticeHistoryAdapter(Context context, List<PracticeHistoryBean> pbList) {
		this.context = context;
		this.pbList = pbList;
	}

	@Override
	public int getCount() {
		return pbList.size();
	}

	@Override
	public Object getItem(int position) {
		return pbList.get(position);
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
			convertView = View.inflate(context, R.layout.practice_history_item, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvHistory_Date);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvHistory_Time);
			holder.tvDifficulty = (TextView) convertView.findViewById(R.id.tvHistory_Difficulty);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tvHistory_Score);
			holder.tvAccuracy = (TextView) convertView.findViewById(R.id.tvHistory_Accuracy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PracticeHistoryBean bean = pbList.get(position);
		holder.tvDate.setText(bean.getDate());
		holder.tvTime.setText(bean.getTime());
		// Difficulty runs from 1 to 3; exams have none and show no label.
		int difficulty = bean.getDifficulty();
		// Any value outside 1 to 3, such as 0, sets an empty label, so a recycled row never keeps
		// an old one.
		holder.tvDifficulty.setText(difficulty >= 1 && difficulty <= 3 ? difficulties[difficulty - 1] : "");
		holder.tvScore.setText("得分：" + bean.getScore());
		// Score and accuracy appear as the bean gives them, with only their label prefixed.
		holder.tvAccuracy.setText("正确率：" + bean.getAccuracy());
		return convertView;
	}

	class ViewHolder {
		TextView tvDate, tvTime, tvDifficulty, tvScore, tvAccuracy;
	}
}
