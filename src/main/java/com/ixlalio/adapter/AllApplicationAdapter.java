/*
 * Shows apps as rows of an icon, a name and a check button, and reports taps on that button
 * through onAllAppCheckListener with the row position. Each AllAppBean supplies the name and a
 * drawable resource id for its icon.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalio.R;
import com.ixlalio.bean.AllAppBean;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class AllApplicationAdapter extends BaseAdapter {

    private Context context;
    private List<AllAppBean> allAppBeanList;
    FinalDb db;
    /**
     * Set through setonAllAppCheckShowListener. Rows bound while it is null get no click handler
     * from getView, so it has to be set before the list first draws.
     */
    private onAllAppCheckListener onallappCheckListener;

    public AllApplicationAdapter(Context context, List<AllAppBean> allAppBeanList) {
        this.context = context;
        this.allAppBeanList = allAppBeanList;
        db = FinalDb.create(context, "app.db");
    }

    public void setonAllAppCheckShowListener(onAllAppCheckListener onAllAppCheckListener) {
        onallappCheckListener = onAllAppCheckListener;
    }

    public interface onAllAppCheckListener {
        public void checkShow(int postion);
    }

    @Override
    public int getCount() {
        return allAppBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return allAppBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.app_item, null);
            viewHolder.imgCheck = (ImageButton) convertView.findViewById(R.id.imgCheck);
            viewHolder.imgShow = (ImageView) convertView.findViewById(R.id.imgShow);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(allAppBeanList.get(position).getName());
        // The bean's getResources returns a drawable resource id, which is loaded here from the
        // app's resources.
        viewHolder.imgShow.setImageDrawable(context.getResources().getDrawable(allAppBeanList.get(position).getResources()));
        if (onallappCheckListener != null) {
            viewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the bound position, which the listener can use to look up the bean in
                    // its own list.
                    onallappCheckListener.checkShow(position);
                }
            });
        }
        return convertView;
    }


    class ViewHolder {
        ImageButton imgCheck;
        ImageView imgShow;
        TextView tvName;
    }
}
