package com.xz.xsd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.activity.home.detail.StarDetailActivity;
import com.xz.xsd.common.utils.UserUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import server.XsdServer;

/**
 * Test support for the buying screens: a logged-in user, clicks on views found by their text (as a
 * user finds them) and the app's message dialogs.
 */
public final class Shopper {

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
        View chooser = content.getChildAt(content.getChildCount() - 1);
        clickText(chooser, service);
        clickText(chooser, "确定");
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertNotNull("no order confirmation", intent);
        return intent;
    }

    /** Posts a request as the logged-in user (userId and token added), as the screens do; returns "data". */
    public static Object asUser(String path, Object... namesAndValues) {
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
        for (int i = 0; i < 2; i++) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            ShadowLooper.idleMainLooper();
        }
        // scrolled to first, as a user does
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue("not on the screen: " + view, view.isShown() && x < window.getWidth() && y < window.getHeight());
        long now = SystemClock.uptimeMillis();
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
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || ShadowDialog.getLatestDialog() == before) {
            if (System.nanoTime() > end) throw new AssertionError("no new dialog after 60 s");
            try {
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
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static View find(View view, String text) {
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
