/*
 * Renders graded exam questions, where each list element holds one question's options and the
 * first option carries the question-level data: name, right flag, standard and chosen answers, and
 * tip. getView marks the title with a check or delete icon and turns comma-separated 1-based
 * answer numbers into letters. It then fills a nested ListView with the lettered options and sizes
 * that list afterwards through CommonFunction.setListViewHeightBasedOnChildren.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.bean.ExamQuestionValue;
import com.ixlalio.util.CommonFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * ExamQuestionValue选项显示
 * 
 */
public class ExamResultAdapter extends BaseAdapter {
	Context context;
	List<List<ExamQuestionValue>> qvTwoList;

	/**
	 * Letters for option numbers 1 to 8, so answer numbers must stay between 1 and 8 and a
	 * question can list at most eight options.
	 */
	String[] optionIndex = { "A", "B", "C", "D", "E", "F", "G", "H" };

	public ExamResultAdapter(Context context, List<List<ExamQuestionValue>> qvTwoList) {
		this.context = context;
		this.qvTwoList = qvTwoList;
	}

	@Override
	public int getCount() {
		return qvTwoList.size();
	}

	@Override
	public Object getItem(int position) {
		return qvTwoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Myhold myhold = null;
		if (view == null) {
			myhold = new Myhold();
			view = view.inflate(context, R.layout.exam_result_item, null);

			myhold.tvName = (TextView) view.findViewById(R.id.tvName);
			myhold.tvStaAns = (TextView) view.findViewById(R.id.tvStaAns);
			myhold.tvMyAns = (TextView) view.findViewById(R.id.tvMyAns);
			myhold.tvTip = (TextView) view.findViewById(R.id.tvTip);
			myhold.lv = (ListView) view.findViewById(R.id.lvfsvOptions);
			view.setTag(myhold);
		} else {
			myhold = (Myhold) view.getTag();
		}

		// Each inner list must be non-empty, since all question-level data is taken from element
		// 0.
		myhold.tvName.setText((position + 1) + "." + qvTwoList.get(position).get(0).getName());
		if(qvTwoList.get(position).get(0).isRight()){
			//正确
			Drawable drawable = context.getResources().getDrawable(R.drawable.check);
			// setCompoundDrawables draws nothing without bounds, so the icon is first given its
			// own minimum size.
			drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
			myhold.tvName.setCompoundDrawables(drawable, null, null, null);
		}else{
			//错误
			Drawable drawable = context.getResources().getDrawable(android.R.drawable.ic_delete);
			drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
			myhold.tvName.setCompoundDrawables(drawable, null, null, null);
		}
		// Example: a standard answer "1,3" appends "A、" then "C、", and the substring below drops
		// the final separator so the row shows "A、C".
		String[] stas = qvTwoList.get(position).get(0).getStaAns().split(",");
		StringBuilder sb = new StringBuilder();
		for (String s : stas) {
			int index = Integer.parseInt(s);
			sb.append(optionIndex[index - 1] + "、");
		}
		myhold.tvStaAns.setText(sb.toString().substring(0, sb.toString().length() - 1));

		String[] mys = qvTwoList.get(position).get(0).getMyAns().split(",");
		StringBuilder sbMy = new StringBuilder();
		for (String s : mys) {
			int index = Integer.parseInt(s);
			// A chosen number of 0 marks an unanswered question, so "0" shows as "未作答" instead of
			// a letter.
			if(index==0){
				sbMy.append("未作答、");
			}else{
				sbMy.append(optionIndex[index - 1] + "、");
			}
		}
		myhold.tvMyAns.setText(sbMy.toString().substring(0, sbMy.toString().length() - 1));

		myhold.tvTip.setText(qvTwoList.get(position).get(0).getTip());

		List<String> strs = new ArrayList<String>();
		List<ExamQuestionValue> qvList = qvTwoList.get(position);
		for (int i = 0; i < qvList.size(); i++) {
			strs.add(optionIndex[i] + ". " + qvList.get(i).getOptionText());
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				strs);
		myhold.lv.setAdapter(arrayAdapter);
		// Runs after setAdapter, so the nested list's height is computed from this question's
		// options.
		CommonFunction.setListViewHeightBasedOnChildren(myhold.lv);
		return view;
	}

	private class Myhold {
		TextView tvName, tvStaAns, tvMyAns, tvTip;
		ListView lv;
	}
}
