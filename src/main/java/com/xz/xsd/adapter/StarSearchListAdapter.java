/*
 * Binds HomeStar search results to rows of list_search_star_cell. Each row shows the name, the
 * recommendation text and at most the first tag with its icon. getView inflates a row once and
 * keeps its views in a ViewHolder held as the row's tag. It rebinds all fields on each call.
 * setStarList swaps the list and redraws it.
 */
package com.xz.xsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xz.xsd.R;
import com.xz.xsd.common.Bean.home.HomeStar;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class StarSearchListAdapter extends BaseAdapter {
    /**
     * A null list shows no rows.
     */
    private ArrayList<HomeStar> starList = null;
    private LayoutInflater inflater;
    private Context context;

    public StarSearchListAdapter(ArrayList<HomeStar> starList, Context context) {
        this.starList = starList;

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return starList == null ? 0 : starList.size();
    }

    @Override
    public Object getItem(int position) {
        return starList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        // A fresh row gets a new holder; a recycled row reuses the holder found in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_search_star_cell, null);
            view.setTag(viewHolder);

            viewHolder.nameTxt = view.findViewById(R.id.txt_name);
            viewHolder.tag1Txt = view.findViewById(R.id.txt_tag_1);
            viewHolder.tag1ImgView = view.findViewById(R.id.img_tag_1);
            viewHolder.recommendTxt = view.findViewById(R.id.txt_recommend);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        HomeStar star = starList.get(position);
        viewHolder.nameTxt.setText(star.getName());
        viewHolder.recommendTxt.setText(star.getRecommendInfo());

        // Stays null unless a first tag is found; a null or blank tag string skips the split
        // entirely.
        String tag1 = null;
        if (StringUtils.isNotBlank(star.getTags())) {
            String[] tagArray = star.getTags().split(";");
            // The length check covers strings such as ";" that split into an empty array.
            if (tagArray.length > 0) {
                tag1 = tagArray[0];
            }
        }
        // Both tag views are hidden when the first tag is blank. For example, ";x" yields "" and
        // hides them, while "a;b" shows "a". Visibility is set in both branches because rows are
        // recycled.
        if (StringUtils.isBlank(tag1)) {
            viewHolder.tag1Txt.setVisibility(View.GONE);
            viewHolder.tag1ImgView.setVisibility(View.GONE);
        } else {
            viewHolder.tag1Txt.setVisibility(View.VISIBLE);
            viewHolder.tag1ImgView.setVisibility(View.VISIBLE);
            viewHolder.tag1Txt.setText(tag1);
        }

        return view;
    }

    public void setStarList(ArrayList<HomeStar> starList) {
        this.starList = starList;
        // Makes the ListView requery the count and rebind its rows.
        notifyDataSetChanged();
    }

    public ArrayList<HomeStar> getStarList() {
        return starList;
    }

    private class ViewHolder {
        TextView nameTxt;
        TextView tag1Txt;
        ImageView tag1ImgView;
        TextView recommendTxt;
    }

}
