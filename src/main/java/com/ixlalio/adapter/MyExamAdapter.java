/*
 * Binds Exam beans to exam_item rows and reuses row views through a holder kept in each view's
 * tag. Each row shows the exam name, a start-to-end date range and an action label chosen from the
 * exam's state and retake flag. The score and retake fields are always hidden.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.bean.Exam;
import com.ixlalio.util.CommonFunction;

import java.util.List;

/**
 * 我的考试适配器
 */

public class MyExamAdapter extends BaseAdapter {
    Context context;
    /**
     * The list is held by reference, so edits to it appear only after the owner calls
     * notifyDataSetChanged.
     */
    List<Exam> exam_list;

    public MyExamAdapter(Context context, List<Exam> exam_list) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row inflates the layout and stores its five TextViews in a holder. A recycled row
        // gets the holder back from its tag, so findViewById runs only once per row view.
        Myhold myhold = null;
        if (view == null) {
            myhold = new Myhold();
            view = View.inflate(context, R.layout.exam_item, null);
            myhold.tvName = (TextView) view.findViewById(R.id.tvExam_Name);
            myhold.tvScore = (TextView) view.findViewById(R.id.tvExam_Score);
            myhold.tvRetakeScore = (TextView) view.findViewById(R.id.tvExam_Numbers);
            myhold.tvTime = (TextView) view.findViewById(R.id.tvExam_Time);
            myhold.tvOperation = (TextView) view.findViewById(R.id.tvExam_Operate);
            view.setTag(myhold);
        } else {
            myhold = (Myhold) view.getTag();
        }
        myhold.tvName.setText(exam_list.get(i).getName());

        // Both timestamps use the same yyyy-MM-dd pattern and are joined by 至, which gives a
        // start-date至end-date label.
        myhold.tvTime.setText(CommonFunction.getStringTimeByLong(exam_list.get(i).getStartTime(), "yyyy-MM-dd") + "至" +
                CommonFunction.getStringTimeByLong(exam_list.get(i).getEndTime(),"yyyy-MM-dd"));
        //开考状态，结束状态

        myhold.tvRetakeScore.setVisibility(View.GONE);
        myhold.tvScore.setVisibility(View.GONE);

        // State 0 shows 继续考试. State 2 shows 参加重考 when isautoreexma is true and 查看成绩 otherwise. Any
        // other state falls back to 查看成绩.
        if(exam_list.get(i).getState()==0){
            myhold.tvOperation.setText("继续考试");
        }else if(exam_list.get(i).getState()==2){
            myhold.tvOperation.setText(exam_list.get(i).isautoreexma()?"参加重考":"查看成绩");
        }else {
            myhold.tvOperation.setText("查看成绩");
        }
        return view;
    }

    private class Myhold {
        TextView tvName;
        TextView tvScore;
        TextView tvRetakeScore;
        TextView tvTime;
        TextView tvOperation;
    }
}
