/*
 * Shows the signed-in user's recharge history as a pull-to-refresh list and opens a detail screen
 * for a tapped entry. onCreate builds the views and then loads the data. Each pull on the
 * SwipeRefreshLayout loads again the same way, and toLoadData replaces the adapter's whole list
 * with what the server returns. A row tap copies the chosen Recharge's fields into Intent extras
 * for ChargeHistoryDetailActivity, whose extra keys must match the ones written here.
 */
package com.xz.xsd.activity.home.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.adapter.ChargeHistoryListAdapter;
import com.xz.xsd.common.Bean.recharge.Recharge;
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

public class ChargeHistoryActivity extends BaseActivity {

    private SwipeRefreshLayout swipeLyout;
    private PullToZoomListViewSuperEx listView;
    private ChargeHistoryListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_history);

        initViews();
        toLoadData();
    }

    /**
     * Colours the status bar dark, switches it to light mode and then makes it transparent; every
     * activity in this package uses this same sequence.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews(){
        swipeLyout = findViewById(R.id.swipe_lyout);
        listView = findViewById(R.id.list);

        // Created with no list; toLoadData supplies one after the first successful response.
        listAdapter = new ChargeHistoryListAdapter(null,this);
        listView.setAdapter(listAdapter);
        // The list reports when the swipe-to-refresh gesture may be active, and the refresh layout
        // is enabled only while the list says so, which keeps the pull gesture from competing with
        // list scrolling.
        listView.setSwipeScrollListener(new SwipeLayoutEnableScrollListener() {
            @Override
            public void swipeScrollEnable(boolean enable) {
                swipeLyout.setEnabled(enable);
            }
        });
        // Listener on the inner view returned by getPullRootView; it only logs the raw position
        // under the tag listdebug.
        listView.getPullRootView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.e("listdebug", "position = " + position);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // positions are offset by the list header
                Recharge recharge = listAdapter.getRechargeList().get(position-1);
                // Each field goes in as its own extra, and the key names are the ones
                // ChargeHistoryDetailActivity reads, so renaming a key here means renaming it
                // there too.
                Intent intent = new Intent(activity,ChargeHistoryDetailActivity.class);
                intent.putExtra("status",recharge.getStatus());
                intent.putExtra("totalAmount",recharge.getTotalAmount());
                intent.putExtra("tradeNo",recharge.getTradeNo());
                intent.putExtra("orderNo",recharge.getOrderNo());
                intent.putExtra("rechargeType",recharge.getRechargeType());
                intent.putExtra("createTimeStr",recharge.getCreateTimeStr());
                intent.putExtra("payTimeStr",recharge.getPayTimeStr());
                intent.putExtra("completeTimeStr",recharge.getCompleteTimeStr());
                startActivity(intent);
            }
        });

        // Pulling down repeats the full load; both result callbacks of toLoadData stop the
        // spinner.
        swipeLyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toLoadData();
            }
        });
    }

    /**
     * Posts the stored user id and token to the recharge list endpoint. On success, fastjson
     * converts the response's data array element by element into Recharge objects, and a fresh
     * copy of that list goes to the adapter, replacing whatever was shown.
     */
    private void toLoadData(){
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));
        HttpRequest req = HttpRequest.createPost("/api/recharge/list", new RequestParams(params));
        HttpUtil.post(activity, null, req, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject json = (JSONObject) data;
                JSONArray arr = json.getJSONArray("data");
                List<Recharge> list = new ArrayList<Recharge>();
                for(int i = 0 ; i < arr.size();i++){
                    list.add(JSONObject.toJavaObject(arr.getJSONObject(i),Recharge.class));
                }
                listAdapter.setRechargeList(new ArrayList<>(list));
                // Refreshing is cleared on success and also on failure; without this, the spinner
                // started by a pull would keep turning.
                swipeLyout.setRefreshing(false);
            }

            @Override
            public void onFailure(HttpException e) {
                // Shows the exception message in a dialog. The button listener is empty, so
                // pressing the button only closes the dialog, and the list shown before stays as
                // it was.
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage(e.getMessage())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                swipeLyout.setRefreshing(false);
            }
        }));
    }
}
