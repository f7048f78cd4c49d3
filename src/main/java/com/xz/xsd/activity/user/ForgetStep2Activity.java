/*
 * Second step of password recovery: sets a new password for the mobile number verified in step
 * one. The mobile number and token arrive as intent extras and are sent with the password to
 * /api/user/forgetpwd/setpwd. On success the returned user is saved as signed in, and
 * toLoginSuccess opens HomeActivity only when the login flow was marked as coming from the login
 * page. It then clears that marker and posts LoginTransitionEvent, which finishes this screen and
 * step one.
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
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForgetStep2Activity extends BaseActivity {
    private EditText pwdEt, pwdConfirmEt;

    private String  mobile, token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_step2);
        // Both extras are set by ForgetStep1Activity and are null if this screen is opened without
        // them.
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
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));//透明度，状态栏颜色
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    /**
     * Also fires for the event this activity posts itself in toLoginSuccess, so a successful reset
     * closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginSuccess(LoginTransitionEvent loginTransitionEvent) {
        finish();
    }

    private void initViews(){
        pwdEt = findViewById(R.id.et_pwd);
        pwdConfirmEt = findViewById(R.id.et_pwd_confirm);
    }

    public void toNext(View v){
        String pwd = pwdEt.getText().toString();
        String pwdConfirm = pwdConfirmEt.getText().toString();

        // Checks run in order: not blank, password format, then match with the confirmation; the
        // first failure shows its toast and stops.
        if (StringUtils.isBlank(pwd)){
            Toast.makeText(activity, "请输入密码!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtil.isPassword(pwd)){
            Toast.makeText(activity, "密码格式错误，请重新输入!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pwd.equals(pwdConfirm)){
            Toast.makeText(activity, "两次输入的密码不相同, 请重新输入!", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, Object> datasMap = new HashMap<>();
        datasMap.put("mobile", mobile);
        datasMap.put("password", pwd);
        // The token from the code check authorizes the reset for this mobile number.
        datasMap.put("token", token);
        HttpUtil.post(HttpRequest.createPost("/api/user/forgetpwd/setpwd", new RequestParams(datasMap)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject jObject = ((JSONObject)obj).getJSONObject("data");
                // Saving the returned user data signs the user in without a separate login
                // request.
                UserUtil.saveUser(activity, jObject);
                toLoginSuccess();
            }

            @Override
            public void onFailure(HttpException error) {
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));

    }

    private void toLoginSuccess(){
        String fromPage = SharePreferenceUtil.getString(activity, "LOGIN_FROM_PAGE");
        // Home is opened only when the flow started with the "FROM_LOGIN_TYPE" marker; otherwise
        // the event below just closes the recovery screens and returns to whatever was beneath
        // them.
        if ("FROM_LOGIN_TYPE".equals(fromPage)) {
            startActivity(new Intent(activity, HomeActivity.class));
        }
        // The marker is cleared on every success, so a later login does not reuse a stale value.
        SharePreferenceUtil.remove(activity, "LOGIN_FROM_PAGE");
        EventBus.getDefault().post(new LoginTransitionEvent());
    }
}
