/*
 * Lists the user's cart entries for one category in a pull-to-refresh list. newInstance stores the
 * category in the arguments, and onCreateView reads it back, builds the views, shows the spinner
 * and starts the first load. Each load posts the category with the user's id and token to the cart
 * list endpoint. It converts the returned data array to UserCart objects and passes them to the
 * adapter; success and failure both stop the spinner. The list switches the refresh gesture on and
 * off through a callback, and the select-all row toggles its own tag.
 */
package com.xz.xsd.activity.home;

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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.R;
import com.xz.xsd.adapter.CartStarListAdapter;
import com.xz.xsd.common.Bean.cart.UserCart;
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

public class CartStarFragment extends Fragment {
    private Activity activity;
    private SwipeRefreshLayout swipeLyout;
    private PullToZoomListViewSuperEx listView;
    private CartStarListAdapter listAdapter;

    private int category;

    public static CartStarFragment newInstance(int category) {
        CartStarFragment fragment = new CartStarFragment();
        // The category goes in the arguments, which the system keeps when it recreates the
        // fragment.
        Bundle args = new Bundle();
        args.putInt("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for the adapter, the toasts and the user id and token lookups; the
        // cast requires the host to be an Activity.
        this.activity = (Activity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments returns null if the fragment was built without newInstance, so creation
        // must go through newInstance.
        category = getArguments().getInt("category");
        View view = inflater.inflate(R.layout.fragment_cart_star, container, false);
        initViews(view);
        // The spinner is shown before the first request, and both result handlers turn it off.
        swipeLyout.setRefreshing(true);
        toLoadData();
        return view;
    }

    private void initViews(View view) {
        swipeLyout = view.findViewById(R.id.swipe_lyout);
        listView = view.findViewById(R.id.list);
        // The adapter starts with no list; the cart entries arrive later through setCartList.
        listAdapter = new CartStarListAdapter(null, activity);
        listView.setAdapter(listAdapter);
        //两个Layout做同一个滑动操作
        listView.setSwipeScrollListener(new SwipeLayoutEnableScrollListener() {
            @Override
            public void swipeScrollEnable(boolean enable) {
                // Enabling or disabling the refresh layout here decides whether a drag on the list
                // can start a refresh.
                swipeLyout.setEnabled(enable);
            }
        });
        // Both the inner pull root view and the list wrapper get a listener, and each one only
        // logs the tapped position.
        listView.getPullRootView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("zhuwenwu", "position = " + i);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("zhuwenwu", "position = " + i);
            }
        });
        swipeLyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reruns the same request, with the same category and freshly read user id
                // and token.
                toLoadData();
            }
        });

        LinearLayout lyoutCheckAll = view.findViewById(R.id.lyout_check_all);
        lyoutCheckAll.setOnClickListener(new CartItemOnClickListener());
    }

    /**
     * The parameters are rebuilt on every call, so a changed login or token is used on the next
     * load.
     */
    private void toLoadData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("category", category);
        data.put("userId", UserUtil.getId(activity));
        data.put("token", UserUtil.getToken(activity));
        HttpRequest request = HttpRequest.createPost("/api/cart/list", new RequestParams(data));
        HttpResultHandle resultHandle = new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                // The result is taken to be a parsed JSON object whose data array holds one cart
                // entry per element, and the entries are converted in server order.
                JSONObject obj = (JSONObject)result;
                JSONArray array = obj.getJSONArray("data");
                ArrayList<UserCart> list = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    list.add(JSONObject.toJavaObject(o, UserCart.class));
                }
                listAdapter.setCartList(list);
                swipeLyout.setRefreshing(false);
            }

            @Override
            public void onFailure(HttpException e) {
                // The adapter is not touched on failure, so the previously shown list stays
                // visible.
                Toast.makeText(activity, "加载失败,请稍候重试!", Toast.LENGTH_SHORT).show();
                swipeLyout.setRefreshing(false);
            }
        });
        HttpUtil.post(request, resultHandle);
    }

    /**
     * Toggles the select-all row's tag between "0" and "1". Any tag other than "0" becomes "0",
     * including the initial null, so clicks give null -> "0" -> "1" -> "0".
     */
    private class CartItemOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lyout_check_all) {
                if ("0".equals(v.getTag())) {
                    v.setTag("1");
                } else {
                    v.setTag("0");
                }
            }
        }
    }
}
