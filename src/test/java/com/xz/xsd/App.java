package com.xz.xsd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.xz.xsd.activity.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support: starts the program as its host does (the launcher activity that the manifest names)
 * and follows the screens it starts.
 */
public final class App {

    /** The manifest's launcher activity, created, started and resumed. */
    public static Activity launch() {
        // The intent of the activity that the manifest marks as the launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(intent);
    }

    /** Creates, starts and resumes the activity an intent names. */
    public static Activity open(Intent intent) {
        return start(intent).get();
    }

    /** Same as open, answering the activity's controller (e.g. to destroy it). */
    public static ActivityController<? extends Activity> start(Intent intent) {
        // Providers come first, so any that the activity uses at startup already exist.
        installProviders();
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, post-create, resume and makes the activity visible.
            // await() then waits for the requests these sent.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            TestServer.await();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric gives each test a new Application, so providers are made once per test.
     */
    private static Application providersOf;

    /** Creates the manifest's content providers (e.g. Picasso's), as a device does and Robolectric does not; once per application. */
    private static void installProviders() {
        Application app = RuntimeEnvironment.getApplication();
        // Creating them twice for the same application is avoided.
        if (providersOf == app) return;
        providersOf = app;
        try {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the given one started last. */
    public static Activity next(Activity from) {
        // The intent is consumed, so a second call does not return it again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        return open(intent);
    }

    /** Clicks a view and waits for the requests it sent. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) throw new AssertionError("nothing handles a click on " + view);
        TestServer.await();
    }

    /** The texts of each row of a list after its headers, as its adapter draws them. */
    public static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Taps the row at the position (headers count) and waits for the requests it sent. */
    public static void clickRow(ListView list, int position) {
        // The row view is freshly made by the adapter. position counts headers: with one header, 1
        // is the first row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        TestServer.await();
    }

    /**
     * Taps the one visible, clickable view showing exactly the text (or the clickable row holding it)
     * and waits for the requests it sent.
     */
    public static void tap(View root, String text) {
        List<View> targets = new ArrayList<>();
        find(root, text, targets);
        // Zero or several matches fail, rather than tapping a guessed view.
        if (targets.size() != 1) throw new AssertionError(targets.size() + " clickable views show \"" + text + "\"");
        targets.get(0).performClick();
        TestServer.await();
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Types the text into an EditText (replacing what it held). */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets the shared 60 s SMS countdown run out: it is kept as an end time on the wall clock. */
    public static void sixtySecondsLater() {
        // Writing "now" as the end time leaves no time on the countdown. Advancing the main looper
        // 1 s lets its next tick run and see that.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_ZDX_COMMON", 0).edit()
                .putLong("USER_SMS_REGIST_VCODE_LAST_TIME", System.currentTimeMillis()).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Registers the user through the API, then logs in as a user does from the program's start:
     * the launcher, "手机号登录", mobile and password, "登录". Returns the home screen it opens.
     */
    public static HomeActivity login(String mobile, String password) {
        // The account is created through the API first, so the login screens have a user to
        // accept.
        TestServer.register(mobile, password);
        Activity loginType = launch();
        tap(loginType, "手机号登录");
        Activity loginMobile = next(loginType);
        type(loginMobile, R.id.et_mobile, mobile);
        type(loginMobile, R.id.et_pwd, password);
        tap(loginMobile, "登录");
        return (HomeActivity) next(loginMobile);
    }

    private static void find(View view, String text, List<View> targets) {
        // A hidden view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View target = view;
            // Walks up to the nearest clickable ancestor. A text with no clickable ancestor is not
            // a target.
            while (target != null && !target.isClickable()) {
                target = target.getParent() instanceof View ? (View) target.getParent() : null;
            }
            // Two matching texts in one clickable row count as one target.
            if (target != null && !targets.contains(target)) targets.add(target);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) find(group.getChildAt(i), text, targets);
        }
    }

    /** The text that a TextView of the activity shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so rows() lists only what is shown.
            if (text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
