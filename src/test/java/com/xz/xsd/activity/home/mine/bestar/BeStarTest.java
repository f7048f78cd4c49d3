/*
 * Drives the star application flows under Robolectric against a fresh test server. It covers the
 * first form filled through its per-field screens, step 2's services and protocol, the upload, the
 * review decision and, after approval, the star's listings, orders and balance. steps() builds the
 * form's fields as an ordered list of Runnables, so a test can run them all or one at a time
 * between submissions. apply(), order() and confirmDecision() put the same requests or rows the
 * app produces straight into the server, while StarApplyApi approve, refuse and completeOrder
 * decide as the reviewer. Tests call mineTab() first, because apply() and confirmDecision() read
 * the logged-in user's id and token from UserUtil.
 */
package com.xz.xsd.activity.home.mine.bestar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.App;
import com.xz.xsd.R;
import com.xz.xsd.TestServer;
import com.xz.xsd.activity.home.HomeActivity;
import com.xz.xsd.activity.home.detail.StarDetailActivity;
import com.xz.xsd.activity.home.mine.balance.WithdrawalActivity;
import com.xz.xsd.activity.home.search.StarSearchActivity;
import com.xz.xsd.common.constants.URLConstant;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.jzvideo.MyJzvdStd;
import com.xz.xsd.common.utils.pulltozoom.PullToZoomListViewSuperEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import server.StarApplyApi;
import server.XsdServer;

/** Becoming a star: the application form and its upload, the decision, the star's orders and balance. */
@RunWith(RobolectricTestRunner.class)
public class BeStarTest {
    /**
     * The account every test logs in as; the form's phone field is filled with it, and userId()
     * looks it up.
     */
    private static final String MOBILE = "13900000012";
    /**
     * Relative to the working directory. It is used both as the picked video and as the uploaded
     * one, and the upload is compared with it byte for byte.
     */
    private static final File VIDEO = new File("stubs/server/files/star.mp4");

    private XsdServer server;

    @Before
    public void setUp() {
        // A fresh server per test, so no application or order carries over.
        server = TestServer.start();
    }

    // ===== jobs through the screens

    @Test
    public void formFillsEachFieldThroughItsScreen() throws Exception {
        HomeActivity home = mineTab();
        App.click(home, R.id.clyout_bestar);
        BeStarActivity form = (BeStarActivity) App.next(home);
        // Runs every field step in the form's order.
        for (Runnable step : steps(form)) step.run();

        // Skips the window's first text and takes the next 19, the rows' labels and values; the
        // pictures row counts 3 and the intro only says it was edited.
        assertEquals(Arrays.asList("明星入驻", "头像", "昵称", "小星星", "标签", "歌手;演员", "粉丝数量", "10万", "达人类型", "网红/KOL",
                "联系电话", MOBILE, "自我介绍", "已编辑", "照片素材", "已上传(3)", "介绍视频", "已上传", "下一步"),
                App.texts(form.findViewById(R.id.txt_nickname).getRootView()).subList(1, 20));
        App.tap(form, "下一步");
        Intent step2 = shadowOf(form).getNextStartedActivity();
        assertEquals(BeStarStep2Activity.class.getName(), step2.getComponent().getClassName());
        // "网红/KOL" travels as drType "1"; the other fields pass as typed.
        assertEquals(Arrays.asList("小星星", "歌手;演员", "10万", "1", MOBILE, "介绍：唱歌和表演"),
                Arrays.asList(step2.getStringExtra("nickname"), step2.getStringExtra("tags"), step2.getStringExtra("fans"),
                        step2.getStringExtra("drType"), step2.getStringExtra("mobile"), step2.getStringExtra("intro")));
        BufferedImage avatar = ImageIO.read(new File(step2.getStringExtra("avatarPath")));
        // The picked banner reaches step 2 as a square file of at most 100 KB.
        assertTrue(new File(step2.getStringExtra("avatarPath")).length() <= 100 * 1024 && avatar.getWidth() == avatar.getHeight());
        // The picture paths are joined with "/;/-/;/".
        String[] pics = step2.getStringExtra("pics").split("/;/-/;/");
        assertEquals(3, pics.length);
        // The third picture is passed with the same byte length as the picked file.
        assertEquals(new File("stubs/server/files/pic3.png").length(), new File(pics[2]).length());
        // The video path is the picked file itself.
        assertEquals(VIDEO.getAbsolutePath(), new File(step2.getStringExtra("video")).getAbsolutePath());
    }

