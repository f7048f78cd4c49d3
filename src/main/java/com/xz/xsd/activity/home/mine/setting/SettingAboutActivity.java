/*
 * Shows the about screen: a fixed version label, two dialogs with contact details, and a link that
 * opens the user protocol page. Each handler builds a new dialog or intent on every tap, and the
 * only state kept is the version text view.
 */
package com.xz.xsd.activity.home.mine.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;

public class SettingAboutActivity extends BaseActivity {
    private TextView verNameTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);

        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        verNameTxt = findViewById(R.id.txt_version_name);
        // The version is a literal and is not read from package metadata, so the label only
        // changes when this string does.
        verNameTxt.setText("V1.3.0");
    }

    public void toShowWx(View view){
        new AlertDialog.Builder(this)
                .setTitle("星速达官方微信")
                .setMessage("星速达APP")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // The empty listener only gives the button its label; AlertDialog dismisses
                    // itself after a button click, so nothing more is needed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    public void toShowEmail(View view){
        new AlertDialog.Builder(this)
                .setTitle("星速达官方邮箱")
                .setMessage("service@mail.example")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Public with a single View parameter, which is the signature an XML onClick binding needs; it
     * opens the protocol screen on top of this one.
     */
    public void toShowProtocol(View view){
        Intent intent = new Intent(activity, SettingProtocolActivity.class);
        activity.startActivity(intent);
    }
}
