/*
 * Lists the stars of one category in a pull-to-refresh list and opens a star's detail screen when
 * a row is tapped. The category goes from newInstance through the arguments to onCreateView.
 * initViews wires the adapter, the refresh layout and the click listeners, then starts the first
 * load. Each load posts only the category to the star search endpoint, converts the returned data
 * array to HomeStar objects and hands them to the adapter. The spinner stops on both success and
 * failure.
 */
package com.xz.xsd.activity.home;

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
import com.xz.xsd.activity.home.detail.StarDetailActivity;
import com.xz.xsd.adapter.ClassifyStarListAdapter;
import com.xz.xsd.common.Bean.home.HomeStar;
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

public class ClassifyStarFragment extends Fragment {
    private Activity activity;
    private SwipeRefreshLayout swipeLyout;
    private PullToZoomListViewSuperEx listView;
    private ClassifyStarListAdapter listAdapter;

    private int category;

    public static ClassifyStarFragment newInstance(int category) {
        ClassifyStarFragment fragment = new ClassifyStarFragment();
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
        // The cast requires the host to be an Activity; the context is used for the adapter, the
        // toasts and the detail intent.
        this.activity = (Activity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without newInstance there are no arguments and this line fails, so the fragment must be
        // created through newInstance.
        category = getArguments().getInt("category");
        View view = inflater.inflate(R.layout.fragment_classify_star, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        swipeLyout = view.findViewById(R.id.swipe_lyout);
        listView = view.findViewById(R.id.list);
        // The adapter starts empty, and its star list is what the item click handler indexes into
        // later.
        listAdapter = new ClassifyStarListAdapter(null, activity);
        listView.setAdapter(listAdapter);
        //两个Layout做同一个滑动操作
        listView.setSwipeScrollListener(new SwipeLayoutEnableScrollListener() {
            @Override
            public void swipeScrollEnable(boolean enable) {
                swipeLyout.setEnabled(enable);
            }
        });
        // This listener on the inner pull root view only logs; navigation is handled by the
        // listener on the list wrapper below.
        listView.getPullRootView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("zhuwenwu", "position = " + i);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // One is subtracted from the reported position, so a tap at position 3 opens the
                // star at index 2 of the adapter's list.
                HomeStar star = listAdapter.getStarList().get(i - 1);
                Intent intent = new Intent(activity, StarDetailActivity.class);
                // Only the star's id is sent, under the key "id", and the detail screen loads
                // everything else itself.
                intent.putExtra("id", star.getId());
                startActivity(intent);
            }
        });
        swipeLyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toLoadData();
            }
        });

        // The first load starts after all listeners are attached, and the spinner stays on until a
        // result handler clears it.
        swipeLyout.setRefreshing(true);
        toLoadData();
    }

    private void toLoadData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("category", category);
        // Unlike the cart request, this one sends no user id or token.
        HttpRequest request = HttpRequest.createPost("/api/search/star", new RequestParams(data));
        HttpResultHandle resultHandle = new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                // The data array is converted element by element to HomeStar, keeping the server's
                // order.
                JSONObject obj = (JSONObject)result;
                JSONArray array = obj.getJSONArray("data");
                ArrayList<HomeStar> list = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    list.add(JSONObject.toJavaObject(o, HomeStar.class));
                }
                listAdapter.setStarList(list);
                swipeLyout.setRefreshing(false);
            }

            @Override
            public void onFailure(HttpException e) {
                // On failure the adapter keeps its previous list, and only a retry message is
                // shown.
                Toast.makeText(activity, "加载失败,请稍候重试!", Toast.LENGTH_SHORT).show();
                swipeLyout.setRefreshing(false);
            }
        });
        HttpUtil.post(request, resultHandle);
    }
}
