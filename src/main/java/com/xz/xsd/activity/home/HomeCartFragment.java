/*
 * Shows the signed-in user's cart as a checkable list, keeps a running total and selected count,
 * and lets the user delete checked rows or turn exactly one checked row into an order. toLoadData
 * fetches the cart and hands it to CartStarListAdapter; row taps flip an item's checked flag, and
 * toUpdateViews recomputes the total and buy label from those flags. toDelete and the buy button
 * read the same flags, so selection state lives on the UserCart items held by the adapter. Edit
 * mode is a boolean that setEditStatus mirrors into the adapter's isEditing field.
 */
package com.xz.xsd.activity.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.R;
import com.xz.xsd.activity.home.detail.OrderConfirmActivity;
import com.xz.xsd.adapter.CartStarListAdapter;
import com.xz.xsd.common.Bean.cart.UserCart;
import com.xz.xsd.common.utils.DeviceUtil;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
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

public class HomeCartFragment extends Fragment {
    private HomeActivity activity;

    private TextView editTxt, noDataTxt, allMoneyTxt;
    private Button buyBtn, delBtn;
    private SwipeRefreshLayout swipeLyout;
    private PullToZoomListViewSuperEx listView;
    private CartStarListAdapter listAdapter;
    private LinearLayout computeLyout;

    /**
     * Edit-mode flag, flipped by the edit text and cleared by resetEditStatus; both paths go
     * through setEditStatus so the adapter sees the same value.
     */
    private boolean isEdit = false;

    /**
     * Replaced with a new dialog on each toAddInOrder call; both of that call's callbacks dismiss
     * it.
     */
    private LoadingDialog loadingDialog;

    public static HomeCartFragment newInstance() {
        return new HomeCartFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a HomeActivity; any other host throws
        // ClassCastException here.
        this.activity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_cart, container, false);
        initViews(view);
        // Shows the refresh spinner for the first load; both toLoadData callbacks turn it off
        // again.
        swipeLyout.setRefreshing(true);

