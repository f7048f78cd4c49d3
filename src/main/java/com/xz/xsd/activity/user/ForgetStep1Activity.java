/*
 * First step of password recovery: the user enters a mobile number and an SMS code. toNext
 * validates both locally, then toCheckVcode posts them with SMS type "4" to /api/user/checkvcode.
 * On success the returned token and the mobile number are passed to ForgetStep2Activity. This
 * activity also subscribes to LoginTransitionEvent so it closes once recovery ends in a login.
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
import com.xz.xsd.common.events.LoginTransitionEvent;
import com.xz.xsd.common.utils.CommonUtil;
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

public class ForgetStep1Activity extends BaseVcodeActivity {
    private EditText vcodeEt;

    /**
     * Captured in toNext and read later by the toCheckVcode callback.
     */
    private String mobile, vcode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_step1);
        // Registered here and unregistered in onDestroy, so the login event can close this screen
        // while it is still in the back stack.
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
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));//透明度，状态栏颜色
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginSuccess(LoginTransitionEvent loginTransitionEvent) {
        finish();
    }

    private void initViews(){
        // mobileEt and vcodeBtn are inherited from BaseVcodeActivity; only vcodeEt belongs to this
        // class.
        mobileEt = findViewById(R.id.et_mobile);
        vcodeEt = findViewById(R.id.et_vcode);
        vcodeBtn = findViewById(R.id.btn_vcode);
    }

    public void toNext(View v){
        mobile = mobileEt.getText().toString();
        vcode = vcodeEt.getText().toString();

        // Checks run in order: phone format first, then a non-blank code; the first failure shows
        // a toast and stops.
        if (!CommonUtil.isMobile(mobile)){
            Toast.makeText(activity, "手机号码不正确，请重新输入!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(vcode)){
            Toast.makeText(activity, "验证码不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        toCheckVcode();
    }

    public void toCheckVcode(){
        Map<String, Object> datasMap = new HashMap<>();
        datasMap.put("mobile", mobile);
        datasMap.put("vcode", vcode);
        datasMap.put("type", getSmsType());
        HttpUtil.post(HttpRequest.createPost("/api/user/checkvcode", new RequestParams(datasMap)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object obj) {
                // The server returns a token string as data, and the next step needs it to set the
                // password.
                String token = ((JSONObject)obj).getString("data");
                Intent intent = new Intent(activity, ForgetStep2Activity.class);
                intent.putExtra("mobile", mobile);
                intent.putExtra("token", token);
                startActivity(intent);
            }

            @Override
            public void onFailure(HttpException error) {
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }


    @Override
    public String getSmsMobile() {
        return mobileEt.getText().toString();
    }

    @Override
    public String getSmsType() {
        // SMS type "4" is sent both here and in the checkvcode request.
        return "4";
    }
}
