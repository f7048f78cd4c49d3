package com.xz.xsd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xz.xsd.activity.home.detail.StarDetailActivity;
import com.xz.xsd.common.utils.UserUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.XsdServer;

/**
 * Test support for the buying and wallet screens: a logged-in user, clicks on views found by their text
 * (as a user finds them), typing, the app's message dialogs, and the answers of WeChat and Alipay.
 */
public final class Shopper {
    /** Calls to the Alipay SDK so far in this sandbox (noRouteToAlipay). */
    private static int alipayCalls;

    /** Logs a new user in through the login screens; returns the stand-in's record of the user. */
    public static JSONObject logIn(XsdServer server, String mobile) {
        App.login(mobile, "secret1");
        return server.state().find("users", "mobile", mobile);
    }

    /** Sets the user's pay password as the pay password screen does (the stand-in, then the saved user). */
    public static void setPayPassword(String password) {
        asUser("/api/user/pay/setpwd", "password", password);
        UserUtil.setBalancePayState(RuntimeEnvironment.getApplication(), "1");
    }

    /** Buys a star's service at once from the star's detail; returns the order confirmation screen. */
    public static Activity buyNow(long starId, String service) {
        return App.open(buyNowIntent(starId, service));
    }

    /** The intent with which the star's detail opens the order confirmation after "buy now". */
    public static Intent buyNowIntent(long starId, String service) {
        Activity detail = App.open(new Intent(RuntimeEnvironment.getApplication(), StarDetailActivity.class).putExtra("id", starId));
        clickText(detail, "立即购买");
        ViewGroup content = detail.findViewById(android.R.id.content);
        // The chooser is taken to be the last child added to the content view after the tap. A
        // view added later would be searched for the service instead.
        View chooser = content.getChildAt(content.getChildCount() - 1);
        clickText(chooser, service);
        clickText(chooser, "确定");
        // getNextStartedActivity consumes the intent, so a second call gives the next one or null.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertNotNull("no order confirmation", intent);
        return intent;
    }

    /** Posts a request as the logged-in user (userId and token added), as the screens do; returns "data". */
    public static Object asUser(String path, Object... namesAndValues) {
        // The copy keeps the caller's pairs first and pads with four nulls, filled next. Later
        // pairs win in the form map, so a userId or token the caller passes is overwritten by the
        // saved user's.
        Object[] all = Arrays.copyOf(namesAndValues, namesAndValues.length + 4);
        all[namesAndValues.length] = "userId";
        all[namesAndValues.length + 1] = UserUtil.getId(RuntimeEnvironment.getApplication());
        all[namesAndValues.length + 2] = "token";
        all[namesAndValues.length + 3] = UserUtil.getToken(RuntimeEnvironment.getApplication());
        return TestServer.post(path, all).data();
    }

    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view showing the text and waits for the requests. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        tap(view);
    }

    /** Taps the middle of the view as a finger does: the touch goes to whatever view takes it there. */
    public static void tap(View view) {
        // the screen settles first: time passes and frames are drawn (page scrolls move on drawing)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View window = view.getRootView();
        // Each round draws the whole window into a throwaway bitmap, then runs what the drawing
        // posted.
        for (int i = 0; i < 2; i++) {
            // A window with zero width or height makes createBitmap throw before any touch is
            // sent.
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            ShadowLooper.idleMainLooper();
        }
        // scrolled to first, as a user does
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap point is the view's centre in window coordinates. For example, a view at (40,
        // 300), 200 wide and 80 high, is tapped at (140, 340).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // isShown also needs every ancestor visible. A point past the window's right or bottom
        // edge would reach no view.
        assertTrue("not on the screen: " + view, view.isShown() && x < window.getWidth() && y < window.getHeight());
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one event time, so the press has no length and is never a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // a list's row click runs once its pressed state has shown
        ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
        TestServer.await();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits (60 s at most) for a message dialog other than the one shown last, e.g. after work on another thread. */
    public static String awaitNewDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        long end = System.nanoTime() + 60_000_000_000L;
        // Only a new AlertDialog ends the wait. Another kind of dialog, or the one already shown,
        // keeps it polling.
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || ShadowDialog.getLatestDialog() == before) {
            if (System.nanoTime() > end) throw new AssertionError("no new dialog after 60 s");
            try {
                // The sleep lets the other thread run; idling the looper then delivers what it
                // posted.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        TestServer.await();
        return dialogMessage();
    }

    /** Taps the positive button of the dialog shown last and waits for the requests. */
    public static void confirmDialog() {
        // Throws if no dialog was shown or the latest one is not an AlertDialog.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Types the text into the field one key at a time, as a user does, and waits for the requests. */
    public static void typeInto(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // One append per character, so text watchers see each key. For example, "123" gives three
        // changes.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
        TestServer.await();
    }

    /** WeChat (its app is not on this device) answers the pay request as it does: it opens the app's WXPayEntryActivity. */
    public static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.xz.xsd";
        args.targetClassName = "com.xz.xsd.wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the started activity; App.open is what runs it.
        MMessageActV2.send(app, args);
        Activity entry = App.open(shadowOf(app).getNextStartedActivity());
        // The entry screen must have finished itself after taking the response.
        assertTrue(entry.isFinishing());
    }

    /**
     * What PayTask.payV2 hands back when the user has paid the payment in the Alipay app, given to the
     * paying screen's handler (its mHandler) as its pay thread does. The Alipay app is not on this device,
     * and Robolectric cannot shadow PayTask (instrumenting the SDK's obfuscated bytecode fails), so the
     * test plays that answer.
     */
    public static void alipayAppAnswersPaid(Activity payingScreen, String outTradeNo) throws ReflectiveOperationException {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"out_trade_no\":\""
                + outTradeNo + "\"}}");
        result.put("memo", "");
        // getDeclaredField looks only at the screen's own class. A handler declared in a
        // superclass throws NoSuchFieldException.
        Field field = payingScreen.getClass().getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(payingScreen);
        // The message is queued from the test thread; await idles the main looper, which runs it.
        handler.sendMessage(Message.obtain(handler, 100, result));
        TestServer.await();
    }

    /**
     * The served Alipay SDK, with no Alipay app, asks Alipay's gateway for its web cashier; this
     * machine cannot reach it, and the SDK answers 4000. The clock is moved on first, as on a device
     * that has been on a while (the SDK refuses a call within 3 s of its last one, or of the clock's
     * start, as repeated, 5000; it keeps that time while the program runs, here for the tests sharing
     * a sandbox, whose clock starts anew each test: each call moves it further), and HTTPS goes to a
     * proxy that refuses, so a test never reaches the real gateway. alipayRouteBack() undoes the proxy
     * (in @After).
     */
    public static void noRouteToAlipay() {
        // Pre-increment makes the first call move 10 minutes, the second 20, the third 30. Each
        // call lands far past the SDK's 3 s window.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10 * ++alipayCalls));
        // Port 0 lets the system pick a free port. It is released when the block ends, so nothing
        // listens there and the proxy connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void alipayRouteBack() {
        // Both properties are cleared, not restored, so values set before noRouteToAlipay are lost
        // too.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static View find(View view, String text) {
        // Subtrees that are not VISIBLE are skipped. The search is depth-first in child order and
        // needs exact text equality; the first match wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
