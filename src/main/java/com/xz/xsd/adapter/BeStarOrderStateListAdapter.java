/*
 * Lists orders as rows of list_order_state_cell, each with the star's avatar, name and service
 * name, up to three tags, and a state line whose commission text and colour follow the pay status.
 * Rows are recycled through a ViewHolder kept in the view tag, so widgets are set again on each
 * bind. setOrderList only swaps the list reference, so the rows redraw only after the owner calls
 * notifyDataSetChanged.
 */
package com.xz.xsd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.xz.xsd.R;
import com.xz.xsd.common.Bean.order.Order;
import com.xz.xsd.common.utils.AmountUnit;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BeStarOrderStateListAdapter extends BaseAdapter {
    /**
     * Backing list; a null list shows as zero rows.
     */
    private ArrayList<Order> orderList = null;
    private Context context;
    private LayoutInflater inflater;  //用于填充view

    /**
     * 构造
     */
    public BeStarOrderStateListAdapter(ArrayList<Order> orderList, Context context) {
        this.orderList = orderList;
        this.context = context;
        // LayoutInflater.from is static, so calling it through the null field does not read the
        // field.
        inflater = inflater.from(context);
    }

    @Override
    public int getCount() {
        return orderList == null ? 0 : orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获得Cell的View
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.list_order_state_cell, null);
            convertView.setTag(holder);

            // 获取控件对象
            holder.avatarImageView = convertView.findViewById(R.id.img_avatar);
            holder.serviceNameTxt = convertView.findViewById(R.id.txt_service_name);
            holder.nameTxt = convertView.findViewById(R.id.txt_name);
            holder.amountTxt = convertView.findViewById(R.id.txt_amount);
            // Runs once per inflated row. setTextSize with a plain float uses sp units, and the
            // size stays on the recycled view.
            holder.amountTxt.setTextSize(15);
            holder.stateTxt = convertView.findViewById(R.id.txt_state);

            holder.tagTxtArray[0] = convertView.findViewById(R.id.txt_tag_1);
            holder.tagTxtArray[1] = convertView.findViewById(R.id.txt_tag_2);
            holder.tagTxtArray[2] = convertView.findViewById(R.id.txt_tag_3);

            holder.tagIconImgArray[0] = convertView.findViewById(R.id.img_tag_1);
            holder.tagIconImgArray[1] = convertView.findViewById(R.id.img_tag_2);
            holder.tagIconImgArray[2] = convertView.findViewById(R.id.img_tag_3);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取当前位置
        Order item = orderList.get(position);

        // 名字和昵称
        holder.nameTxt.setText(item.getStarName());
        holder.serviceNameTxt.setText(item.getStarServiceName());

        // 状态
        Integer payStatus = item.getPayStatus();
        // payStatus is an Integer unboxed by these comparisons, so a null status throws here.
        // Statuses 1 and 2 both read as awaiting customer confirmation, with a grey
        // pending-withdrawal amount. Status 8 reads as finished and withdrawable, in orange.
        if (payStatus == 1 || payStatus == 2) {
            holder.stateTxt.setText("客户确认中");
            holder.amountTxt.setText("待提现￥" + AmountUnit.fenToYuan(item.getCommissionAmount()));
            holder.amountTxt.setTextColor(Color.parseColor("#646060"));

        } else if (payStatus == 8) {
            holder.stateTxt.setText("已完成，可提现");
            holder.amountTxt.setText("可提现￥" + AmountUnit.fenToYuan(item.getCommissionAmount()));
            holder.amountTxt.setTextColor(Color.parseColor("#FF5E3A"));
        }

        // 明星的标签
        String[] tagList = {};
        // Tags arrive as one semicolon-separated string. Blank or null keeps the empty array, so
        // all three slots hide. split drops trailing empty parts, so "a;b;" yields two tags.
        if (StringUtils.isNotBlank(item.getStarTags())) {
            tagList = item.getStarTags().split(";");
        }

        // 显示标签
        for (int i = 0; i < 3; i++) {
            // Tag i fills slot i. Slots beyond the tag count are set to GONE, so they take no
            // space. For "a;b", slots 0 and 1 show and slot 2 hides. Tags past the third are never
            // shown.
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

        // 头像
        Picasso.get().load(StringUtils.trimToNull(item.getStarAvatar())).into(holder.avatarImageView);

        return convertView;
    }

    public void setOrderList(ArrayList<Order> orderList) {
        // Swaps the reference only; no notifyDataSetChanged is called here.
        this.orderList = orderList;
    }

    public ArrayList<Order> getOrderList() {
        return orderList;
    }

    private class ViewHolder {
        ImageView avatarImageView;  // 明星头像
        TextView nameTxt; //  明星昵称
        TextView serviceNameTxt; // 项目名称
        TextView amountTxt; // 金额（确认中：待提现￥100，已完成：可提现￥100）
        TextView stateTxt; // 状态

        /**
         * Fixed three-slot arrays that match txt_tag_1..3 and img_tag_1..3. The tag loop indexes
         * them from 0 to 2.
         */
        TextView[] tagTxtArray = new TextView[3];
        ImageView[] tagIconImgArray = new ImageView[3];
    }
}
