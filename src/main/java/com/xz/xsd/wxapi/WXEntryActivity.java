/*
 * Receives the intent WeChat sends and hands it to the WeChat SDK, which calls back onReq or
 * onResp; if the SDK does not accept the intent, the screen closes. onResp runs on the main
 * thread, so the two OAuth GETs run on a new thread, parsed with fastjson. The outcome is posted
 * back to the main looper, which publishes the event or shows a toast and then finishes the screen
 * either way.
 */
package com.xz.xsd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xz.xsd.common.constants.URLConstant;
import com.xz.xsd.common.events.WXLoginEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 微信登录回调
 * WeChat starts this screen with the answer to the SendAuth request of the login screens. The code
 * in it is traded at WeChat's OAuth API for openid, unionid and the profile, which go out as
 * WXLoginEvent to the login screen that asked; then this screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Used both to create the IWXAPI and as the appid of the token request.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Sent as a query parameter of the token request.
     */
    private static final String APP_SECRET = "YOUR_WX_APP_SECRET";

    /**
     * Kept so onNewIntent can reuse it.
     */
    private IWXAPI wxApi;

    /**
     * Root of WeChat's OAuth API, from the Java system property xsd.wechat.api; the default is the
     * backend's root, where the stand-in of the WeChat API answers.
     */
    private static String getApiRoot() {
        return System.getProperty("xsd.wechat.api", URLConstant.getUrlPrefix());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument, false, turns off the SDK's signature check.
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // handleIntent returns false for an intent it cannot handle; finishing keeps an empty
        // screen from staying open.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // WeChat-initiated requests are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancelled or denied sign-in comes back with another errCode; nothing to do then.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        // The cast is sound because the type was checked above.
        final String code = ((SendAuth.Resp) resp).code;
        // The Handler is bound to the main looper, so the toast, the EventBus post and finish()
        // run on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXLoginEvent event;
                try {
                    event = toLoadUserInfo(code);
                } catch (IOException | RuntimeException e) {
                    event = null;
                }
                final WXLoginEvent result = event;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            EventBus.getDefault().post(result);
                        } else {
                            Toast.makeText(WXEntryActivity.this, "微信登录失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Code → access_token, openid, unionid (oauth2/access_token), then the profile (userinfo).
     * Null when WeChat answers with an errcode.
     */
    private static WXLoginEvent toLoadUserInfo(String code) throws IOException {
        // getIntValue gives 0 when "errcode" is absent, so a success reply, which has no errcode,
        // passes.
        JSONObject token = get(getApiRoot() + "/sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
                + "&code=" + URLEncoder.encode(code, "UTF-8") + "&grant_type=authorization_code");
        if (token.getIntValue("errcode") != 0) {
            return null;
        }
        // If "access_token" or "openid" is missing, getString gives null and URLEncoder.encode
        // throws a NullPointerException, which onResp treats as failure.
        JSONObject info = get(getApiRoot() + "/sns/userinfo?access_token="
                + URLEncoder.encode(token.getString("access_token"), "UTF-8")
                + "&openid=" + URLEncoder.encode(token.getString("openid"), "UTF-8"));
        if (info.getIntValue("errcode") != 0) {
            return null;
        }
        // Every field comes from the userinfo reply, and any absent key leaves its field null.
        WXLoginEvent event = new WXLoginEvent();
        event.openId = info.getString("openid");
        event.unionId = info.getString("unionid");
        event.nickName = info.getString("nickname");
        event.headImgUrl = info.getString("headimgurl");
        // getString turns a numeric value into its text.
        event.sex = info.getString("sex");
        event.city = info.getString("city");
        event.province = info.getString("province");
        event.country = info.getString("country");
        return event;
    }

    /**
     * Issues a plain GET. A 4xx or 5xx reply makes getInputStream throw an IOException, and an
     * empty body parses to null, which the callers' getIntValue then fails on.
     */
    private static JSONObject get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return JSON.parseObject(body.toString("UTF-8"));
            } finally {
                // The stream is closed before the connection is disconnected.
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
