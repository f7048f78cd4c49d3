/*
 * Shows one list of an agent's invitees, picking the endpoint from the AgentTradeType given to
 * newInstance. ALL posts to the sublist endpoint with the user's mobile and maps nickname, avatar
 * and update time by hand; TRADE posts to the team endpoint and binds each item straight onto
 * AgentInfo. Loading starts in onCreateView with the refresh spinner already on and runs again on
 * pull-to-refresh; each callback turns the spinner off, and success replaces the adapter's whole
 * list and toggles the empty-state text. The list view reports when swiping may start, and the
 * swipe layout is enabled or disabled to match. A bottom button shows the invite code in a dialog.
 */
package com.xz.xsd.activity.home.mine.agent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.R;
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

public class AgentListFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView; requests, dialogs and the adapter all use
     * this reference.
     */
    private Activity activity;
    /**
     * Assigned only in newInstance; toLoadData chooses the endpoint from it, and a value other
     * than ALL or TRADE loads nothing.
     */
    private AgentTradeType agentTradeType;
    private SwipeRefreshLayout swipeLyout;
    private PullToZoomListViewSuperEx listView;
    private TextView noDataTxt;
    private AgentListAdapter listAdapter;

    private String inviteCode;

    public static AgentListFragment newInstance(AgentTradeType agentTradeType, String inviteCode) {
        AgentListFragment agentListFragment = new AgentListFragment();
        agentListFragment.agentTradeType = agentTradeType;
        agentListFragment.inviteCode = inviteCode;
        return agentListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agent_list, container, false);
        initViews(view);
        // The spinner is switched on before the first load so the callbacks' setRefreshing(false)
        // has something to clear.
        swipeLyout.setRefreshing(true);
        toLoadData();
        return view;
    }

    private void initViews(View view) {
        swipeLyout = view.findViewById(R.id.swipe_lyout);
        listView = view.findViewById(R.id.list);
        noDataTxt = view.findViewById(R.id.txt_no_data);

        // Starts with no data; setAgentInfoList fills it when a load succeeds.
        listAdapter = new AgentListAdapter(null, activity, agentTradeType);
        listView.setAdapter(listAdapter);
        listView.setSwipeScrollListener(new SwipeLayoutEnableScrollListener() {
            @Override
            public void swipeScrollEnable(boolean enable) {
                // Disabling the swipe layout keeps its pull gesture from competing with the list's
                // own scrolling.
                swipeLyout.setEnabled(enable);
            }
        });
        listView.getPullRootView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("devuser", "position = " + position);
            }
        });
        swipeLyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toLoadData();
            }
        });

        Button btnBottom = view.findViewById(R.id.btn_bottom);
        btnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the invite code passed in; if it was null, string concatenation displays
                // "null".
                new AlertDialog.Builder(activity).setTitle("温馨提示")
                        .setMessage("您的代理商邀请码为：" + inviteCode)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });
    }

    private void toLoadData() {
        if (agentTradeType == AgentTradeType.ALL) {
            toLoadAllData();
        } else if (agentTradeType == AgentTradeType.TRADE) {
            toLoadTradeData();
        }
    }

    private void toLoadAllData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));
        // Only the ALL request sends the mobile number.
        params.put("mobile", UserUtil.getMobile(activity));
        HttpUtil.post(activity, null, HttpRequest.createPost("/api/agent/invite/sublist", new RequestParams(params)), new HttpResultHandle(new HttpResultListener() {

            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;
                JSONArray dataArray = response.getJSONArray("data");
                ArrayList<AgentInfo> dataList = new ArrayList<>();
                // A missing or empty data array leaves dataList empty, which still clears the
                // adapter and shows the no-data text.
                if (dataArray != null && dataArray.size() > 0) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        String nickname = item.getString("nickname");
                        String avatar = item.getString("avatar");
                        String updateTimeStr = item.getString("updateTimeStr");

                        AgentInfo agentInfo = new AgentInfo();
                        agentInfo.setUserAvatar(avatar);
                        agentInfo.setUserName(nickname);
                        agentInfo.setUpdateTimeStr(updateTimeStr);
                        dataList.add(agentInfo);
                    }
                }
                // Replaces the whole list, so repeated refreshes never append duplicates.
                listAdapter.setAgentInfoList(dataList);
                swipeLyout.setRefreshing(false);
                noDataTxt.setVisibility(dataList.size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(HttpException e) {
                new AlertDialog.Builder(activity).setTitle("温馨提示")
                        .setMessage(e.getMessage())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                // On failure the current list and the no-data text are left as they were; only the
                // spinner stops.
                swipeLyout.setRefreshing(false);
            }
        }));
    }

    private void toLoadTradeData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));
        HttpUtil.post(activity, null, HttpRequest.createPost("/api/agent/invite/team", new RequestParams(params)), new HttpResultHandle(new HttpResultListener() {

            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;
                JSONArray dataArray = response.getJSONArray("data");
                ArrayList<AgentInfo> dataList = new ArrayList<>();
                if (dataArray != null && dataArray.size() > 0) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        // fastjson maps the item's keys onto AgentInfo properties by name, so this
                        // page relies on the server's field names matching the bean.
                        AgentInfo agentInfo = JSONObject.toJavaObject(item, AgentInfo.class);
                        dataList.add(agentInfo);
                    }
                }
                listAdapter.setAgentInfoList(dataList);
                swipeLyout.setRefreshing(false);
                noDataTxt.setVisibility(dataList.size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(HttpException e) {
                new AlertDialog.Builder(activity).setTitle("温馨提示")
                        .setMessage(e.getMessage())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                swipeLyout.setRefreshing(false);
            }
        }));
    }
}
