/*
 * SMS-code login screen: toLogin checks the mobile number and then the code, posts both with
 * logintype "2" to /api/user/login, saves the returned "data" object through UserUtil and opens
 * HomeActivity. Unlike LoginMobileActivity it shows no loading dialog, does not read the
 * "LOGIN_FROM_PAGE" flag and posts no LoginTransitionEvent, so the success path does not finish
 * this screen. WeChat login follows the same path as the other login screens: toWXLogin sends the
 * request, and a WXLoginEvent is passed to the inherited toWxLogin.
 */
package com.xz.xsd.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xz.xsd.R;
import com.xz.xsd.activity.home.HomeActivity;
import com.xz.xsd.common.enums.RegistFromPage;
import com.xz.xsd.common.events.WXLoginEvent;
import com.xz.xsd.common.utils.CommonUtil;
import com.xz.xsd.common.utils.UserUtil;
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

public class LoginSMSActivity extends BaseVcodeActivity {

    private EditText vcodeEt;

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
        setContentView(R.layout.activity_login_sms);

        // Receives WXLoginEvent so a WeChat result reaches toWxLogin; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // IWXAPI 是第三方app和微信通信的openapi接口
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WX_APP_ID");

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; passes the WeChat result to the inherited toWxLogin.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WXLoginEvent event) {
        toWxLogin(event);
    }

    private void initViews() {
        mobileEt = findViewById(R.id.et_mobile);
        vcodeEt = findViewById(R.id.et_vcode);
        vcodeBtn = findViewById(R.id.btn_vcode);
    }

    /**
     * Only finishes, returning to whichever screen started this one; it does not open the password
     * screen itself.
     */
    public void toPasswordLogin(View view) {
        finish();
    }

    /**
     * Both inputs are read before validation, and the mobile check runs first, so a bad number is
     * reported even when the code is also wrong.
     */
    public void toLogin(View view) {
        String mobile = mobileEt.getText().toString();
        String vcode = vcodeEt.getText().toString();

        if (!CommonUtil.isMobile(mobile)) {
            Toast.makeText(activity, "请输入正确的手机号!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!CommonUtil.isVcode(vcode)) {
            Toast.makeText(activity, "短信验证码错误!", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("vcode", vcode);
        map.put("logintype", "2"); // 1-密码  2-验证码

        // On success the home screen is opened without finishing this one; on failure the server's
        // message is shown as a toast.
        HttpUtil.post(HttpRequest.createPost("/api/user/login", new RequestParams(map)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject json = ((JSONObject) obj).getJSONObject("data");
                UserUtil.saveUser(activity, json);

                Intent intent = new Intent(activity, HomeActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(HttpException e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Shows a toast and sends nothing when WeChat is missing; otherwise requests the
     * snsapi_userinfo scope with a fixed state string.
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

    /**
     * Tags the intent with RegistFromPage.LOGIN, which makes RegistActivity.toLogin simply finish
     * back to this screen.
     */
    public void toRegist(View view) {
        Intent intent = new Intent(this, RegistActivity.class);
        intent.putExtra("FROM_PAGE", RegistFromPage.LOGIN.getValue());
        startActivity(intent);
    }


    /**
     * Reads the field at call time, so the current, unvalidated text is returned.
     */
    @Override
    public String getSmsMobile() {
        return mobileEt.getText().toString();
    }

    @Override
    public String getSmsType() {
        return "2";
    }

    @Override
    public void wxLoginSuccess() {

    }
}
