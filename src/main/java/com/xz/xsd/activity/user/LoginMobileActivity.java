/*
 * Phone-number login screen where the user signs in with a password or an SMS code, switched in
 * place by changeLoginType, or hands off to WeChat authorization. toLogin checks the mobile number
 * and then only the input of the active mode. It posts to /api/user/login behind a loading dialog,
 * saves the returned "data" object through UserUtil and calls toLoginSuccess. That method reads
 * the "LOGIN_FROM_PAGE" preference set by LoginTypeActivity to choose between opening HomeActivity
 * and finishing. It then clears the preference and posts LoginTransitionEvent, so each open
 * subscriber, this screen included, finishes.
 */
package com.xz.xsd.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xz.xsd.R;
import com.xz.xsd.activity.home.HomeActivity;
import com.xz.xsd.common.enums.RegistFromPage;
import com.xz.xsd.common.events.LoginTransitionEvent;
import com.xz.xsd.common.events.WXLoginEvent;
import com.xz.xsd.common.utils.CommonUtil;
import com.xz.xsd.common.utils.L;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginMobileActivity extends BaseVcodeActivity {

    private TextView loginTypeTxt;
    private EditText vcodeEt;
    private EditText pwdEt;
    private ConstraintLayout vcodeCLyout;
    private ConstraintLayout pwdCLyout;

    // 0-密码登录(默认)  1-验证码登录
    private int loginType = 0;
    /**
     * Created anew for each login request in toLogin and dismissed in both the success and the
     * failure callback.
     */
    private LoadingDialog loadingDialog;
    private int fromPage;

    private IWXAPI wxApi;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mobile);

        // Registered so a WeChat login result and a finished login elsewhere can reach this
        // screen; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // IWXAPI 是第三方app和微信通信的openapi接口
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WX_APP_ID");

        fromPage = getIntent().getIntExtra("LOGIN_FROM_PAGE", 0);

        initViews();

        L.e("---------");
        // The push registration id is written to preferences under "register_id" when the callback
        // delivers it; nothing here waits for it.
        MobPush.getRegistrationId(new MobPushCallback<String>() {

            @Override
            public void onCallback(String registrationId) {
                L.e(registrationId);
                SharePreferenceUtil.putString(activity, "register_id", registrationId);
            }
        });
        L.e("---------");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hands a WeChat authorization result to the inherited toWxLogin on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WXLoginEvent event) {
        toWxLogin(event);
    }


    /**
     * Closes this screen when any login completes, including the event this class posts itself
     * from toLoginSuccess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginSuccess(LoginTransitionEvent event) {
        finish();
    }

    private void initViews() {
        vcodeCLyout = findViewById(R.id.clyout_vcode);
        pwdCLyout = findViewById(R.id.clyout_password);

        loginTypeTxt = findViewById(R.id.txt_login_type);
        vcodeEt = findViewById(R.id.et_vcode);
        vcodeBtn = findViewById(R.id.btn_vcode);
        mobileEt = findViewById(R.id.et_mobile);
        pwdEt = findViewById(R.id.et_pwd);

    }

    public void toForgetPwd(View view) {
        startActivity(new Intent(this, ForgetStep1Activity.class));
    }

    /**
     * Stops with a toast when WeChat is not installed; otherwise sends an authorization request
     * for the snsapi_userinfo scope with a fixed state string. The outcome is not returned here
     * but handled when a WXLoginEvent arrives.
     */
    public void toWXLogin(View view) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(activity, "尚未安装微信，请安装后再登录", Toast.LENGTH_SHORT).show();
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "xsd_android_app";
        wxApi.sendReq(req);
    }

    public void toChangeLoginType(View view) {
        changeLoginType();
    }

    /**
     * Validation stops at the first failure with a toast: the mobile number first, then only the
     * input of the active mode, so text left in the hidden field is never checked or sent.
     * Example: with loginType 1 the request carries mobile, logintype "2" and vcode, and no
     * password.
     */
    public void toLogin(View view) {
        String mobile = mobileEt.getText().toString();
        if (!CommonUtil.isMobile(mobile)) {
            Toast.makeText(activity, "请输入正确的手机号!", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("logintype", loginType == 0 ? "1" : "2"); // 1-密码  2-验证码

        if (loginType == 0) { // 密码登录
            String pwd = pwdEt.getText().toString();
            if (!CommonUtil.isPassword(pwd)) {
                Toast.makeText(activity, "密码格式错误!", Toast.LENGTH_SHORT).show();
                return;
            }
            map.put("password", pwd);

        } else {
            String vcode = vcodeEt.getText().toString();
            if (!CommonUtil.isVcode(vcode)) {
                Toast.makeText(activity, "短信验证码错误!", Toast.LENGTH_SHORT).show();
                return;
            }
            map.put("vcode", vcode);
        }

        loadingDialog = new LoadingDialog(this, "正在登录...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpUtil.post(HttpRequest.createPost("/api/user/login", new RequestParams(map)), new HttpResultHandle(new HttpResultListener() {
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
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));

    }

    public void toRegist(View view) {
        Intent intent = new Intent(this, RegistActivity.class);
        intent.putExtra("FROM_PAGE", RegistFromPage.LOGIN.getValue());
        startActivity(intent);
    }

    /**
     * 登录成功后的处理方式
     */
    private void toLoginSuccess() {
        // Equal only when LoginTypeActivity stored "FROM_LOGIN_TYPE"; then HomeActivity is opened
        // and the LoginTransitionEvent posted below finishes this screen and the chooser. Any
        // other value, including a missing key, just finishes this screen and returns to whatever
        // opened it.
        if ("FROM_LOGIN_TYPE".equals(SharePreferenceUtil.getString(activity, "LOGIN_FROM_PAGE"))) {
            startActivity(new Intent(activity, HomeActivity.class));
        } else {
            finish();
        }

        // Clearing the flag before posting keeps a later login started from another page from
        // being sent to the home screen.
        SharePreferenceUtil.remove(activity, "LOGIN_FROM_PAGE");
        EventBus.getDefault().post(new LoginTransitionEvent());
    }

    /**
     * 改变登录方式
     */
    private void changeLoginType() {
        // Toggles between the two modes; the label always names the mode a tap would switch to.
        // Example: from the default 0, a tap shows the code panel, hides the password panel, sets
        // the label to "密码登录" and sets loginType to 1.
        if (loginType == 1) {
            vcodeCLyout.setVisibility(View.GONE);
            pwdCLyout.setVisibility(View.VISIBLE);

            loginTypeTxt.setText("验证码登录");

            loginType = 0;

        } else {
            vcodeCLyout.setVisibility(View.VISIBLE);
            pwdCLyout.setVisibility(View.GONE);

            loginTypeTxt.setText("密码登录");
            loginType = 1;
        }
    }


    /**
     * Read at call time, so whatever number is typed at that moment is returned, validated or not.
     */
    @Override
    public String getSmsMobile() {
        return mobileEt.getText().toString();
    }

    /**
     * The login screens return "2" here, while RegistActivity returns "1".
     */
    @Override
    public String getSmsType() {
        return "2";
    }

    @Override
    public void wxLoginSuccess() {

    }
}
