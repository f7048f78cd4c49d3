/*
 * Final step of binding a phone number to a WeChat account. It takes the number and token from
 * step 1, checks the password entered twice, and posts them with the WeChat profile fields to
 * /api/user/binding. On success it saves the returned user, opens HomeActivity only when the
 * stored LOGIN_FROM_PAGE value is "FROM_LOGIN_TYPE", and posts a LoginTransitionEvent. That event
 * closes both binding screens, this one included, since it also subscribes.
 */
package com.xz.xsd.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.activity.home.HomeActivity;
import com.xz.xsd.common.events.LoginTransitionEvent;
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

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定手机2：设置密码
 */
public class BindingMobileStep2Activity extends BaseActivity {

    private String mobile;
    private String token;

    private EditText pwdEt;
    private EditText pwdConfirmEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_mobile_step2);

        // Read once here; toNext sends these values unchanged.
        mobile = getIntent().getStringExtra("mobile");
        token = getIntent().getStringExtra("token");

        EventBus.getDefault().register(this);

        initViews();
    }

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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginSuccess(LoginTransitionEvent event) {
        // This screen posts the event itself, so it also closes through this handler.
        finish();
    }

    private void initViews() {
        pwdEt = findViewById(R.id.et_pwd);
        pwdConfirmEt = findViewById(R.id.et_pwd_confirm);
    }

    /**
     * 接口：保存密码
     */
    public void toNext(View view) {
        String pwd = pwdEt.getText().toString();
        String pwdConfirm = pwdConfirmEt.getText().toString();
        // Blank is checked before format so that an empty field gets its own message; the match
        // check comes last.
        if (StringUtils.isBlank(pwd)) {
            Toast.makeText(activity, "请输入密码!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtil.isPassword(pwd)) {
            Toast.makeText(activity, "密码格式错误，请重新输入!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pwd.equals(pwdConfirm)) {
            Toast.makeText(activity, "两次输入的密码不相同, 请重新输入!", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("password", pwd);
        map.put("token", token);
        // The profile extras are renamed for the server; for example, openId goes out as wxOpenid
        // and headImgUrl as avatar.
        map.put("wxOpenid", activity.getIntent().getStringExtra("openId"));
        map.put("wxUnionId", activity.getIntent().getStringExtra("unionId"));
        map.put("wxSex", activity.getIntent().getStringExtra("sex"));
        map.put("nickname", activity.getIntent().getStringExtra("nickName"));
        map.put("avatar", activity.getIntent().getStringExtra("headImgUrl"));
        map.put("wxCountry", activity.getIntent().getStringExtra("country"));
        map.put("wxProvince", activity.getIntent().getStringExtra("province"));
        map.put("wxCity", activity.getIntent().getStringExtra("city"));

        RequestParams params = new RequestParams(map);
        HttpRequest request = HttpRequest.createPost("/api/user/binding", params);
        HttpUtil.post(request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object response) {
                // The data object is the user account the server returns after binding.
                JSONObject user = ((JSONObject) response).getJSONObject("data");

                // 保存帐号
                UserUtil.saveUser(activity, user);

                // The account is saved before toLoginSuccess, which may open HomeActivity.
                toLoginSuccess();
            }

            @Override
            public void onFailure(HttpException e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }


    /**
     * 登录成功
     */
    private void toLoginSuccess() {
        // Equality is tested on the literal, so a missing value (null) simply skips opening
        // HomeActivity.
        String fromPage = SharePreferenceUtil.getString(activity, "LOGIN_FROM_PAGE");
        if ("FROM_LOGIN_TYPE".equals(fromPage)) {
            Intent intent = new Intent(activity, HomeActivity.class);
            startActivity(intent);
        }

        // The key is removed whether or not it matched, so a later login starts without a stale
        // origin; the event posted next then finishes every subscribed screen.
        SharePreferenceUtil.remove(activity, "LOGIN_FROM_PAGE");

        // 广播，finish登录页和绑定手机页
        EventBus.getDefault().post(new LoginTransitionEvent());
    }
}
