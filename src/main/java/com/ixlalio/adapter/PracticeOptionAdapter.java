/*
 * Renders practice-question options in single-select or multi-select mode and marks right and
 * wrong choices once the caller supplies a selection. Single-select mode reads the picked index
 * from setSelectItem. Multi-select mode reads the submitted values from setOptionChecks. Vibration
 * on a wrong answer happens only when the Music_Effect flag in the USER preferences is true, and
 * that flag defaults to true when it is absent.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.bean.Option;

import java.util.List;

public class PracticeOptionAdapter extends BaseAdapter{
    private List<Option> optionList;
    private int selectItem = -1;
    /**
     * An empty string means no multi-select answer has been submitted yet, so no row is coloured
     * in that mode.
     */
    private String checks = "";
    private Context context;
    private String answer;
    private boolean isMultiselect;
    SharedPreferences sp = null;
    public PracticeOptionAdapter(List<Option> optionList, Context context, String answer,boolean isMultiselect) {
        // The preferences are opened once here and read again on every bind that might vibrate.
        sp = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
        this.optionList = optionList;
        this.context = context;
        this.answer = answer;
        this.isMultiselect = isMultiselect;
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
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context,R.layout.practice_option_item,null);

            viewHolder.textView = (TextView) convertView.findViewById(R.id.tvOption);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView.setText(optionList.get(position).getOption());
        // In single-select mode the picked row gets option_bg2 when its value matches answer and
        // option_bg3 when it does not. After a pick, any other row matching answer gets
        // option_bg2, and the device vibrates because the pick missed.
        if (isMultiselect == false){
            if (position == selectItem){
                if (optionList.get(position).getValue().equals(answer)){
                    viewHolder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.option_bg2));
                }else{
                    viewHolder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.option_bg3));
                    if (sp.getBoolean("Music_Effect",true)){
                        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                    }
                }

            }else if (selectItem !=-1){
                if (optionList.get(position).getValue().equals(answer)){
                    viewHolder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.option_bg2));
                    if (sp.getBoolean("Music_Effect",true)){
                        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                    }

                }
            }
        }else {
            // answer holds comma-separated values, so A,C splits into A and C. Each row whose
            // value is one of these is marked option_bg2.
            String[] answers = answer.split(",");
            if (!checks.equals("")){
                // The whole strings are compared, so checks must list the same values in the same
                // order and format as answer. With answer A,C, a checks value of A,C matches,
                // while C,A counts as wrong and can trigger vibration. The check runs again on
                // every row bind.
                if (!checks.equals(answer)){
                    if (sp.getBoolean("Music_Effect",true)){
                        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                    }

                }
                for (int i=0;i<answers.length;i++){
                    if (optionList.get(position).getValue().equals(answers[i])){
                        viewHolder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.option_bg2));
                    }
                }
            }

        }

        return convertView;
    }

    class ViewHolder{
        TextView textView;
    }


    public void setSelectItem(int selectItem){
        this.selectItem = selectItem;
    }

    public void setOptionChecks(String checks){this.checks = checks;}
}