    @Test
    public void stepTwoSetsTheServicesAndUploadsTheApplication() throws Exception {
        HomeActivity home = mineTab();
        App.click(home, R.id.clyout_bestar);
        BeStarActivity form = (BeStarActivity) App.next(home);
        for (Runnable step : steps(form)) step.run();
        App.tap(form, "下一步");
        BeStarStep2Activity step2 = (BeStarStep2Activity) App.next(form);
        service(step2, "项目一", "生日祝福", "199");
        // Prices are typed in yuan; "0299" is stored as 29900 cents.
        service(step2, "项目二", "开业祝福", "0299");
        App.tap(step2, "《入驻服务协议》");
        String protocol = shadowOf((WebView) App.next(step2).findViewById(R.id.webview)).getLastLoadedUrl();
        // The protocol page loads from the app's URL prefix with an "l" query parameter.
        assertTrue(protocol, protocol.startsWith(URLConstant.getUrlPrefix() + "/star_protocol.html?l="));
        App.tap(step2, "我已阅读并同意");
        App.tap(step2, "提交申请");

        Dialog loading = ShadowDialog.getLatestDialog();
        // By the time the upload returns, the loading dialog is dismissed; its message is still
        // read below.
        assertTrue(loading instanceof LoadingDialog && !loading.isShowing());
        assertEquals("上传中...", ((TextView) loading.findViewById(R.id.loading_message)).getText().toString());
        JSONObject apply = server.state().table("starApplies").getJSONObject(0);
        assertEquals(Arrays.asList("小星星", "歌手;演员", "10万", 1, MOBILE, "介绍：唱歌和表演", "生日祝福", 19900L, "开业祝福", 29900L, 0),
                Arrays.asList(apply.get("name"), apply.get("tags"), apply.get("fans"), apply.get("category"), apply.get("mobile"),
                        apply.get("introduce"), apply.get("serviceA"), apply.get("serviceAPrice"), apply.get("serviceB"),
                        apply.get("serviceBPrice"), apply.get("state")));
        assertEquals(3, apply.getJSONArray("pics").size());
        // The video reaches the server unchanged, byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(VIDEO.toPath()), Files.readAllBytes(uploaded(apply.getString("video")).toPath())));
        BufferedImage avatar = ImageIO.read(uploaded(apply.getString("avatar")));
        // The server's avatar is square and no wider than 800 pixels.
        assertTrue(avatar.getWidth() == avatar.getHeight() && avatar.getWidth() <= 800);

        BeStarApplyStatusActivity status = (BeStarApplyStatusActivity) App.next(step2);
        assertEquals("审核中", App.text(status, R.id.txt_status));
        App.tap(status, "确定");
        // Confirming the pending status closes the status screen, step 2 and the form.
        assertTrue(status.isFinishing() && step2.isFinishing() && form.isFinishing());
    }

