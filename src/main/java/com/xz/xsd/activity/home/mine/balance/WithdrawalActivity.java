/*
 * Lets the user request a withdrawal of their balance to a bound Alipay account, checking the
 * input locally before anything is sent. Each time the screen resumes, it reloads the account
 * binding and the withdrawal limits from two POST endpoints into fields that toConfirm and
 * toWithdrawalAll read. toConfirm stores the amount (in fen) and the verification code, then opens
 * OrderPayPasswordCheckActivity. The request itself is sent only when a PayPasswordCheckedEvent
 * arrives. toWithdrawal posts amount, code and password, then opens WithdrawalResultActivity with
 * either the account and amount or an error message.
 */
package com.xz.xsd.activity.home.mine.balance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.home.detail.OrderPayPasswordCheckActivity;
import com.xz.xsd.activity.home.mine.PayPasswordSettingActivity;
import com.xz.xsd.activity.user.BaseVcodeActivity;
import com.xz.xsd.common.events.PayPasswordCheckedEvent;
import com.xz.xsd.common.utils.AmountUnit;
import com.xz.xsd.common.utils.CommonUtil;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提现
 */
public class WithdrawalActivity extends BaseVcodeActivity {

    private TextView bindingStatusTxt;
    private TextView bindingInfoTxt;
    private TextView canWithdrawaledTxt;
    private TextView maxWithdrawalTxt;
    private TextView sendMobileTxt;
    private TextView lastWithdrawalTimesTxt;
    private EditText withdrawalMoneyEt;
    private EditText vcodeEt;

    /**
     * Bound account from /api/user/find. A blank value means nothing is bound, which makes
     * toConfirm refuse. On success it is passed to the result screen.
     */
    private String alipayAccount;
    /**
     * These three limits stay null until /api/withdrawal/info succeeds. The two amounts are in
     * fen.
     */
    private Long maxWithdrawal;
    private Long canWithdrawal;
    private Integer lastWithdrawalTimes;
    /**
     * The three commit fields carry one attempt across the password screen. toConfirm sets amount
     * and code, and the event handler sets the password just before toWithdrawal reads all three.
     */
    private Long commitAmount;
    private String commitVcode;
    private String commitPayPassword;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        initViews();

