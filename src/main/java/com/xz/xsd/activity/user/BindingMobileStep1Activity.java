/*
 * First step of linking a phone number to a WeChat login. It reuses the base class's countdown and
 * SMS request by pointing the inherited mobileEt and vcodeBtn at its own views, and it sends type
 * "3". toNext checks the number and the code; toCheckVcode then posts them to /api/user/checkvcode
 * and, on success, opens BindingMobileStep2Activity with the number, the returned token and the
 * WeChat profile extras this screen was started with. A LoginTransitionEvent from EventBus closes
 * the screen.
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

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定手机1：输入手机号
 *
 */
public class BindingMobileStep1Activity extends BaseVcodeActivity {

    public EditText vcodeEt;

    private String mobile;
    private String vcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_mobile_step1);

        EventBus.getDefault().register(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in onCreate; without it EventBus would keep
        // holding this finished screen and delivering events to it.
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
        // Step 2 sends this event after a successful binding, so this screen leaves the back stack
        // along with that one.
        finish();
    }

    private void initViews() {
        mobileEt = findViewById(R.id.et_mobile);
        vcodeEt = findViewById(R.id.et_vcode);
        // Set here in onCreate, before the base class's onResume runs, so onResume finds vcodeBtn
        // non-null and resumes any running countdown.
        vcodeBtn = findViewById(R.id.btn_vcode);
    }

    @Override
    public void toGetVcode(View view) {
        super.toGetVcode(view);
    }

    /**
     * 接口：检验验证码
     */
    public void toNext(View view) {

        // Stored in fields because toCheckVcode reads them instead of taking parameters, so toNext
        // must run first.
        mobile = mobileEt.getText().toString();
        vcode = vcodeEt.getText().toString();

        if (!CommonUtil.isMobile(mobile)) {
            Toast.makeText(activity, "手机号码不正确，请重新输入!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(vcode)) {
            Toast.makeText(activity, "验证码不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        toCheckVcode();
    }

    public void toCheckVcode() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("vcode", vcode);
        map.put("type", getSmsType());

        RequestParams params = new RequestParams(map);
        HttpRequest request = HttpRequest.createPost("/api/user/checkvcode", params);
        HttpUtil.post(request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object response) {
                // The data field of the answer is a plain string token, which step 2 sends back
                // along with the password.
                String token = ((JSONObject) response).getString("data");

                // 跳转到设置密码页面
                Intent intent = new Intent(activity, BindingMobileStep2Activity.class);
                intent.putExtra("mobile", mobile);
                intent.putExtra("token", token);
                // These extras are read from this screen's own starting intent, as toWxLogin
                // placed them; a missing one reaches step 2 as null.
                intent.putExtra("openId", activity.getIntent().getStringExtra("openId"));
                intent.putExtra("unionId", activity.getIntent().getStringExtra("unionId"));
                intent.putExtra("sex", activity.getIntent().getStringExtra("sex"));
                intent.putExtra("nickName", activity.getIntent().getStringExtra("nickName"));
                intent.putExtra("headImgUrl", activity.getIntent().getStringExtra("headImgUrl"));
                intent.putExtra("country", activity.getIntent().getStringExtra("country"));
                intent.putExtra("province", activity.getIntent().getStringExtra("province"));
                intent.putExtra("city", activity.getIntent().getStringExtra("city"));

                startActivity(intent);
            }

            @Override
            public void onFailure(HttpException e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    @Override
    public String getSmsMobile() {

        return mobileEt.getText().toString();
    }

    @Override
    public String getSmsType() {
        // Used both for the SMS request and for the code check, so both calls carry the same type.
        return "3";
    }
}