    @Test
    public void decisionIsShownOnceThenTheApprovedStarOpensItsOrders() {
        HomeActivity home = mineTab();
        // The application is made through the server, so the row opens the status screen.
        apply();
        App.click(home, R.id.clyout_bestar);
        BeStarApplyStatusActivity status = (BeStarApplyStatusActivity) App.next(home);
        assertEquals("审核中", App.text(status, R.id.txt_status));

        // approve returns the new star's id, which the orders screen receives as an extra.
        long starId = StarApplyApi.approve(server.state(), userId());
        App.click(home, R.id.clyout_bestar);
        status = (BeStarApplyStatusActivity) App.next(home);
        assertEquals("审核通过", App.text(status, R.id.txt_status));
        // Confirming an approval opens the star's orders rather than just closing.
        App.tap(status, "确定");
        Intent orders = shadowOf(status).getNextStartedActivity();
        assertEquals(BeStarOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(starId, orders.getLongExtra("starId", 0));

        // Confirmed: the row goes straight to the star's orders.
        App.click(home, R.id.clyout_bestar);
        orders = shadowOf(home).getNextStartedActivity();
        assertEquals(BeStarOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(starId, orders.getLongExtra("starId", 0));
    }

    @Test
    public void approvedApplicationIsAStarOnHomeInItsCategoryInSearchAndInDetail() throws InterruptedException {
        mineTab();
        apply();
        StarApplyApi.approve(server.state(), userId());
        HomeActivity home = (HomeActivity) App.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        ListView homeList = ((PullToZoomListViewSuperEx) home.findViewById(R.id.list)).getPullRootView();
        List<List<String>> rows = App.rows(homeList);
        // Row 6 of home is the new star: name, first tag, the favourite button and the intro.
        assertEquals(Arrays.asList("小星星", "歌手", "+ 添加收藏", "介绍：唱歌和表演"), rows.get(6));

        ((ViewGroup) home.findViewById(R.id.tab_main)).getChildAt(1).performClick();
        TestServer.await();
        App.tap(home, "网红/KOL");
        // The category row shows every tag and the lowest service price in yuan.
        assertEquals(Arrays.asList("小星星", "歌手", "演员", "￥199起"), App.rows(pageList(home)).get(2));

        App.click(home, R.id.shadow_view_search);
        StarSearchActivity search = (StarSearchActivity) App.next(home);
        ((EditText) search.findViewById(R.id.et_search)).setText("星星");
        TestServer.await();
        ListView results = search.findViewById(R.id.listview);
        assertEquals(1, App.rows(results).size());
        App.clickRow(results, 0);
        StarDetailActivity detail = (StarDetailActivity) App.next(search);
        assertTrue(App.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("小星星", "歌手", "演员",
                "介绍：唱歌和表演", "生日祝福", "￥199.00", "开业祝福", "￥299.00")));
        String video = server.state().find("starApplies", "userId", userId()).getString("video");
        // The player's URL is the server path with the app's URL prefix in front.
        assertEquals(URLConstant.getUrlPrefix() + video, String.valueOf(((MyJzvdStd) detail.findViewById(R.id.jz_video)).jzDataSource.getCurrentUrl()));
        // The pictures load on the screen's own thread: three shown, the other slots hidden.
        for (int i = 0; i < 200 && detail.findViewById(R.id.img_detail_5).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_detail_2).getVisibility());
        // Slot 2 (the third picture) shows, and slot 3 onward are hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.img_detail_3).getVisibility());
    }

