/*
 * Lists the friends the signed-in user has invited, with pull-to-refresh and a placeholder text
 * when the list is empty. toLoadData runs on creation and on each pull. It posts the user id and
 * token and replaces the adapter's list with the AgentInfo entries the server returns. toInvite
 * starts the same share flow as the invite screen, so inviting is also possible from the history.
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
import com.xz.xsd.adapter.AgentListAdapter;
import com.xz.xsd.common.Bean.agent.AgentInfo;
import com.xz.xsd.common.enums.AgentTradeType;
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

public class InviteFriendsHistoryActivity extends BaseActivity {


    private SwipeRefreshLayout swipeLyout;
    private PullToZoomListViewSuperEx listView;
    private AgentListAdapter listAdapter;
    private TextView noDataTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends_history);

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
        listView = findViewById(R.id.list);
        swipeLyout = findViewById(R.id.swipe_lyout);
        noDataTxt = findViewById(R.id.txt_no_data);

        // The adapter is built with no list and the TRADE value of AgentTradeType; toLoadData
        // fills it later.
        listAdapter = new AgentListAdapter(null,this, AgentTradeType.TRADE);
        listView.setAdapter(listAdapter);
        // Enables the refresh layout only while the list allows the pull gesture.
        listView.setSwipeScrollListener(new SwipeLayoutEnableScrollListener() {
            @Override
            public void swipeScrollEnable(boolean enable) {
                swipeLyout.setEnabled(enable);
            }
        });
        // Rows have no action beyond logging the tapped position.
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

    public void toInvite(View view){
        toShare();
    }


    private void toLoadData(){
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));
        HttpRequest req = HttpRequest.createPost("/api/agent/invite/friends", new RequestParams(params));
        HttpUtil.post(activity, null, req, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject json = (JSONObject) data;
                JSONArray arr = json.getJSONArray("data");
                List<AgentInfo> list = new ArrayList<AgentInfo>();

                // A missing data array and an empty one both leave list empty, so the adapter is
                // cleared and the placeholder shown instead of the load failing.
                if(arr != null && arr.size() > 0) for(int i = 0 ; i < arr.size();i++){
                    list.add(JSONObject.toJavaObject(arr.getJSONObject(i),AgentInfo.class));
                }

                listAdapter.setAgentInfoList(new ArrayList<>(list));
                swipeLyout.setRefreshing(false);
                // The placeholder is hidden for one or more entries and shown for zero; only the
                // success path updates it.
                noDataTxt.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(HttpException e) {
                // On failure a toast appears, and the list and placeholder keep their last state.
                Toast.makeText(activity,"加载失败,请稍候重试!",Toast.LENGTH_SHORT).show();
                swipeLyout.setRefreshing(false);
            }
        }));
    }
}
