/*
 * Shows a titled web page: it reads a title and a relative url from the launching intent, puts the
 * title in the title bar when it is not blank, and loads the url under the shared prefix in a
 * WebView.
 */
package com.xz.xsd.activity.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.constants.URLConstant;

import org.apache.commons.lang3.StringUtils;

public class CommonWebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);

        String title = getIntent().getStringExtra("title");
        if (StringUtils.isNotBlank(title)) {
            ((TextView)findViewById(R.id.txt_title)).setText(title);
        }

        String url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.webview);
        // The current time is added as a query parameter, for example ...?l=1700000000000, so
        // every load asks for a different URL and cannot match a cached copy of an earlier load by
        // URL.
        webView.loadUrl(URLConstant.getUrlPrefix() + url + "?l=" + System.currentTimeMillis());
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

}
