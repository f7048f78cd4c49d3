/*
 * Lists one star's orders, filtered by a single order state, in a pull-to-refresh list loaded from
 * the server. newInstance stores the state and star id as arguments. onCreateView reads them,
 * builds the views and starts the first load with the refresh spinner shown. toLoadData posts the
 * user's id and token, a status string from getOrderStatus and the star id. On success the data
 * array is turned into Order objects and handed to the adapter; either outcome stops the spinner.
 * Pulling to refresh calls toLoadData again.
 */
package com.xz.xsd.activity.home.mine.bestar;

import android.app.Activity;
import android.content.Context;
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
import com.xz.xsd.adapter.BeStarOrderStateListAdapter;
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

/**
 * 不同订单状态的界面
 */
public class BeStarOrderStateListFragment extends Fragment {

    /**
     * Host activity saved in onAttach. It serves as the Context for the adapter, user lookups,
     * HTTP calls and toasts.
     */
    private Activity activity;
    private SwipeRefreshLayout swipeLyout;//swiperefreshlayout
    private PullToZoomListViewSuperEx listView;
    private BeStarOrderStateListAdapter listAdapter;
    private OrderState orderState;//订单状态 全部订单/支付中/已完成
    private Long starId;//明星id

    /**
     * 创建fragment
     * @param orderState 全部订单/支付中/已完成
     * @param starId 明星id
     */
    public static BeStarOrderStateListFragment newInstance(OrderState orderState,Long starId) {

        BeStarOrderStateListFragment fragment = new BeStarOrderStateListFragment();
        // Set as fragment arguments, which the system keeps when it re-creates the fragment.
        Bundle args = new Bundle();
        args.putSerializable("orderState", orderState);
        args.putSerializable("starId", starId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is attached to an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read from the arguments, which the system keeps across re-creation. onCreateView runs
        // again each time the view is re-created, which also repeats the load.
        orderState = (OrderState) getArguments().getSerializable("orderState");
        starId = (Long) getArguments().getSerializable("starId");
        View view = inflater.inflate(R.layout.fragment_order_state_list, container,false);

        initViews(view);

        swipeLyout.setRefreshing(true);
        toLoadData();

        return view;
    }


    //初始化界面
    private void initViews(View view) {

        swipeLyout = view.findViewById(R.id.swipe_lyout);
        listView = view.findViewById(R.id.list);
        // Starts with no orders; setOrderList fills it after a load.
        listAdapter = new BeStarOrderStateListAdapter(null,activity);
        listView.setAdapter(listAdapter);

        listView.setSwipeScrollListener(new SwipeLayoutEnableScrollListener() {
            @Override
            public void swipeScrollEnable(boolean canScroll) {
                // The swipe layout follows the list's report: it is enabled when canScroll is true
                // and disabled otherwise.
                swipeLyout.setEnabled(canScroll);
            }
        });

        listView.getPullRootView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.e("dev_user","position = " + position);
            }
        });

        swipeLyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toLoadData();
            }
        });
    }

    //加载数据
    private void toLoadData() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("userId",UserUtil.getId(activity));
        params.put("token",UserUtil.getToken(activity));
        params.put("status",getOrderStatus());
        params.put("starId",starId);

        // Both callbacks stop the spinner that onCreateView or a pull gesture started.
        HttpUtil.post(activity,null, HttpRequest.createPost("/api/order/starlist",new RequestParams(params)),new HttpResultHandle(new HttpResultListener() {

                    @Override
                    public void onSuccess(Object response) {

                        JSONObject json = (JSONObject) response;
                        // Each element of "data" becomes one Order, kept in server order. The new
                        // list replaces whatever the adapter held before.
                        JSONArray jsonArray = json.getJSONArray("data");

                        ArrayList<Order> orderList = new ArrayList<Order>();
                        for (int i=0;i<jsonArray.size();i++){

                            Order order = JSONObject.toJavaObject(jsonArray.getJSONObject(i),Order.class);

                            orderList.add(order);
                        }

                        listAdapter.setOrderList(orderList);
                        listAdapter.notifyDataSetChanged();
                        swipeLyout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(HttpException exception) {
                        Toast.makeText(activity,"加载失败,请稍候重试!",Toast.LENGTH_SHORT).show();
                        swipeLyout.setRefreshing(false);
                    }
                }));
    }

    //获取订单状态
    private String getOrderStatus(){

        // Maps the state to the comma-separated status codes sent to the server. ALL requests the
        // codes of PAYING and COMPLETE together, "1,2" plus "8".
        if(orderState == OrderState.ALL){

            return "1,2,8";//查询全部订单
        }
        else if(orderState == OrderState.PAYING){

            return "1,2";//查询支付状态
        }
        else if(orderState == OrderState.COMPLETE){

            return "8";//查询已完成
        }
        // Any other state, including a null one, falls through to "999".
        return "999";
    }
}
