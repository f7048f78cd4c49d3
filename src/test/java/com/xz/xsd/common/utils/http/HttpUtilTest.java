/*
 * Sends real requests through HttpUtil to a test server and checks where each outcome lands. A
 * success reaches the handler on the main thread and closes the loading dialog. A business error
 * carries the server's code and message, and an unreachable host gives the network-error code. An
 * upload round-trip checks that the file arrives whole. The Reply object collects what the handler
 * received.
 */
package com.xz.xsd.common.utils.http;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.R;
import com.xz.xsd.TestServer;
import com.xz.xsd.TestServer.Reply;
import com.xz.xsd.common.utils.dialog.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import server.XsdServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private XsdServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @Test
    public void successReachesOnSuccessOnTheMainThreadAndDismissesTheDialog() {
        // Puts a type-1 code into the server's state directly, so the registration has a valid
        // code without calling sendsms.
        server.state().sms.send("13800000001", "1");
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", "13800000001");
        map.put("vcode", server.smsCode("13800000001", "1"));
        map.put("password", "secret1");
        // A null invite code registers without an invitation.
        map.put("inviteCode", null);
        Activity activity = Robolectric.setupActivity(Activity.class);
        LoadingDialog dialog = new LoadingDialog(activity, "加载中...", R.mipmap.ic_dialog_loading);
        dialog.show();
        // The dialog is showing before the call, so its closing at the end can only come from
        // HttpUtil.
        assertTrue(dialog.isShowing());
        Reply reply = new Reply();
        HttpUtil.post(activity, dialog, HttpRequest.createPost("/api/user/regist", new RequestParams(map)), new HttpResultHandle(reply));
        TestServer.await();

        assertTrue(reply.onMainThread);
        JSONObject user = reply.json.getJSONObject("data");
        assertEquals("13800000001", user.getString("mobile"));
        // A positive id shows that the server created the user.
        assertTrue(user.getLong("id") > 0);
        assertFalse(user.getString("token").isEmpty());
        assertFalse(dialog.isShowing());
        dialog.dismiss();
    }

    @Test
    public void businessErrorReachesOnFailureWithTheServersCodeAndMessage() {
        TestServer.register("13800000002", "secret1");
        Reply reply = TestServer.post("/api/user/login", "logintype", "1", "mobile", "13800000002", "password", "wrong1");

        // On failure no JSON reaches the reply, only the error.
        assertNull(reply.json);
        assertTrue(reply.onMainThread);
        assertEquals(1, reply.error.getCode());
        assertEquals("手机号或密码错误", reply.error.getMessage());
    }

    @Test
    public void unreachableServerGivesANetworkError() {
        // Points requests at port 1 on this machine, where the connection is refused.
        System.setProperty("xsd.url.prefix", "http://127.0.0.1:1");
        Reply reply = TestServer.post("/api/user/sendsms", "mobile", "13800000004", "type", "1");

        assertEquals(HttpException.NETWORK_ERROR, reply.error.getCode());
        assertEquals("网络异常，请稍候重试", reply.error.getMessage());
    }

    @Test
    public void uploadedFileArrivesWhole() throws Exception {
        JSONObject user = TestServer.register("13800000005", "secret1");
        byte[] bytes = new byte[100 * 1024];
        // Fixed seed 5, so every run uploads the same 100 KiB.
        new Random(5).nextBytes(bytes);
        // CR LF followed by "--" is how a multipart boundary line begins, so the upload must not
        // break on these bytes inside the file.
        bytes[1000] = '\r';
        bytes[1001] = '\n';
        bytes[1002] = '-';
        bytes[1003] = '-';
        File file = File.createTempFile("avatar", ".jpg");
        Files.write(file.toPath(), bytes);

        Reply reply = TestServer.upload("/api/user/update/avatar", "userId", user.getString("id"),
                "token", user.getString("token"), "file", file);
        String url = (String) reply.data();
        try (InputStream in = new URL(url).openStream()) {
            // The bytes served back from the returned URL must equal the ones written.
            assertArrayEquals(bytes, in.readAllBytes());
        }
        Reply found = TestServer.post("/api/user/find", "userId", user.getString("id"), "token", user.getString("token"));
        // The user record stores the same URL as the avatar.
        assertEquals(url, ((JSONObject) found.data()).getString("avatar"));
    }
}
