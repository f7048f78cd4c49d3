/*
 * Shows one notice fetched from the server by the id in the launching intent. onCreate binds the
 * views and posts that id to the notice lookup. In the response's data object, a non-blank image
 * URL takes priority: it is downloaded on a background thread and handed to a main-thread handler,
 * which sizes and shows it. Otherwise, non-blank HTML content is rendered in the web view.
 */
package com.xz.xsd.activity.home.detail;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.squareup.picasso.Picasso;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.utils.DeviceUtil;
import com.xz.xsd.common.utils.L;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 说明: 通知通报详情
 */
public class NoticeDetailActivity extends BaseActivity {

    /**
     * Shown or hidden against the image view in toLoadData, depending on which response field is
     * non-blank.
     */
    private WebView webview;
    private ImageView imageview;

    /**
     * Defaults to -1 when the intent has no "id" extra, and is sent to the server unchanged.
     */
    private Long noticeId;
    private String imgcontent;

    /**
     * Started only from the success callback, after imgcontent is set. Picasso's get() loads
     * synchronously, so it has to run off the main thread. A failed load still sends a message,
     * carrying a null bitmap.
     */
    Thread thread = new Thread() {
        public void run() {
            Bitmap bitmap = null;
            try {
                bitmap = Picasso.get().load(imgcontent).get();
            } catch (Exception e) {
                L.e(e.toString());
            }
            Message msg = new Message();
            msg.obj = bitmap;
            imageHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 根据收到的消息更新UI
            Bitmap bitmap = (Bitmap)msg.obj;
            // A null bitmap means the download failed, so the image view is left untouched.
            if (bitmap == null) {
                return;
            }
            int screenWidth = DeviceUtil.screenWidth(activity);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageview.getLayoutParams();
            // Keeps the aspect ratio at full screen width. A 800x1200 bitmap on a 1080 px screen
            // gives 1200*1080/800 = 1620 px; the 1.0F forces float division before the int cast
            // truncates.
            layoutParams.height = (int) (bitmap.getHeight() * screenWidth * 1.0F / bitmap.getWidth());
            imageview.setLayoutParams(layoutParams);
            imageview.setImageBitmap(bitmap);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        webview = findViewById(R.id.webview);
        imageview = findViewById(R.id.imageview);
        noticeId = getIntent().getLongExtra("id", -1);
        toLoadData();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void toLoadData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", noticeId);
        HttpRequest req = HttpRequest.createPost("/api/notice/find", new RequestParams(params));
        HttpUtil.post(req, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject respData = (JSONObject) o;
                JSONObject dataObj = respData.getJSONObject("data");
                String content = dataObj.getString("content");
                imgcontent = dataObj.getString("imgcontent");

                // If both fields are blank, neither view's visibility changes.
                if (StringUtils.isNotBlank(imgcontent)) {
                    thread.start();
                    imageview.setVisibility(View.VISIBLE);
                    webview.setVisibility(View.GONE);
                } else if (StringUtils.isNotBlank(content)) {
                    webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    imageview.setVisibility(View.GONE);
                    webview.setVisibility(View.VISIBLE);
                }
            }

            // Failures are ignored, so both views keep the visibility set by the layout.
            @Override
            public void onFailure(HttpException e) {
            }
        }));
    }
}
