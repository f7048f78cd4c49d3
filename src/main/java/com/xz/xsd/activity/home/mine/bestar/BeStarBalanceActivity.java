/*
 * Shows the star's balance and commission totals, and lets the user open withdrawal only with a
 * positive balance. onCreate starts two independent requests. One fills the pending and confirmed
 * commission labels, and the other stores the balance in amount and shows it divided by 100.
 * amount stays null until the balance request succeeds, so toConfirm refuses withdrawal before
 * then, and also when the balance is zero or less.
 */
package com.xz.xsd.activity.home.mine.bestar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.activity.home.mine.balance.WithdrawalActivity;
import com.xz.xsd.common.utils.AmountUnit;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 达人余额页面
 */
public class BeStarBalanceActivity extends BaseActivity {

    private TextView balanceTxt;
    private TextView needConfirmAmountTxt;
    private TextView confirmedAmountTxt;

    /**
     * Balance in the server's smallest unit, divided by 100 for display; null until the balance
     * request succeeds.
     */
    private Long amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_star_balance);
        initViews();
        toLoadCommissionInfo();
        toLoadBalance();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        balanceTxt = findViewById(R.id.txt_balance);
        needConfirmAmountTxt = findViewById(R.id.txt_need_confirm_amount);
        confirmedAmountTxt = findViewById(R.id.txt_confirmed_amount);
    }

    public void toConfirm(View view) {
        // balance may not be loaded yet
        if (amount == null || amount <= 0L) {
            Toast.makeText(activity, "可提现金额为0，", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(activity, WithdrawalActivity.class);
        activity.startActivity(intent);
    }

    //加载结算信息
    private void toLoadCommissionInfo() {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("userId", UserUtil.getId(activity));
        requestData.put("token", UserUtil.getToken(activity));

        // The response's data object carries needConfirmAmount and confirmedAmount, each passed
        // through AmountUnit.fenToYuan and shown with a yuan sign; a failure shows the error
        // message as a toast.
        HttpUtil.post(HttpRequest.createUpload("/api/starcommission/find", new RequestParams(requestData)),
                new HttpResultHandle(new HttpResultListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        JSONObject result = (JSONObject) obj;
                        JSONObject data = result.getJSONObject("data");

                        Long needConfirmAmount = data.getLong("needConfirmAmount");
                        Long confirmedAmount = data.getLong("confirmedAmount");

                        needConfirmAmountTxt.setText("￥" + AmountUnit.fenToYuan(needConfirmAmount));
                        confirmedAmountTxt.setText("￥" + AmountUnit.fenToYuan(confirmedAmount));
                    }

                    @Override
                    public void onFailure(HttpException e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    //加载余额
    private void toLoadBalance() {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("userId", UserUtil.getId(activity));
        requestData.put("token", UserUtil.getToken(activity));

        HttpUtil.post(activity, null, HttpRequest.createPost("/api/balance/find", new RequestParams(requestData)),
                new HttpResultHandle(new HttpResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        JSONObject response = (JSONObject) result;
                        // fastjson's getLongValue yields 0 when data is absent, so amount becomes
                        // non-null but toConfirm still blocks withdrawal.
                        amount = response.getLongValue("data");

                        // Dividing by 100 is always exact, and the format adds grouping and two
                        // decimals, e.g. 1234567 becomes 12,345.67 and 5 becomes 0.05.
                        BigDecimal currentBalance = new BigDecimal(amount).divide(new BigDecimal(100));
                        DecimalFormat df = new DecimalFormat("#,##0.00");
                        balanceTxt.setText(df.format(currentBalance));
                    }

                    @Override
                    public void onFailure(HttpException e) {
                        // A failure shows the message in a dialog whose only button just closes
                        // it; amount keeps its previous value.
                        new AlertDialog.Builder(activity)
                                .setTitle("温馨提示")
                                .setMessage(e.getMessage())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                }));
    }
}