    @Test
    public void starsOrdersAreListedByTabAndTheBalanceWithdraws() {
        HomeActivity home = mineTab();
        apply();
        long starId = StarApplyApi.approve(server.state(), userId());
        // Two 199.00 orders and one 299.00 order are for this star.
        order(starId, 1, 19900);
        long paid = order(starId, 2, 29900);
        order(starId, 2, 19900);
        // Goes to star id 1. The count of 3 rows below shows it is not this star's order.
        order(1, 2, 199900);
        // Only the 299.00 order is completed.
        StarApplyApi.completeOrder(server.state(), paid);
        // Once the decision is confirmed, the Mine row opens the orders directly.
        confirmDecision();

        App.click(home, R.id.clyout_bestar);
        BeStarOrderActivity orders = (BeStarOrderActivity) App.next(home);
        assertEquals(Arrays.asList("全部订单", "确认中", "已完成"), App.texts(orders.findViewById(R.id.tablyout_classify)));
        List<List<String>> all = App.rows(page(orders, 0));
        assertEquals(3, all.size());
        // Rows follow the order they were added. An order not completed says the customer is
        // confirming, and its money is pending withdrawal.
        assertEquals(Arrays.asList("小星星", "歌手", "演员", "生日祝福", "客户确认中", "待提现￥199.00"), all.get(0));
        assertEquals(Arrays.asList("小星星", "歌手", "演员", "开业祝福", "已完成，可提现", "可提现￥299.00"), all.get(1));
        App.tap(orders, "确认中");
        // Both 199.00 orders are under confirmation.
        assertEquals(2, App.rows(page(orders, 1)).size());
        App.tap(orders, "已完成");
        assertEquals(Arrays.asList(all.get(1)), App.rows(page(orders, 2)));
        // recreated (as on rotation), the screen lists the star's orders again
        ActivityController<? extends Activity> again = App.start(orders.getIntent());
        again.recreate();
        TestServer.await();
        assertTrue(App.texts(again.get().getWindow().getDecorView()).contains("客户确认中"));

        App.tap(orders, "我的余额");
        BeStarBalanceActivity balance = (BeStarBalanceActivity) App.next(orders);
        // Under confirmation is 199.00 + 199.00 = 398.00; confirmed and withdrawable is the
        // completed 299.00.
        assertEquals("￥398.00", App.text(balance, R.id.txt_need_confirm_amount));
        assertEquals("￥299.00", App.text(balance, R.id.txt_confirmed_amount));
        assertEquals("299.00", App.text(balance, R.id.txt_balance));
        App.tap(balance, "提现");
        // The balance withdraws through the wallet's withdrawal screen.
        assertEquals(WithdrawalActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
    }

    // ===== rules and branches

    @Test
    public void formRefusesEachMissingFieldInItsOrder() {
        HomeActivity home = mineTab();
        App.click(home, R.id.clyout_bestar);
        BeStarActivity form = (BeStarActivity) App.next(home);
        // One message per field, in the same order as steps(), so message i is shown until step i
        // has run.
        String[] missing = {"请先上传头像!", "昵称不能为空!", "标签不能为空!", "粉丝数量不能为空!", "达人类型不能为空!",
                "联系电话不能为空!", "自我介绍不能为空!", "照片素材不能为空!", "介绍视频不能为空!"};
        List<Runnable> steps = steps(form);
        for (int i = 0; i < missing.length; i++) {
            // Clears earlier intents so that the null check sees only this tap's result.
            shadowOf(form).clearNextStartedActivities();
            App.tap(form, "下一步");
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(form).getNextStartedActivity());
            steps.get(i).run();
        }

        // The input screens refuse empty input and keep to their lengths.
        App.tap(form, "昵称");
        Activity line = App.next(form);
        // The input screen opens with the value already set.
        assertEquals("小星星", App.text(line, R.id.et_input));
        ((EditText) line.findViewById(R.id.et_input)).setText("");
        App.tap(line, "确定");
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        keys(line, "一二三四五六七八九十一二三四五六");
        // Sixteen characters typed, fifteen kept.
        assertEquals("一二三四五六七八九十一二三四五", App.text(line, R.id.et_input));
        App.tap(form, "自我介绍");
        Activity intro = App.next(form);
        ((EditText) intro.findViewById(R.id.et_input)).setText("");
        App.tap(intro, "确定");
        assertEquals("介绍不能为空!", ShadowToast.getTextOfLatestToast());
        char[] long201 = new char[201];
        Arrays.fill(long201, '字');
        keys(intro, new String(long201));
        // 201 characters typed, 200 kept, and the counter shows 0 left.
        assertEquals(200, App.text(intro, R.id.et_input).length());
        assertEquals("0", App.text(intro, R.id.txt_count));
    }

