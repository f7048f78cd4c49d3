/*
 * Binds Order records to rows of list_order_state_cell. Each row shows the star name, service
 * name, a payment status label, the paid amount, up to three star tags and the star's avatar.
 * getView inflates a row once and stores a ViewHolder of its child views as the row's tag. On each
 * call it rewrites every field, so a recycled row carries nothing over. setOrderList replaces the
 * list without notifying the ListView, so the new rows appear only after notifyDataSetChanged or
 * another redraw.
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
import com.xz.xsd.common.Bean.order.Order;
import com.xz.xsd.common.utils.AmountUnit;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class OrderStateListAdapter extends BaseAdapter {
    /**
     * getCount reads a null list as no orders.
     */
    private ArrayList<Order> orderList = null;
    private LayoutInflater inflater;
    private Context context;

    public OrderStateListAdapter(ArrayList<Order> orderList, Context context) {
        this.orderList = orderList;

        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        // The holder is built only for a fresh row; a recycled row's tag already holds it.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_order_state_cell, null);
            view.setTag(viewHolder);

            viewHolder.avatarImageView = view.findViewById(R.id.img_avatar);
            viewHolder.serviceNameTxt = view.findViewById(R.id.txt_service_name);
            viewHolder.nameTxt = view.findViewById(R.id.txt_name);
            viewHolder.amountTxt = view.findViewById(R.id.txt_amount);
            viewHolder.stateTxt = view.findViewById(R.id.txt_state);
            viewHolder.tagTxtArray[0] = view.findViewById(R.id.txt_tag_1);
            viewHolder.tagTxtArray[1] = view.findViewById(R.id.txt_tag_2);
            viewHolder.tagTxtArray[2] = view.findViewById(R.id.txt_tag_3);
            viewHolder.tagIconImgArray[0] = view.findViewById(R.id.img_tag_1);
            viewHolder.tagIconImgArray[1] = view.findViewById(R.id.img_tag_2);
            viewHolder.tagIconImgArray[2] = view.findViewById(R.id.img_tag_3);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        Order order = orderList.get(position);
        viewHolder.nameTxt.setText(order.getStarName());
        viewHolder.serviceNameTxt.setText(order.getStarServiceName());
        // Status 1 is awaiting payment, 2 in progress, 8 finished; any other value clears the
        // label, so a recycled row keeps no old state. A null status throws on unboxing.
        Integer payStatus = order.getPayStatus();
        if (payStatus == 1) {
            viewHolder.stateTxt.setText("待支付");
        } else if (payStatus == 2) {
            viewHolder.stateTxt.setText("制作中");
        } else if (payStatus == 8) {
            viewHolder.stateTxt.setText("已完成");
        } else {
            viewHolder.stateTxt.setText("");
        }
        // The payment amount goes through AmountUnit.fenToYuan and is shown after the currency
        // sign.
        viewHolder.amountTxt.setText("￥" + AmountUnit.fenToYuan(order.getPaymentAmount()));
        // Tags come from one ';'-separated string; a null or blank value leaves no tags and hides
        // all three slots.
        String[] tags = new String[0];
        if (StringUtils.isNotBlank(order.getStarTags())) {
            tags = order.getStarTags().split(";");
        }
        // Every slot is set visible or gone on each bind, since a recycled row may keep the
        // previous order's visibility. With "a;b;c;d", only a, b and c are shown.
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
        // Picasso refuses a blank path, so a blank avatar loads nothing and clears the view.
        Picasso.get().load(StringUtils.trimToNull(order.getStarAvatar())).into(viewHolder.avatarImageView);

        return view;
    }

    public void setOrderList(ArrayList<Order> orderList) {
        this.orderList = orderList;
    }

    public ArrayList<Order> getOrderList() {
        return orderList;
    }

    /**
     * Caches one row's child views; the two arrays hold tag slots 1 to 3 in order.
     */
    private class ViewHolder {
        ImageView avatarImageView;
        TextView serviceNameTxt;
        TextView nameTxt;
        TextView amountTxt;
        TextView stateTxt;
        TextView[] tagTxtArray = new TextView[3];
        ImageView[] tagIconImgArray = new ImageView[3];
    }

}