        // The activity stays registered from create to destroy, so it still receives the event
        // while the password screen is on top of it.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters so a screen left earlier does not withdraw again on a later password check.
     */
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

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the binding and limits after returning from
        // BindingAlipayActivity or a finished withdrawal attempt.
        toLoadUserInfo();
        toLoadRedrawalInfo();
    }

    /**
     * Runs on the main thread because toWithdrawal shows a dialog. It relies on commitAmount and
     * commitVcode already being set by toConfirm.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayPasswordCheckedEvent event) {
        commitPayPassword = event.password;
        toWithdrawal();
    }

    private void initViews() {
        bindingStatusTxt = findViewById(R.id.txt_binding_status);
        bindingInfoTxt = findViewById(R.id.txt_binding_info);
        canWithdrawaledTxt = findViewById(R.id.txt_can_withdrawal);
        maxWithdrawalTxt = findViewById(R.id.txt_max_withdrawal);
        sendMobileTxt = findViewById(R.id.txt_send_mobile);
        lastWithdrawalTimesTxt = findViewById(R.id.txt_last_withdrawal_times);
        withdrawalMoneyEt = findViewById(R.id.et_withdrawal_money);
        vcodeEt = findViewById(R.id.et_vcode);
        // vcodeBtn is not declared in this class; it is a field inherited from BaseVcodeActivity.
        vcodeBtn = findViewById(R.id.btn_vcode);
    }

    /**
     * 获取接收验证码的手机号
     */
    @Override
    public String getSmsMobile() {
        return UserUtil.getMobile(activity);
    }

    public void toBindingAlipay(View view) {
        Intent intent =new Intent(activity, BindingAlipayActivity.class);
        activity.startActivity(intent);
    }

    public void toWithdrawalAll(View view) {
        String num = AmountUnit.fenToYuan(canWithdrawal, 2);
        withdrawalMoneyEt.setText(num );
        //光标设置到最后
        withdrawalMoneyEt.setSelection(num .length());
    }

    /**
     * The checks run in order and stop at the first failure with a toast. These are: remaining
     * count, bound account, amount present and well formed, code present, a minimum of 10 fen, and
     * a payment password set.
     */
    public void toConfirm(View view) {
        String vcode = vcodeEt.getText().toString();
        String amount = withdrawalMoneyEt.getText().toString();

        // lastWithdrawalTimes is only set once the withdrawal-info request succeeds; until then
        // no withdrawal is allowed.
        if (lastWithdrawalTimes == null || lastWithdrawalTimes <= 0) {
            Toast.makeText(activity, "今日提现次数已用完!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(alipayAccount)) {
            Toast.makeText(activity, "请先绑定支付宝账号!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(amount)) {
            Toast.makeText(activity, "金额不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!CommonUtil.isAmount(amount)) {
            Toast.makeText(activity, "请输入正确的金额!", Toast.LENGTH_SHORT).show();
            return;
        }

        // A leading dot such as ".5" is rejected here separately from the isAmount check.
        if (amount.startsWith(".")) {
            Toast.makeText(activity, "请输入正确的金额!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(vcode)) {
            Toast.makeText(activity, "验证码不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Converts yuan text to fen. longValue drops any fraction: "12.34" gives 1234, while
        // "0.099" gives 9.9, then 9, and is rejected below.
        commitAmount = new BigDecimal(amount).multiply(new BigDecimal(100)).longValue();
        // 10 fen is the 0.1 yuan minimum in the message.
        if (commitAmount < 10) {
            Toast.makeText(activity, "单笔提现金额不能少于0.1元!", Toast.LENGTH_SHORT).show();
            return;
        }

        //检查是否已设置支付密码
        if ("1".equals(UserUtil.getBalancePayState(activity)) == false) {
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("您还没有设置支付密码，是否立即设置?")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(activity, PayPasswordSettingActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消",  new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //取消则什么也不用干...
                        }
                    })
                    .show();

            return;
        }

        //tips: 弹出输入支付密码框，验证后，再请求添加提现...
        commitVcode = vcode;

        startActivity(new Intent(activity, OrderPayPasswordCheckActivity.class));
    }

    ////////////////////////////////////////////////////////////////
    private void toLoadUserInfo() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", UserUtil.getId(activity));
        map.put("token", UserUtil.getToken(activity));
        map.put("id", UserUtil.getId(activity));

        RequestParams params = new RequestParams(map);
        HttpRequest request = HttpRequest.createPost("/api/user/find", params);
        HttpResultListener listener = new HttpResultListener(){

            @Override
            public void onSuccess(Object o) {
                JSONObject jsonObject = ((JSONObject)o).getJSONObject("data");

                alipayAccount = jsonObject.getString("alipayAccount");
                if (StringUtils.isBlank(alipayAccount)) {
                    bindingStatusTxt.setText("绑定");
                    bindingInfoTxt.setText("尚未绑定收款账户");
                } else {

                    bindingStatusTxt.setText("换绑");

                    String accountNum = alipayAccount;

                    int len = alipayAccount.length();
                    // Accounts longer than 7 characters keep the first 3 and last 4, so
                    // "abcdefghij" shows as "abc****ghij". Shorter ones are shown in full.
                    if (len > 7)
                        accountNum = accountNum.substring(0, 3) + "****" + accountNum.substring(len - 4, len);

                    bindingInfoTxt.setText(accountNum);
                }

                String mobile = UserUtil.getMobile(activity);
                // Masks the middle four digits of the first run of eleven digits; a mobile without
                // such a run is shown unchanged.
                sendMobileTxt.setText("发送验证码至" + mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }

            @Override
            public void onFailure(HttpException e) {
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage(e.getMessage())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                        .show();
            }
        };

        HttpResultHandle handle = new HttpResultHandle(listener);

        HttpUtil.post(activity, null, request, handle);
    }

    /**
     * Loads the withdrawable amount, daily cap and remaining count. These drive the labels,
     * toWithdrawalAll and the count check in toConfirm.
     */
    private void toLoadRedrawalInfo() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", UserUtil.getId(activity));
        map.put("token", UserUtil.getToken(activity));

        RequestParams params = new RequestParams(map);
        HttpRequest request = HttpRequest.createPost("/api/withdrawal/info", params);
        HttpResultListener listener = new HttpResultListener(){

            @Override
            public void onSuccess(Object o) {

                JSONObject jsonObject = ((JSONObject)o).getJSONObject("data");

                canWithdrawal = jsonObject.getLong("canWithdrawal");
                maxWithdrawal = jsonObject.getLong("maxWithdrawal");
                lastWithdrawalTimes = jsonObject.getInteger("lastWithdrawalTimes");

                maxWithdrawalTxt.setText("每日提现上限￥" + AmountUnit.fenToYuan(maxWithdrawal));
                canWithdrawaledTxt.setText("可提现金额￥" + AmountUnit.fenToYuan(canWithdrawal));
                lastWithdrawalTimesTxt.setText("今日还可提现" + lastWithdrawalTimes + "次");
            }

            @Override
            public void onFailure(HttpException e) {
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage(e.getMessage())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                        .show();
            }
        };

        HttpResultHandle handle = new HttpResultHandle(listener);

        HttpUtil.post(activity, null, request, handle);
    }

    /**
     * Sends the withdrawal using the values gathered by toConfirm and the event handler. The
     * amount is sent in fen.
     */
    private void toWithdrawal() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", UserUtil.getId(activity));
        map.put("token", UserUtil.getToken(activity));
        map.put("amount", commitAmount); //单位 分
        map.put("vcode", commitVcode);
        map.put("payPassword", commitPayPassword);

        // A new loading dialog is created per attempt. It is also handed to HttpUtil.post and is
        // dismissed in both callbacks before the result screen opens.
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        RequestParams params = new RequestParams(map);
        HttpRequest request = HttpRequest.createPost("/api/withdrawal/add", params);
        HttpResultListener listener = new HttpResultListener(){

            @Override
            public void onSuccess(Object o) {

                loadingDialog.dismiss();

                Intent intent = new Intent(activity, WithdrawalResultActivity.class);
                intent.putExtra("alipayAccount", alipayAccount);
                // The result screen gets the text as typed, not the fen value that was submitted.
                intent.putExtra("amount", withdrawalMoneyEt.getText().toString());
                activity.startActivity(intent);
                // Only success closes this screen. After a failure it stays beneath the result
                // screen, so the user can try again.
                WithdrawalActivity.this.finish();
            }

            @Override
            public void onFailure(HttpException e) {

                loadingDialog.dismiss();

                Intent intent = new Intent(activity, WithdrawalResultActivity.class);
                // No account extra is added here, which is what makes the result screen show the
                // failure layout.
                intent.putExtra("errInfo", e.getMessage());
                activity.startActivity(intent);
            }
        };

        HttpResultHandle handle = new HttpResultHandle(listener);

        HttpUtil.post(activity, loadingDialog, request, handle);
    }

    /**
     * Hook declared by BaseVcodeActivity; this screen always returns the fixed type "6".
     */
    @Override
    public String getSmsType() {
        return "6";
    }
}
