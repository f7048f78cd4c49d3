package com.xz.xsd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xz.xsd.wxapi.WXEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.WeChatOAuthApi;
import server.XsdServer;

/**
 * Test support: plays the WeChat app, a host that is not here. It can be installed, and it answers
 * the app's SendAuth request as WeChat does: by opening the app's WXEntryActivity with the
 * SendAuth.Resp and WeChat's message fields.
 */
public final class WeChatApp {
    private static final String PACKAGE = "com.tencent.mm";

    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        // Only the package is registered; no activity of it exists or runs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The WeChat account signed in to WeChat agrees to sign in to the app that asked from the screen. */
    public static void signIn(XsdServer server, Activity from, String openid) {
        Intent request = request(from);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The state is copied from the request so the answer matches what was sent.
        resp.state = new SendAuth.Req(request.getExtras()).state;
        resp.code = WeChatOAuthApi.authorize(server, appId(request), openid);
        answer(from, request, resp);
    }

    /** The user backs out of WeChat's sign-in page. */
    public static void cancel(Activity from) {
        Intent request = request(from);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.state = new SendAuth.Req(request.getExtras()).state;
        answer(from, request, resp);
    }

    private static Intent request(Activity from) {
        Intent request = shadowOf(from).getNextStartedActivity();
        // The next started intent must target WeChat's package; it is null when the screen started
        // nothing.
        if (request == null || !PACKAGE.equals(request.getComponent().getPackageName())) {
            throw new AssertionError("the screen sent nothing to WeChat: " + request);
        }
        return request;
    }

    private static String appId(Intent request) {
        return Uri.parse(request.getStringExtra("_mmessage_content")).getQueryParameter("appid");
    }

    /** Opens WXEntryActivity with the answer, waits until it closed, then for the requests it led to. */
    private static void answer(Activity from, Intent request, SendAuth.Resp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + appId(request);
        // The request's SDK version is echoed back, or 0 when the extra is absent.
        int sdkVersion = request.getIntExtra("_mmessage_sdkVersion", 0);
        Intent intent = new Intent().setClassName(from.getPackageName(), WXEntryActivity.class.getName())
                .putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, PACKAGE));
        // setup runs the activity through create, start and resume before it is checked.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // 2000 rounds of a 5 ms sleep make about 10 s, plus the time spent idling.
        for (int i = 0; !entry.isFinishing(); i++) {
            if (i > 2000) throw new AssertionError("WXEntryActivity still open after 10 s");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        TestServer.await();
    }
}
