/*
 * Second step of the star application. It keeps the profile values handed over by the first step,
 * lets the user set two service items and accept the protocol, then sends everything in one upload
 * request. Before editing a service it records the row in curIndex and opens
 * BeStarStep2InputActivity. The edited values come back as a BeStarServiceEvent on the EventBus,
 * so the subscription made in onCreate must stay live until onDestroy. A successful upload opens
 * the apply-status screen, and a BeStarFinishEvent closes this screen.
 */
package com.xz.xsd.activity.home.mine.bestar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.activity.common.CommonWebActivity;
import com.xz.xsd.common.events.BeStarFinishEvent;
import com.xz.xsd.common.events.BeStarServiceEvent;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 成为明星第二步
 * */
public class BeStarStep2Activity extends BaseActivity {
    private TextView serviceName1Txt;
    private TextView servicePrice1Txt;
    private TextView serviceName2Txt;
    private TextView servicePrice2Txt;
    private ImageView protocolCheckImgView;

    /**
     * Created on each submit and dismissed in both callbacks of the upload.
     */
    private LoadingDialog loadingDialog;
    // true: 已确认服务协议
    private boolean isCheckProtocol;
    // 当前选中先项目索引
    private int curIndex;

    // 传入参数
    private String avatarPath;
    private String tags;
    private String nickname;
    private String fans;
    private String drType;
    private String mobile;
    private String intro;
    /**
     * Several local image paths joined by a separator; toConfirm splits them back into files.
     */
    private String pics;
    /**
     * Local file path that toConfirm wraps in a File for the upload.
     */
    private String video;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_star_step2);

        // Registered before any child screen can post, so service edits and the finish event reach
        // this instance; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initViews();

        // Extras are stored as they are. On submit, avatarPath and video are wrapped in File and
        // pics is split, so all three must be non-null by then, since new File(null) throws.
        this.avatarPath = getIntent().getStringExtra("avatarPath");
        this.tags = getIntent().getStringExtra("tags");
        this.nickname = getIntent().getStringExtra("nickname");
        this.fans = getIntent().getStringExtra("fans");
        this.drType = getIntent().getStringExtra("drType");
        this.mobile = getIntent().getStringExtra("mobile");
        this.intro = getIntent().getStringExtra("intro");
        this.pics = getIntent().getStringExtra("pics");
        this.video = getIntent().getStringExtra("video");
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
     * 编辑服务完成
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventServiceEdited(BeStarServiceEvent event) {
        // curIndex is the row that the last toChangeService call opened. While it is still 0
        // because no edit has started, the event is ignored.
        if (curIndex == 1) {
            serviceName1Txt.setText(event.name);
            servicePrice1Txt.setText(event.price);
        } else if (curIndex == 2) {
            serviceName2Txt.setText(event.name);
            servicePrice2Txt.setText(event.price);
        }
    }

    /**
     * 申请成功
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFinishSuccess(BeStarFinishEvent event) {
        // Closing on this event also removes this step from the back stack.
        finish();
    }

    private void initViews() {
        serviceName1Txt = findViewById(R.id.txt_service_name_1);
        servicePrice1Txt = findViewById(R.id.txt_service_price_1);
        serviceName2Txt = findViewById(R.id.txt_service_name_2);
        servicePrice2Txt = findViewById(R.id.txt_service_price_2);
        protocolCheckImgView = findViewById(R.id.img_check_protocol);
    }

    /**
     * 弹出更改服务项目一
     * */
    public void toChangeService1(View view) {
        // Set before launching so that onEventServiceEdited knows which row the reply belongs to.
        curIndex = 1;
        String name = serviceName1Txt.getText().toString();
        String price = servicePrice1Txt.getText().toString();
        // The current texts are passed so the input screen opens pre-filled; blank values leave
        // its fields empty.
        Intent intent = new Intent(activity, BeStarStep2InputActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("price", price);
        startActivity(intent);
    }

    /**
     * Same flow as toChangeService1, but for the second row, with curIndex 2.
     */
    public void toChangeService2(View view) {
        curIndex = 2;
        String name = serviceName2Txt.getText().toString();
        String price = servicePrice2Txt.getText().toString();
        Intent intent = new Intent(activity, BeStarStep2InputActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("price", price);
        startActivity(intent);
    }

    /**
     * 确认成为明星
     * */
    public void toConfirm(View view) {
        String serviceName1 = serviceName1Txt.getText().toString();
        String servicePrice1 = servicePrice1Txt.getText().toString();
        String serviceName2 = serviceName2Txt.getText().toString();
        String servicePrice2 = servicePrice2Txt.getText().toString();
        // 验证
        if (StringUtils.isBlank(serviceName1)) {
            Toast.makeText(activity, "请先设置项目一!",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(serviceName2)) {
            Toast.makeText(activity, "请先设置项目二!",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!this.isCheckProtocol) {
            Toast.makeText(activity, "请先同意服务协议!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Plain strings, File objects and a list of Files are mixed in one map for
        // HttpRequest.createUpload.
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("userId", UserUtil.getId(activity));
        paramsMap.put("token", UserUtil.getToken(activity));
        paramsMap.put("avatar", new File(this.avatarPath)); // 头像
        paramsMap.put("tags", this.tags);               // 标签
        paramsMap.put("name", this.nickname);           // 昵称
        paramsMap.put("fans", this.fans);               // 粉丝
        paramsMap.put("category", this.drType);         // 分类
        paramsMap.put("mobile", this.mobile);           // 手机号
        paramsMap.put("introduce", this.intro);         // 简介
        paramsMap.put("video", new File(this.video));   // 视频

        // 多张照片
        String[] pics = this.pics.split("/;/-/;/");
        ArrayList<File> picList = new ArrayList<File>();
        for (String pic : pics) {
            if (StringUtils.isBlank(pic) || "null".equalsIgnoreCase(pic)) continue;
            picList.add(new File(pic));
        }
        paramsMap.put("pics", picList);

        paramsMap.put("serviceA", serviceName1);
        paramsMap.put("serviceAPrice", servicePrice1);
        paramsMap.put("serviceB", serviceName2);
        paramsMap.put("serviceBPrice", servicePrice2);

        // Stays visible until one of the two callbacks dismisses it.
        loadingDialog = new LoadingDialog(activity, "上传中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        HttpUtil.post(HttpRequest.createUpload("/api/star/add", new RequestParams(paramsMap)),
                new HttpResultHandle(new HttpResultListener(){

                    @Override
                    public void onSuccess(Object response) {
                        // Opens BeStarApplyStatusActivity with status 0. This screen stays open
                        // until a BeStarFinishEvent arrives.
                        loadingDialog.dismiss();
                        Intent intent = new Intent(activity, BeStarApplyStatusActivity.class);
                        intent.putExtra("status", 0);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(HttpException e) {
                        // All inputs are kept on failure, so the user can submit the same values
                        // again.
                        loadingDialog.dismiss();
                        Toast.makeText(activity, e.getMessage(),
                                Toast.LENGTH_SHORT).show();

                    }
                }));
    }

    /**
     * 勾选服务协议
     * */
    public void toCheckProtocol(View view) {
        // Toggles the flag and swaps the icon in one step, so the image always matches
        // isCheckProtocol.
        this.isCheckProtocol = !this.isCheckProtocol;
        protocolCheckImgView.setImageResource(this.isCheckProtocol ?
                R.mipmap.common_checked : R.mipmap.common_no_check);
    }

    /**
     * 显示服务协议
     * */
    public void toShowProtocol(View view) {
        Intent intent = new Intent(activity, CommonWebActivity.class);
        intent.putExtra("title", "入驻星速达服务协议");
        // Relative page path handed to CommonWebActivity together with the screen title.
        intent.putExtra("url", "/star_protocol.html");
        activity.startActivity(intent);
    }

}
