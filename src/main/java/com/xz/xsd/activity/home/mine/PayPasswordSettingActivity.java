/*
 * Lets the user choose a six-character payment password, entered twice, and sends it to the
 * server. toNext takes a View so it can serve as a layout click handler, and it checks the two
 * fields in order; the first check that fails shows a dialog and stops. When every check passes,
 * toSetPayPassword posts the user id, token, password and device IMEI while a loading dialog is
 * shown. On success it records the balance-pay state locally, and the screen closes once the user
 * confirms the success dialog.
 */
package com.xz.xsd.activity.home.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.utils.DeviceUtil;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class PayPasswordSettingActivity extends BaseActivity {

    private LoadingDialog loadingDialog;

    private EditText payPwdEt;
    private EditText payPwdConfirmEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password_setting);

        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews(){
        payPwdEt = findViewById(R.id.et_pay_pwd);
        payPwdConfirmEt = findViewById(R.id.et_pay_pwd_confirm);
    }

    /**
     * Checks run in a fixed order, so only one message shows at a time: both fields filled
     * (whitespace-only counts as blank), first field exactly six characters, then both equal.
     * Length is checked only on the first field, because the equality check then forces the second
     * to match. For example, 12345 and 12345 fail on length, while 123456 and 123457 pass length
     * and fail on equality.
     */
    public void toNext(View v){
        String payPwd = payPwdEt.getText().toString();
        String payPwdConfirm = payPwdConfirmEt.getText().toString();
        if (StringUtils.isBlank(payPwd) || StringUtils.isBlank(payPwdConfirm)){
            new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("输入密码不能为空！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        } else if (payPwd.length() != 6){
            new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("请输入6位支付密码！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        } else if (!payPwd.equals(payPwdConfirm)){
            new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("两次输入的密码不一样！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        } else {
            toSetPayPassword(payPwd);
        }
    }

    private void toSetPayPassword(String payPwd){
        HashMap<String,Object> map = new HashMap<>();
        map.put("userId", UserUtil.getId(activity));
        map.put("token", UserUtil.getToken(activity));
        map.put("password", payPwd);
        map.put("imei", DeviceUtil.imei(activity));

        // A new dialog is created for each submission and also passed to HttpUtil; both callbacks
        // dismiss it themselves.
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpUtil.post(activity,loadingDialog, HttpRequest.createPost("/api/user/pay/setpwd",new RequestParams(map)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object returnData) {
                loadingDialog.dismiss();
                // Stores "1" as the balance-pay state through UserUtil, and this happens only
                // after the server has accepted the password.
                UserUtil.setBalancePayState(activity, "1");
                new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("支付密码设置成功！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The screen closes only after the success dialog is confirmed.
                                finish();
                            }
                        }).show();
            }

            @Override
            public void onFailure(HttpException exception) {
                loadingDialog.dismiss();
                // The server's error message is shown, and the activity stays open with the
                // entered values, so the user can submit again.
                new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage(exception.getMessage())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }));
    }
}
