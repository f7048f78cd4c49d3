/*
 * Shows an agent's commission figures and withdrawable balance, loaded by two independent requests
 * started in onCreate. The commission request fills the pending and confirmed amounts; the balance
 * request stores the raw amount in fen in `amount` and displays it in yuan. toConfirm opens the
 * withdrawal screen only when that stored amount is positive, and toTeam opens the team list with
 * the invite code received from the launching intent.
 */
package com.xz.xsd.activity.home.mine.agent;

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

public class AgentBalanceActivity extends BaseActivity {

    private TextView balanceTxt;
    private TextView needConfirmAmountTxt;
    private TextView confirmedAmountTxt;

    /**
     * Null until the balance request succeeds, so toConfirm treats a pending or failed load the
     * same as a zero balance.
     */
    private Long amount;
    private String inviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_balance);
        initViews();
        // Not used here except to be passed unchanged to the team list; null if the launcher
        // omitted it.
        inviteCode = getIntent().getStringExtra("inviteCode");
        toLoadAgentCommissionInfo();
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

    public void toTeam(View view) {
        Intent intent = new Intent(activity, AgentListActivity.class);
        intent.putExtra("inviteCode", inviteCode);
        activity.startActivity(intent);
    }

    public void toConfirm(View view) {
        // Example: a tap before the balance arrives (null) or with a balance of 0 shows the
        // "withdrawable amount is 0" toast and stays on this screen.
        if (amount == null || amount <= 0) {
            Toast.makeText(activity, "可提现金额为0", Toast.LENGTH_SHORT).show();
            return;
        }
        // The withdrawal screen gets no extras from here.
        Intent intent = new Intent(activity, WithdrawalActivity.class);
        activity.startActivity(intent);
    }

    private void toLoadAgentCommissionInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));
        // Uses createUpload and the HttpUtil.post overload without an activity or dialog, unlike
        // the balance request below.
        HttpUtil.post(HttpRequest.createUpload("/api/agentcommission/find", new RequestParams(params)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject data = ((JSONObject) result).getJSONObject("data");
                // Both amounts are in fen; AmountUnit.fenToYuan converts them before the yuan sign
                // is prefixed.
                Long needConfirmAmount = data.getLong("needConfirmAmount");
                Long confirmedAmount = data.getLong("confirmedAmount");
                needConfirmAmountTxt.setText("￥" + AmountUnit.fenToYuan(needConfirmAmount));
                confirmedAmountTxt.setText("￥" + AmountUnit.fenToYuan(confirmedAmount));
            }

            @Override
            public void onFailure(HttpException e) {
                // On failure only a toast appears, and the two labels keep whatever the layout
                // set.
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private void toLoadBalance() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));
        // The null dialog argument means no loading indicator is shown for this request.
        HttpUtil.post(activity, null, HttpRequest.createPost("/api/balance/find", new RequestParams(params)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject resultObj = (JSONObject) result;
                // Stored before formatting so toConfirm can read it later. A missing "data" value
                // counts as 0.
                amount = resultObj.getLongValue("data");
                // 余额:返回到前端后要换算成人民币，仅做展示，保留两位小数
                BigDecimal realAmount = new BigDecimal(amount).divide(new BigDecimal(100));
                // Dividing by 100 is exact, and the pattern groups thousands with two decimals:
                // 123456 fen gives 1234.56 and shows "1,234.56"; 5 fen shows "0.05".
                DecimalFormat df = new DecimalFormat("#,##0.00");
                balanceTxt.setText(df.format(realAmount));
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
            }
        }));
    }
}
