/*
 * Binds a payment account for the stored user by posting the entered account, real name and SMS
 * verification code to /api/user/binding/alipay. For its BaseVcodeActivity parent it sets the
 * inherited vcodeBtn field and implements getSmsMobile and getSmsType, which return the user's
 * stored mobile number and the type "5". A loading dialog covers the request and is dismissed in
 * both outcomes. On success an alert appears whose button finishes the activity; on failure the
 * server message is shown as a toast.
 */
package com.xz.xsd.activity.home.mine.balance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.user.BaseVcodeActivity;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.util.HashMap;

public class BindingAlipayActivity extends BaseVcodeActivity {

    private EditText accountEt;
    private EditText nameEt;
    private EditText vcodeEt;
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_alipay);
        initViews();
    }

    /**
     * 设置状态栏
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // vcodeBtn is an inherited field, not declared in this class, and is set here from this
        // layout.
        vcodeBtn = findViewById(R.id.btn_vcode);
        accountEt = findViewById(R.id.et_account);
        nameEt = findViewById(R.id.et_name);
        vcodeEt = findViewById(R.id.et_vcode);
    }

    @Override
    public String getSmsMobile() {
        // The code goes to the mobile number stored for the user, not to one typed on this screen.
        return UserUtil.getMobile(activity);
    }

    public void toConfirm(View view) {
        // The three inputs are read as typed and placed unchanged in the request body.
        String account = accountEt.getText().toString();
        String name = nameEt.getText().toString();
        String vcode = vcodeEt.getText().toString();

        //绑定支付宝
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userId", UserUtil.getId(activity));
        body.put("token", UserUtil.getToken(activity));

        body.put("realName", name);
        body.put("alipayAccount", account);
        body.put("vcode", vcode);

        // A new loading dialog is made for each tap and kept in the field, so both callbacks
        // dismiss that same instance; it is also handed to HttpUtil.post.
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpRequest request = HttpRequest.createPost("/api/user/binding/alipay", new RequestParams(body));
        HttpUtil.post(activity, loadingDialog, request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object data) {
                loadingDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("温馨提示").setMessage("支付宝绑定认证成功！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the success alert finishes the activity, which returns the user
                        // to the previous screen.
                        finish();
                    }
                }).show();
            }

            @Override
            public void onFailure(HttpException exception) {
                loadingDialog.dismiss();

                // On failure the screen stays open with its inputs kept, so the user can correct
                // them and tap again.
                Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    @Override
    public String getSmsType() {
        return "5"; //绑定支付宝
    }
}
