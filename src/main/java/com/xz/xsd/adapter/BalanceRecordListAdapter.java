/*
 * Shows balance records as rows of list_charge_history_cell: a time, an amount, and an operation
 * title and amount label chosen by the record's referType. Rows are recycled through a ViewHolder
 * kept in the view tag, so each getView call sets every widget again. setRecordList swaps the
 * backing list and triggers a redraw.
 */
package com.xz.xsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xz.xsd.R;
import com.xz.xsd.common.Bean.balance.BalanceRecord;
import com.xz.xsd.common.utils.AmountUnit;

import java.util.ArrayList;

public class BalanceRecordListAdapter extends BaseAdapter {
    /**
     * Backing list; a null list shows as zero rows.
     */
    ArrayList<BalanceRecord> recordList;
    private Context context;

    private LayoutInflater inflater;  //用于填充view

    /**
     * 构造
     */
    public BalanceRecordListAdapter(ArrayList<BalanceRecord> recordList, Context context) {
        this.recordList = recordList;
        this.context = context;
        inflater = inflater.from(context);
    }

    @Override
    public int getCount() {
        return recordList == null ? 0 : recordList.size();
    }

    @Override
    public Object getItem(int position) {
        return recordList.get(position);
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
            // Inflating with a null root means the layout's own root layout_ attributes are not
            // applied against the list as parent.
            convertView = this.inflater.inflate(R.layout.list_charge_history_cell, null);
            convertView.setTag(holder);

            // 获取控件对象
            holder.timeTxt = convertView.findViewById(R.id.txt_time);
            holder.chargeMoneyTxt = convertView.findViewById(R.id.txt_charge_money);
            holder.opNameTxt = convertView.findViewById(R.id.txt_op_name);
            holder.moneyNameTxt = convertView.findViewById(R.id.txt_money_name);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取当前位置的资源
        BalanceRecord item = recordList.get(position);

        // 设置数值
        holder.timeTxt.setText(item.getUpdateTimeStr());
        // Math.abs drops the sign, so records of -500 and 500 render the same amount text; only
        // the referType labels below tell the direction.
        holder.chargeMoneyTxt.setText("￥" + AmountUnit.fenToYuan(Long.valueOf(Math.abs(item.getAmount()))) + "元");

        // referType selects the labels: 0 recharge, 1 balance payment, 2 invite reward, 3 agent
        // income, 4 withdrawal, 5 commission income. Types 2 and 3 share the same amount label.
        if (item.getReferType() == 0) {
            holder.opNameTxt.setText("充值成功");
            holder.moneyNameTxt.setText("充值金额");
        } else if (item.getReferType() == 1) {
            holder.opNameTxt.setText("余额支付");
            holder.moneyNameTxt.setText("支付金额金额");
        } else if (item.getReferType() == 2) {
            holder.opNameTxt.setText("邀请好友奖励");
            holder.moneyNameTxt.setText("收益金额");
        } else if (item.getReferType() == 3) {
            holder.opNameTxt.setText("代理商收益");
            holder.moneyNameTxt.setText("收益金额");
        } else if (item.getReferType() == 4) {
            holder.opNameTxt.setText("提现成功");
            holder.moneyNameTxt.setText("提现金额");
        } else if (item.getReferType() == 5) {
            holder.opNameTxt.setText("分佣收益");
            holder.moneyNameTxt.setText("分佣金额");
        }

        return convertView;
    }

    public void setRecordList(ArrayList<BalanceRecord> recordList) {
        // Replaces the list by reference and calls notifyDataSetChanged so the visible rows
        // rebind.
        this.recordList = recordList;
        notifyDataSetChanged();
    }

    public ArrayList<BalanceRecord> getRecordList() {
        return recordList;
    }

    /**
     * Widget references for one row, looked up once at inflation and reused whenever the row is
     * recycled.
     */
    private class ViewHolder {
        TextView timeTxt;
        TextView chargeMoneyTxt;

        TextView opNameTxt; //操作人名字
        TextView moneyNameTxt; //金额名字
    }
}
