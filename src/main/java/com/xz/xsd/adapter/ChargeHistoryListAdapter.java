/*
 * Lists recharge records as rows of list_charge_history_cell, each showing the creation time and
 * the total amount with currency signs. Rows are recycled through a ViewHolder kept in the view
 * tag, and setRechargeList swaps the list and triggers a redraw.
 */
package com.xz.xsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xz.xsd.R;
import com.xz.xsd.common.Bean.recharge.Recharge;
import com.xz.xsd.common.utils.AmountUnit;

import java.util.ArrayList;

public class ChargeHistoryListAdapter extends BaseAdapter {
    /**
     * Backing list; a null list shows as zero rows, but getItem and getView index it directly.
     */
    ArrayList<Recharge> rechargeList;
    private Context context;

    private LayoutInflater inflater;  //用于填充view

    /**
     * 构造
     */
    public ChargeHistoryListAdapter(ArrayList<Recharge> rechargeList, Context context) {
        this.rechargeList = rechargeList;
        this.context = context;
        inflater = inflater.from(context);
    }

    @Override
    public int getCount() {
        return rechargeList == null ? 0 : rechargeList.size();
    }

    @Override
    public Object getItem(int position) {
        return rechargeList.get(position);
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
            // Uses the same row layout as the balance record list, but fills only the time and
            // amount widgets.
            convertView = this.inflater.inflate(R.layout.list_charge_history_cell, null);
            convertView.setTag(holder);

            // 获取控件对象
            holder.timeTxt = convertView.findViewById(R.id.txt_time);
            holder.chargeMoneyTxt = convertView.findViewById(R.id.txt_charge_money);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取当前位置的资源
        Recharge item = rechargeList.get(position);

        // 设置数值
        holder.timeTxt.setText(item.getCreateTimeStr());
        // The total amount goes through AmountUnit.fenToYuan and is wrapped in a leading yuan sign
        // and a trailing 元.
        holder.chargeMoneyTxt.setText("￥" + AmountUnit.fenToYuan(item.getTotalAmount()) +"元");

        return convertView;
    }


    public void setRechargeList(ArrayList<Recharge> rechargeList) {
        // Replaces the list by reference and calls notifyDataSetChanged so the visible rows
        // rebind.
        this.rechargeList = rechargeList;
        notifyDataSetChanged();
    }

    public ArrayList<Recharge> getRechargeList() {
        return rechargeList;
    }

    /**
     * Widget references looked up once at inflation and reused on recycle.
     */
    private class ViewHolder {
        TextView timeTxt;
        TextView chargeMoneyTxt;
    }
}
