/*
 * Robolectric tests that drive each account flow through the real screens: the launcher's choices,
 * password and SMS-code login, registration with an invite code, password reset, WeChat sign-in
 * with mobile binding, profile and avatar editing, password change and logout. Each test taps
 * labelled views and types into fields through the App helper. It then checks the user data saved
 * on the device through UserUtil, and the records the test server keeps through server.state().
 * The server field is set anew before every test, and MOBILE is the account most tests register or
 * log in with.
 */
package com.xz.xsd.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.App;
import com.xz.xsd.R;
import com.xz.xsd.TestServer;
import com.xz.xsd.WeChatApp;
import com.xz.xsd.activity.common.CommonWebActivity;
import com.xz.xsd.activity.home.HomeActivity;
import com.xz.xsd.activity.home.mine.setting.SettingAccountActivity;
import com.xz.xsd.activity.home.mine.setting.SettingActivity;
import com.xz.xsd.activity.home.mine.setting.SettingModifyPasswordActivity;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.http.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import server.XsdServer;

/** The account jobs, each run from the program's start through the screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The masked form expected on the account screen, 139****0001, keeps its first three and last
     * four digits.
     */
    private static final String MOBILE = "13900000001";
    /**
     * Set by setUp before every test; tests read SMS codes and stored user records from it.
     */
    private XsdServer server;

    @Before
    public void setUp() {
        // Runs before each test, so any TestServer.register call in a test comes after the server
        // has started.
        server = TestServer.start();
    }

    /**
     * Index 3 is the fourth child of the tab bar, which the tests use as the mine tab. Waiting
     * afterwards lets the tab's requests finish before callers read views such as txt_name.
     */
    private static void openMineTab(HomeActivity home) {
        ((ViewGroup) home.findViewById(R.id.tab_main)).getChildAt(3).performClick();
        TestServer.await();
    }

    @Test
    public void launcherOffersMobileLoginRegisterAndWeChat() {
        Activity loginType = App.launch();
        // The launcher records FROM_LOGIN_TYPE as the page a login began from. The logout test
        // shows the other case, where login starts elsewhere and ends by returning to that screen.
        assertEquals("FROM_LOGIN_TYPE", RuntimeEnvironment.getApplication()
                .getSharedPreferences("PREFERENCE_ZDX_COMMON", 0).getString("LOGIN_FROM_PAGE", null));

        App.tap(loginType, "手机号登录");
        assertTrue(App.next(loginType) instanceof LoginMobileActivity);
        App.tap(loginType, "注册");
        assertTrue(App.next(loginType) instanceof RegistActivity);
        // WeChat is not installed in this test, unlike the WeChat test, which calls
        // WeChatApp.install first. So the tap only shows a toast and starts no screen.
        App.tap(loginType, "微信登录");
        assertEquals("尚未安装微信，请安装后再登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(loginType).getNextStartedActivity());
    }

    @Test
    public void passwordLoginSavesTheUserAndOpensHome() {
        TestServer.register(MOBILE, "secret1");
        Activity loginType = App.launch();
        App.tap(loginType, "手机号登录");
        Activity login = App.next(loginType);
        App.type(login, R.id.et_mobile, MOBILE);
        App.type(login, R.id.et_pwd, "secret1");
        App.tap(login, "登录");

        // The newest dialog is the loading dialog with its login message. It must already be
        // hidden once the tap returns, because the request has finished by then.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在登录...", ((TextView) loading.findViewById(R.id.loading_message)).getText().toString());
        assertFalse(loading.isShowing());
        assertEquals(MOBILE, UserUtil.getMobile(login));
        // Both the login screen and the launcher must finish, so that going back from home cannot
        // reach them.
        assertTrue(login.isFinishing() && loginType.isFinishing());
        HomeActivity home = (HomeActivity) App.next(login);
        openMineTab(home);
        // The expected default name ends with the last four digits of MOBILE, 0001.
        assertEquals("用户0001", App.text(home, R.id.txt_name));
    }

    @Test
    public void smsCodeLoginOnBothScreensWithOneCountdown() {
        TestServer.register(MOBILE, "secret1");
        // The older screen: the launcher, register, "already registered", SMS login.
        Activity loginType = App.launch();
        App.tap(loginType, "注册");
        Activity regist = App.next(loginType);
        App.tap(regist, "已有账号，去登录");
        Activity loginSms = App.next(regist);
        assertTrue(loginSms instanceof LoginSMSActivity);
        App.type(loginSms, R.id.et_mobile, MOBILE);
        App.tap(loginSms, "获取验证码");
        // The pattern matches "(5Ns)" with N a single digit, so 50 to 59 seconds remain: the
        // countdown has started and less than ten seconds have passed.
        assertTrue(App.text(loginSms, R.id.btn_vcode).matches("\\(5\\ds\\)"));
        // The second argument to smsCode differs by flow across these tests: 1 for registration, 2
        // for login, 3 for WeChat binding and 4 for password reset or change.
        App.type(loginSms, R.id.et_vcode, server.smsCode(MOBILE, "2"));
        App.tap(loginSms, "登录");
        assertEquals(MOBILE, UserUtil.getMobile(loginSms));
        assertTrue(App.next(loginSms) instanceof HomeActivity);

        // LoginMobileActivity's code mode shows the countdown still running, then sends its own code.
        UserUtil.delUser(loginSms);
        Activity again = App.launch();
        App.tap(again, "手机号登录");
        Activity login = App.next(again);
        App.tap(login, "验证码登录");
        // The countdown started on the SMS login screen is still running on this other screen, and
        // the button stays unclickable while it runs.
        assertTrue(App.text(login, R.id.btn_vcode).matches("\\(5\\ds\\)"));
        assertFalse(login.findViewById(R.id.btn_vcode).isClickable());
        App.sixtySecondsLater();
        // Once sixty seconds pass, the button label goes back to its normal text and a new code
        // can be requested.
        assertEquals("获取验证码", App.text(login, R.id.btn_vcode));
        App.type(login, R.id.et_mobile, MOBILE);
        App.tap(login, "获取验证码");
        App.type(login, R.id.et_vcode, server.smsCode(MOBILE, "2"));
        App.tap(login, "登录");
        assertEquals(MOBILE, UserUtil.getMobile(login));
        assertTrue(App.next(login) instanceof HomeActivity);
    }

    @Test
    public void registerWithInviteCodeAfterReadingTheProtocol() {
        String inviteCode = TestServer.register("13900000009", "secret9").getString("id");
        // The invite code is "XSD" followed by the inviter's id, so an id of 12 would give XSD12.
        inviteCode = "XSD" + inviteCode;
        Activity loginType = App.launch();
        App.tap(loginType, "注册");
        Activity regist = App.next(loginType);
        App.tap(regist, "《用户协议》");
        Activity protocol = App.next(regist);
        assertTrue(protocol instanceof CommonWebActivity);
        assertEquals("用户协议", App.text(protocol, R.id.txt_title));
        String url = shadowOf((WebView) protocol.findViewById(R.id.webview)).getLastLoadedUrl();
        // The assertion message is the URL itself. The prefix comes from the xsd.url.prefix system
        // property, and an l= query parameter follows the protocol page name.
        assertTrue(url, url.startsWith(System.getProperty("xsd.url.prefix") + "/user_protocol.html?l="));

        App.type(regist, R.id.et_mobile, MOBILE);
        App.tap(regist, "获取验证码");
        App.type(regist, R.id.et_vcode, server.smsCode(MOBILE, "1"));
        App.type(regist, R.id.et_pwd, "secret1");
        App.type(regist, R.id.et_invite_code, inviteCode);
        App.tap(regist, "注册");

        assertEquals(MOBILE, UserUtil.getMobile(regist));
        assertTrue(regist.isFinishing() && loginType.isFinishing());
        assertTrue(App.next(regist) instanceof HomeActivity);
        JSONObject user = server.state().find("users", "mobile", MOBILE);
        // The new user's inviterId must equal the inviting user's id. This shows that the
        // XSD-prefixed code was resolved back to that user.
        assertEquals(server.state().find("users", "mobile", "13900000009").get("id"), user.get("inviterId"));
    }

    @Test
    public void forgottenPasswordIsResetAndTheUserLoggedIn() {
        TestServer.register(MOBILE, "secret1");
        Activity loginType = App.launch();
        App.tap(loginType, "手机号登录");
        Activity login = App.next(loginType);
        App.tap(login, "忘记密码");
        Activity step1 = App.next(login);
        App.type(step1, R.id.et_mobile, MOBILE);
        App.tap(step1, "获取验证码");
        App.type(step1, R.id.et_vcode, server.smsCode(MOBILE, "4"));
        App.tap(step1, "下一步");
        Activity step2 = App.next(step1);
        App.type(step2, R.id.et_pwd, "newpass1");
        App.type(step2, R.id.et_pwd_confirm, "newpass1");
        App.tap(step2, "确定");

        assertEquals(MOBILE, UserUtil.getMobile(step2));
        assertTrue(App.next(step2) instanceof HomeActivity);
        // Every screen in the reset flow must finish, so that home is the only one left.
        for (Activity screen : Arrays.asList(loginType, login, step1, step2)) assertTrue(screen.isFinishing());
        // Checks against the API that the new password works, by posting a password login
        // (logintype 1) with it.
        TestServer.post("/api/user/login", "logintype", "1", "mobile", MOBILE, "password", "newpass1").data();
    }

    @Test
    public void weChatLoginBindsAMobileAndLogsTheUserIn() {
        WeChatApp.install();
        Activity loginType = App.launch();
        App.tap(loginType, "微信登录");
        // Signs in with this openid. The next screen is mobile binding, which the sign-in leads to
        // here.
        WeChatApp.signIn(server, loginType, "oWx1000000000000000000001");

        Activity step1 = App.next(loginType);
        assertTrue(step1 instanceof BindingMobileStep1Activity);
        App.type(step1, R.id.et_mobile, MOBILE);
        App.tap(step1, "获取验证码");
        App.type(step1, R.id.et_vcode, server.smsCode(MOBILE, "3"));
        App.tap(step1, "下一步");
        Activity step2 = App.next(step1);
        App.type(step2, R.id.et_pwd, "secret1");
        App.type(step2, R.id.et_pwd_confirm, "secret1");
        App.tap(step2, "确定");

        assertEquals(MOBILE, UserUtil.getMobile(step2));
        // After binding, the device keeps the WeChat identity (openid, nickname and avatar path)
        // along with the bound mobile.
        assertEquals("oWx1000000000000000000001", UserUtil.getOpenId(step2));
        assertEquals("微信阿明", UserUtil.getNickname(step2));
        assertTrue(UserUtil.getAvatar(step2).endsWith("/files/pic1.png"));
        assertTrue(step1.isFinishing() && step2.isFinishing() && loginType.isFinishing());
        assertTrue(App.next(step2) instanceof HomeActivity);
    }

    @Test
    public void profileIsEditedAndTheAvatarReplaced() throws Exception {
        // App.login returns the home screen with MOBILE already logged in.
        HomeActivity home = App.login(MOBILE, "secret1");
        openMineTab(home);
        App.click(home, R.id.img_avatar);
        Activity info = App.next(home);
        assertEquals("用户0001", App.text(info, R.id.et_name));

        // The avatar: the sheet, the gallery (played here), the square crop and compression, the upload.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        App.tap(info, "头像");
        App.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册");
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A PNG from the stub server files is returned as the gallery result. This stands in for
        // the user's pick and starts the crop, compression and upload.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/server/files/star1_banner.png"))));
        // Waits for the upload, so the server record below already holds the new avatar path.
        TestServer.await();
        String avatar = server.state().find("users", "mobile", MOBILE).getString("avatar");
        assertTrue(avatar, avatar.startsWith("/uploads/"));
        // The server stores a relative /uploads/ path, while the device saves it with the URL
        // prefix in front.
        assertEquals(System.getProperty("xsd.url.prefix") + avatar, UserUtil.getAvatar(info));
        File uploaded = new File("target/server-uploads", avatar.substring("/uploads/".length()));
        BufferedImage image = ImageIO.read(uploaded);
        // The stored file must be at most 102400 bytes, square, and no wider than 800 pixels.
        assertTrue(uploaded.length() <= 100 * 1024 && image.getWidth() == image.getHeight() && image.getWidth() <= 800);

        App.type(info, R.id.et_name, "小明");
        App.type(info, R.id.et_job, "设计师");
        App.type(info, R.id.et_email, "xm@mail.example");
        App.type(info, R.id.et_qq, "10001");
        App.tap(info, "保存");
        // Saving closes the info screen and updates the local nickname. The server record then
        // holds all four edited fields in the order they were typed.
        assertTrue(info.isFinishing());
        assertEquals("小明", UserUtil.getNickname(info));
        JSONObject user = server.state().find("users", "mobile", MOBILE);
        assertEquals(Arrays.asList("小明", "设计师", "xm@mail.example", "10001"),
                Arrays.asList(user.get("nickname"), user.get("job"), user.get("email"), user.get("qq")));
    }

    @Test
    public void passwordIsChangedFromTheSettings() {
        HomeActivity home = App.login(MOBILE, "secret1");
        openMineTab(home);
        App.click(home, R.id.lyout_setting);
        Activity setting = App.next(home);
        App.tap(setting, "账号与安全");
        Activity account = App.next(setting);
        assertTrue(account instanceof SettingAccountActivity);
        assertEquals("绑定手机号为139****0001", App.text(account, R.id.txt_mobile));
        assertEquals("未绑定", App.text(account, R.id.txt_wx_binding_state));
        App.tap(account, "修改密码");
        Activity modify = App.next(account);
        assertTrue(modify instanceof SettingModifyPasswordActivity);
        // The change-password screen comes with the logged-in mobile already filled in.
        assertEquals(MOBILE, App.text(modify, R.id.et_mobile));

        String oldToken = UserUtil.getToken(modify);
        App.tap(modify, "获取验证码");
        App.type(modify, R.id.et_vcode, server.smsCode(MOBILE, "4"));
        App.type(modify, R.id.et_pwd, "newpass1");
        App.tap(modify, "确定");
        assertTrue(modify.isFinishing());
        // A successful password change leaves a different token saved than the one read before the
        // change.
        assertFalse(oldToken.equals(UserUtil.getToken(modify)));
        TestServer.post("/api/user/login", "logintype", "1", "mobile", MOBILE, "password", "newpass1").data();
    }

    @Test
    public void logoutRemovesTheUserAndShowsTheLoginScreen() {
        HomeActivity home = App.login(MOBILE, "secret1");
        openMineTab(home);
        App.click(home, R.id.lyout_setting);
        Activity setting = App.next(home);
        assertTrue(setting instanceof SettingActivity);
        setting.findViewById(R.id.lyout_logout).performClick();
        // Right after the logout click, two requests are in flight, as the assertion message
        // names. Awaiting them keeps later assertions from racing these reloads.
        assertEquals("Home reloads its main and cart lists", 2, HttpUtil.inFlight());
        TestServer.await();

        assertFalse(UserUtil.isLogin(setting));
        Activity login = App.next(setting);
        // Logout opens the mobile login screen directly instead of going through the launcher.
        assertTrue(login instanceof LoginMobileActivity);

        // Logging in again here (the flow did not begin at the launcher) goes back to the settings.
        App.type(login, R.id.et_mobile, MOBILE);
        App.type(login, R.id.et_pwd, "secret1");
        App.tap(login, "登录");
        assertTrue(UserUtil.isLogin(login));
        assertTrue(login.isFinishing());
        // No new screen is started after this login; the login screen only finishes.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
