/*
 * Collects a real name and an ID number, rejects either one when blank with a short toast, and
 * posts both with the stored user id and token to the real-name auth endpoint while a loading
 * dialog is shown. toConfirm is the click entry point and toAuth sends the request. On success a
 * dialog confirms the result, and its button closes the screen. On failure the loading dialog is
 * dismissed, the exception message is toasted and the screen stays open for another try.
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
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class RealNameAuthActivity extends BaseActivity {

    private EditText nameEt;

    private EditText idnoEt;

    /**
     * Created anew by each toAuth call and dismissed by the listener on both success and failure,
     * so a repeated tap gets its own dialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_auth);
        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this,getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    /**
     * Must run after setContentView in onCreate, because findViewById searches the inflated
     * layout; with no layout both fields stay null and toConfirm would throw.
     */
    private void initViews(){
        nameEt = findViewById(R.id.et_name);
        idnoEt = findViewById(R.id.et_id_no);
    }

    public void toConfirm(View v){
        String name = nameEt.getText().toString();
        String idno = idnoEt.getText().toString();
        // isBlank rejects null, empty and whitespace-only text, so "  " counts as missing.
        // Non-blank text is sent as typed, surrounding spaces included.
        if(StringUtils.isBlank(name)){
            Toast.makeText(activity,"真实姓名不能为空!",Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(idno)){
            Toast.makeText(activity,"身份证号不能为空!",Toast.LENGTH_SHORT).show();
            return;
        }
        // The ID number's format is not checked here; any non-blank text reaches the server.
        toAuth(name,idno);
    }

    private void toAuth(String name,String idno){
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", UserUtil.getId(activity));
        map.put("token", UserUtil.getToken(activity));
        map.put("realName",name);
        map.put("idno",idno);

        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        HttpUtil.post(activity,loadingDialog,
                HttpRequest.createPost("/api/user/realname/auth", new RequestParams(map)),new HttpResultHandle(
                        new HttpResultListener() {
                            @Override
                            public void onSuccess(Object response) {
                                loadingDialog.dismiss();

                                new AlertDialog.Builder(activity)
                                        .setTitle("温馨提示")
                                        .setMessage("实名认证成功！")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The screen closes only when the user taps the
                                                // dialog's button, not as soon as the request
                                                // succeeds.
                                                finish();
                                            }
                                        }).show();
                            }
                            @Override
                            public void onFailure(HttpException exception) {
                                loadingDialog.dismiss();
                                Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                ));
    }
}
