/*
 * Shows an agent application's review state from the intent's "status" extra: 1 is under review, 2
 * approved, 3 rejected, and any other value leaves the layout's defaults. The confirm button
 * branches on the same value: under review it acts as back, approved it marks the result read and
 * opens the balance screen with the invite code, rejected it marks it read and reopens a blank
 * application form. Going back posts an AgentFinishEvent so an AgentAddActivity still open beneath
 * also closes.
 */
package com.xz.xsd.activity.home.mine.agent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.events.AgentFinishEvent;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AgentStatusActivity extends BaseActivity {

    private ImageView statusImgView;
    private TextView statusTxt;

    private int status;
    private Long agentId;

    private String inviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_star_apply_status);
        // Defaults to 0, which matches no branch in initViews or toConfirm, so the confirm button
        // then does nothing.
        status = getIntent().getIntExtra("status", 0);
        // Defaults to 0 when absent, and that 0 is still sent as the id to the updateread
        // endpoint.
        agentId = getIntent().getLongExtra("id", 0);
        inviteCode = getIntent().getStringExtra("inviteCode");
        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        statusImgView = findViewById(R.id.img_status);
        statusTxt = findViewById(R.id.txt_status);
        if (status == 1) {
            statusImgView.setImageResource(R.mipmap.star_applying);
            statusTxt.setText("审核中");
        } else if (status == 2) {
            statusImgView.setImageResource(R.mipmap.star_apply_success);
            statusTxt.setText("审核通过");
        } else if (status == 3) {
            statusImgView.setImageResource(R.mipmap.star_apply_fail);
            statusTxt.setText("未通过审核");
        }
    }

    /**
     * Overrides the base back handler; the event is posted before finishing so the application
     * form under this screen closes along with it.
     */
    @Override
    public void toBack(View view) {
        EventBus.getDefault().post(new AgentFinishEvent());
        finish();
    }

    public void toConfirm(View view) {
        if (status == 1) {
            // Passing null is fine because toBack does not use its view.
            toBack(null);
        } else if (status == 2) {
            // The read-status request is not awaited; navigation goes ahead whatever its result,
            // and this activity stays open underneath.
            toUpdateReadStatus();
            Intent intent = new Intent(activity, AgentBalanceActivity.class);
            intent.putExtra("inviteCode", inviteCode);
            activity.startActivity(intent);
        } else if (status == 3) {
            toUpdateReadStatus();
            // Started without a status extra, so the new form opens empty and editable for a fresh
            // application.
            Intent intent = new Intent(activity, AgentAddActivity.class);
            startActivity(intent);
        }
    }

    private void toUpdateReadStatus() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));
        params.put("id", agentId);
        HttpRequest httpRequest = HttpRequest.createPost("/api/agent/updateread", new RequestParams(params));
        // Both callbacks are empty, so success and failure of marking as read are both ignored.
        HttpUtil.post(httpRequest, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(HttpException e) {
            }
        }));
    }
}
