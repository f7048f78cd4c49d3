/*
 * Drives the login, register, forgotten-password, WeChat and profile screens the way a user would,
 * with a server started before each test. Each step types into fields, taps a labelled button, and
 * checks the toast or dialog text that comes back. Local format checks are tried first, and a
 * well-formed value then reaches the server's refusal. Most tests end by asserting that nobody got
 * logged in or that no further screen opened.
 */
package com.xz.xsd.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.xz.xsd.App;
import com.xz.xsd.Shopper;
import com.xz.xsd.R;
import com.xz.xsd.TestServer;
import com.xz.xsd.WeChatApp;
import com.xz.xsd.activity.home.HomeActivity;
import com.xz.xsd.common.utils.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.XsdServer;

/** The checks, server answers and branches the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * Eleven digits starting with 1, so it passes the app's mobile check, and the server's
     * refusals become the thing under test.
     */
    private static final String MOBILE = "13900000001";
    /**
     * Read through smsCode to get the code the server sent, because the tests cannot receive a
     * real SMS.
     */
    private XsdServer server;

    @Before
    public void setUp() {
        // Runs before every test, so registrations and SMS codes come from this test's own calls.
        server = TestServer.start();
    }

    /**
     * Taps the labelled button and returns the activity that the tap started, for chaining through
     * several screens.
     */
    private static Activity open(Activity from, String button) {
        App.tap(from, button);
        return App.next(from);
    }

    /**
     * ShadowToast keeps only the newest toast, so the tap and the check must follow each field
     * change directly.
     */
    private static void assertToast(String expected, Activity activity, String button) {
        App.tap(activity, button);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginChecksTheFieldsThenShowsTheServersAnswer() {
        TestServer.register(MOBILE, "secret1");
        Activity login = open(App.launch(), "手机号登录");
        // Ten digits, one short, so the mobile check refuses it before the password is looked at.
        App.type(login, R.id.et_mobile, "1390000000");
        assertToast("请输入正确的手机号!", login, "登录");
        App.type(login, R.id.et_mobile, MOBILE);
        // Five characters, below the six-character minimum of isPassword.
        App.type(login, R.id.et_pwd, "12345");
        assertToast("密码格式错误!", login, "登录");
        // Passes both format checks, so the request reaches the server and its message is shown as
        // a toast.
        App.type(login, R.id.et_pwd, "wrong12");
        assertToast("手机号或密码错误", login, "登录");

        App.tap(login, "验证码登录");
        // Five digits fail the six-digit code check locally.
        App.type(login, R.id.et_vcode, "12345");
        assertToast("短信验证码错误!", login, "登录");
        // Well formed but never sent, so only the server can refuse it.
        App.type(login, R.id.et_vcode, "000000");
        assertToast("验证码错误或已过期", login, "登录");
        App.type(login, R.id.et_mobile, "1390000");
        // The get-code button has its own mobile check, with a different message from the login
        // button's.
        assertToast("请输入手机号!", login, "获取验证码");
        App.type(login, R.id.et_mobile, "13900000002");
        // Valid format but unregistered, so the server refuses to send a code.
        assertToast("该手机号尚未注册", login, "获取验证码");

        App.tap(login, "密码登录");
        // Switching back shows the password layout again.
        assertEquals(ViewGroup.VISIBLE, login.findViewById(R.id.clyout_password).getVisibility());
        assertFalse(UserUtil.isLogin(login));
        // None of the failed attempts may log in or open another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerChecksTheFieldsAndShowsTheServersRefusal() {
        TestServer.register("13900000009", "secret9");
        Activity regist = open(App.launch(), "注册");
        App.type(regist, R.id.et_mobile, "139");
        assertToast("手机号码不正确，请重新输入!", regist, "注册");
        App.type(regist, R.id.et_mobile, MOBILE);
        // An empty code is reported before the empty password, which fixes the order of the
        // checks.
        assertToast("验证码不能为空!", regist, "注册");
        App.type(regist, R.id.et_vcode, "000000");
        assertToast("密码不能为空!", regist, "注册");
        App.type(regist, R.id.et_pwd, "secret1");
        App.tap(regist, "注册");
        // The server's refusal here is read as a dialog message rather than a toast.
        assertEquals("验证码错误或已过期", Shopper.dialogMessage());

        App.type(regist, R.id.et_mobile, "13900000009");
        // Registered at the start of this test, so the server refuses a registration code for it.
        assertToast("该手机号已注册", regist, "获取验证码");

        App.sixtySecondsLater();
        App.type(regist, R.id.et_mobile, MOBILE);
        App.tap(regist, "获取验证码");
        // Type 1 is the code type read for registration, type 4 for a forgotten password and type
        // 3 for WeChat binding.
        App.type(regist, R.id.et_vcode, server.smsCode(MOBILE, "1"));
        // With a real code in place, only the invite code can cause the refusal.
        App.type(regist, R.id.et_invite_code, "NOSUCH");
        App.tap(regist, "注册");
        assertEquals("邀请码无效", Shopper.dialogMessage());
        assertFalse(UserUtil.isLogin(regist));
    }

    @Test
    public void registerAndLoginScreensLeadToEachOther() {
        // Register opened from the password login goes back to it; opened from the launcher it opens SMS login.
        Activity login = open(App.launch(), "手机号登录");
        Activity regist = open(login, "注册");
        App.tap(regist, "已有账号，去登录");
        // Finishing is what returns to the login screen underneath, instead of opening a new one.
        assertTrue(regist.isFinishing());
        Activity loginSms = open(open(App.launch(), "注册"), "已有账号，去登录");
        App.tap(loginSms, "密码登录");
        assertTrue(loginSms.isFinishing());
    }

    @Test
    public void forgottenPasswordStepsCheckCodeAndPasswords() {
        TestServer.register(MOBILE, "secret1");
        // The forgotten-password screen is reached from the password login screen.
        Activity step1 = open(open(App.launch(), "手机号登录"), "忘记密码");
        App.type(step1, R.id.et_mobile, "13900000002");
        assertToast("该手机号尚未注册", step1, "获取验证码");
        App.type(step1, R.id.et_mobile, MOBILE);
        assertToast("验证码不能为空!", step1, "下一步");
        App.type(step1, R.id.et_vcode, "000000");
        assertToast("验证码错误或已过期", step1, "下一步");
        // While the code is refused, step two must not open.
        assertNull(shadowOf(step1).getNextStartedActivity());

        App.sixtySecondsLater();
        App.tap(step1, "获取验证码");
        App.type(step1, R.id.et_vcode, server.smsCode(MOBILE, "4"));
        Activity step2 = open(step1, "下一步");
        // On step two, an empty password is checked first, then its format, then the match with
        // the confirmation.
        assertToast("请输入密码!", step2, "确定");
        App.type(step2, R.id.et_pwd, "12345");
        assertToast("密码格式错误，请重新输入!", step2, "确定");
        App.type(step2, R.id.et_pwd, "newpass1");
        App.type(step2, R.id.et_pwd_confirm, "newpass2");
        assertToast("两次输入的密码不相同, 请重新输入!", step2, "确定");
        assertFalse(UserUtil.isLogin(step2));
    }

    @Test
    public void weChatLoginRoutesByTheServersAnswer() {
        Activity loginType = App.launch();
        // Must come before the first tap on 微信登录.
        WeChatApp.install();
        // The user backs out in WeChat: nothing happens.
        App.tap(loginType, "微信登录");
        WeChatApp.cancel(loginType);
        assertNull(shadowOf(loginType).getNextStartedActivity());

        // A WeChat account not bound yet (-100): binding, whose first step checks the code.
        App.tap(loginType, "微信登录");
        WeChatApp.signIn(server, loginType, "oWx1000000000000000000002");
        // peek leaves the intent queued, so App.next can still open that screen afterwards.
        Intent binding = shadowOf(loginType).peekNextStartedActivity();
        // The binding screen receives the open id, nickname and sex that came from the sign-in.
        assertEquals("oWx1000000000000000000002", binding.getStringExtra("openId"));
        assertEquals("微信小美", binding.getStringExtra("nickName"));
        assertEquals("2", binding.getStringExtra("sex"));
        Activity step1 = App.next(loginType);
        App.type(step1, R.id.et_mobile, MOBILE);
        App.type(step1, R.id.et_vcode, "000000");
        assertToast("验证码错误或已过期", step1, "下一步");
        assertFalse(UserUtil.isLogin(step1));

        // Once bound (here through the API), the same account logs straight in.
        TestServer.post("/api/user/sendsms", "mobile", MOBILE, "type", "3").data();
        String token = (String) TestServer.post("/api/user/checkvcode", "mobile", MOBILE, "type", "3",
                "vcode", server.smsCode(MOBILE, "3")).data();
        TestServer.post("/api/user/binding", "mobile", MOBILE, "token", token, "password", "secret1",
                "wxOpenid", "oWx1000000000000000000002", "wxUnionId", "uWx1000000000000000000002").data();
        App.tap(loginType, "微信登录");
        WeChatApp.signIn(server, loginType, "oWx1000000000000000000002");
        // Once the account is bound, the stored mobile shows that the login went through.
        assertEquals(MOBILE, UserUtil.getMobile(loginType));
        assertTrue(App.next(loginType) instanceof HomeActivity);
    }

    @Test
    public void profileAndPasswordChangeCheckTheirFields() {
        HomeActivity home = App.login(MOBILE, "secret1");
        ((ViewGroup) home.findViewById(R.id.tab_main)).getChildAt(3).performClick();
        App.click(home, R.id.img_avatar);
        Activity info = App.next(home);
        // A single space is refused.
        App.type(info, R.id.et_name, " ");
        assertToast("请输入正确的昵称", info, "保存");
        // Thirteen characters are also refused.
        App.type(info, R.id.et_name, "一二三四五六七八九十一二三");
        assertToast("请输入正确的昵称", info, "保存");
        App.type(info, R.id.et_name, "小明");
        // No dot after the '@', like "user@example" in CommonRulesTest.
        App.type(info, R.id.et_email, "xm@mail");
        assertToast("请输入正确的邮箱", info, "保存");
        // The profile screen stays open while any field is refused.
        assertFalse(info.isFinishing());

        App.click(home, R.id.lyout_setting);
        Activity modify = open(open(App.next(home), "账号与安全"), "修改密码");
        App.type(modify, R.id.et_vcode, "000000");
        App.type(modify, R.id.et_pwd, "12345");
        // The password format is checked locally before the code reaches the server.
        assertToast("密码格式错误，请重新输入!", modify, "确定");
        App.type(modify, R.id.et_pwd, "newpass1");
        // Once the password is valid, the server's refusal of the code is shown.
        assertToast("验证码错误或已过期", modify, "确定");
        assertFalse(modify.isFinishing());
    }
}
