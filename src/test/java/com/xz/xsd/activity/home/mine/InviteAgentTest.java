/*
 * Covers the Mine tab's invite-friends and agent entries end to end. The app is driven through
 * Robolectric, while AgentApi acts for the back office on the server state and TestServer.post
 * posts straight to the server's API to set up users and applications. Where the agent entry leads
 * depends on the agent record. With no record, or after a refusal already confirmed on the status
 * screen, it opens the form. A pending application, or a decision not yet confirmed, opens the
 * status screen. An approval confirmed there opens the agent balance. Amounts are in hundredths of
 * a yuan and are shown divided by 100 with two decimals.
 */
package com.xz.xsd.activity.home.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.App;
import com.xz.xsd.R;
import com.xz.xsd.TestServer;
import com.xz.xsd.activity.home.HomeActivity;
import com.xz.xsd.activity.home.mine.agent.AgentAddActivity;
import com.xz.xsd.activity.home.mine.agent.AgentBalanceActivity;
import com.xz.xsd.activity.home.mine.agent.AgentListActivity;
import com.xz.xsd.activity.home.mine.agent.AgentStatusActivity;
import com.xz.xsd.activity.home.mine.balance.WithdrawalActivity;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.pulltozoom.PullToZoomListViewSuperEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.AgentApi;
import server.ServerState;
import server.XsdServer;