    @Test
    public void tagsNeedTwoOfAtMostFiveCharactersWithoutSemicolons() {
        HomeActivity home = mineTab();
        App.click(home, R.id.clyout_bestar);
        BeStarActivity form = (BeStarActivity) App.next(home);
        App.tap(form, "标签");
        Activity tags = App.next(form);
        keys(tags, "流行歌手演员");
        // A tag keeps at most five characters, so the sixth is dropped and the counter shows 0.
        assertEquals("流行歌手演", App.text(tags, R.id.et_input));
        assertEquals("0", App.text(tags, R.id.txt_count));
        // The done key adds the typed text as a tag.
        done(tags);
        // Semicolons are refused in both ASCII and full-width forms; whitespace-only counts as
        // empty.
        for (String refused : new String[]{"a;b", "a；b", "  "}) {
            keys(tags, refused);
            done(tags);
            assertEquals(refused.trim().isEmpty() ? "标签内容不能为空!" : "标签不能包含';'!", ShadowToast.getTextOfLatestToast());
            ((EditText) tags.findViewById(R.id.et_input)).setText("");
        }
        App.tap(tags, "确定");
        Dialog tooFew = ShadowDialog.getLatestDialog();
        // With one tag, confirming asks whether to cancel setting tags.
        assertEquals("设定两个标签不足两个，是否确定取消设置?", ((TextView) tooFew.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the tags screen open.
        button(Dialog.BUTTON_NEGATIVE);
        assertFalse(tags.isFinishing());

        keys(tags, "演员");
        done(tags);
        keys(tags, "主持");
        done(tags);
        // A tag's close button removes it.
        ((ViewGroup) tags.findViewById(R.id.lyout_tag_parent)).findViewWithTag("1").performClick();
        App.tap(tags, "确定");
        assertTrue(tags.isFinishing());
        assertEquals("流行歌手演;主持", App.text(form, R.id.txt_tags));

        // Editing starts from the tags set; fewer than two, confirmed, leaves them as they were.
        App.tap(form, "标签");
        tags = App.next(form);
        assertEquals(Arrays.asList("流行歌手演", "主持"), App.texts(tags.findViewById(R.id.lyout_tag_parent)));
        ((ViewGroup) tags.findViewById(R.id.lyout_tag_parent)).findViewWithTag("0").performClick();
        // With one tag left, the positive button closes the screen and the form keeps its earlier
        // tags.
        App.tap(tags, "确定");
        button(Dialog.BUTTON_POSITIVE);
        assertTrue(tags.isFinishing());
        assertEquals("流行歌手演;主持", App.text(form, R.id.txt_tags));
    }

    @Test
    public void picturesNeedThreeToSixAndTheVideoAtMostItsSize() throws Exception {
        HomeActivity home = mineTab();
        App.click(home, R.id.clyout_bestar);
        BeStarActivity form = (BeStarActivity) App.next(home);
        App.tap(form, "照片素材");
        Activity pics = App.next(form);
        int[] slots = {R.id.img_pic_0, R.id.img_pic_1, R.id.img_pic_2, R.id.img_pic_3, R.id.img_pic_4, R.id.img_pic_5};
        pickPicture(pics, slots[0], "pic1.png");
        pickPicture(pics, slots[1], "pic2.png");
        App.tap(pics, "确定");
        // Fewer than three pictures are refused.
        assertEquals("请至少选择三张照片", ShadowToast.getTextOfLatestToast());
        // A taken slot is cleared before it takes another picture.
        shadowOf(pics).clearNextStartedActivities();
        App.click(pics, slots[1]);
        // Tapping a slot that holds a picture starts no picker.
        assertNull(shadowOf(pics).getNextStartedActivityForResult());
        App.click(pics, R.id.ib_clear_1);
        // Fills slots 1 to 5 with pic2, pic3, pic1, pic2 and pic3 (i % 3 + 1), for six pictures in
        // all.
        for (int i = 1; i < 6; i++) pickPicture(pics, slots[i], "pic" + (i % 3 + 1) + ".png");
        App.tap(pics, "确定");
        assertEquals("已上传(6)", App.text(form, R.id.txt_pics));

        App.tap(form, "介绍视频");
        Activity video = App.next(form);
        App.tap(video, "确定");
        assertEquals("请先上传视频!", ShadowToast.getTextOfLatestToast());
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // setLength makes a file of that size without writing its bytes.
            file.setLength(800L * 1024 * 1024 + 1);
        }
        pickVideo(video, big);
        assertEquals("视频大小超出限制，最大100MB", ShadowToast.getTextOfLatestToast());
        // The refused video is not kept, so its clear button stays hidden and confirming asks for
        // a video again.
        assertEquals(View.GONE, video.findViewById(R.id.ib_clear).getVisibility());
        App.tap(video, "确定");
        assertEquals("请先上传视频!", ShadowToast.getTextOfLatestToast());
        // Removes the large file from the cache directory.
        big.delete();
    }

    @Test
    public void servicesNeedANameAndAWholePriceAboveZeroAndTheProtocol() {
        HomeActivity home = mineTab();
        App.click(home, R.id.clyout_bestar);
        BeStarActivity form = (BeStarActivity) App.next(home);
        for (Runnable step : steps(form)) step.run();
        App.tap(form, "下一步");
        BeStarStep2Activity step2 = (BeStarStep2Activity) App.next(form);
        App.tap(step2, "提交申请");
        // Submitting with no services is refused at the first one.
        assertEquals("请先设置项目一!", ShadowToast.getTextOfLatestToast());

        App.tap(step2, "项目一");
        Activity input = App.next(step2);
        App.tap(input, "确定");
        assertEquals("服务名称不能为空!", ShadowToast.getTextOfLatestToast());
        App.type(input, R.id.et_name, "生日祝福");
        App.tap(input, "确定");
        assertEquals("服务价格不能为空!", ShadowToast.getTextOfLatestToast());
        App.type(input, R.id.et_price, "000");
        App.tap(input, "确定");
        assertEquals("服务价格不能为0!", ShadowToast.getTextOfLatestToast());
        App.type(input, R.id.et_price, "00199");
        App.tap(input, "确定");
        // Leading zeros are dropped from the price.
        assertEquals("199", App.text(step2, R.id.txt_service_price_1));
        App.tap(step2, "提交申请");
        assertEquals("请先设置项目二!", ShadowToast.getTextOfLatestToast());
        service(step2, "项目二", "开业祝福", "299");
        App.tap(step2, "我已阅读并同意");
        // The second tap turns agreement off again, so the submit is refused.
        App.tap(step2, "我已阅读并同意");
        App.tap(step2, "提交申请");
        assertEquals("请先同意服务协议!", ShadowToast.getTextOfLatestToast());

        // The server refuses a second application while one is under review.
        apply();
        App.tap(step2, "我已阅读并同意");
        // Clears earlier intents so the null check sees only this submit.
        shadowOf(step2).clearNextStartedActivities();
        App.tap(step2, "提交申请");
        assertEquals("您的申请正在审核中", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step2).getNextStartedActivity());
    }

