/*
 * Shows the answer options of a case question as radio rows, each option either text or a picture.
 * strlist holds one string per option. An option containing "img" is treated as markup with an
 * image path between double quotes, and that image is loaded with a Volley ImageLoader from
 * HttpUrl.HOST. Any other option is shown as plain text.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixlalio.R;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.BitmapCache;
import com.ixlalio.util.ImageUtils;

import java.util.List;

public class CaseExamAdapter extends BaseAdapter {
    Context context;
    private ImageLoader mImageLoader;
    List<String> strlist;

    public CaseExamAdapter(Context context, List<String> strlist) {
        RequestQueue mQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
        this.context = context;
        this.strlist = strlist;
    }

    @Override
    public int getCount() {
        return strlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the option string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.radio_listview, null);
            holder.tvQuestion = (TextView) convertView.findViewById(R.id.tvCase_Question);
            holder.imgQuestion = (ImageView) convertView.findViewById(R.id.imgCase_Question);
            holder.rbtnCheck = (RadioButton) convertView.findViewById(R.id.rbtnCk_CaseResult);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String question = strlist.get(position);
        if (question.contains("img")) {//显示图片
            // Takes the text between the first and last double quote and drops the first quote
            // plus the two characters after it. For <img src="../p/a.png"> that leaves "/p/a.png",
            // which is appended to HttpUrl.HOST. If the last quote comes less than three
            // characters after the first, substring throws.
            int start = question.indexOf("\"");
            int end = question.lastIndexOf("\"");
            question = question.substring(start + 3, end);
            // Both visibilities are set in each branch, because a recycled row may have shown the
            // other kind of option.
            holder.tvQuestion.setVisibility(View.GONE);
            holder.imgQuestion.setVisibility(View.VISIBLE);
            ImageUtils.displayImg(holder.imgQuestion, context, HttpUrl.HOST + question, mImageLoader);
        } else {
            holder.tvQuestion.setVisibility(View.VISIBLE);
            holder.imgQuestion.setVisibility(View.GONE);
            holder.tvQuestion.setText(question);
        }
        // A focusable child inside a row stops ListView from delivering item clicks, so turning
        // focus off lets the row click reach the list.
        holder.rbtnCheck.setFocusable(false);// 不抢占列表项的焦点
        // This replaces the layout id, so the radio button's view id becomes the row position. The
        // holder keeps its own reference, so recycled rows still reach the button.
        holder.rbtnCheck.setId(position);// 给每个RadioButton设置ID值为position
        return convertView;
    }

    class ViewHolder {
        TextView tvQuestion;
        ImageView imgQuestion;
        RadioButton rbtnCheck;
    }
}
