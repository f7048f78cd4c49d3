/*
 * Lists stars as rows of list_classify_star_cell, each with an avatar, a name, up to three tags
 * and a starting price taken from the cheaper of two services. Rows are recycled through a
 * ViewHolder kept in the view tag, so each getView call sets every widget again. setStarList swaps
 * the backing list and triggers a redraw.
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
import com.xz.xsd.common.Bean.home.HomeStar;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ClassifyStarListAdapter extends BaseAdapter {
    /**
     * Backing list; a null list shows as zero rows.
     */
    private ArrayList<HomeStar> starList = null;
    private Context context;
    private LayoutInflater inflater;  //用于填充view

    /**
     * 构造
     */
    public ClassifyStarListAdapter(ArrayList<HomeStar> starList, Context context) {
        this.starList = starList;
        this.context = context;
        // LayoutInflater.from is static, so calling it through the null field is fine.
        inflater = inflater.from(context);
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
        // 获得Cell的View
        ViewHolder holder;

        // A new row is inflated only when the list view offers none to recycle. Otherwise the
        // holder stored in the tag gives back the widgets found earlier.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.list_classify_star_cell, null);
            convertView.setTag(holder);

            // 获取控件对象
            holder.avatarImageView = convertView.findViewById(R.id.img_avatar);
            holder.nameTxt = convertView.findViewById(R.id.txt_name);

            holder.tagTxtArray[0] = convertView.findViewById(R.id.txt_tag_1);
            holder.tagTxtArray[1] = convertView.findViewById(R.id.txt_tag_2);
            holder.tagTxtArray[2] = convertView.findViewById(R.id.txt_tag_3);

            holder.tagIconImgArray[0] = convertView.findViewById(R.id.img_tag_1);
            holder.tagIconImgArray[1] = convertView.findViewById(R.id.img_tag_2);
            holder.tagIconImgArray[2] = convertView.findViewById(R.id.img_tag_3);

            holder.minPriceTxt = convertView.findViewById(R.id.txt_min_price);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取当前位置
        HomeStar item = starList.get(position);

        // 名字昵称
        holder.nameTxt.setText(item.getName());

        // 明星的标签
        String[] tagList = {};
        // Tags are one semicolon-separated string, and blank or null leaves all slots hidden.
        // split drops trailing empty parts, so "a;b;" yields two tags.
        if (StringUtils.isNotBlank(item.getTags())) {
            tagList = item.getTags().split(";");
        }

        // 显示标签
        for (int i = 0; i < 3; i++) {
            // Slot i shows tag i, and the leftover slots go GONE. For "a", only slot 0 shows. Tags
            // beyond the third are not displayed.
            if (i < tagList.length) {
                // 显示
                holder.tagTxtArray[i].setVisibility(View.VISIBLE);
                holder.tagIconImgArray[i].setVisibility(View.VISIBLE);

                // 填充内容
                holder.tagTxtArray[i].setText(tagList[i]);
            } else {
                // 隐藏
                holder.tagTxtArray[i].setVisibility(View.GONE);
                holder.tagIconImgArray[i].setVisibility(View.GONE);
            }
        }

        // 最低价格
        Long minPrice = item.getServiceAPrice() > item.getServiceBPrice() ? item.getServiceBPrice() : item.getServiceAPrice();
        // The lower of the service A and B prices wins, with A taken on a tie. The price is
        // divided by 100 as a float and cast to int, which drops the fraction: 1999 shows as ￥19起
        // and 50 as ￥0起.
        holder.minPriceTxt.setText(String.format("￥%s起", (int)(minPrice / 100f)));

        // 头像
        Picasso.get().load(item.getAvatar()).into(holder.avatarImageView);

        return convertView;
    }


    public void setStarList(ArrayList<HomeStar> starList) {
        // Replaces the list by reference and calls notifyDataSetChanged so the rows rebind.
        this.starList = starList;
        notifyDataSetChanged();
    }

    public ArrayList<HomeStar> getStarList() {
        return starList;
    }

    /**
     * Widget references for one row, filled at inflation and reused whenever the row is recycled.
     */
    private class ViewHolder {
        ImageView avatarImageView;  // 明星图片
        TextView nameTxt; //  明星名字
        TextView minPriceTxt; // 最小服务项
        TextView[] tagTxtArray = new TextView[3];
        ImageView[] tagIconImgArray = new ImageView[3];

        TextView cartTxt; // 加入购物车

    }
}
