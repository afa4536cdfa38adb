/*
 * Shows a ranking list whose right-hand column depends on the type passed in. Each row shows the
 * user's name, a 1-based rank taken from the list position and a photo. The photo is loaded
 * through a Volley ImageLoader backed by a BitmapCache. Tapping the photo opens OthersInfo for
 * that row's user.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixlalio.R;
import com.ixlalio.activity.OthersInfo;
import com.ixlalio.bean.Rank;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.ImageUtils;

import java.util.List;

/**
 * 排名适配器(可切换多种排行榜：等级、金币){1:等级，2：金币}
 */

public class RankingAdapter extends BaseAdapter {
    private Context context;
    private List<Rank> rankList;
    private int type;
    private ImageLoader mImageLoader;
    public RankingAdapter(Context context,List<Rank> rankList,int type){
        // Each adapter builds its own request queue and image loader, and all of its rows share
        // them.
        RequestQueue mQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
        this.context = context;
        this.rankList = rankList;
        this.type = type;
    }


    @Override
    public int getCount() {
        return rankList.size();
    }

    @Override
    public Object getItem(int i) {
        return rankList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null){
            viewHolder = new ViewHolder();
            view = View.inflate(context,R.layout.rank_item,null);

            viewHolder.imgPhoto = (ImageView) view.findViewById(R.id.imgRankPhoto);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tvRankItem_Name);
            viewHolder.tvRight = (TextView) view.findViewById(R.id.tvRankItem_Right);
            viewHolder.tvRanking = (TextView) view.findViewById(R.id.tvRankItem_Ranking);

            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.tvName.setText(rankList.get(i).getName());
        // Type 1 gives LV.<level>, type 2 gives 金币：<gold>, and any other value gives 胜场:<wins>.
        if (type == 1){
            viewHolder.tvRight.setText("LV."+rankList.get(i).getLevel());
        }else if (type == 2){
            viewHolder.tvRight.setText("金币："+rankList.get(i).getGold());
        }else {
            viewHolder.tvRight.setText("胜场:"+rankList.get(i).getWin_num());
        }

        // The rank comes from the position, not from the bean. Index 0 shows No.1, so the order of
        // the list is the displayed ranking.
        viewHolder.tvRanking.setText("No."+(i+1));
        // The image URL is HttpUrl.SystemIP followed by the bean's photo value, and default_point
        // is the drawable passed along with it.
        ImageUtils.displayImg(viewHolder.imgPhoto, context, HttpUrl.SystemIP + rankList.get(i).getPhoto(), mImageLoader, R.drawable.default_point);

        // The listener is replaced on every bind, so a recycled row always opens the user now at
        // position i. The id extra is what OthersInfo receives.
        viewHolder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OthersInfo.class);
                intent.putExtra("id",rankList.get(i).getId());
                context.startActivity(intent);
            }
        });
        return view;
    }

    class ViewHolder{
        TextView tvName;
        TextView tvRight;
        TextView tvRanking;
        ImageView imgPhoto;
    }
}
