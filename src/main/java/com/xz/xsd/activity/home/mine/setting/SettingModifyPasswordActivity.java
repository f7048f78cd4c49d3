/*
 * Changes the signed-in account's password in two server round trips: the typed code is first
 * checked at the vcode endpoint, which answers with a token, and that token then goes with the new
 * password to the set-password endpoint. toNext must run first, because it copies the phone, code
 * and password inputs into the shared fields that both requests read. The mobileEt and vcodeBtn
 * views and code sending come from BaseVcodeActivity, which this class supplies through
 * getSmsMobile and getSmsType. On success the returned user object is saved and the screen closes;
 * a failed request only toasts the exception message.
 */
package com.xz.xsd.activity.home.mine.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.user.BaseVcodeActivity;
import com.xz.xsd.common.utils.CommonUtil;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class SettingModifyPasswordActivity extends BaseVcodeActivity {
    private TextView mobileTxt;
    private EditText vcodeEt;
    private EditText pwdEt;
    private String mobile;
    private String vcode;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_modify_password);

        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        mobileTxt = findViewById(R.id.txt_mobile);
        mobile = UserUtil.getMobile(activity);
        // mask the middle four digits of the phone number
        mobileTxt.setText(String.format("绑定手机号为%s", mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")));
        // The edit box is prefilled with the stored number, but toNext and getSmsMobile read the
        // box, so a number the user retypes is the one actually used.
        mobileEt = findViewById(R.id.et_mobile);
        mobileEt.setText(mobile);
        vcodeEt = findViewById(R.id.et_vcode);
        vcodeBtn = findViewById(R.id.btn_vcode);
        pwdEt = findViewById(R.id.et_pwd);
    }

    @Override
    public void toGetVcode(View view) {
        super.toGetVcode(view);
    }

    public void toNext(View view) {
        // Checks run in the order phone, code, password, and the first failure shows its toast and
        // returns, so no request is sent for invalid input.
        mobile = mobileEt.getText().toString();
        vcode = vcodeEt.getText().toString();
        pwd = pwdEt.getText().toString();
        if (!CommonUtil.isMobile(mobile)) {
            Toast.makeText(activity, "手机号码不正确，请重新输入!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(vcode)) {
            Toast.makeText(activity, "验证码不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtil.isPassword(pwd)) {
            Toast.makeText(activity, "密码格式错误，请重新输入!", Toast.LENGTH_SHORT).show();
            return;
        }
        toCheckVcode();
    }

    public void toCheckVcode() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("vcode", vcode);
        // Uses getSmsType so the type sent with the check is the same value the base class reads
        // for this screen.
        map.put("type", getSmsType());
        HttpUtil.post(activity, null, HttpRequest.createPost("/api/user/checkvcode", new RequestParams(map)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                // In this response the data field is a plain string token, not an object, and it
                // is passed straight on as the reset credential.
                String token = ((JSONObject) result).getString("data");
                toResetPwd(token);
            }

            @Override
            public void onFailure(HttpException e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    public void toResetPwd(String token) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("password", pwd);
        map.put("token", token);
        HttpUtil.post(activity, null, HttpRequest.createPost("/api/user/forgetpwd/setpwd", new RequestParams(map)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                // Here data is an object; it is saved as the current user before finish closes the
                // screen.
                JSONObject jsonObject = ((JSONObject) result).getJSONObject("data");
                UserUtil.saveUser(activity, jsonObject);
                finish();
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
        // A constant, so every code request and code check made from this screen uses the same
        // type.
        return "4";
    }

}
