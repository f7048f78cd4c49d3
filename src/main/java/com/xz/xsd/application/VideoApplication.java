/*
 * Keeps one video cache proxy per application process; the proxy is built on the first getProxy
 * call and reused after that.
 */
package com.xz.xsd.application;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * 应用入口，持有视频缓存代理
 */
public class VideoApplication extends Application {

    private HttpProxyCacheServer proxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast throws ClassCastException unless the process's application object is a
        // VideoApplication.
        VideoApplication app = (VideoApplication) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }
}