    @Test
    public void refusedApplicationOpensTheFormAgainOnceConfirmed() {
        HomeActivity home = mineTab();
        apply();
        // The application is refused through the server.
        StarApplyApi.refuse(server.state(), userId());
        App.click(home, R.id.clyout_bestar);
        BeStarApplyStatusActivity status = (BeStarApplyStatusActivity) App.next(home);
        assertEquals("未通过审核", App.text(status, R.id.txt_status));
        App.tap(status, "确定");
        // Confirming a refusal opens the form again, and so does the Mine row after it.
        assertEquals(BeStarActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
        App.click(home, R.id.clyout_bestar);
        assertEquals(BeStarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A new application after the refusal is under review again.
        apply();
        App.click(home, R.id.clyout_bestar);
        // A new application replaces the refused one, so the status is pending again.
        assertEquals("审核中", App.text(App.next(home), R.id.txt_status));
    }

    // ===== helpers

    /** Home, as the login screens open it, on the Mine tab. */
    private static HomeActivity mineTab() {
        HomeActivity home = App.login(MOBILE, "abc123");
        ((ViewGroup) home.findViewById(R.id.tab_main)).getChildAt(3).performClick();
        TestServer.await();
        return home;
    }

    /** The form's fields in its order, each filled through its screen as a user does. */
    private List<Runnable> steps(BeStarActivity form) {
        List<Runnable> steps = new ArrayList<>();
        steps.add(() -> {
            // The grant comes before tapping the avatar row, so picking is not held up by a
            // permission request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            App.tap(form, "头像");
            // The avatar row opens a dialog, and the album entry starts the image picker answered
            // on the next line.
            App.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册");
            answer(form, "image/*", Uri.fromFile(new File("stubs/server/files/star1_banner.png")));
        });
        steps.add(() -> line(form, "昵称", "小星星"));
        steps.add(() -> {
            App.tap(form, "标签");
            Activity tags = App.next(form);
            for (String tag : new String[]{"歌手", "演员"}) {
                keys(tags, tag);
                done(tags);
            }
            App.tap(tags, "确定");
        });
        steps.add(() -> line(form, "粉丝数量", "10万"));
        steps.add(() -> {
            // The category is chosen on the form itself, with no new screen.
            App.tap(form, "达人类型");
            App.tap(form, "网红/KOL");
            App.tap(form, "确定");
        });
        steps.add(() -> line(form, "联系电话", MOBILE));
        steps.add(() -> {
            App.tap(form, "自我介绍");
            Activity intro = App.next(form);
            keys(intro, "介绍：唱歌和表演");
            App.tap(intro, "确定");
        });
        steps.add(() -> {
            App.tap(form, "照片素材");
            Activity pics = App.next(form);
            // Slots 0, 2 and 4 are not next to each other and still count as three pictures.
            pickPicture(pics, R.id.img_pic_0, "pic1.png");
            pickPicture(pics, R.id.img_pic_2, "pic2.png");
            pickPicture(pics, R.id.img_pic_4, "pic3.png");
            App.tap(pics, "确定");
        });
        steps.add(() -> {
            App.tap(form, "介绍视频");
            Activity video = App.next(form);
            pickVideo(video, VIDEO);
            // The thumbnail is shown and saved as a JPEG under temp on external storage.
            Bitmap thumbnail = ((BitmapDrawable) ((ImageView) video.findViewById(R.id.img_video)).getDrawable()).getBitmap();
            // Looks for a file under temp on external storage with the thumbnail's width.
            assertTrue(Arrays.stream(new File(Environment.getExternalStorageDirectory(), "temp").listFiles())
                    .anyMatch(f -> width(f) == thumbnail.getWidth()));
            // The clear button shows only when a video is kept.
            assertEquals(View.VISIBLE, video.findViewById(R.id.ib_clear).getVisibility());
            App.tap(video, "确定");
        });
        return steps;
    }

    /** A one-line field: its row, the input screen, typing and confirming. */
    private static void line(BeStarActivity form, String row, String text) {
        App.tap(form, row);
        Activity input = App.next(form);
        // Typed key by key, so length limits cut the text as it arrives.
        keys(input, text);
        App.tap(input, "确定");
    }

    /** A service row of step 2 set through its input screen. */
    private static void service(BeStarStep2Activity step2, String row, String name, String price) {
        App.tap(step2, row);
        Activity input = App.next(step2);
        App.type(input, R.id.et_name, name);
        // The price is in yuan, as typed; the server stores it in cents.
        App.type(input, R.id.et_price, price);
        App.tap(input, "确定");
    }

    private static void pickPicture(Activity pics, int slot, String file) {
        App.click(pics, slot);
        // Picture files come from the test server's files directory.
        answer(pics, "image/*", Uri.fromFile(new File("stubs/server/files/" + file)));
    }

    /** Picks the video; the device's media decoder (which Robolectric lacks) reads its size, length (1 s) and middle frame. */
    private static void pickVideo(Activity video, File file) {
        String path = file.getAbsolutePath();
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION};
        // 64×64 pixels, 1000 ms long, no rotation; the values are keyed by the file's path.
        String[] values = {"64", "64", "1000", "0"};
        for (int i = 0; i < keys.length; i++) ShadowMediaMetadataRetriever.addMetadata(path, keys[i], values[i]);
        // Frame times are in microseconds: the middle of 1000 ms is 500,000 µs.
        ShadowMediaMetadataRetriever.addFrame(path, 500_000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        App.tap(video, "+ 添加视频");
        answer(video, "video/*", Uri.fromFile(file));
    }

    /** Plays the picker the screen started: it answers the picked file. */
    private static void answer(Activity activity, String type, Uri picked) {
        // Takes the intent the screen started for a result; this fails if the screen started none.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(type, picker.getType());
        // Delivers the picked file's URI as a RESULT_OK answer, and await lets the screen's
        // follow-up requests finish.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        TestServer.await();
    }

    /** Types the text key by key at the cursor of the screen's input, as the keyboard does. */
    private static void keys(Activity activity, String text) {
        EditText input = activity.findViewById(R.id.et_input);
        // Each character is inserted at the current selection, so input filters see it one key at
        // a time.
        for (char c : text.toCharArray()) input.getText().insert(input.getSelectionStart(), String.valueOf(c));
    }

    /** The keyboard's done key on the tags input. */
    private static void done(Activity tags) {
        ((EditText) tags.findViewById(R.id.et_input)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** An application as step 2 uploads it, by the logged-in user. */
    private void apply() {
        File pic = new File("stubs/server/files/pic1.png");
        // A multipart upload with the logged-in user's id and token, three copies of one picture,
        // and prices in yuan.
        TestServer.Reply reply = TestServer.upload("/api/star/add", "userId", UserUtil.getId(RuntimeEnvironment.getApplication()),
                "token", UserUtil.getToken(RuntimeEnvironment.getApplication()), "avatar", new File("stubs/server/files/star1.png"),
                "tags", "歌手;演员", "name", "小星星", "fans", "10万", "category", "1", "mobile", MOBILE, "introduce", "介绍：唱歌和表演",
                "video", VIDEO, "pics", new ArrayList<>(Arrays.asList(pic, pic, pic)),
                "serviceA", "生日祝福", "serviceAPrice", "199", "serviceB", "开业祝福", "serviceBPrice", "299");
        // A reply without JSON fails the test with the request's error message.
        if (reply.json == null) throw new AssertionError(reply.error.getMessage());
    }

    /** Taps a button of the dialog shown last. */
    private static void button(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs the work the click posted, such as closing the dialog and finishing the screen.
        ShadowLooper.idleMainLooper();
    }

    /** The applicant confirms the decision, as the status screen does. */
    private void confirmDecision() {
        JSONObject apply = server.state().find("starApplies", "userId", userId());
        // Marks the decision as read by its application id, the same way the status screen does.
        TestServer.post("/api/star/updateread", "userId", UserUtil.getId(RuntimeEnvironment.getApplication()),
                "token", UserUtil.getToken(RuntimeEnvironment.getApplication()), "id", apply.getLong("id")).data();
    }

    private long userId() {
        // The user's id is looked up by mobile on the server.
        return server.state().find("users", "mobile", MOBILE).getLongValue("id");
    }

    /** A buyer's order of the star's service A (B when commission is not A's price), as paying (issue 9) leaves it. */
    private long order(long starId, int payStatus, long commission) {
        JSONObject star = server.state().find("stars", "id", starId);
        // The order is for service A when the commission equals A's price, otherwise service B.
        boolean a = commission == star.getLongValue("serviceAPrice");
        long id = server.state().nextId();
        JSONObject order = new JSONObject();
        order.put("id", id);
        order.put("userId", 1);
        order.put("starId", starId);
        order.put("outTradeNo", "XSD" + id);
        // Copies the star's name, avatar and tags as starName, starAvatar and starTags.
        for (String key : new String[]{"name", "avatar", "tags"}) order.put("star" + Character.toUpperCase(key.charAt(0)) + key.substring(1), star.get(key));
        // The category name is indexed by the star's category number.
        order.put("categoryName", server.state().db.getJSONArray("categories").getString(star.getIntValue("category")));
        order.put("starServiceCategory", a ? 1 : 2);
        order.put("starServiceName", star.get(a ? "serviceA" : "serviceB"));
        order.put("starServicePrice", commission);
        // A 5% fee in integer cents: 19900 * 5 / 100 = 995, so paymentAmount is 20895.
        order.put("starServiceFee", commission * 5 / 100);
        order.put("paymentAmount", commission + commission * 5 / 100);
        order.put("commissionAmount", commission);
        order.put("info", "");
        order.put("payStatus", payStatus);
        // An order with payStatus 1 has no pay type and, below, no pay time.
        order.put("payType", payStatus == 1 ? null : 1);
        order.put("createOrderTimeStr", "2024-03-01 12:00:00");
        order.put("payTimeStr", payStatus == 1 ? null : "2024-03-01 12:05:00");
        order.put("completeTimeStr", null);
        server.state().table("orders").add(order);
        return id;
    }

    private static int width(File image) {
        try {
            return ImageIO.read(image).getWidth();
        } catch (IOException e) {
            // Wrapped as unchecked so that width can be used in the anyMatch lambda.
            throw new UncheckedIOException(e);
        }
    }

    private static File uploaded(String path) {
        // Maps a server path "/uploads/x" to the file target/server-uploads/x.
        return new File("target/server-uploads", path.substring("/uploads/".length()));
    }

    private static ListView page(BeStarOrderActivity orders, int position) {
        ViewPager pager = orders.findViewById(R.id.vp_content);
        // Reads the list of the page at the given position of the orders pager.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return ((PullToZoomListViewSuperEx) page.getView().findViewById(R.id.list)).getPullRootView();
    }

    private static ListView pageList(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.vp_content);
        // The category page currently shown in home's pager.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return ((PullToZoomListViewSuperEx) page.getView().findViewById(R.id.list)).getPullRootView();
    }
}
