/*
 * Robolectric tests of the mine tab and the screens it leads to, run against the local test
 * server. Tests log in through App.login or register only, open home, switch to the mine tab and
 * click its rows. They then check which activity was started, what dialogs and toasts say, and
 * what the server state and caches hold. They also cover the version check at start and by hand,
 * the notification list from both bells, and the push registration id and alias set by logging in.
 * Private helpers wait on the server after every click, find fragments and dialogs, and poll for
 * Picasso images.
 */
package com.xz.xsd.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.xz.xsd.App;
import com.xz.xsd.R;
import com.xz.xsd.TestServer;
import com.xz.xsd.activity.home.mine.CollectActivity;
import com.xz.xsd.activity.home.mine.InviteFriendsActivity;
import com.xz.xsd.activity.home.mine.NotificationActivity;
import com.xz.xsd.activity.home.mine.OrderActivity;
import com.xz.xsd.activity.home.mine.agent.AgentAddActivity;
import com.xz.xsd.activity.home.mine.balance.BalanceActivity;
import com.xz.xsd.activity.home.mine.bestar.BeStarActivity;
import com.xz.xsd.activity.home.mine.setting.SettingAboutActivity;
import com.xz.xsd.activity.home.mine.setting.SettingAccountActivity;
import com.xz.xsd.activity.home.mine.setting.SettingActivity;
import com.xz.xsd.activity.home.mine.setting.SettingProtocolActivity;
import com.xz.xsd.activity.user.CompleteInfoActivity;
import com.xz.xsd.activity.user.LoginMobileActivity;
import com.xz.xsd.common.constants.URLConstant;
import com.xz.xsd.common.utils.SharePreferenceUtil;
import com.xz.xsd.common.utils.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import server.XsdServer;

