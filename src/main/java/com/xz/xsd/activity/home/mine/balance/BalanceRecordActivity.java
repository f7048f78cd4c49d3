/*
 * Lists balance records for one month and one trade type, with totals, pull-to-refresh and two
 * bottom dialogs that change these filters. The filters are kept in selectedTradeType (index 0 to
 * 4) and chooseDate. The first load in onCreate, each pull and each filter change call toLoadData,
 * which posts the filters with the user id and token to /api/balance/list. The response fills the
 * summary line, replaces the adapter's records and shows or hides the empty-state text. Each
 * dialog is built on first open and reused, and the public View-taking methods update the label,
 * dismiss the dialog and reload.
 */
package com.xz.xsd.activity.home.mine.balance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.activity.home.mine.ChargeHistoryDetailActivity;
import com.xz.xsd.adapter.BalanceRecordListAdapter;
import com.xz.xsd.common.Bean.balance.BalanceRecord;
import com.xz.xsd.common.utils.AmountUnit;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;
import com.xz.xsd.common.utils.pulltozoom.PullToZoomListViewSuperEx;
import com.xz.xsd.common.utils.pulltozoom.SwipeLayoutEnableScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BalanceRecordActivity extends BaseActivity {
    private SwipeRefreshLayout swipeLyout;
    private PullToZoomListViewSuperEx listView;
    private TextView noDataTxt;
    private BalanceRecordListAdapter listAdapter;
    private TextView recordTypeTxt;
    private TextView dateTxt;
    private TextView sumInfoTxt;
    private TextView[] tradeTypeArray;
    /**
     * Index of the chosen type: 0 means all types and 1 to 4 follow getReferType. It also indexes
     * tradeTypeArray and matches the item tags "0" to "4".
     */
    private int selectedTradeType = 0;
    private DatePicker tradeDatePicker;
    private DialogPlus recordTypeDialog;
    private DialogPlus tradeDateDialog;
    /**
     * Month filter sent to the server; it starts as the current month in yyyy-MM and is replaced
     * by toConfirmDate.
     */
    private String chooseDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_record);
        initViews();
        // Loads the current month with all types once; every later load comes from a refresh or a
        // filter change.
        toLoadData();
    }

    /**
     * 设置状态栏
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        recordTypeTxt = findViewById(R.id.txt_record_type);
        dateTxt = findViewById(R.id.txt_date);
        sumInfoTxt = findViewById(R.id.txt_sum_info);
        // The server value and the visible label are formatted separately from the current time:
        // yyyy-MM for the request, and a year-month label with Chinese units for the view.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        chooseDate = sdf.format(new Date());
        sdf = new SimpleDateFormat("yyyy年MM月");
        dateTxt.setText(sdf.format(new Date()));

        swipeLyout = findViewById(R.id.swipe_lyout);
        listView = findViewById(R.id.list);
        noDataTxt = findViewById(R.id.txt_no_data);

        //创建适配器
        listAdapter = new BalanceRecordListAdapter(null, this);
        listView.setAdapter(listAdapter);
        // The list's own scroll listener switches pull-to-refresh on and off, so the swipe gesture
        // is enabled only when the list reports that it may be.
        listView.setSwipeScrollListener(new SwipeLayoutEnableScrollListener() {
            @Override
            public void swipeScrollEnable(boolean isEnable) {
                swipeLyout.setEnabled(isEnable);
            }
        });

        listView.getPullRootView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("dev_user", "position = " + position);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's record index is position minus one, so list position 1 maps to the
                // first record.
                BalanceRecord record = listAdapter.getRecordList().get(position - 1);
                Intent intent = new Intent(activity, ChargeHistoryDetailActivity.class);
            }
        });

        // A pull reloads with the current filters; toLoadData stops the spinner on both success
        // and failure.
        swipeLyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toLoadData();
            }
        });
    }

    /**
     * 获取交易类型
     * @return
     */
    private String getReferType() {
        // Maps the selected index to the referType string sent to the server. Index 2 sends two
        // codes joined by a comma, and 0 or any other index sends an empty string, which is used
        // for all types.
        if(selectedTradeType == 0) { //全部类型
            return "";
        } else if(selectedTradeType == 1) { //转入
            return "0";
        } else if(selectedTradeType == 2) { //收益
            return "2,5";
        } else if(selectedTradeType == 3) { //消费
            return "1";
        } else if(selectedTradeType == 4) { //转出
            return "4";
        } else {
            return "";
        }
    }

    /**
     * 获取数据
     */
    private void toLoadData() {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userId", UserUtil.getId(activity));
        body.put("token", UserUtil.getToken(activity));
        body.put("referType", getReferType());
        body.put("chooseDate", chooseDate);
        HttpRequest request = HttpRequest.createPost("/api/balance/list", new RequestParams(body));
        HttpUtil.post(activity, null, request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject response = (JSONObject) data;
                JSONObject balanceData = response.getJSONObject("data");

                // The totals are boxed Longs read from the data object. The summary shows their
                // absolute values, so an outAmount of -1500 is passed to AmountUnit.fenToYuan as
                // 1500.
                Long inAmount = balanceData.getLong("inAmount");
                Long outAmount = balanceData.getLong("outAmount");
                sumInfoTxt.setText(String.format("支出￥%s  收入￥%s", AmountUnit.fenToYuan(Long.valueOf(Math.abs(outAmount.longValue()))), AmountUnit.fenToYuan(Long.valueOf(Math.abs(inAmount.longValue())))));

                JSONArray jsonArray = balanceData.getJSONArray("records");
                List<BalanceRecord> records = new ArrayList<>();
                // Each element of records is mapped to a BalanceRecord by field name; an empty
                // array gives an empty list, which shows noDataTxt below.
                for(int i = 0; i < jsonArray.size(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    BalanceRecord record = JSONObject.toJavaObject(item, BalanceRecord.class);
                    records.add(record);
                }
                // The adapter receives a fresh list that replaces whatever the previous filter
                // loaded, rather than being appended to it.
                listAdapter.setRecordList(new ArrayList<>(records));

                // Stops the refresh spinner started by a pull; on failure the same call runs after
                // the alert is shown.
                swipeLyout.setRefreshing(false);
                //为空时，显示无数据提示信息
                if(records.size() == 0) {
                    noDataTxt.setVisibility(View.VISIBLE);
                } else {
                    noDataTxt.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(HttpException exception) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("温馨提示").setMessage(exception.getMessage()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                swipeLyout.setRefreshing(false);
            }
        }));
    }

    /**
     * 选择交易类型
     * @param view
     */
    public void toChangeRecordType(View view) {
        // The dialog is built only once, and tradeTypeArray is filled here, so
        // toResetChooseTradeType and toChooseTradeType rely on this having run first.
        if(recordTypeDialog == null) {

            View templateView = LayoutInflater.from(activity).inflate(R.layout.dialog_trade_type, null);
            ViewHolder holder = new ViewHolder(templateView);

            LinearLayout firstLineLyout = templateView.findViewById(R.id.lyout_f_line);
            LinearLayout secondLineLyout = templateView.findViewById(R.id.lyout_s_line);
            // The items are found by tag across two rows, 0 to 2 in the first and 3 and 4 in the
            // second, so an item's array position equals its type index.
            TextView tradeTypeItem0 = firstLineLyout.findViewWithTag("0");
            TextView tradeTypeItem1 = firstLineLyout.findViewWithTag("1");
            TextView tradeTypeItem2 = firstLineLyout.findViewWithTag("2");
            TextView tradeTypeItem3 = secondLineLyout.findViewWithTag("3");
            TextView tradeTypeItem4 = secondLineLyout.findViewWithTag("4");

            tradeTypeArray = new TextView[]{tradeTypeItem0, tradeTypeItem1, tradeTypeItem2, tradeTypeItem3, tradeTypeItem4};

            recordTypeDialog = DialogPlus.newDialog(activity)
                    .setContentHolder(holder)
                    .setGravity(Gravity.BOTTOM)
                    .setOverlayBackgroundResource(R.color.transblack)
                    .setContentWidth(LinearLayout.LayoutParams.WRAP_CONTENT)
                    .setContentHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                    .create();
        }

        //初始化
        toResetChooseTradeType();

        // The highlight is redrawn just before each show, so the dialog reflects selectedTradeType
        // even after it was last closed without a choice.
        recordTypeDialog.show();
    }

    /**
     * 选择交易类型操作
     * @param view
     */
    public void toChooseTradeType(View view) {
        // The tapped item's tag string becomes the new index; the switch below has no default, so
        // a tag outside 0 to 4 leaves the label unchanged.
        selectedTradeType = Integer.parseInt((String) view.getTag());
        switch (selectedTradeType) {
            case 0:
                recordTypeTxt.setText("全部交易类型");
                break;
            case 1:
                recordTypeTxt.setText("转入");
                break;
            case 2:
                recordTypeTxt.setText("收益");
                break;
            case 3:
                recordTypeTxt.setText("消费");
                break;
            case 4:
                recordTypeTxt.setText("转出");
                break;
        }

        // Repaints the highlight for the new choice, then closes the dialog and reloads with the
        // new referType.
        toResetChooseTradeType();

        recordTypeDialog.dismiss();
        toLoadData();
    }

    private void toResetChooseTradeType() {
        //重置选择的
        for(int i = 0; i < tradeTypeArray.length; i++) {
            // Every item is first reset to the gray background and normal style, so afterwards
            // only the selected item stays highlighted.
            tradeTypeArray[i].setBackgroundResource(R.drawable.shape_radius_4_gray);
            tradeTypeArray[i].setTextAppearance(activity, R.style.trade_type_item);
        }
        if(selectedTradeType >= 0) {
            tradeTypeArray[selectedTradeType].setBackgroundResource(R.drawable.shape_radius_4_light_orange);
            tradeTypeArray[selectedTradeType].setTextAppearance(activity, R.style.trade_type_item_selected);
        }
    }

    /**
     * 关闭交易类型选择层
     * @param view
     */
    public void toCloseTradeTypeDialog(View view) {
        recordTypeDialog.dismiss();
    }

    /**
     * 修改交易日期
     * @param view
     */
    public void toChageDate(View view) throws Exception {
        // The dialog is built once, so the picker keeps its last position between openings; the
        // declared Exception comes from parsing the formatted date below.
        if(tradeDateDialog == null) {
            View templateView = LayoutInflater.from(activity).inflate(R.layout.dialog_trade_date, null);
            ViewHolder holder = new ViewHolder(templateView);

            tradeDatePicker = templateView.findViewById(R.id.datepicker);
            ((ViewGroup)((ViewGroup)tradeDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            // Formatting the current time as yyyy-MM and parsing it back drops the day, which
            // gives midnight on the first of the current month. That becomes the latest selectable
            // date, so later months cannot be picked.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            String format = sdf.format(new Date());
            Date date = sdf.parse(format);
            tradeDatePicker.setMaxDate(date.getTime());

            tradeDateDialog = DialogPlus.newDialog(activity)
                    .setContentHolder(holder)
                    .setGravity(Gravity.BOTTOM)
                    .setOverlayBackgroundResource(R.color.transblack)
                    .setContentWidth(LinearLayout.LayoutParams.WRAP_CONTENT)
                    .setContentHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                    .create();
        }

        tradeDateDialog.show();
    }

    /**
     * 确认选择日期
     * @param view
     */
    public void toConfirmDate(View view) {
        // DatePicker months are zero-based, hence the +1. chooseDate is not zero-padded, so month
        // 3 is sent as year-3, while the label pads it to 03.
        chooseDate = tradeDatePicker.getYear() + "-" + (tradeDatePicker.getMonth() + 1);
        dateTxt.setText(String.format("%d年%02d月", tradeDatePicker.getYear(), tradeDatePicker.getMonth() + 1));
        tradeDateDialog.dismiss();
        // Reloads with the new month and the current trade type.
        toLoadData();
    }

    /**
     * 取消选择日期
     * @param view
     */
    public void toCancelDate(View view) {
        tradeDateDialog.dismiss();
    }
}
