/*
 * Binds Notification records to rows of list_notification_cell. Each row shows three lines, and
 * each line is made of a prefix text and a tail text. getView inflates a row and caches its six
 * text views in a ViewHolder kept as the row's tag. On every call it writes all six texts, so a
 * recycled row never shows another notification's text. setNotificationList swaps the data and
 * redraws the list.
 */
package com.xz.xsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xz.xsd.R;
import com.xz.xsd.common.Bean.notification.Notification;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {
    /**
     * Null counts as empty in getCount; the ListView only asks getItem and getView for positions
     * below that count.
     */
    private ArrayList<Notification> notificationList = null;
    private LayoutInflater inflater;
    private Context context;

    public NotificationListAdapter(ArrayList<Notification> notificationList, Context context) {
        this.notificationList = notificationList;

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return notificationList == null ? 0 : notificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        // Without a recycled row a new one is inflated and its holder filled; a recycled row
        // brings its holder back through its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_notification_cell, null);
            view.setTag(viewHolder);

            viewHolder.line1PrefixTxt = view.findViewById(R.id.txt_line_1_prefix);
            viewHolder.line2PrefixTxt = view.findViewById(R.id.txt_line_2_prefix);
            viewHolder.line3PrefixTxt = view.findViewById(R.id.txt_line_3_prefix);
            viewHolder.line1TailTxt = view.findViewById(R.id.txt_line_1_tail);
            viewHolder.line2TailTxt = view.findViewById(R.id.txt_line_2_tail);
            viewHolder.line3TailTxt = view.findViewById(R.id.txt_line_3_tail);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // All six fields are written on each bind; a getter that returns null shows as empty text.
        Notification notification = notificationList.get(position);
        viewHolder.line1PrefixTxt.setText(notification.getLine1Prefix());
        viewHolder.line2PrefixTxt.setText(notification.getLine2Prefix());
        viewHolder.line3PrefixTxt.setText(notification.getLine3Prefix());
        viewHolder.line1TailTxt.setText(notification.getLine1Tail());
        viewHolder.line2TailTxt.setText(notification.getLine2Tail());
        viewHolder.line3TailTxt.setText(notification.getLine3Tail());

        return view;
    }

    public void setNotificationList(ArrayList<Notification> notificationList) {
        this.notificationList = notificationList;
        // Tells the ListView to requery getCount and rebind the visible rows.
        notifyDataSetChanged();
    }

    public ArrayList<Notification> getNotificationList() {
        return notificationList;
    }

    /**
     * Holds one row's six text views, so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        TextView line1PrefixTxt;
        TextView line2PrefixTxt;
        TextView line3PrefixTxt;
        TextView line1TailTxt;
        TextView line2TailTxt;
        TextView line3TailTxt;
    }

}
