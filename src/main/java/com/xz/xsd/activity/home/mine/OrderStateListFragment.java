/*
 * Lists the current user's orders for one order state and opens the detail screen when an order is
 * tapped. newInstance stores the state in the arguments, and onCreateView reads it back, builds
 * the list and refresh views, shows the refresh spinner and starts the first load. toLoadData
 * posts the user id, token and the status filter from getOrderStatus to the order list endpoint.
 * It replaces the adapter's list with the parsed orders, and the spinner stops whether the request
 * succeeds or fails. Pulling down to refresh repeats the same load.
 */
package com.xz.xsd.activity.home.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.R;
import com.xz.xsd.adapter.OrderStateListAdapter;
import com.xz.xsd.common.Bean.order.Order;
import com.xz.xsd.common.enums.OrderState;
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

public class OrderStateListFragment extends Fragment {

    private SwipeRefreshLayout swipeLyout;
    private PullToZoomListViewSuperEx listView;
    private OrderStateListAdapter listAdapter;

    /**
     * Set in onAttach, so it is available before onCreateView runs. It is the context for the
     * adapter, toasts, requests and intents.
     */
    private Activity activity;
    private OrderState orderState;

    /**
     * orderState goes in the fragment arguments, which the system keeps when it recreates the
     * fragment.
     */
    public static OrderStateListFragment newInstance(OrderState orderState){
        OrderStateListFragment fragment = new OrderStateListFragment();
        Bundle args = new Bundle();
        args.putSerializable("orderState", orderState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must be read before toLoadData, because getOrderStatus depends on it.
        orderState = (OrderState) getArguments().getSerializable("orderState");
        View view = inflater.inflate(R.layout.fragment_order_state_list, container, false);

        initViews(view);

        // A spinner turned on in code does not fire onRefresh, so the first load is started
        // explicitly on the next line. Both callbacks of toLoadData turn the spinner off.
        swipeLyout.setRefreshing(true);
        toLoadData();

        return view;
    }

    private void initViews(View view){

        swipeLyout = view.findViewById(R.id.swipe_lyout);
        listView = view.findViewById(R.id.list);

        // The adapter starts with a null order list, and the first successful load supplies a list
        // through setOrderList.
        listAdapter = new OrderStateListAdapter(null, activity);
        listView.setAdapter(listAdapter);

        // The list decides when pull-to-refresh is allowed by calling back with true or false, and
        // that value is passed straight to the swipe layout.
        listView.setSwipeScrollListener(new SwipeLayoutEnableScrollListener() {
            @Override
            public void swipeScrollEnable(boolean b) {
                swipeLyout.setEnabled(b);
            }
        });
        // This listener on the inner root list only logs the clicked position.
        listView.getPullRootView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("OrderStateList", "position = " + i);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("OrderStateList", "position = " + i);
                // The clicked position is reduced by one before indexing, so position 1 opens the
                // first order in the adapter's list.
                Order order = listAdapter.getOrderList().get(i - 1);
                Intent intent = new Intent(activity, OrderDetailActivity.class);
                // OrderDetailActivity reads this same orderId extra, defaulting to -1 when it is
                // missing.
                intent.putExtra("orderId", order.getId());
                startActivity(intent);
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
        HashMap<String,Object> map = new HashMap<>();
        map.put("userId", UserUtil.getId(activity));
        map.put("token", UserUtil.getToken(activity));
        map.put("status", getOrderStatus());

        HttpUtil.post(activity,null, HttpRequest.createPost("/api/order/list",new RequestParams(map)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object returnData) {
                JSONObject jsonObject = (JSONObject)returnData;
                // Each element of the data array is converted to an Order. An empty array yields
                // an empty list, which clears the rows on screen.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                List<Order> orderList = new ArrayList<>();
                for (int i=0; i<jsonArray.size(); i++){
                    Order order = JSONObject.toJavaObject(jsonArray.getJSONObject(i), Order.class);
                    orderList.add(order);
                }
                // The whole list is replaced rather than appended, so each refresh shows only the
                // latest server result.
                listAdapter.setOrderList(new ArrayList<>(orderList));
                listAdapter.notifyDataSetChanged();
                swipeLyout.setRefreshing(false);
            }

            @Override
            public void onFailure(HttpException exception) {
                // On failure the previous rows stay on screen, and only the spinner is stopped.
                Toast.makeText(activity, "加载失败,请稍候重试!", Toast.LENGTH_SHORT).show();
                swipeLyout.setRefreshing(false);
            }
        }));
    }

    /**
     * Maps the state to the server's status filter. ALL sends the three single-state codes joined
     * by commas, so "1,2,8" covers PAYING, PRODUCING and COMPLETE together. Any other state,
     * including a null one, falls through to "999".
     */
    private String getOrderStatus(){
        if (orderState == OrderState.ALL){
            return "1,2,8";
        } else if (orderState == OrderState.PAYING){
            return "1";
        } else if (orderState == OrderState.PRODUCING){
            return "2";
        } else if (orderState == OrderState.COMPLETE){
            return "8";
        } else {
            return "999";
        }
    }
}
