/*
 * Base activity for the app's screens. It stores a self reference for use as a Context and keeps a
 * foreground flag in step with onResume and onPause. After each layout resource is set it calls an
 * empty status-bar hook that subclasses can override. It also offers three shared actions: going
 * back, checking for a newer version over HTTP, and sharing a saved invite link. The update check
 * sends the client version name and, on success, either shows a dialog that opens the returned URL
 * or reports that the app is current.
 */
package com.xz.xsd.activity.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.common.utils.CommonUtil;
import com.xz.xsd.common.utils.SharePreferenceUtil;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有页面的基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before super.onCreate runs, so code reached during the superclass's
     * creation already sees it; the anonymous callbacks below use it as their Context.
     */
    protected Activity activity;
    // 页面是否在前台
    protected boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The hook runs after the layout is inflated, so an override can reach its views; only
        // this int overload calls it, not the View overloads of setContentView.
        setStatusBar();
    }

    /**
     * 设置状态栏，子类按需重写
     */
    protected void setStatusBar() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only between onResume and onPause, which is when the screen is in the foreground.
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here rather than in onStop, so a screen that is partly covered already counts as
        // inactive.
        isActive = false;
    }

    /**
     * 返回
     */
    public void toBack(View view) {
        // The View parameter gives the signature that an XML onClick handler needs; the method
        // ignores it.
        finish();
    }

    /**
     * 检查更新
     *
     * @param byHand 手动检查时，已是最新版本也提示
     */
    protected void toCheckUpdate(final boolean byHand) {
        Map<String, Object> params = new HashMap<>();
        // The server receives the version name, the same string that later appears as the current
        // version in the dialog.
        params.put("version", CommonUtil.getClientVerName(activity));
        HttpUtil.post(HttpRequest.createPost("/api/version/find", new RequestParams(params)),
                new HttpResultHandle(new HttpResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // Expects the success result to be a JSONObject whose data object holds
                        // version and, when an update exists, url.
                        JSONObject data = ((JSONObject) result).getJSONObject("data");
                        final String version = data.getString("version");
                        // The url is read and the dialog shown only when CommonUtil reports that
                        // an update is needed; otherwise a manual check shows a toast and an
                        // automatic check stays silent.
                        if (CommonUtil.isNeedUpdate(activity, version)) {
                            final String url = data.getString("url");
                            new AlertDialog.Builder(activity).setTitle("发现新版本")
                                    .setMessage("当前版本" + CommonUtil.getClientVerName(activity)
                                            + "，最新版本" + version + "，是否立即更新?")
                                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ACTION_VIEW hands the URL to whatever app handles
                                            // it, usually a browser.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        }
                                    })
                                    .setNegativeButton("取消", null).show();
                        } else if (byHand) {
                            Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e) {
                        // Automatic checks fail silently; only a manual check shows the
                        // exception's message.
                        if (byHand) {
                            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    /**
     * 分享邀请链接
     */
    protected void toShare() {
        String shareUrl = SharePreferenceUtil.getString(activity, "PRE_KEY_SHARE_URL");
        // isBlank covers null, empty and whitespace-only values, so a link that is not stored yet
        // ends the method with a toast.
        if (StringUtils.isBlank(shareUrl)) {
            Toast.makeText(activity, "分享链接加载中，请稍候重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        // The chooser always asks the user to pick a target app instead of using a remembered
        // default.
        startActivity(Intent.createChooser(intent, "分享给好友"));
    }
}
