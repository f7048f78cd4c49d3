/*
 * Entry screen that offers WeChat login, phone login and registration. On creation it stores
 * "FROM_LOGIN_TYPE" under "LOGIN_FROM_PAGE", which tells LoginMobileActivity and RegistActivity to
 * open HomeActivity after success; onDestroy removes it. It finishes itself when a
 * LoginTransitionEvent is posted, so it leaves the stack once a login started from it completes.
 */
package com.xz.xsd.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xz.xsd.R;
import com.xz.xsd.activity.home.HomeActivity;
import com.xz.xsd.common.enums.LoginFromPage;
import com.xz.xsd.common.enums.RegistFromPage;
import com.xz.xsd.common.events.LoginTransitionEvent;
import com.xz.xsd.common.events.WXLoginEvent;
import com.xz.xsd.common.utils.SharePreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginTypeActivity extends BaseUserActivity {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_type);

        EventBus.getDefault().register(this);
        // Must be set before either child screen reaches toLoginSuccess, which compares against
        // this exact string.
        SharePreferenceUtil.putString(activity, "LOGIN_FROM_PAGE", "FROM_LOGIN_TYPE");

        // IWXAPI 是第三方app和微信通信的openapi接口
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WX_APP_ID");

        activity = this;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparent(this);
    }

    /**
     * Unregisters so the bus stops delivering events to a destroyed screen, and drops the flag so a
     * later login from another page returns to that page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SharePreferenceUtil.remove(activity, "LOGIN_FROM_PAGE");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WXLoginEvent event) {
        toWxLogin(event);
    }

    /**
     * Posted by toLoginSuccess in the phone and registration screens after HomeActivity has been
     * started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginSuccess(LoginTransitionEvent event) {
        finish();
    }

    /**
     * Sends a snsapi_userinfo authorization request with a fixed state, or only shows a toast if
     * WeChat is not installed.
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
     * Passes LoginFromPage.LOGIN_TYPE as the extra that LoginMobileActivity reads into fromPage.
     */
    public void toMobileLogin(View view) {
        Intent intent = new Intent(this, LoginMobileActivity.class);
        intent.putExtra("LOGIN_FROM_PAGE", LoginFromPage.LOGIN_TYPE.getValue());
        startActivity(intent);
    }

    /**
     * RegistFromPage.LOGIN_TYPE makes RegistActivity.toLogin open LoginSMSActivity instead of
     * finishing.
     */
    public void toRegist(View view) {
        Intent intent = new Intent(this, RegistActivity.class);
        intent.putExtra("FROM_PAGE", RegistFromPage.LOGIN_TYPE.getValue());
        startActivity(intent);
    }


    /**
     * Opens HomeActivity without finishing this screen or posting LoginTransitionEvent.
     */
    @Override
    public void wxLoginSuccess() {
        startActivity(new Intent(activity, HomeActivity.class));
    }

}
