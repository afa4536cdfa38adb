/*
 * Shows contributed questions as rows with a title, a time, a contributor, a picture marker and a
 * checkbox shown in selection mode. getView binds each row from cbList, sets the marker when the
 * bean has a picture path, and keeps the checkbox and the bean's checked flag in step. Each
 * checkbox change writes the flag into its bean and passes that bean to OnShowItemClickListener,
 * which the activity sets through setOnShowItemClickListener.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixlalio.R;
import com.ixlalio.bean.ContributionBean;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.BitmapCache;

import java.util.List;

public class ContributionAdapter extends BaseAdapter {
    Context context;
    private ImageLoader mImageLoader;
    private List<ContributionBean> cbList;
    /**
     * It is called without a null check on every checkbox change, including changes made while
     * binding, so it must be set before rows are shown.
     */
    private OnShowItemClickListener onShowItemClickListener;


    public ContributionAdapter(Context context, List<ContributionBean> cbList) {
        RequestQueue mQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
        this.context = context;
        this.cbList = cbList;
    }

    /************************************************************************************
     * 定义一个接口，公布出去 在Activity中操作
     ************************************************************************************/
    public interface OnShowItemClickListener {
        public void onShowItemClick(ContributionBean cb);
    }

    /************************************************************************************
     * 供Activity调用的方法
     ************************************************************************************/
    public void setOnShowItemClickListener(
            OnShowItemClickListener onShowItemClickListener) {
        this.onShowItemClickListener = onShowItemClickListener;
    }

    @Override
    public int getCount() {
        return cbList.size();
    }

    @Override
    public Object getItem(int position) {
        return cbList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.contribution_item, null);
            holder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tvContribution_Item_Title);
            holder.tvTime = (TextView) convertView
                    .findViewById(R.id.tvContribution_Item_Time);
            holder.tvOther = (TextView) convertView
                    .findViewById(R.id.tvContribution_Item_Other);
            holder.img = (ImageView) convertView
                    .findViewById(R.id.imgContribution_Item);
            holder.imgType = (ImageView) convertView
                    .findViewById(R.id.imgType);
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.simple_item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ContributionBean cb = cbList.get(position);
        holder.tvTitle.setText(cb.getTitle());
        holder.tvTime.setText(cb.getInsertTime());
        holder.tvOther.setText(cb.getContributor());
        // A question without a picture has "" (no "img" in the reply) or "null" (a JSON null);
        // getImg must never itself be null.
        if (!cb.getImg().equals("") && !cb.getImg().equals("null")) {
            System.out.println(HttpUrl.SystemIP + cb.getImg());
            // A picture path only turns on the type_img marker; the picture itself is not loaded
            // here.
            holder.imgType.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.type_img));
        } else {
            // The marker is cleared explicitly, because a recycled row may still show the marker
            // of its previous item.
            holder.imgType.setImageDrawable(null);
        }
        // isShow decides whether the row is in selection mode and shows its checkbox.
        if (cb.isShow()) {
            holder.cbSelect.setVisibility(View.VISIBLE);
        } else {
            holder.cbSelect.setVisibility(View.GONE);
        }
        // This must come before setChecked below. A recycled checkbox still carries the previous
        // row's listener, which would otherwise write the new state into the previous bean. In
        // this order, a state change from setChecked reaches the listener with this row's own
        // bean.
        holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Writes the box state into the bean so it survives recycling; the bean is then
                // reported whether it was checked or unchecked.
                if (isChecked) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
                onShowItemClickListener.onShowItemClick(cb);
            }
        });
        // Restores the bean's state. On a recycled box whose state differs, this fires the
        // listener above.
        holder.cbSelect.setChecked(cb.isChecked());

        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvOther;
        ImageView img;
        ImageView imgType;
        CheckBox cbSelect;
    }
}
