/*
 * Shows the stored user's balance and real-name status, and opens the record, recharge, withdrawal
 * and verification screens when tapped. On every resume it posts two requests with the stored user
 * id and token. The integer amount from /api/balance/find is shown in balanceTxt as a two-decimal
 * value. The realName and idno from /api/user/find decide the text of authStatusTxt. That text is
 * the only verification state kept: toWithdrawal and toRealNameAuth compare it with the two status
 * constants to decide whether to open their screens. A failure of either request shows the server
 * message in an alert whose single button only closes it.
 */
package com.xz.xsd.activity.home.mine.balance;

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

import org.apache.commons.lang3.StringUtils;

public class BalanceActivity extends BaseActivity {
    /**
     * These are the texts shown in authStatusTxt, and the same strings are compared later, so the
     * visible label also serves as the verification flag.
     */
    private static final String AUTH_STATUS_YES = "已认证";
    private static final String AUTH_STATUS_NO = "未认证";

    private TextView balanceTxt;
    private TextView authStatusTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        // The views are looked up only after setContentView, because findViewById searches the
        // layout that call inflated.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both loads run on every resume, not only on create, so the balance and status are
        // fetched again when the user returns from the screens opened below.
        toLoadUserInfo();
        toLoadBalance();
    }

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
        balanceTxt = findViewById(R.id.txt_balance);
        authStatusTxt = findViewById(R.id.txt_auth_status);
    }

    /**
     * 加载余额账户信息
     */
    private void toLoadBalance() {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userId", UserUtil.getId(activity));
        body.put("token", UserUtil.getToken(activity));
        HttpRequest request = HttpRequest.createPost("/api/balance/find", new RequestParams(body));
        HttpUtil.post(activity, null, request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject response = (JSONObject) data;

                // The amount arrives in the data field as an integer count of hundredths.
                Long money = response.getLongValue("data");
                // Dividing a long by 100 is always exact, and the pattern adds thousands
                // separators and two decimals: 123456 becomes 1234.56, shown as 1,234.56, and 5
                // becomes 0.05.
                BigDecimal bigDecimal = new BigDecimal(money).divide(new BigDecimal(100));
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
                balanceTxt.setText(decimalFormat.format(bigDecimal));
            }

            @Override
            public void onFailure(HttpException exception) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The button's handler is empty, because an AlertDialog button closes the dialog
                // on click by itself.
                builder.setTitle("温馨提示").setMessage(exception.getMessage()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        }));
    }

    /**
     * 加载用户信息
     */
    private void toLoadUserInfo() {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userId", UserUtil.getId(activity));
        body.put("token", UserUtil.getToken(activity));
        // The id of the user to fetch is the caller's own id, so the response describes the same
        // user whose balance is shown.
        body.put("id", UserUtil.getId(activity));
        HttpRequest request = HttpRequest.createPost("/api/user/find", new RequestParams(body));
        HttpUtil.post(activity, null, request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject response = (JSONObject) data;
                JSONObject user = response.getJSONObject("data");
                String realName = user.getString("realName");
                String idno = user.getString("idno");
                // The user counts as verified only when both name and ID number are non-blank; a
                // null, empty or whitespace-only value in either gives the unverified text.
                if(!StringUtils.isBlank(realName) && !StringUtils.isBlank(idno)) {
                    authStatusTxt.setText(AUTH_STATUS_YES);
                } else {
                    authStatusTxt.setText(AUTH_STATUS_NO);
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
            }
        }));
    }

    /**
     * 查看账户流水
     * @param view
     */
    public void toBalanceRecord(View view) {
        Intent intent = new Intent(activity, BalanceRecordActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 充值
     * @param view
     */
    public void toRecharge(View view) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 提现
     * @param view
     */
    public void toWithdrawal(View view) {
        // The check reads the label, so withdrawal opens only after a successful user-info load
        // has set it to the verified text; in any other case a toast asks for verification first.
        if(!AUTH_STATUS_YES.equals(authStatusTxt.getText().toString())) {
            Toast.makeText(activity, "请先进行实名认证!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, WithdrawalActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 实名认证
     * @param view
     */
    public void toRealNameAuth(View view) {
        // Verification opens only when the label reads unverified; when the user is already
        // verified, or before toLoadUserInfo has set the label, the tap does nothing.
        if(!AUTH_STATUS_NO.equals(authStatusTxt.getText().toString())) {
            return;
        }

        Intent intent = new Intent(activity, RealNameAuthActivity.class);
        activity.startActivity(intent);
    }
}
