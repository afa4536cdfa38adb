/*
 * Shows evaluation rows, each with an icon, a name and a detail text. Row data comes from mapList
 * and icons come from the parallel array res. Entry i of each belongs to row i, so res must have
 * at least as many entries as mapList.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalio.R;

import java.util.List;
import java.util.Map;

public class EvaluationAdapter extends BaseAdapter {
    private Context context;
    private int[] res;
    private List<Map<String, Object>> mapList;

    public EvaluationAdapter(Context context, List<Map<String, Object>> mapList, int[] res) {
        this.context = context;
        this.mapList = mapList;
        this.res = res;
    }

    @Override
    public int getCount() {
        return mapList.size();
    }

    @Override
    public Object getItem(int position) {
        return mapList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.evaluation_item,null);
            viewHolder.imgShow = (ImageView) convertView.findViewById(R.id.imgShow);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // res[position] is a drawable resource id; if res is shorter than mapList, this throws
        // ArrayIndexOutOfBoundsException.
        viewHolder.imgShow.setImageDrawable(context.getResources().getDrawable(res[position]));
        // Each map needs non-null "name" and "detail" values, and any Object is shown through its
        // toString.
        viewHolder.tvName.setText(mapList.get(position).get("name").toString());
        viewHolder.tvDetail.setText(mapList.get(position).get("detail").toString());
        return convertView;
    }

    class ViewHolder{
        ImageView imgShow;
        TextView tvName;
        TextView tvDetail;
    }
}
