package com.xz.xsd;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import server.XsdServer;

/**
 * Test support: the backend stand-in, started once (per Robolectric sandbox) on a free port, and
 * ways to wait for the app's HTTP callbacks.
 */
public final class TestServer {
    private static XsdServer server;

    /** Starts the stand-in if needed, points URLConstant at it and resets its data; call in @Before. */
    public static XsdServer start() {
        try {
            // The server is started once and later calls reuse it; only its data is reset. Port 0
            // asks for any free port.
            if (server == null) server = XsdServer.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The prefix is set on every call because a test may point it elsewhere, e.g. at port 1.
        System.setProperty("xsd.url.prefix", "http://127.0.0.1:" + server.getPort());
        server.reset();
        // Runs after the reset so that no screen from an earlier test reacts to events of this
        // one.
        forgetSubscribers();
        return server;
    }

    /** Screens of earlier tests in this sandbox are never destroyed, so they stay registered: each test starts with a new default EventBus. */
    private static void forgetSubscribers() {
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            // Nulling the static field makes the next EventBus.getDefault() build a new instance.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until every request posted through HttpUtil has called back (10 s at most). */
    public static void await() {
        long end = System.nanoTime() + 10_000_000_000L;
        // One idle runs before the check, so callbacks already posted run even when nothing is in
        // flight.
        ShadowLooper.idleMainLooper();
        while (HttpUtil.inFlight() > 0) {
            if (System.nanoTime() > end) throw new AssertionError("HTTP callbacks still pending after 10 s");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Posts a form (name, value, name, value...) through HttpUtil and waits for the reply. */
    public static Reply post(String path, Object... namesAndValues) {
        return send(HttpRequest.createPost(path, params(namesAndValues)));
    }

    /** Same as post, as a multipart upload (File values become file parts). */
    public static Reply upload(String path, Object... namesAndValues) {
        return send(HttpRequest.createUpload(path, params(namesAndValues)));
    }

    /** Registers a user through the API, reading the SMS code from the stand-in; returns the user (with token). */
    public static JSONObject register(String mobile, String password) {
        post("/api/user/sendsms", "mobile", mobile, "type", "1").data();
        return (JSONObject) post("/api/user/regist", "mobile", mobile, "vcode", server.smsCode(mobile, "1"),
                "password", password, "inviteCode", "").data();
    }

    private static RequestParams params(Object... namesAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Names and values come in pairs and names must be Strings. An odd count throws; a
        // repeated name keeps its last value.
        for (int i = 0; i < namesAndValues.length; i += 2) map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        return new RequestParams(map);
    }

    private static Reply send(HttpRequest request) {
        Reply reply = new Reply();
        // The request from createPost or createUpload goes through HttpUtil.post either way.
        HttpUtil.post(request, new HttpResultHandle(reply));
        await();
        return reply;
    }

    /** A listener that keeps what came back and whether it came on the main thread. */
    public static class Reply implements HttpResultListener {
        public JSONObject json;
        public HttpException error;
        public boolean onMainThread;

        @Override
        public void onSuccess(Object result) {
            json = (JSONObject) result;
            // Only the thread of the last callback is kept.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(HttpException e) {
            error = e;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        /** "data" of a success; fails with the server's code and message otherwise. */
        public Object data() {
            // A null json means no success came. error is null too when no callback ran before
            // await returned.
            if (json == null) throw new AssertionError(error == null ? "no reply" : error.getCode() + " " + error.getMessage());
            return json.get("data");
        }
    }
}
