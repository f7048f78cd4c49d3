/*
 * Binds agent records to rows of list_agent_info_cell, each showing a user name, an info line, a
 * time and an avatar. The AgentTradeType given at construction stays fixed and decides, for every
 * row, whether the info line reads as a finished registration or as deal and cashback amounts.
 * getView recycles rows through a ViewHolder kept in the view tag. setAgentInfoList swaps the
 * backing list and asks the list view to redraw.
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
import com.xz.xsd.common.Bean.agent.AgentInfo;
import com.xz.xsd.common.enums.AgentTradeType;
import com.xz.xsd.common.utils.AmountUnit;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AgentListAdapter extends BaseAdapter {

    /**
     * Backing list. It may be null, which getCount reports as zero rows, but getItem and getView
     * index it directly.
     */
    ArrayList<AgentInfo> agentInfoList;
    private Context context;

    private AgentTradeType agentTradeType;

    private LayoutInflater inflater;  //用于填充view

    /**
     * 构造
     */
    public AgentListAdapter(ArrayList<AgentInfo> agentInfoList, Context context, AgentTradeType agentTradeType) {
        this.agentInfoList = agentInfoList;
        this.context = context;
        // LayoutInflater.from is static, so calling it through the still-null field never reads
        // the field.
        inflater = inflater.from(context);
        this.agentTradeType = agentTradeType;
    }

    @Override
    public int getCount() {
        return agentInfoList == null ? 0 : agentInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return agentInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a given id points at a different record once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获得Cell的View
        ViewHolder holder;

        // A row is inflated only when the list view has none to recycle. Its holder goes into the
        // view tag so later binds skip the findViewById lookups. A recycled row still shows its
        // previous record, so every widget below is set again on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.list_agent_info_cell, null);
            convertView.setTag(holder);

            // 获取控件对象
            holder.avatarImgView = convertView.findViewById(R.id.img_avatar);
            holder.nameTxt = convertView.findViewById(R.id.txt_name);
            holder.infoTxt = convertView.findViewById(R.id.txt_info);
            holder.settleTimeTxt = convertView.findViewById(R.id.txt_settle_time);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取当前位置的资源
        AgentInfo item = agentInfoList.get(position);

        // 设置数值
        holder.nameTxt.setText(item.getUserName());

        // With ALL, the line only says registration is done. Any other type passes the order
        // amount and the invite commission through AmountUnit.fenToYuan into the format string.
        if (this.agentTradeType == AgentTradeType.ALL) {
            holder.infoTxt.setText("已完成注册");
        } else {
            // 已成交¥1，返现¥1
            String txtContent = String.format("已成交%s，返现%s",
                    AmountUnit.fenToYuan(item.getOrderAmount()),
                    AmountUnit.fenToYuan(item.getInviteCommissionAmount()));
            holder.infoTxt.setText(txtContent);
        }


        // Time comes from the record's updateTimeStr as it is, with no formatting here.
        holder.settleTimeTxt.setText(item.getUpdateTimeStr());

        // A blank avatar falls back to the default image, and a load still pending for the reused
        // row is cancelled; otherwise the row would show the previous user's picture.
        if (StringUtils.isBlank(item.getUserAvatar())) {
            Picasso.get().cancelRequest(holder.avatarImgView);
            holder.avatarImgView.setImageResource(R.mipmap.img_user_photo_def);
        } else {
            Picasso.get().load(item.getUserAvatar()).into(holder.avatarImgView);
        }


        return convertView;
    }


    public ArrayList<AgentInfo> getAgentInfoList() {
        return agentInfoList;
    }

    public void setAgentInfoList(ArrayList<AgentInfo> agentInfoList) {
        // Replaces the list by reference; notifyDataSetChanged then makes the list view rebind its
        // visible rows from the new list.
        this.agentInfoList = agentInfoList;
        notifyDataSetChanged();
    }

    /**
     * Widget references for one row, looked up once when the row is inflated.
     */
    private class ViewHolder {
        ImageView avatarImgView;  //头像
        TextView nameTxt; // 昵称
        TextView infoTxt; // 成交/注册信息
        TextView settleTimeTxt; // 时间
    }
}
