/*
 * Shows the review state of a star application passed in by intent and decides where the confirm
 * button leads. Status 0 means under review, 1 approved and 2 rejected. For 1 and 2, confirm first
 * sends a read-status update for the application id, then opens the order screen or a fresh
 * application form. Going back, or confirming while still under review, posts a BeStarFinishEvent
 * so an open BeStarActivity closes too.
 */
package com.xz.xsd.activity.home.mine.bestar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.events.BeStarFinishEvent;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 达人审核状态页面
 */
public class BeStarApplyStatusActivity extends BaseActivity {

    private int status;
    private ImageView statusImgView;
    private TextView statusTxt;
    private Long starId;
    private Long applyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_star_apply_status);

        // Missing extras default to 0, so a missing status reads as under review and missing ids
        // as 0.
        status = getIntent().getIntExtra("status", 0);
        starId = getIntent().getLongExtra("starId", 0L);
        applyId = getIntent().getLongExtra("id", 0L);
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

        // A status outside 0 to 2 keeps the layout's own image and text.
        if (status == 0) {
            statusImgView.setImageResource(R.mipmap.star_applying);
            statusTxt.setText("审核中");
        } else if (status == 1) {
            statusImgView.setImageResource(R.mipmap.star_apply_success);
            statusTxt.setText("审核通过");
        } else if (status == 2) {
            statusImgView.setImageResource(R.mipmap.star_apply_fail);
            statusTxt.setText("未通过审核");
        }
    }

    @Override
    public void toBack(View view) {
        // BeStarActivity subscribes to this event, so an open form beneath this screen closes
        // before this one finishes.
        EventBus.getDefault().post(new BeStarFinishEvent());
        finish();
    }

    public void toConfirm(View view) {
        if (status == 0) {
            toBack(null);
        } else if (status == 1) {
            // The update is sent without waiting for it; the next screen opens whatever the
            // result.
            toUpdateReadStatus();

            Intent intent = new Intent(activity, BeStarOrderActivity.class);
            intent.putExtra("starId", starId);
            startActivity(intent);
        } else if (status == 2) {
            toUpdateReadStatus();

            startActivity(new Intent(activity, BeStarActivity.class));
        }
    }

    private void toUpdateReadStatus() {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("userId", UserUtil.getId(activity));
        requestData.put("token", UserUtil.getToken(activity));
        // id is the application id taken from the id extra, not starId.
        requestData.put("id", applyId);

        HttpUtil.post(HttpRequest.createPost("/api/star/updateread", new RequestParams(requestData)),
                new HttpResultHandle(new HttpResultListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        //更新成功
                    }

                    @Override
                    public void onFailure(HttpException e) {

                    }
                }));
    }
}
