/*
 * Shows a finished practice as one row per question. Each row has the question's number and text
 * with a check or delete icon, the right and chosen answers as letters, the score, and an inner
 * list of all options. Question-level fields come from element 0 of that question's option list.
 * letters() turns the answer ids into option letters.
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
import com.ixlalio.bean.PracticeBean;
import com.ixlalio.util.CommonFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习结果：每题一行，题目、对错、正确答案、我的答案与全部选项
 */
public class FragmentPracticeAdapter extends BaseAdapter {
	Context context;
	/**
	 * Each inner list holds one question's options. Element 0 also carries the question-level
	 * fields, so no inner list may be empty.
	 */
	List<List<PracticeBean>> practiceTwoList;

	/**
	 * Letters follow option order, so a question can have at most eight options here.
	 */
	String[] optionIndex = { "A", "B", "C", "D", "E", "F", "G", "H" };

	public FragmentPracticeAdapter(Context context, List<List<PracticeBean>> practiceTwoList) {
		this.context = context;
		this.practiceTwoList = practiceTwoList;
	}

	@Override
	public int getCount() {
		return practiceTwoList.size();
	}

	@Override
	public Object getItem(int position) {
		return practiceTwoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Myhold myhold;
		if (view == null) {
			myhold = new Myhold();
			view = View.inflate(context, R.layout.exam_result_item, null);
			myhold.tvName = (TextView) view.findViewById(R.id.tvName);
			myhold.tvStaAns = (TextView) view.findViewById(R.id.tvStaAns);
			myhold.tvMyAns = (TextView) view.findViewById(R.id.tvMyAns);
			myhold.tvTip = (TextView) view.findViewById(R.id.tvTip);
			myhold.lv = (ListView) view.findViewById(R.id.lvfsvOptions);
			view.setTag(myhold);
		} else {
			myhold = (Myhold) view.getTag();
		}
		List<PracticeBean> options = practiceTwoList.get(position);
		PracticeBean first = options.get(0);
		// Numbering starts at 1: position 0 shows as "1.".
		myhold.tvName.setText((position + 1) + "." + first.getQuestion());
		// A question scores above 0 only when answered right.
		Drawable drawable = context.getResources().getDrawable(
				first.getMyScore() > 0 ? R.drawable.check : android.R.drawable.ic_delete);
		// setCompoundDrawables needs bounds already set on the drawable, so they are set to its
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		myhold.tvName.setCompoundDrawables(drawable, null, null, null);
		myhold.tvStaAns.setText(letters(options, first.getRightAnswer()));
		myhold.tvMyAns.setText(letters(options, first.getMyAnswer()));
		myhold.tvTip.setText("得分：" + first.getMyScore());

		List<String> strs = new ArrayList<String>();
		// The option strings and the inner ArrayAdapter are rebuilt on every bind, so recycled
		// rows never show another question's options.
		for (int i = 0; i < options.size(); i++) {
			strs.add(optionIndex[i] + ". " + options.get(i).getOptionTitle());
		}
		myhold.lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, strs));
		// This call follows setAdapter so the helper works on this row's options.
		CommonFunction.setListViewHeightBasedOnChildren(myhold.lv);
		return view;
	}

	/**
	 * Answers are option ids joined by commas; each becomes its option's letter, e.g. "7,9" over
	 * options 7, 8, 9 gives "A、C". No matching option gives "未作答".
	 */
	private String letters(List<PracticeBean> options, String answer) {
		StringBuilder sb = new StringBuilder();
		// Each id is trimmed before comparing, so "7, 9" matches the same way as "7,9". Letters
		// come out in the answer's order, not the options' order.
		for (String id : answer.split(",")) {
			for (int i = 0; i < options.size(); i++) {
				if (id.trim().equals(String.valueOf(options.get(i).getOptionId()))) {
					sb.append(sb.length() > 0 ? "、" : "").append(optionIndex[i]);
				}
			}
		}
		return sb.length() > 0 ? sb.toString() : "未作答";
	}

	private class Myhold {
		TextView tvName, tvStaAns, tvMyAns, tvTip;
		ListView lv;
	}
}
