package com.xz.xsd.common.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.mob.pushsdk.MobPush;
import com.xz.xsd.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserUtilTest {

    @Test
    public void savesReadsAndDeletesTheLoggedInUser() {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.start();
        TestServer.register("13900000001", "secret1");
        JSONObject user = (JSONObject) TestServer.post("/api/user/login", "logintype", "1",
                "mobile", "13900000001", "password", "secret1").data();

        UserUtil.saveUser(context, user);
        assertTrue(UserUtil.isLogin(context));
        assertEquals(user.getString("id"), UserUtil.getId(context));
        assertEquals(user.getString("token"), UserUtil.getToken(context));
        assertEquals("13900000001", UserUtil.getMobile(context));
        assertEquals("13900000001", MobPush.getAlias());
        assertEquals("0", UserUtil.getBalancePayState(context));

        UserUtil.setNickname(context, "小明");
        UserUtil.setBalancePayState(context, "1");
        assertEquals("小明", UserUtil.getNickname(context));
        assertEquals("1", UserUtil.getBalancePayState(context));
        assertEquals(user.getString("token"), UserUtil.getToken(context));
        TestServer.post("/api/user/find", "userId", UserUtil.getId(context), "token", UserUtil.getToken(context)).data();

        UserUtil.delUser(context);
        assertTrue(UserUtil.isNotLogin(context));
        assertEquals("", UserUtil.getId(context));
        assertFalse(UserUtil.isLogin(context));
    }
}
