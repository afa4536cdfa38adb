/*
 * Binds a list of Exam beans to exam_item rows for a ListView, one row per list element. getView
 * inflates a row only when no recycled view is passed, caches its six TextViews in a Myhold stored
 * as the view's tag, and on every call rewrites all six texts from the exam at that position.
 * Because every text is rewritten, a recycled row never keeps another exam's values. The list
 * passed to the constructor is held by reference, not copied.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixlalio.R;
import com.ixlalio.bean.Exam;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.CommonFunction;

import java.util.List;

/**
 * 我的考试adapter
 * 
 */
public class ExamAdapter extends BaseAdapter {
	Context context;
	ImageLoader imageLoader;
	RequestQueue queue;
	List<Exam> exam_list;

	/**
	 * The constructor builds a Volley request queue and an ImageLoader backed by a BitmapCache for
	 * this adapter instance.
	 */
	public ExamAdapter(Context context, List<Exam> exam_list) {
		queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache());
		this.context = context;
		this.exam_list = exam_list;
	}

	@Override
	public int getCount() {
		return exam_list.size();
	}

	@Override
	public Object getItem(int position) {
		return exam_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Myhold myhold = null;
		if (convertView == null) {
			myhold = new Myhold();
			// inflate is View's static method, so calling it through the still-null convertView is
			// legal in Java and returns a new row.
			convertView = convertView.inflate(context, R.layout.exam_item, null);
			myhold.tvName = (TextView) convertView.findViewById(R.id.tvExam_Name);
			myhold.tvTime = (TextView) convertView.findViewById(R.id.tvExam_Time);
			myhold.tvNumbers = (TextView) convertView.findViewById(R.id.tvExam_Numbers);
			myhold.tvScore = (TextView) convertView.findViewById(R.id.tvExam_Score);
			myhold.tvReStart = (TextView) convertView.findViewById(R.id.tvExam_ReStart);
			myhold.tvOperate = (TextView) convertView.findViewById(R.id.tvExam_Operate);
			convertView.setTag(myhold);
		} else {
			myhold = (Myhold) convertView.getTag();
		}
		myhold.tvName.setText(exam_list.get(position).getName());
		// The line reads "<start>至<end>/<minutes>分钟", with both times formatted as yyyy-MM-dd by
		// CommonFunction.getStringTimeByLong.
		myhold.tvTime.setText(CommonFunction.getStringTimeByLong(exam_list.get(position).getStartTime(), "yyyy-MM-dd") + "至"
				+ CommonFunction.getStringTimeByLong(exam_list.get(position).getEndTime(), "yyyy-MM-dd") + "/"
				+ exam_list.get(position).getMinutes() + "分钟");
		myhold.tvNumbers.setText("题数：" + exam_list.get(position).getAllNum());
		myhold.tvScore.setText(
				"总分/及格线：" + exam_list.get(position).getTotalScore() + "/" + exam_list.get(position).getPassScore());
		// A reused row gets its label's colour back: black, or red for no retake.
		if (exam_list.get(position).isautoreexma()) {
			myhold.tvReStart.setText("【可以重考】");
			myhold.tvReStart.setTextColor(context.getResources().getColor(R.color.black));
		} else {
			myhold.tvReStart.setText("【不能重考】");
			myhold.tvReStart.setTextColor(context.getResources().getColor(R.color.red));
		}
		// The action label is fixed and does not depend on the exam's data.
		myhold.tvOperate.setText("进入考试");
		return convertView;
	}

	private class Myhold {
		TextView tvName, tvTime, tvNumbers, tvScore, tvReStart, tvOperate;
	}
}
