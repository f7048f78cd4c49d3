/*
 * Shows the signed-in user's notifications in a pull-to-refresh list, with a text shown when there
 * are none. toLoadData runs on creation and on each pull. It posts the user id and token, converts
 * the response's data array into Notification objects and swaps them into the adapter. Rows do
 * nothing when tapped beyond logging their position.
 */
package com.xz.xsd.activity.home.mine;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.adapter.NotificationListAdapter;
import com.xz.xsd.common.Bean.notification.Notification;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;
import com.xz.xsd.common.utils.pulltozoom.PullToZoomListViewSuperEx;
import com.xz.xsd.common.utils.pulltozoom.SwipeLayoutEnableScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationActivity extends BaseActivity {

    private SwipeRefreshLayout swipeLyout;
    private PullToZoomListViewSuperEx listView;
    private TextView noDataTxt;
    private NotificationListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);


        initViews();
        toLoadData();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews(){
        noDataTxt = findViewById(R.id.txt_no_data);
        listView = findViewById(R.id.list);
        swipeLyout = findViewById(R.id.swipe_lyout);

        // Created with no list; the first successful load supplies it.
        adapter = new NotificationListAdapter(null,this);
        listView.setAdapter(adapter);
        // Ties the refresh layout's enabled state to what the list reports, so pulling only
        // triggers a refresh when the list allows it.
        listView.setSwipeScrollListener(new SwipeLayoutEnableScrollListener() {
            @Override
            public void swipeScrollEnable(boolean enable) {
                swipeLyout.setEnabled(enable);
            }
        });
        listView.getPullRootView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.e("listdebug", "position = " + position);
            }
        });

        swipeLyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toLoadData();
            }
        });
    }

    private void toLoadData(){
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));
        // Sends only the user id and token, with no paging values, so every load fetches and
        // replaces the whole list.
        HttpRequest req = HttpRequest.createPost("/api/notif/list", new RequestParams(params));
        HttpUtil.post(activity, null, req, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject json = (JSONObject)data;
                JSONArray arr = json.getJSONArray("data");
                List<Notification> list = new ArrayList<>();
                for(int i = 0 ; i < arr.size();i++){
                    list.add(JSONObject.toJavaObject(arr.getJSONObject(i),Notification.class));
                }
                // The empty-state text follows the size of the new list: zero entries shows it,
                // and any entry hides it.
                noDataTxt.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                // The adapter receives a copy of the parsed list, so later changes to list here do
                // not reach it.
                adapter.setNotificationList(new ArrayList<>(list));

                swipeLyout.setRefreshing(false);
            }

            @Override
            public void onFailure(HttpException e) {
                // Failure shows a toast and keeps the previous list and empty-state text; the
                // spinner is stopped on both paths.
                Toast.makeText(activity,"加载失败,请稍候重试!",Toast.LENGTH_SHORT).show();
                swipeLyout.setRefreshing(false);
            }
        }));
    }
}
