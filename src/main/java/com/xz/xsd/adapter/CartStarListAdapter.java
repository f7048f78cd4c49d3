/*
 * Backs a cart list where each list_cart_star_cell row shows a star's name, tags, service name,
 * price and avatar, plus a check icon taken from the item's checked flag. The public isEditing
 * flag shows or hides the check area on every row, but only when rows next bind. Tapping that area
 * is reported to the IOnCartClickListener together with the row position. Checked state is read
 * from each UserCart on every bind, so changes appear once the rows rebind through setCartList or
 * notifyDataSetChanged.
 */
package com.xz.xsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.xz.xsd.R;
import com.xz.xsd.common.Bean.cart.UserCart;
import com.xz.xsd.common.utils.AmountUnit;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class CartStarListAdapter extends BaseAdapter {
    /**
     * Backing list; a null list shows as zero rows.
     */
    private ArrayList<UserCart> cartList = null;
    private Context context;
    private LayoutInflater inflater;  //用于填充view

    /**
     * Must be set through setOnCartClickListener before any tap on an edit area, because the click
     * handler calls it without a null check.
     */
    private IOnCartClickListener cartClickListener; //  点击触发回调接口

    // 能否编辑：如果是编辑，需要显示选择框
    public boolean isEditing;

    /**
     * 构造
     */
    public CartStarListAdapter(ArrayList<UserCart> cartList, Context context) {
        this.cartList = cartList;
        this.context = context;
        // LayoutInflater.from is static, so the null field is never dereferenced.
        inflater = inflater.from(context);
    }

    @Override
    public int getCount() {
        return cartList == null ? 0 : cartList.size();
    }

    @Override
    public Object getItem(int position) {
        return cartList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获得Cell的View
        ViewHolder holder;

        // A row is inflated only when none can be recycled, and its holder is kept in the view
        // tag. A recycled row keeps the previous item's values, so the bind below sets every
        // widget again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.list_cart_star_cell, null);
            convertView.setTag(holder);

            // 获取控件对象
            holder.editLyout = convertView.findViewById(R.id.lyout_edit);
            holder.checkImgView = convertView.findViewById(R.id.img_check_status);
            holder.avatarImageView = convertView.findViewById(R.id.img_avatar);
            holder.nameTxt = convertView.findViewById(R.id.txt_name);

            holder.tagTxtArray[0] = convertView.findViewById(R.id.txt_tag_1);
            holder.tagTxtArray[1] = convertView.findViewById(R.id.txt_tag_2);
            holder.tagTxtArray[2] = convertView.findViewById(R.id.txt_tag_3);

            holder.tagIconImgArray[0] = convertView.findViewById(R.id.img_tag_1);
            holder.tagIconImgArray[1] = convertView.findViewById(R.id.img_tag_2);
            holder.tagIconImgArray[2] = convertView.findViewById(R.id.img_tag_3);

            holder.serviceCatgoryNameTxt = convertView.findViewById(R.id.txt_service_category_name);
            holder.minPriceTxt = convertView.findViewById(R.id.txt_min_price);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 是否拥有编辑状态
        holder.editLyout.setVisibility(isEditing ? View.VISIBLE : View.INVISIBLE);

        // 获取当前位置
        UserCart item = cartList.get(position);

        // The icon is chosen per item on each bind, so a recycled row never keeps another item's
        // check mark.
        holder.checkImgView.setImageResource(item.isChecked() ?
                R.mipmap.cart_status_checked : R.mipmap.cart_status_uncheck);

        // 名字昵称
        holder.nameTxt.setText(item.getName());

        // 明星的标签
        String[] tagList = {};
        // Tags are one semicolon-separated string. Blank or null leaves the array empty and all
        // slots hidden. Trailing empty parts are dropped by split, so "a;b;" gives two tags.
        if (StringUtils.isNotBlank(item.getTags())) {
            tagList = item.getTags().split(";");
        }

        // 显示标签
        for (int i = 0; i < 3; i++) {
            // Slot i shows tag i. The remaining slots are set to GONE. A fourth tag or more is
            // never displayed.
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

        // 服务价格
        Long minPrice = item.getStarServicePrice();
        // Price is in fen and shown in yuan with two decimals, e.g. 1999 shows as ￥19.99. A null
        // price throws.
        holder.minPriceTxt.setText(String.format("￥%s", AmountUnit.fenToYuan(minPrice)));

        // 二级分类
        holder.serviceCatgoryNameTxt.setText(item.getStarServiceName());

        // 头像
        Picasso.get().load(item.getAvatar()).into(holder.avatarImageView);

        // The position is stored on the edit view at every bind because the view moves between
        // rows. The handler reads the position back from the tag, so it reports the row currently
        // shown. A new listener replaces the old one on each bind.
        holder.editLyout.setTag(position);
        holder.editLyout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Boxed position taken from the tapped view's tag, as set during the latest bind.
                Integer p = (Integer) v.getTag();
                cartClickListener.onClick(v, p);
            }
        });

        return convertView;
    }


    public void setCartList(ArrayList<UserCart> cartList) {
        // Replaces the list by reference and calls notifyDataSetChanged, which also applies any
        // change to isEditing or to the checked flags.
        this.cartList = cartList;
        notifyDataSetChanged();
    }

    public ArrayList<UserCart> getCartList() {
        return cartList;
    }

    public void setOnCartClickListener(IOnCartClickListener cartClickListener) {
        this.cartClickListener = cartClickListener;
    }

    /**
     * Callback for taps on a row's edit area. The view is the tapped edit layout, and the position
     * is the row index read from its tag.
     */
    public interface IOnCartClickListener {
        public void onClick(View view, Integer position);
    }

    private class ViewHolder {
        /**
         * Edit area holding the check icon. It is made INVISIBLE rather than GONE when not
         * editing, so it keeps its space in the row.
         */
        private LinearLayout editLyout; //编辑组件
        ImageView checkImgView;
        ImageView avatarImageView;  // 明星图片
        TextView nameTxt; //  明星名字
        TextView serviceCatgoryNameTxt; // 二级分类名字

        TextView minPriceTxt; // 服务价格

        /**
         * Three tag slots matching the txt_tag and img_tag views, indexed 0 to 2 by the tag loop.
         */
        TextView[] tagTxtArray = new TextView[3];
        ImageView[] tagIconImgArray = new ImageView[3];

    }
}
