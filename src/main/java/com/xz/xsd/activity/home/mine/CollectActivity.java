/*
 * Lists the user's collected stars with pull-to-refresh, lets a collect control on a row remove
 * that star, and opens a star's detail page on a row tap. Data comes from toLoadData, which runs
 * on creation, on each pull, and whenever a LoadDataEvent is posted on the default EventBus while
 * this activity is registered. Removal edits the adapter's list first and only then tells the
 * server, so the screen changes before any reply arrives.
 */
package com.xz.xsd.activity.home.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.activity.home.detail.StarDetailActivity;
import com.xz.xsd.adapter.CollectListAdapter;
import com.xz.xsd.common.Bean.collect.CollectStar;
import com.xz.xsd.common.events.LoadDataEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectActivity extends BaseActivity {


    private PullToZoomListViewSuperEx listView;
    private CollectListAdapter adapter;
    private SwipeRefreshLayout swipeLyout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);

        initViews();
        toLoadData();
        // Registered after the first load starts and unregistered in onDestroy; any LoadDataEvent
        // delivered in between triggers another reload.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews(){
        listView = findViewById(R.id.list);
        swipeLyout = findViewById(R.id.swipe_lyout);

        // Starts with no list; toLoadData supplies it.
        adapter = new CollectListAdapter(null,this);

        listView.setAdapter(adapter);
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
        listView.setOnItemClickListener(new CollectOnItemClickListener());
        // This position comes from the adapter's own callback and indexes the list directly,
        // unlike the row-tap handler below, which subtracts one for the header.
        adapter.setOnCollectClickListener(new CollectListAdapter.IOnCollectClickListener() {
            @Override
            public void onClick(View view, Integer position) {
                CollectStar collectStar = adapter.getCollectStarList().get(position);
                // Removes the entry locally and redraws before the request is sent; remove drops
                // the first element equal to collectStar.
                adapter.getCollectStarList().remove(collectStar);
                adapter.notifyDataSetChanged();
                // The star id is read from the entry already taken out of the list, so it stays
                // available after the removal.
                toRemoveCollection(collectStar.getStarId());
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
        HttpRequest req = HttpRequest.createPost("/api/collect/list", new RequestParams(params));
        HttpUtil.post(activity, null, req, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject json = (JSONObject) data;
                JSONArray arr = json.getJSONArray("data");
                List<CollectStar> list = new ArrayList<CollectStar>();
                for(int i = 0 ; i < arr.size();i++){
                    list.add(JSONObject.toJavaObject(arr.getJSONObject(i),CollectStar.class));
                }
                adapter.setCollectStarList(new ArrayList<>(list));
                swipeLyout.setRefreshing(false);
            }

            @Override
            public void onFailure(HttpException e) {
                // Failure shows a short toast and leaves the current list as it is; the spinner is
                // stopped on both paths.
                Toast.makeText(activity,"加载失败,请稍候重试!",Toast.LENGTH_SHORT).show();
                swipeLyout.setRefreshing(false);
            }
        }));
    }

    /**
     * Posts user id, token and star id to the delete endpoint through the shorter HttpUtil.post
     * overload. Both callbacks are empty, so the row stays removed whatever the server answers,
     * and no message is shown.
     */
    private void toRemoveCollection(Long starId){
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));
        params.put("starId", starId);
        HttpRequest req = HttpRequest.createPost("/api/collect/del", new RequestParams(params));
        HttpUtil.post(req, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(HttpException e) {

            }
        }));
    }

    /**
     * Delivered on the main thread; each LoadDataEvent reloads the whole list, so the server's
     * current state replaces any local removals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoadDataEvent loadDataEvent) {
        toLoadData();
    }

    /**
     * Handles taps on list rows and opens StarDetailActivity with the tapped entry's star id under
     * the key id.
     */
    private class CollectOnItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // positions are offset by the list header
            CollectStar collectStar = adapter.getCollectStarList().get(position-1);
            Intent intent = new Intent(activity,StarDetailActivity.class);
            intent.putExtra("id",collectStar.getStarId());
            startActivity(intent);
        }
    }
}
