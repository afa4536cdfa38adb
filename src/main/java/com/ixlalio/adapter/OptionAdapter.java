/*
 * Renders the answer options for one question and, once a choice is recorded, colours the chosen
 * option and the correct one. The caller passes the picked index to setSelectItem and then
 * refreshes the list. getView then redraws every row against the stored answer string, and it
 * vibrates the device when the pick is wrong.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.bean.Option;

import java.util.List;

public class OptionAdapter extends BaseAdapter{
    private List<Option> optionList;
    /**
     * -1 means nothing has been picked yet. While it stays -1, no row is given a coloured
     * background.
     */
    private int selectItem = -1;
    private Context context;
    private String answer;

    public OptionAdapter(List<Option> optionList, Context context, String answer) {
        this.optionList = optionList;
        this.context = context;
        this.answer = answer;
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
            convertView = View.inflate(context,R.layout.option_item,null);

            viewHolder.textView = (TextView) convertView.findViewById(R.id.tvOption);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView.setText(optionList.get(position).getOption());
        // The picked row turns fillet_green when its value equals answer. Otherwise it turns
        // fillet_red and the device vibrates for 500 ms.
        if (position == selectItem){
            if (optionList.get(position).getValue().equals(answer)){
                viewHolder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fillet_green));
            }else{
                viewHolder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fillet_red));
                Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }
        }else if (selectItem !=-1){
            if (optionList.get(position).getValue().equals(answer)){
                viewHolder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fillet_green));
                Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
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
}