/** The Mine tab and what it opens: settings, about, version check, notifications, customer service; push. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Credentials for App.login and TestServer.register; the expected display name ends in the
     * mobile's last four digits.
     */
    private static final String MOBILE = "13900000013";
    private static final String PASSWORD = "secret13";

    private XsdServer server;
    private Context context;

    @Before
    public void setUp() {
        // Seeded tables such as users, version and notifications are edited through this handle
        // before screens load them.
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    // ===== jobs through the screens

    @Test
    public void loggedInMineTabShowsTheUserAndOpensItsScreens() {
        App.login(MOBILE, PASSWORD);
        // An avatar uploaded and saved as the profile screen does.
        UserUtil.setAvatar(context, (String) TestServer.upload("/api/user/update/avatar", "userId", UserUtil.getId(context),
                "token", UserUtil.getToken(context), "file", new File("stubs/server/files/star1.png")).data());
        // Balance is stored in hundredths: 123456 is shown with grouping as 1,234.56.
        server.state().find("users", "mobile", MOBILE).put("balance", 123456L);
        HomeActivity home = openHome();
        View mine = mineTab(home);

        assertEquals("用户0013", ((TextView) mine.findViewById(R.id.txt_name)).getText().toString());
        // The avatar arrives through Picasso on its own threads, so it is polled for rather than
        // read at once.
        assertEquals(200, awaitPicture(mine.findViewById(R.id.img_avatar)).getWidth());
        assertEquals("1,234.56", ((TextView) mine.findViewById(R.id.txt_balance)).getText().toString());

        // Parallel arrays: clicking rows[i] must start screens[i]; the avatar, name and arrow all
        // open the profile screen.
        int[] rows = {R.id.img_avatar, R.id.txt_name, R.id.img_top_arrow, R.id.clyout_wallet, R.id.lyout_collect,
                R.id.lyout_order, R.id.lyout_yqhy, R.id.lyout_setting, R.id.img_notification};
        Class<?>[] screens = {CompleteInfoActivity.class, CompleteInfoActivity.class, CompleteInfoActivity.class,
                BalanceActivity.class, CollectActivity.class, OrderActivity.class, InviteFriendsActivity.class,
                SettingActivity.class, NotificationActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(mine, rows[i]);
            // getNextStartedActivity takes the intent off the queue, so each step sees only the
            // start its own click caused.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // The agent and star rows ask the server first; with no application they open the forms.
        click(mine, R.id.lyout_dls);
        assertEquals(AgentAddActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(mine, R.id.clyout_bestar);
        assertEquals(BeStarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mineTabReloadsWhenTheUserLogsInAndTheLoginSetsThePush() {
        // Registered but not logged in, so the tab first shows the login prompt.
        TestServer.register(MOBILE, PASSWORD);
        HomeActivity home = openHome();
        View mine = mineTab(home);
        assertEquals("点击登录", ((TextView) mine.findViewById(R.id.txt_name)).getText().toString());

        click(mine, R.id.txt_name);
        Activity login = App.next(home);
        assertTrue(login instanceof LoginMobileActivity);
        // A one-element array lets the anonymous callback hand its value out.
        String[] registrationId = new String[1];
        MobPush.getRegistrationId(new MobPushCallback<String>() {
            @Override
            public void onCallback(String id) {
                registrationId[0] = id;
            }
        });
        // The login screen must have saved the push registration id under register_id by the time
        // it is shown.
        assertEquals(registrationId[0], SharePreferenceUtil.getString(login, "register_id"));

        ((EditText) login.findViewById(R.id.et_mobile)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
        // Logging in finishes the login screen and reloads the already-open mine tab in place,
        // which then shows the user's name.
        App.tap(login, "登录");
        assertTrue(login.isFinishing());
        assertEquals("用户0013", ((TextView) mine.findViewById(R.id.txt_name)).getText().toString());
        // Logging in also sets the push alias to the user's mobile.
        assertEquals(MOBILE, MobPush.getAlias());
    }

    @Test
    public void settingsAndAboutOpenTheirScreensAndDialogs() throws Exception {
        App.login(MOBILE, PASSWORD);
        HomeActivity home = openHome();
        click(mineTab(home), R.id.lyout_setting);
        Activity settings = App.next(home);
        // The logout row shows only when a user is logged in.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lyout_logout).getVisibility());

        App.tap(settings, "个人信息");
        assertEquals(CompleteInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        App.tap(settings, "账号与安全");
        assertEquals(SettingAccountActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // One file in the internal cache and one in a subfolder of the external cache;
        // createNewFile returning true proves neither existed before.
        File[] cached = {new File(settings.getCacheDir(), "pick_1"), new File(settings.getExternalCacheDir(), "video/part")};
        for (File file : cached) {
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        App.tap(settings, "清除缓存");
        assertEquals("缓存已清除！", dialogMessage());
        // Clearing the cache must empty both folders, removing the subfolder as well as loose
        // files.
        assertEquals(0, settings.getCacheDir().list().length);
        assertEquals(0, settings.getExternalCacheDir().list().length);

        App.tap(settings, "关于我们");
        Activity about = App.next(settings);
        assertTrue(about instanceof SettingAboutActivity);
        assertEquals("V1.3.0", ((TextView) about.findViewById(R.id.txt_version_name)).getText().toString());
        App.tap(about, "官方微信");
        assertEquals("星速达APP", dialogMessage());
        App.tap(about, "官方邮箱");
        assertEquals("service@mail.example", dialogMessage());
        App.tap(about, "用户协议");
        Activity protocol = App.next(about);
        assertTrue(protocol instanceof SettingProtocolActivity);
        String url = shadowOf((WebView) protocol.findViewById(R.id.webview)).getLastLoadedUrl();
        // The protocol page is loaded from the server prefix with an l query parameter.
        assertTrue(url, url.startsWith(URLConstant.getUrlPrefix() + "/user_protocol.html?l="));
    }

    @Test
    public void homeStartOffersAnUpdateWhenTheServerHasANewerVersion() {
        // The app reports version 1.0, so a server version of 1.1 counts as newer and home's start
        // offers an update.
        server.state().db.getJSONObject("version").put("version", "1.1");
        HomeActivity home = openHome();

        AlertDialog dialog = dialogWith("当前版本1.0，最新版本1.1，是否立即更新?");
        // Accepting starts an ACTION_VIEW intent for the download page under the server prefix.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await();
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(URLConstant.getUrlPrefix() + "/files/app_download.html", download.getDataString());
    }

    @Test
    public void notificationsFromTheHomeAndMineBellsListTheUsersNotifications() {
        App.login(MOBILE, PASSWORD);
        HomeActivity home = openHome();
        // Both the home page and the mine tab have a bell with the same id, and each must open the
        // same list.
        View[] pages = {fragment(home, HomeMainFragment.class).getView(), mineTab(home)};
        for (View page : pages) {
            click(page, R.id.img_notification);
            Activity notifications = App.next(home);
            assertEquals(View.GONE, notifications.findViewById(R.id.txt_no_data).getVisibility());
            // Each notification shows its title, time, a content label and text, and a remark
            // label and text.
            assertEquals(Arrays.asList("活动通知", "2024-03-05 09:30", "内容：", "邀请好友注册可获得奖励", "备注：", "详见邀请好友页面",
                    "系统通知", "2024-03-01 10:00", "内容：", "欢迎使用，祝您使用愉快", "备注：", "无"),
                    App.texts(notifications.findViewById(R.id.list)));
        }
    }

    @Test
    public void customerServiceRowShowsTheServiceWeChat() {
        // The customer-service row shows the service contact in a dialog; no login is needed.
        click(mineTab(openHome()), R.id.lyout_dhzx);
        assertEquals("请添加官方客服微信：10000000000", dialogMessage());
    }

    // ===== branches

    @Test
    public void loggedOutMineEntriesLeadToLoginAndSettingsHideLogout() {
        // No login: the tab shows the login prompt and a zero balance.
        HomeActivity home = openHome();
        View mine = mineTab(home);
        assertEquals(Arrays.asList("点击登录", "0.00"), Arrays.asList(
                ((TextView) mine.findViewById(R.id.txt_name)).getText().toString(),
                ((TextView) mine.findViewById(R.id.txt_balance)).getText().toString()));

        // Each of these entries opens the login screen while logged out.
        for (int id : new int[]{R.id.img_avatar, R.id.txt_name, R.id.clyout_wallet, R.id.lyout_collect,
                R.id.lyout_order, R.id.lyout_yqhy, R.id.lyout_dls, R.id.img_notification}) {
            click(mine, id);
            assertEquals(LoginMobileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        click(mine, R.id.lyout_setting);
        // Settings still opens, but without the logout row.
        assertEquals(View.GONE, App.next(home).findViewById(R.id.lyout_logout).getVisibility());
    }

    @Test
    public void versionCheckIsSilentAtStartWhenCurrentAndByHandSaysSoOrOffersTheUpdate() {
        HomeActivity home = openHome();
        // With equal versions the check at start shows no dialog at all.
        assertNull(dialogWith("当前版本1.0，最新版本1.0，是否立即更新?"));

        click(mineTab(home), R.id.lyout_setting);
        Activity settings = App.next(home);
        App.tap(settings, "检查更新");
        // The same check from settings says so in a toast instead of staying silent.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        server.state().db.getJSONObject("version").put("version", "1.2");
        App.tap(settings, "检查更新");
        // Raising the server version makes the manual check offer the update dialog.
        assertNotNull(dialogWith("当前版本1.0，最新版本1.2，是否立即更新?"));
    }

    @Test
    public void notificationsShowTheEmptyViewAndOnlyTheirOwnUsersNotifications() {
        // The table is replaced by a single notification for user id 1, which is not the user
        // logged in below, so that user's list must be empty.
        JSONObject other = new JSONObject();
        other.put("id", 3);
        other.put("userId", 1);
        other.put("line1Prefix", "订单通知");
        server.state().table("notifications").clear();
        server.state().table("notifications").add(other);
        App.login(MOBILE, PASSWORD);
        HomeActivity home = openHome();
        click(mineTab(home), R.id.img_notification);
        Activity notifications = App.next(home);
        assertEquals(View.VISIBLE, notifications.findViewById(R.id.txt_no_data).getVisibility());
        assertTrue(App.texts(notifications.findViewById(R.id.list)).isEmpty());

        // Logged out, the bell on the home page still opens the list, which fails to load.
        UserUtil.delUser(context);
        home = openHome();
        click(fragment(home, HomeMainFragment.class).getView(), R.id.img_notification);
        Activity loggedOut = App.next(home);
        assertTrue(loggedOut instanceof NotificationActivity);
        // The list screen still opens from the home bell, but its load fails with a toast.
        assertEquals("加载失败,请稍候重试!", ShadowToast.getTextOfLatestToast());
    }

    // ===== helpers

    private HomeActivity openHome() {
        // Opening home also runs its start-up loads, including the version check.
        return (HomeActivity) App.open(new Intent(context, HomeActivity.class));
    }

    /** Selects the Mine tab and answers its view. */
    private static View mineTab(HomeActivity home) {
        ((ViewGroup) home.findViewById(R.id.tab_main)).getChildAt(3).performClick();
        // Waiting lets the tab's server loads finish before its views are read.
        TestServer.await();
        return fragment(home, HomeMineFragment.class).getView();
    }

    private static Fragment fragment(HomeActivity home, Class<? extends Fragment> type) {
        // The first fragment of the type is returned; none fails the test rather than returning
        // null.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void click(View root, int id) {
        // performClick returns true only when a click listener handled the click, and the wait
        // lets any request it sent finish.
        assertTrue(root.findViewById(id).performClick());
        TestServer.await();
    }

    /**
     * The bitmap Picasso puts into the view in place of a resource, waiting 5 s at most: it loads on its
     * own threads and hands results on in batches after 200 ms of the (Robolectric) clock.
     */
    private static Bitmap awaitPicture(ImageView view) {
        // At most 100 rounds of 50 ms, 5 s in all; a drawable created from resource id -1 came
        // from a bitmap, not a placeholder resource.
        for (int i = 0; i < 100 && (view.getDrawable() == null || shadowOf(view.getDrawable()).getCreatedFromResId() != -1); i++) {
            try {
                // Real time passes for Picasso's worker threads while the main looper is advanced
                // 50 ms so its batched results get delivered.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The message of the dialog shown last. */
    private static String dialogMessage() {
        // The assertion makes sure the latest dialog is still open before its message is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the standard alert dialog's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The showing dialog with the message, or null (Home's start may show others, e.g. failed loads). */
    private static AlertDialog dialogWith(String message) {
        // Every dialog shown so far is scanned; those without a message view or already closed are
        // skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) return (AlertDialog) dialog;
        }
        return null;
    }
}
