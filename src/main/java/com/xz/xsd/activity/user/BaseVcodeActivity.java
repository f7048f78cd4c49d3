/*
 * Drives the SMS verification-code button shared by its subclasses. toGetVcode checks the number
 * from getSmsMobile, stores a deadline sixty seconds ahead in shared preferences, starts a
 * once-a-second loop on the handler, and posts the number and getSmsType to /api/user/sendsms.
 * Each tick of the loop reads the stored deadline and shows the remaining seconds on vcodeBtn;
 * once the deadline passes, it re-enables the button and deletes the deadline. toWxLogin
 * separately sends WeChat ids to /api/user/login and then either saves the user and opens
 * HomeActivity or, on error code -100, hands the WeChat profile to BindingMobileStep1Activity.
 */
package com.xz.xsd.activity.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.activity.home.HomeActivity;
import com.xz.xsd.common.events.WXLoginEvent;
import com.xz.xsd.common.utils.CommonUtil;
import com.xz.xsd.common.utils.SharePreferenceUtil;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.util.HashMap;

/**
 * 手机检验码基类
 */
public class BaseVcodeActivity extends BaseActivity {

    private static final int HANDLER_REGIST_SUCCESS = 100;
    /**
     * Must be assigned by the subclass before onResume, because the countdown writes to it on
     * every tick.
     */
    public Button vcodeBtn;
    public EditText mobileEt;

    public String smsType;

    public void toGetVcode(View view) {
        String mobile = getSmsMobile();

        if (!CommonUtil.isMobile(mobile)) {
            Toast.makeText(activity, "请输入手机号!", Toast.LENGTH_SHORT).show();
            return;
        }

        // 保存时间
        long currentTime = System.currentTimeMillis();
        // The deadline is written before the request is sent, so a request that fails still leaves
        // the button counting down.
        SharePreferenceUtil.putLong(activity, "USER_SMS_REGIST_VCODE_LAST_TIME", currentTime + 60000);

        // A delay of 0 runs the first tick almost at once; a few milliseconds have passed by then,
        // so about 59,990 ms divides down to "(59s)".
        handler.postDelayed(runnable, 0);

        toRequestSMSCode(mobile);
    }

    /**
     * The loop below stops while the screen is inactive; it goes on from the stored end time when
     * the screen shows again, and a screen opened during a countdown shows it too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (vcodeBtn != null) {
            // Removing pending callbacks before posting keeps a single loop running, for example
            // when onResume arrives while a tick is still queued.
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        }
    }

    /**
     * Used only to post and remove the runnable; no messages are sent to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // isActive comes from the base class; when it is false the chain of ticks ends here,
            // and onResume starts it again.
            if (!isActive) {
                return;
            }
            updateLastSMSTimeButton();
        }
    };

    private void updateLastSMSTimeButton() {
        long currentTime = System.currentTimeMillis();
        // Falling back to the current time makes delay 0 when no deadline is stored, which goes
        // straight to the reset branch.
        long lastTime = SharePreferenceUtil.getLong(activity, "USER_SMS_REGIST_VCODE_LAST_TIME", currentTime);
        long delay = lastTime - currentTime;

        if (delay > 0) {
            // Integer division truncates, so 45,800 ms left shows "(45s)".
            vcodeBtn.setText("(" + delay / 1000 + "s)");
            vcodeBtn.setClickable(false);
            handler.postDelayed(runnable, 1000);
        } else {
            removeDJS();
        }
    }

    private void removeDJS() {
        handler.removeCallbacks(runnable);
        vcodeBtn.setText("获取验证码");
        vcodeBtn.setClickable(true);
        SharePreferenceUtil.remove(activity, "USER_SMS_REGIST_VCODE_LAST_TIME");
    }

    /**
     * 接口：获取验证码
     */
    private void toRequestSMSCode(String mobile) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("type", getSmsType());

        RequestParams params = new RequestParams(map);
        HttpRequest request = HttpRequest.createPost("/api/user/sendsms", params);
        HttpUtil.post(request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onFailure(HttpException e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * app微信登录成功, 进行下一步操作
     */
    public void toWxLogin(WXLoginEvent event) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("openId", event.openId);
        map.put("unionId", event.unionId);
        map.put("logintype", "3");
        RequestParams params = new RequestParams(map);
        HttpRequest request = HttpRequest.createPost("/api/user/login", params);
        HttpUtil.post(request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object response) {

                JSONObject jsonObject = (JSONObject) response;
                JSONObject user = jsonObject.getJSONObject("data");
                //保存帐号
                UserUtil.saveUser(activity, user);

                //跳转首页
                Intent intent = new Intent(activity, HomeActivity.class);
                // HomeActivity starts before the wxLoginSuccess hook runs; the hook is empty here,
                // and subclasses override it to act afterwards.
                startActivity(intent);

                //成功微信登录
                wxLoginSuccess();
            }

            @Override
            public void onFailure(HttpException e) {
                // Only code -100 opens the binding flow, with the eight WeChat profile fields as
                // extras; any other failure shows the server's message.
                if (-100 == e.getCode()) {
                    // 跳转到绑定手机页面
                    Intent intent = new Intent(activity, BindingMobileStep1Activity.class);
                    intent.putExtra("openId", event.openId);
                    intent.putExtra("unionId", event.unionId);
                    intent.putExtra("sex", event.sex);
                    intent.putExtra("nickName", event.nickName);
                    intent.putExtra("headImgUrl", event.headImgUrl);
                    intent.putExtra("country", event.country);
                    intent.putExtra("province", event.province);
                    intent.putExtra("city", event.city);
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }));

    }

    /**
     * Subclasses override this to supply the number that toGetVcode checks and sends.
     */
    public String getSmsMobile() {
        return null;
    }

    /**
     * Sent as "type" with the SMS request; subclasses return their own value.
     */
    public String getSmsType() {
        return "0";
    }

    public void wxLoginSuccess() {

    }
}
