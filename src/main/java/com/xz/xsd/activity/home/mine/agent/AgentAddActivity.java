/*
 * Collects an agent application (name, mobile, company, email, sex, city, invite code) and posts
 * it with the user's token and id to the agent add endpoint. If the launching intent carries a
 * "status" extra, the form is instead filled from the intent's extras and locked, with the apply
 * button disabled, so an existing application is shown read-only. A successful submit opens
 * AgentStatusActivity with status 1, and a failure shows the server's message in a dialog. The
 * activity stays registered on the default EventBus from onCreate to onDestroy, so an
 * AgentFinishEvent posted by the status screen closes this form.
 */
package com.xz.xsd.activity.home.mine.agent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.events.AgentFinishEvent;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgentAddActivity extends BaseActivity {

    private EditText nameEt;
    private EditText mobileEt;
    private EditText companyEt;
    private EditText emailEt;
    private EditText sexEt;
    private EditText cityEt;
    private EditText inviteCodeEt;

    private Button applyBtn;

    /**
     * Snapshot of the form, copied from the views by toApply(View) just before the request is
     * built; the private toApply reads these fields, not the views.
     */
    private String name;
    private String mobile;
    private String company;
    private String email;
    private String sex;
    private String city;
    private String inviteCode;

    /**
     * A new dialog is created on each submit, and both callbacks dismiss whichever instance this
     * field holds at that moment.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_add);
        // Paired with unregister in onDestroy; without it the bus would keep referencing this
        // activity after it is destroyed.
        EventBus.getDefault().register(this);
        initViews();
        updateViews();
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

    /**
     * Delivered on the main thread, so finish() runs on the UI thread whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFinishSuccess(AgentFinishEvent event) {
        AgentAddActivity.this.finish();
    }

    private void initViews() {
        nameEt = findViewById(R.id.et_name);
        mobileEt = findViewById(R.id.et_mobile);
        companyEt = findViewById(R.id.et_company);
        emailEt = findViewById(R.id.et_email);
        sexEt = findViewById(R.id.et_sex);
        cityEt = findViewById(R.id.et_city);
        inviteCodeEt = findViewById(R.id.et_invite_code);
        applyBtn = findViewById(R.id.btn_apply);
    }

    private void updateViews() {
        Intent intent = getIntent();
        // -1 means no status was supplied and the form stays editable; any other value, including
        // 0, fills all seven fields from the extras and disables them and the button.
        int status = intent.getIntExtra("status", -1);
        if (status != -1) {
            nameEt.setText(intent.getStringExtra("name"));
            mobileEt.setText(intent.getStringExtra("mobile"));
            companyEt.setText(intent.getStringExtra("company"));
            emailEt.setText(intent.getStringExtra("email"));
            sexEt.setText(intent.getStringExtra("sex"));
            cityEt.setText(intent.getStringExtra("city"));
            inviteCodeEt.setText(intent.getStringExtra("inviteCode"));
            nameEt.setEnabled(false);
            mobileEt.setEnabled(false);
            companyEt.setEnabled(false);
            emailEt.setEnabled(false);
            sexEt.setEnabled(false);
            cityEt.setEnabled(false);
            inviteCodeEt.setEnabled(false);
            applyBtn.setText("审核中,请耐心等待");
            applyBtn.setEnabled(false);
        }
    }

    /**
     * Click handler with the View signature used by layout onClick bindings. Nothing is validated,
     * so blank fields are sent as empty strings.
     */
    public void toApply(View view) {
        name = nameEt.getText().toString();
        mobile = mobileEt.getText().toString();
        company = companyEt.getText().toString();
        email = emailEt.getText().toString();
        sex = sexEt.getText().toString();
        city = cityEt.getText().toString();
        inviteCode = inviteCodeEt.getText().toString();

        toApply();
    }

    private void toApply() {
        HashMap<String, Object> params = new HashMap<>();
        // The token and user id come from the stored login and are sent with every field so the
        // server can tie the application to the user.
        params.put("token", UserUtil.getToken(activity));
        params.put("userId", UserUtil.getId(activity));
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("company", company);
        params.put("email", email);
        params.put("sex", sex);
        params.put("city", city);
        params.put("inviteCode", inviteCode);
        loadingDialog = new LoadingDialog(activity,"加载中...",R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpRequest httpRequest = HttpRequest.createPost("/api/agent/add", new RequestParams(params));
        // The dialog is passed to HttpUtil as well as shown here, and each callback dismisses it
        // explicitly.
        HttpUtil.post(activity, loadingDialog, httpRequest, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();
                // This activity is not finished here; it stays under the status screen until that
                // screen posts AgentFinishEvent.
                Intent intent = new Intent(activity, AgentStatusActivity.class);
                intent.putExtra("status", 1);
                startActivity(intent);
            }
            @Override
            public void onFailure(HttpException e) {
                loadingDialog.dismiss();
                new AlertDialog.Builder(activity).setTitle("温馨提示")
                        .setMessage(e.getMessage())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        }));
    }
}
