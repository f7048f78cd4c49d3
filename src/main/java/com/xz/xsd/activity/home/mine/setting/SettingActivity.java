/*
 * Serves as the settings hub: each public View handler opens a sub-screen, starts an update check,
 * clears cache folders or logs the user out. The logout row's visibility follows the stored login
 * state and is recomputed in onResume, so it is correct again after returning from other screens.
 * Logout clears the stored user data, then posts a LogoutEvent on the default EventBus, then opens
 * the mobile login screen.
 */
package com.xz.xsd.activity.home.mine.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.activity.user.CompleteInfoActivity;
import com.xz.xsd.activity.user.LoginMobileActivity;
import com.xz.xsd.common.events.LogoutEvent;
import com.xz.xsd.common.utils.FileUtil;
import com.xz.xsd.common.utils.UserUtil;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {
    private LinearLayout logoutLyout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume rather than once in onCreate, because toLogout opens the login
        // screen on top of this one and the login state can change there before this screen
        // returns.
        if (UserUtil.isLogin(activity)) {
            logoutLyout.setVisibility(View.VISIBLE);
        } else {
            logoutLyout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        logoutLyout = findViewById(R.id.lyout_logout);
    }

    public void toMondiyInfo(View view) {
        Intent intent = new Intent(activity, CompleteInfoActivity.class);
        activity.startActivity(intent);
    }

    public void toSetAccount(View view){
        Intent intent = new Intent(activity, SettingAccountActivity.class);
        activity.startActivity(intent);
    }

    public void toUpdateVersion(View view){
        toCheckUpdate(true);
    }

    /**
     * Clears the app's cache folders, then confirms.
     */
    public void toClearCache(View view){
        // getExternalCacheDir can return null when shared storage is unavailable; the confirmation
        // dialog below is shown whatever either deletion did.
        FileUtil.deleteChildren(getCacheDir());
        FileUtil.deleteChildren(getExternalCacheDir());
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("缓存已清除！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    public void toAbout(View view){
        Intent intent = new Intent(activity, SettingAboutActivity.class);
        activity.startActivity(intent);
    }

    public void toLogout(View view) {
        // User data is deleted before the event is posted, so subscribers reacting to LogoutEvent
        // already see the logged-out state; this screen is not finished, and its logout row hides
        // on the next resume.
        UserUtil.delUser(activity);
        EventBus.getDefault().post(new LogoutEvent());
        Intent intent = new Intent(activity, LoginMobileActivity.class);
        activity.startActivity(intent);
    }
}
