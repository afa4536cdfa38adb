/*
 * Shows the options of one exam question as radio_listview rows, numbering each option from 1 and
 * choosing its control from the option's answer type. Rows are recycled through a ViewHolder tag,
 * and the question text is reset on each bind. Answer type 2 makes the row show a check box, while
 * any other type sets up the radio button.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.bean.ExamQuestionValue;

import java.util.List;

/**
 * ExamQuestionValue的选项列表
 * 
 *
 */
public class ExamQuestionValueAdapter extends BaseAdapter {
	Context context;
	List<ExamQuestionValue> qvList;

	public ExamQuestionValueAdapter(Context context, List<ExamQuestionValue> qvList) {
		this.context = context;
		this.qvList = qvList;
	}

	@Override
	public int getCount() {
		return qvList.size();
	}

	@Override
	public Object getItem(int position) {
		return qvList.get(position);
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
			convertView = convertView.inflate(context, R.layout.radio_listview, null);
			viewHolder.tvQuestion = (TextView) convertView.findViewById(R.id.tvCase_Question);
			viewHolder.rbtnCheck = (RadioButton) convertView.findViewById(R.id.rbtnCk_CaseResult);
			viewHolder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbCk_CaseResult);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvQuestion.setVisibility(View.VISIBLE);
		// Numbering is position plus one, so the third option reads "3." followed by its option
		// text.
		viewHolder.tvQuestion.setText((position + 1) + "." + qvList.get(position).getOptionText());

		if (qvList.get(position).getAnswerType() == 2) {
			viewHolder.rbtnCheck.setVisibility(View.GONE);
			viewHolder.cbCheck.setVisibility(View.VISIBLE);
			// A focusable compound button inside a list row takes the touch focus, so turning
			// focus off lets the list row itself receive item clicks.
			viewHolder.cbCheck.setFocusable(false);
			viewHolder.cbCheck.setId(position);
		} else {
			viewHolder.rbtnCheck.setFocusable(false);
			viewHolder.rbtnCheck.setId(position);
		}

		return convertView;
	}

	private class ViewHolder {
		RadioButton rbtnCheck;
		TextView tvQuestion;
		CheckBox cbCheck;
	}
}