/** Inviting friends and the agent programme, from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class InviteAgentTest {
    private XsdServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @Test
    public void inviteFriendsSharesTheHomeLinkAndListsInvitedFriends() {
        logIn("13900000001");
        HomeActivity home = mineTab();
        App.click(home, R.id.lyout_yqhy);
        InviteFriendsActivity invite = (InviteFriendsActivity) App.next(home);
        App.tap(invite, "立即邀请");
        // Sharing goes through the system chooser, and the wrapped ACTION_SEND intent carries the
        // link as EXTRA_TEXT.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link is also the assertion message, so a failure prints it. The code registered
        // below is cut from it right after "inviteCode=", which is 11 characters long.
        assertTrue(link, link.endsWith("/files/share.html?inviteCode=XSD10001"));

        // A friend registers with the link's code and orders; the back office records the commission.
        JSONObject friend = register("13900000002", link.substring(link.indexOf("inviteCode=") + 11));
        // A sale of 209895 with a commission of 20990 appears in the history row as 2098.95 and
        // 209.90.
        AgentApi.addCommission(state(), friend.getLongValue("id"), 209895, 20990);
        App.tap(invite, "邀请记录");
        InviteFriendsHistoryActivity history = (InviteFriendsHistoryActivity) App.next(invite);
        // Rows are read from the pull-to-zoom list inside the window, and only the first two texts
        // of each row are compared.
        List<List<String>> rows = App.rows(list(history.getWindow().getDecorView()));
        assertEquals(1, rows.size());
        assertEquals(Arrays.asList("用户0002", "已成交2098.95，返现209.90"), rows.get(0).subList(0, 2));
        // With a row present, the empty-state text is hidden.
        assertEquals(View.GONE, history.findViewById(R.id.txt_no_data).getVisibility());
    }

    @Test
    public void applyAsAgentThenSeeTheDecisionAndConfirmIt() {
        JSONObject user = logIn("13900000001");
        HomeActivity home = mineTab();
        App.click(home, R.id.lyout_dls);
        AgentAddActivity form = (AgentAddActivity) App.next(home);
        App.type(form, R.id.et_name, "张三");
        App.type(form, R.id.et_mobile, "13900000001");
        App.type(form, R.id.et_company, "星光传媒");
        App.type(form, R.id.et_city, "杭州");
        // Applying moves straight on to the status screen, with the application under review.
        App.click(form, R.id.btn_apply);
        AgentStatusActivity status = (AgentStatusActivity) App.next(form);
        assertEquals("审核中", App.text(status, R.id.txt_status));
        App.tap(status, "确定");
        assertTrue(status.isFinishing());
        assertTrue("the status screen's back closes the form too", form.isFinishing());

        // The approval does not skip the status screen: the next entry still shows the decision
        // first.
        AgentApi.approveAgent(state(), user.getLongValue("id"));
        App.click(home, R.id.lyout_dls);
        status = (AgentStatusActivity) App.next(home);
        assertEquals("审核通过", App.text(status, R.id.txt_status));
        App.tap(status, "确定");
        // Confirming an approval opens AgentBalanceActivity at once.
        assertEquals(AgentBalanceActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
        // Confirmed: the next entry goes straight to the agent balance.
        App.click(home, R.id.lyout_dls);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AgentBalanceActivity.class.getName(), next.getComponent().getClassName());
        // The balance screen receives the agent's invite code as the "inviteCode" extra.
        assertEquals("XSD10001", next.getStringExtra("inviteCode"));
    }

    @Test
    public void agentBalanceShowsCommissionsWithdrawalAndTheTeam() {
        approvedAgent("13900000001");
        JSONObject traded = register("13900000002", "XSD10001");
        register("13900000003", "XSD10001");
        // addCommission returns the new commission's id, which confirmCommission then takes. The
        // second commission is left unconfirmed.
        long pending = AgentApi.addCommission(state(), traded.getLongValue("id"), 100000, 10000);
        AgentApi.confirmCommission(state(), pending);
        AgentApi.addCommission(state(), traded.getLongValue("id"), 50000, 5000);

        HomeActivity home = mineTab();
        App.click(home, R.id.lyout_dls);
        AgentBalanceActivity balance = (AgentBalanceActivity) App.next(home);
        // The pending 5000 is shown as ￥50.00 and the confirmed 10000 as ￥100.00. The withdrawable
        // balance equals the confirmed amount.
        assertEquals("￥50.00", App.text(balance, R.id.txt_need_confirm_amount));
        assertEquals("￥100.00", App.text(balance, R.id.txt_confirmed_amount));
        assertEquals("100.00", App.text(balance, R.id.txt_balance));
        App.tap(balance, "提现");
        assertEquals(WithdrawalActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());

        App.tap(balance, "我的团队");
        AgentListActivity team = (AgentListActivity) App.next(balance);
        // Page 0 lists every registered invitee, with the latest registration first.
        List<List<String>> registered = App.rows(list(page(team, 0).getView()));
        assertEquals(Arrays.asList("用户0003", "已完成注册"), registered.get(0).subList(0, 2));
        assertEquals(Arrays.asList("用户0002", "已完成注册"), registered.get(1).subList(0, 2));
        assertEquals(2, registered.size());
        App.tap(team, "已交易");
        // Page 1 lists only invitees with commissions. Its row sums both sales, 100000 + 50000
        // shown as 1500.00, and both commissions, 10000 + 5000 shown as 150.00, so the pending
        // commission counts too.
        List<List<String>> tradedRows = App.rows(list(page(team, 1).getView()));
        assertEquals(1, tradedRows.size());
        assertEquals(Arrays.asList("用户0002", "已成交1500.00，返现150.00"), tradedRows.get(0).subList(0, 2));
        // The traded page's bottom button shows the agent's invite code in a dialog.
        page(team, 1).getView().findViewById(R.id.btn_bottom).performClick();
        assertEquals("您的代理商邀请码为：XSD10001", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void refusedApplicationLeadsBackToTheFormAndPendingOnesToTheStatus() {
        JSONObject user = logIn("13900000001");
        // Applied through the API, so the first entry from the Mine tab finds an application under
        // review.
        apply(user);
        HomeActivity home = mineTab();
        App.click(home, R.id.lyout_dls);
        AgentStatusActivity status = (AgentStatusActivity) App.next(home);
        assertEquals("审核中", App.text(status, R.id.txt_status));
        // A second application while one is under review is refused by the server.
        AgentAddActivity form = (AgentAddActivity) App.open(new Intent(home, AgentAddActivity.class));
        App.type(form, R.id.et_name, "张三");
        App.type(form, R.id.et_mobile, "13900000001");
        App.click(form, R.id.btn_apply);
        // The server refuses the second application, and the form shows its message in a dialog.
        assertEquals("您的申请正在审核中", message(ShadowDialog.getLatestDialog()));

        AgentApi.refuseAgent(state(), user.getLongValue("id"));
        // After the refusal the entry shows the status screen once more. After it is confirmed,
        // both the status button and the entry lead to the form.
        App.click(home, R.id.lyout_dls);
        status = (AgentStatusActivity) App.next(home);
        assertEquals("未通过审核", App.text(status, R.id.txt_status));
        App.tap(status, "确定");
        assertEquals(AgentAddActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
        App.click(home, R.id.lyout_dls);
        assertEquals(AgentAddActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Applying again after a refusal is under review again.
        apply(user);
        // The new application puts the record back under review, so the entry shows the status
        // screen again.
        App.click(home, R.id.lyout_dls);
        assertEquals("审核中", App.text(App.next(home), R.id.txt_status));
    }

    @Test
    public void emptyHistoryTeamAndZeroBalance() {
        approvedAgent("13900000001");
        HomeActivity home = mineTab();
        App.click(home, R.id.lyout_yqhy);
        InviteFriendsActivity invite = (InviteFriendsActivity) App.next(home);
        App.tap(invite, "邀请记录");
        Activity history = App.next(invite);
        // With no invitees, the history list is empty and its empty-state text is shown.
        assertEquals(0, App.rows(list(history.getWindow().getDecorView())).size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.txt_no_data).getVisibility());

        App.click(home, R.id.lyout_dls);
        AgentBalanceActivity balance = (AgentBalanceActivity) App.next(home);
        assertEquals("￥0.00", App.text(balance, R.id.txt_need_confirm_amount));
        assertEquals("0.00", App.text(balance, R.id.txt_balance));
        // With a zero balance, withdrawal is refused with a toast and no activity is started.
        App.tap(balance, "提现");
        assertEquals("可提现金额为0", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(balance).getNextStartedActivity());
        App.tap(balance, "我的团队");
        AgentListActivity team = (AgentListActivity) App.next(balance);
        // Both team pages, registered and traded, are empty and show their empty-state text.
        for (int i = 0; i < 2; i++) {
            View page = page(team, i).getView();
            assertEquals(0, App.rows(list(page)).size());
            assertEquals(View.VISIBLE, page.findViewById(R.id.txt_no_data).getVisibility());
        }
    }

    /** A user logged in through the login screens. */
    private JSONObject logIn(String mobile) {
        // Logs in through the login screens with the shared test password, then reads back the
        // user the app stored. It is converted to a JSONObject so that id, token and mobile can be
        // taken as strings.
        App.login(mobile, "abc123");
        return (JSONObject) JSONObject.toJSON(UserUtil.getUser(RuntimeEnvironment.getApplication()));
    }

    /** A logged-in user whose agent application (made as the form makes it) the back office approved. */
    private JSONObject approvedAgent(String mobile) {
        JSONObject user = logIn(mobile);
        apply(user);
        AgentApi.approveAgent(state(), user.getLongValue("id"));
        // Posts updateread with the agent record's id, taken from /api/agent/find. After this, the
        // Mine entry opens the agent balance straight away, as
        // agentBalanceShowsCommissionsWithdrawalAndTheTeam relies on.
        TestServer.post("/api/agent/updateread", "userId", user.getString("id"), "token", user.getString("token"),
                "id", ((JSONObject) TestServer.post("/api/agent/find", "userId", user.getString("id"),
                        "token", user.getString("token")).data()).getLong("id")).data();
        // Returns the agent record as found after the update; the callers here ignore it.
        return (JSONObject) TestServer.post("/api/agent/find", "userId", user.getString("id"), "token", user.getString("token")).data();
    }

    private void apply(JSONObject user) {
        // The user's id and token authenticate the request. Every field other than name and mobile
        // is sent empty.
        TestServer.post("/api/agent/add", "userId", user.getString("id"), "token", user.getString("token"),
                "name", "张三", "mobile", user.getString("mobile"), "company", "", "email", "", "sex", "", "city", "",
                "inviteCode", "").data();
    }

    private JSONObject register(String mobile, String inviteCode) {
        // Registration needs an SMS code. The code of type "1" sent here is read back from the
        // server through smsCode and posted with the password and invite code, and the new user's
        // record is returned.
        TestServer.post("/api/user/sendsms", "mobile", mobile, "type", "1").data();
        return (JSONObject) TestServer.post("/api/user/regist", "mobile", mobile, "vcode", server.smsCode(mobile, "1"),
                "password", "abc123", "inviteCode", inviteCode).data();
    }

    private ServerState state() {
        return server.state();
    }

    /** Home (as the login screens open it) on the Mine tab. */
    private static HomeActivity mineTab() {
        // Child 3 of the tab bar is the Mine tab, and the server is awaited before any of its
        // entries is clicked.
        HomeActivity home = (HomeActivity) App.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        ((ViewGroup) home.findViewById(R.id.tab_main)).getChildAt(3).performClick();
        TestServer.await();
        return home;
    }

    private static Fragment page(AgentListActivity team, int position) {
        ViewPager pager = team.findViewById(R.id.vp_content);
        // The fragment at that position is taken from the adapter, and its view holds that page's
        // list.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static ListView list(View root) {
        // The rows live in the ListView inside the pull-to-zoom wrapper, not in the wrapper
        // itself.
        return ((PullToZoomListViewSuperEx) root.findViewById(R.id.list)).getPullRootView();
    }

    private static String message(Dialog dialog) {
        // Reads the message of a framework-styled dialog through android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
