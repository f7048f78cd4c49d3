/*
 * Shows the user protocol page in a WebView, loading it from the server prefix held in
 * URLConstant.
 */
package com.xz.xsd.activity.home.mine.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.constants.URLConstant;

public class SettingProtocolActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_protocol);

        webView = findViewById(R.id.webview);
        // Adding the current millisecond time as the l parameter makes each load's URL distinct,
        // so a copy cached under an earlier URL is not reused.
        webView.loadUrl(URLConstant.getUrlPrefix() + "/user_protocol.html?l=" + System.currentTimeMillis());
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }
}
