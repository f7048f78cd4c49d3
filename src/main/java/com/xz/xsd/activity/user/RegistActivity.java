/*
 * Registration screen: toRegist(View) copies the mobile number, SMS code, password and invite code
 * into fields and checks the first three. The private toRegist then posts all four to
 * /api/user/regist behind a loading dialog. A successful response counts as a login: the returned
 * "data" object is saved through UserUtil, and toLoginSuccess opens HomeActivity when
 * LoginTypeActivity has set the "LOGIN_FROM_PAGE" flag and finishes otherwise. It then clears the
 * flag and posts LoginTransitionEvent. The FROM_PAGE extra decides whether toLogin goes back or
 * opens the SMS login screen.
 */
package com.xz.xsd.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.common.CommonWebActivity;
import com.xz.xsd.activity.home.HomeActivity;
import com.xz.xsd.common.enums.RegistFromPage;
import com.xz.xsd.common.events.LoginTransitionEvent;
import com.xz.xsd.common.utils.CommonUtil;
import com.xz.xsd.common.utils.SharePreferenceUtil;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegistActivity extends BaseVcodeActivity {

    private EditText vcodeEt;
    private EditText pwdEt;
    private EditText inviteEt;

    /**
     * Copied from the inputs by toRegist(View) and read by the private toRegist, so the request
     * sends the values checked at tap time.
     */
    private String mobile;
    private String vcode;
    private String pwd;
    private String inviteCode;
    private LoadingDialog loadingDialog;
    /**
     * RegistFromPage value from the FROM_PAGE extra, 0 when the extra is absent; only toLogin
     * reads it.
     */
    private int fromPage;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        EventBus.getDefault().register(this);
        fromPage = getIntent().getIntExtra("FROM_PAGE", 0);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finishes this screen for any completed login, including the event its own toLoginSuccess
     * posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginSuccess(LoginTransitionEvent event) {
        finish();
    }

    private void initViews() {
        mobileEt = findViewById(R.id.et_mobile);
        vcodeEt = findViewById(R.id.et_vcode);
        vcodeBtn = findViewById(R.id.btn_vcode);

        pwdEt = findViewById(R.id.et_pwd);
        inviteEt = findViewById(R.id.et_invite_code);
    }

    public void toShowProtocol(View view) {
        Intent intent = new Intent(activity, CommonWebActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", "/user_protocol.html");
        activity.startActivity(intent);
    }

    /**
     * Checks stop at the first failure: the number must pass CommonUtil.isMobile, while the code
     * and password only need to be non-blank, since StringUtils.isBlank rejects null, empty and
     * whitespace-only text. The invite code is not checked, so an empty one is sent as an empty
     * string.
     */
    public void toRegist(View view) {
        mobile = mobileEt.getText().toString();
        vcode = vcodeEt.getText().toString();
        pwd = pwdEt.getText().toString();
        inviteCode = inviteEt.getText().toString();

        if (!CommonUtil.isMobile(mobile)) {
            Toast.makeText(activity, "手机号码不正确，请重新输入!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(vcode)) {
            Toast.makeText(activity, "验证码不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(pwd)) {
            Toast.makeText(activity, "密码不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        toRegist();
    }

    /**
     * Example: opened from a login screen with RegistFromPage.LOGIN, this just finishes back to
     * it; opened from LoginTypeActivity with LOGIN_TYPE, it starts LoginSMSActivity on top of this
     * screen.
     */
    public void toLogin(View view) {
        if (fromPage == RegistFromPage.LOGIN.getValue()) {
            finish();
        } else {
            startActivity(new Intent(this, LoginSMSActivity.class));
        }
    }


    private void toRegist() {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("vcode", vcode);
        map.put("password", pwd);
        map.put("inviteCode", inviteCode);

        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpUtil.post(HttpRequest.createPost("/api/user/regist", new RequestParams(map)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                JSONObject json = ((JSONObject) obj).getJSONObject("data");
                UserUtil.saveUser(activity, json);
                toLoginSuccess();
            }

            @Override
            public void onFailure(HttpException e) {
                loadingDialog.dismiss();
                // Failures are shown in a modal dialog with the server message; the button
                // listener does nothing, so tapping it only closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage(e.getMessage())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
            }
        }));
    }

    /**
     * 登录成功后的处理方式
     */
    private void toLoginSuccess() {
        // Same rule as the phone login screen: "FROM_LOGIN_TYPE" opens HomeActivity and leaves
        // finishing to the LoginTransitionEvent posted below, while anything else finishes here.
        if ("FROM_LOGIN_TYPE".equals(SharePreferenceUtil.getString(activity, "LOGIN_FROM_PAGE"))) {
            startActivity(new Intent(activity, HomeActivity.class));
        } else {
            finish();
        }

        // Removed on every success so a later login started elsewhere finishes instead of opening
        // the home screen.
        SharePreferenceUtil.remove(activity, "LOGIN_FROM_PAGE");
        EventBus.getDefault().post(new LoginTransitionEvent());
    }

    @Override
    public String getSmsMobile() {
        return mobileEt.getText().toString();
    }

    /**
     * Returns "1", where the login screens return "2".
     */
    @Override
    public String getSmsType() {
        return "1";
    }

}
