/*
 * Binds a list of CollectStar records to ListView rows built from list_collect_cell. Each row
 * shows an avatar, a name, up to three tags and the lower of two service prices. getView inflates
 * a row once and caches its child views in a ViewHolder stored as the row's tag. It then rebinds
 * every field on each call, so a recycled row shows no stale data. Each row's collect text view
 * carries its position as a tag and routes clicks through this adapter's onClick to the listener
 * from setOnCollectClickListener, which must be set before any click arrives.
 */
package com.xz.xsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.xz.xsd.R;
import com.xz.xsd.common.Bean.collect.CollectStar;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class CollectListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Null is allowed and reads as an empty list in getCount.
     */
    private ArrayList<CollectStar> collectStarList = null;
    private LayoutInflater inflater;
    private Context context;
    private IOnCollectClickListener collectClickListener;

    public CollectListAdapter(ArrayList<CollectStar> collectStarList, Context context) {
        this.collectStarList = collectStarList;

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnCollectClickListener(IOnCollectClickListener collectClickListener) {
        this.collectClickListener = collectClickListener;
    }

    @Override
    public int getCount() {
        return collectStarList == null ? 0 : collectStarList.size();
    }

    @Override
    public Object getItem(int position) {
        return collectStarList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an id moves to another star when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        // A null convertView means no row is being recycled; otherwise its tag already holds the
        // ViewHolder set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_collect_cell, null);
            view.setTag(viewHolder);

            viewHolder.avatarImageView = view.findViewById(R.id.img_avatar);
            viewHolder.nameTxt = view.findViewById(R.id.txt_name);
            viewHolder.tagTxtArray[0] = view.findViewById(R.id.txt_tag_1);
            viewHolder.tagTxtArray[1] = view.findViewById(R.id.txt_tag_2);
            viewHolder.tagTxtArray[2] = view.findViewById(R.id.txt_tag_3);
            viewHolder.tagIconImgArray[0] = view.findViewById(R.id.img_tag_1);
            viewHolder.tagIconImgArray[1] = view.findViewById(R.id.img_tag_2);
            viewHolder.tagIconImgArray[2] = view.findViewById(R.id.img_tag_3);
            viewHolder.minPriceTxt = view.findViewById(R.id.txt_min_price);
            viewHolder.collectTxt = view.findViewById(R.id.txt_collect);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        CollectStar collectStar = collectStarList.get(position);
        viewHolder.nameTxt.setText(collectStar.getName());
        // Tags arrive as one ';'-separated string; a null or blank value leaves this array empty,
        // so all three slots are hidden.
        String[] tags = new String[0];
        if (StringUtils.isNotBlank(collectStar.getTags())) {
            tags = collectStar.getTags().split(";");
        }
        // Every one of the three fixed slots is shown or hidden on each bind, because a recycled
        // row keeps its old visibility. For example, "a;b" fills slots 1 and 2 and hides slot 3,
        // and any tags after the third are dropped.
        for (int i = 0; i < 3; i++) {
            if (i < tags.length) {
                viewHolder.tagTxtArray[i].setVisibility(View.VISIBLE);
                viewHolder.tagIconImgArray[i].setVisibility(View.VISIBLE);
                viewHolder.tagTxtArray[i].setText(tags[i]);
            } else {
                viewHolder.tagTxtArray[i].setVisibility(View.GONE);
                viewHolder.tagIconImgArray[i].setVisibility(View.GONE);
            }
        }
        // The cheaper of the two service prices is shown, divided by 100 and truncated to whole
        // units. For example, A 29900 and B 19950 pick 19950, which becomes 199.5 and then
        // "￥199起".
        Long price = collectStar.getServiceAPrice();
        if (collectStar.getServiceAPrice() > collectStar.getServiceBPrice()) {
            price = collectStar.getServiceBPrice();
        }
        viewHolder.minPriceTxt.setText(String.format("￥%s起", (int) (price / 100f)));
        Picasso.get().load(collectStar.getAvatar()).into(viewHolder.avatarImageView);
        // The position is reset on each bind because the view may come from another row; onClick
        // reads it back to name the row.
        viewHolder.collectTxt.setTag(position);
        viewHolder.collectTxt.setOnClickListener(this);

        return view;
    }

    public void setCollectStarList(ArrayList<CollectStar> collectStarList) {
        this.collectStarList = collectStarList;
        // Makes the ListView requery getCount and rebind its visible rows against the new list.
        notifyDataSetChanged();
    }

    public ArrayList<CollectStar> getCollectStarList() {
        return collectStarList;
    }

    @Override
    public void onClick(View view) {
        // The tag is the row position written in getView.
        Integer position = (Integer) view.getTag();
        collectClickListener.onClick(view, position);
    }

    /**
     * Caches one row's child views, filled once at inflation; both arrays hold tag slots 1 to 3 in
     * order.
     */
    private class ViewHolder {
        ImageView avatarImageView;
        TextView nameTxt;
        TextView[] tagTxtArray = new TextView[3];
        ImageView[] tagIconImgArray = new ImageView[3];
        TextView minPriceTxt;
        TextView collectTxt;
    }

    public interface IOnCollectClickListener {
        void onClick(View view, Integer position);
    }
}