        toLoadData();
        return view;
    }

    private void initViews(View view) {
        editTxt = view.findViewById(R.id.txt_edit);
        noDataTxt = view.findViewById(R.id.txt_no_data);
        computeLyout = view.findViewById(R.id.lyout_compute);
        allMoneyTxt = view.findViewById(R.id.txt_all_money);
        buyBtn = view.findViewById(R.id.btn_buy);
        delBtn = view.findViewById(R.id.btn_delete);
        swipeLyout = view.findViewById(R.id.swipe_lyout);
        listView = view.findViewById(R.id.list);

        listAdapter = new CartStarListAdapter(null, this.activity);
        listView.setAdapter(listAdapter);
        // The list enables or disables the SwipeRefreshLayout through this callback, so the list
        // controls when a pull-to-refresh may start.
        listView.setSwipeScrollListener(new SwipeLayoutEnableScrollListener() {

            @Override
            public void swipeScrollEnable(boolean swipeScrollEnable) {
                swipeLyout.setEnabled(swipeScrollEnable);
            }
        });

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        };

        listView.getPullRootView().setOnItemClickListener(listener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping a row leaves edit mode, resetting the edit label and delete button too.
                if (isEdit) {
                    resetEditStatus();
                }
                // The click position is one ahead of the adapter index, so position 1 toggles item
                // 0.
                UserCart item = listAdapter.getCartList().get(position - 1);
                item.setChecked(!item.isChecked());
                listAdapter.notifyDataSetChanged();
                // Recomputes the total and count so the buy label follows the new selection.
                toUpdateViews();
            }
        });

        listAdapter.setOnCartClickListener(new CartStarListAdapter.IOnCartClickListener() {

            @Override
            public void onClick(View v, Integer position) {
                // The position is not used; toDelete acts on every checked row, not only the one
                // whose control was clicked.
                toDelete();
            }
        });

        swipeLyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toLoadData();
            }
        });

        buyBtn.setOnClickListener(new CartItemOnClickListener());
        editTxt.setOnClickListener(new CartItemOnClickListener());
        delBtn.setOnClickListener(new CartItemOnClickListener());
    }

    public void toLoadData() {
        // Sends userId and token; a successful result is read as a JSONObject whose "data" field
        // is an array of cart objects.
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", UserUtil.getId(this.activity));
        map.put("token", UserUtil.getToken(this.activity));

        HttpRequest request = HttpRequest.createPost("/api/cart/list",
                new RequestParams(map));
        HttpResultHandle handle = new HttpResultHandle(new HttpResultListener() {

            @Override
            public void onSuccess(Object result) {
                JSONObject obj = (JSONObject) result;
                JSONArray list = obj.getJSONArray("data");

                List<UserCart> cartList = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject cartObj = list.getJSONObject(i);
                    // fastjson maps each element to a UserCart by property name, giving one
                    // UserCart per element in server order.
                    UserCart cart = JSONObject.toJavaObject(cartObj, UserCart.class);
                    cartList.add(cart);
                }

                listAdapter.setCartList(new ArrayList<>(cartList));
                swipeLyout.setRefreshing(false);
                if (cartList.size() == 0) {
                    noDataTxt.setVisibility(View.VISIBLE);
                    computeLyout.setVisibility(View.GONE);
                } else {
                    noDataTxt.setVisibility(View.GONE);
                    computeLyout.setVisibility(View.VISIBLE);
                }

                toUpdateViews();
            }

            @Override
            public void onFailure(HttpException ex) {
                swipeLyout.setRefreshing(false);
                // Code -99 is handled quietly by clearing the list and showing the empty state;
                // any other code shows the server message in a dialog.
                if (ex.getCode() == -99) {
                    listAdapter.setCartList(null);
                    noDataTxt.setVisibility(View.VISIBLE);
                    computeLyout.setVisibility(View.GONE);
                } else {
                    new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage(ex.getMessage())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                }

                swipeLyout.setRefreshing(false);
            }
        });
        HttpUtil.post(request, handle);
    }

    private void toUpdateViews() {
        // Only checked items add to the sum and count; with nothing checked both stay 0.
        Long allMoney = 0L;
        int count = 0;
        // Runs after every load, row toggle and delete; it reads the adapter's list, so it needs a
        // list set by setCartList first.
        for (UserCart item : listAdapter.getCartList()) {
            if (!item.isChecked()) {
                continue;
            }

            count++;
            allMoney += item.getStarServicePrice();
        }

        // The sum is divided by 100 as a float and printed with two decimals, so checked prices
        // 1999 and 500 sum to 2499 and show ￥24.99.
        allMoneyTxt.setText(String.format("￥%.2f", allMoney / 100f));
        // With two rows checked the button reads 下单(2).
        buyBtn.setText(String.format("下单(%d)", count));
    }

    /**
     * Posts one cart entry's id with the user id, token and device IMEI and, on success, opens
     * OrderConfirmActivity. It is called only from the buy button, after that handler has found
     * exactly one checked row.
     */
    private void toAddInOrder(final UserCart userCart) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cartId", userCart.getId());
        map.put("userId", UserUtil.getId(activity));
        map.put("token", UserUtil.getToken(activity));
        map.put("imei", DeviceUtil.imei(activity));

        loadingDialog = new LoadingDialog(activity, "加载中...", R.mipmap.ic_dialog_loading);
        // The dialog stays up until one of the callbacks below dismisses it.
        loadingDialog.show();

        HttpRequest request = HttpRequest.createPost("/api/cart/order/add",
                new RequestParams(map));
        HttpResultHandle handle = new HttpResultHandle(new HttpResultListener() {

            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();
                JSONObject obj = (JSONObject) result;
                JSONObject dataObj = obj.getJSONObject("data");

                // Order id, trade number, time, names and amounts come from the response's "data"
                // object; the star id, avatar, tags and name come from the cart item captured as
                // final.
                String orderId = dataObj.getString("id");
                String outTradeNo = dataObj.getString("outTradeNo");
                String createTimeStr = dataObj.getString("createTimeStr");
                String starServiceName = dataObj.getString("starServiceName");
                String categoryName = dataObj.getString("categoryName");
                Long starServicePrice = dataObj.getLong("starServicePrice");
                Long starServiceFee = dataObj.getLong("starServiceFee");
                Long paymentAmount = dataObj.getLong("paymentAmount");

                Intent intent = new Intent(activity, OrderConfirmActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("outTradeNo", outTradeNo);
                intent.putExtra("createTimeStr", createTimeStr);
                intent.putExtra("categoryName", categoryName);
                intent.putExtra("starServicePrice", starServicePrice);
                intent.putExtra("starServiceFee", starServiceFee);
                intent.putExtra("starServiceName", starServiceName);
                intent.putExtra("paymentAmount", paymentAmount);
                intent.putExtra("starId", userCart.getStarId());
                intent.putExtra("starAvatar", userCart.getAvatar());
                intent.putExtra("starTags", userCart.getTags());
                intent.putExtra("starName", userCart.getName());

                startActivity(intent);
            }

            @Override
            public void onFailure(HttpException ex) {
                // The loading dialog closes first, so it also closes on -99.
                loadingDialog.dismiss();
                // On -99 nothing further is shown; any other failure shows its message as a short
                // toast.
                if (ex.getCode() == -99) {
                    return;
                }
                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        HttpUtil.post(request, handle);
    }

    /**
     * Public so other code can leave edit mode; the field is written before setEditStatus so the
     * field and the adapter agree.
     */
    public void resetEditStatus() {
        isEdit = false;
        setEditStatus(isEdit);
    }

    private void setEditStatus(boolean isEdit) {
        if (isEdit) {
            editTxt.setText("完成");
            delBtn.setVisibility(View.VISIBLE);
        } else {
            editTxt.setText("编辑");
            // INVISIBLE rather than GONE keeps the delete button's space, so the layout does not
            // shift when edit mode toggles.
            delBtn.setVisibility(View.INVISIBLE);
        }

        // Sets the adapter's isEditing field, then notifies it so the visible rows are rebound
        // under the new mode.
        listAdapter.isEditing = isEdit;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Collects every checked item, sends their ids in one request and, on success, removes those
     * items from the adapter's list and refreshes the totals. When nothing is checked no request
     * is sent and a toast asks for a selection instead.
     */
    private void toDelete() {
        final List<UserCart> list = listAdapter.getCartList();
        final List<UserCart> deleteList = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();
        for (UserCart item : list) {
            if (!item.isChecked()) {
                continue;
            }
            deleteList.add(item);
            // Each id is prefixed with a comma and the leading one is cut off below, so ids 5 and
            // 9 build ",5,9" and send "5,9".
            buffer.append(",");
            buffer.append(item.getId());
        }

        if (deleteList.size() == 0) {
            Toast.makeText(activity, "请先选择要删除的记录!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The user id comes from the first cart item, not from UserUtil as in the other requests;
        // a non-empty deleteList means item 0 exists here.
        UserCart cart = listAdapter.getCartList().get(0);

        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", cart.getUserId());
        map.put("id", buffer.substring(1));
        map.put("token", UserUtil.getToken(this.activity));

        HttpRequest request = HttpRequest.createPost("/api/cart/delete",
                new RequestParams(map));
        HttpResultHandle handle = new HttpResultHandle(new HttpResultListener() {

            @Override
            public void onSuccess(Object result) {
                for (UserCart item : deleteList) {
                    // List.remove(Object) matches by equals, removing the first matching entry for
                    // each deleted item.
                    listAdapter.getCartList().remove(item);
                }
                listAdapter.notifyDataSetChanged();
                toUpdateViews();
                // Deleting the last items shows the empty state, as an empty load does.
                if (listAdapter.getCartList().isEmpty()) {
                    noDataTxt.setVisibility(View.VISIBLE);
                    computeLyout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException ex) {
                // On failure the list is left unchanged and the server message is shown in a
                // dialog.
                new AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage(ex.getMessage())
                    .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });
        HttpUtil.post(request, handle);
    }

    /**
     * Serves the edit text, buy button and delete button, choosing the action by view id; each
     * view gets its own instance, but all of them act on the fragment's shared state.
     */
    private class CartItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_edit:
                    // Toggles edit mode; the new value is both stored and pushed into the adapter.
                    isEdit = !isEdit;
                    setEditStatus(isEdit);
                    break;

                case R.id.btn_buy:
                    // Counts the checked rows and keeps the last one found; more than one shows an
                    // alert, none shows a different alert, and only exactly one reaches
                    // toAddInOrder.
                    int count = 0;
                    UserCart userCart = null;
                    for (UserCart item : listAdapter.getCartList()) {
                        if (item.isChecked()) {
                            count++;
                            userCart = item;
                        }
                    }

                    // The multiple-selection check runs first, so two checked rows never reach the
                    // null check.
                    if (count > 1) {
                        new AlertDialog.Builder(activity)
                            .setTitle("温馨提示")
                            .setMessage("暂不支持同时支付多笔订单！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                        return;
                    }
                    if (userCart == null) {
                        new AlertDialog.Builder(activity)
                            .setTitle("温馨提示")
                            .setMessage("请先选择，再进行支付！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                        return;
                    }
                    toAddInOrder(userCart);
                    break;

                case R.id.btn_delete:
                    toDelete();
                    break;
            }
        }
    }
}
