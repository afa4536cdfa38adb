/*
 * Lists one page of yes/no questions for a Holland test, where hldList holds the pages and index
 * picks the page this adapter shows. Each row shows the question with a running number and the
 * fixed options "A.是" and "B.否". Two checked-change listeners keep the row's two radio buttons
 * exclusive.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.bean.HldExam;

import java.util.List;

/**
 * 霍兰德测试adapter
 * 
 *
 */
public class HldExamAdapter extends BaseAdapter {
	Context context;
	List<List<HldExam>> hldList;
	/**
	 * Fixed at construction; getCount, getItem and getView read only hldList.get(index).
	 */
	int index;

	public HldExamAdapter(Context context, List<List<HldExam>> hldList, int index ){
		this.context=context;
		this.hldList=hldList;
		this.index=index;
	}
	@Override
	public int getCount() {
		return hldList.get(index).size();
	}

	@Override
	public Object getItem(int position) {
		return hldList.get(index).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Declared final so the listener classes below can refer to this row's holder.
		final Myhold myhold;
		if (view == null) {
			myhold = new Myhold();
			view = view.inflate(context, R.layout.hldexam_item, null);
			myhold.tvQuestion = (TextView) view.findViewById(R.id.tvHld_Exam_Question);
			myhold.tvOption1 = (TextView) view.findViewById(R.id.tvHld_Option1);
			myhold.tvOption2 = (TextView) view.findViewById(R.id.tvHld_Option2);
			myhold.rb1 = (RadioButton) view.findViewById(R.id.rbtnCk_Hld1);
			myhold.rb2 = (RadioButton) view.findViewById(R.id.rbtnCk_Hld2);
			myhold.rg = (RadioGroup) view.findViewById(R.id.rgHld);
			view.setTag(myhold);
		} else {
			myhold = (Myhold) view.getTag();
		}
		myhold.tvQuestion
				.setText((index * 10 + position + 1) + "." + hldList.get(index).get(position).getQuestion());
		
		myhold.tvOption1.setText("A.是");
		myhold.tvOption2.setText("B.否");
		// Checking one button unchecks the other; both listeners are installed again on every
		// bind, replacing those left from the view's earlier row.
		myhold.rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					myhold.rb2.setChecked(false);
				}
			}
		});
		myhold.rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					myhold.rb1.setChecked(false);
				}
			}
		});
		return view;
	}

	private class Myhold {
		TextView tvQuestion, tvOption1, tvOption2;
		RadioButton rb1, rb2;
		RadioGroup rg;
	}
}
