/*
 * Shows the signed-in account: the stored phone number with its middle digits hidden, whether an
 * open id is stored, and a way into the password change screen. All values are read once in
 * initViews, so they do not refresh while the screen stays open.
 */
package com.xz.xsd.activity.home.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.utils.UserUtil;

import org.apache.commons.lang3.StringUtils;

public class SettingAccountActivity extends BaseActivity {
    private TextView mobileTxt;
    private TextView wxBindingStateTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account);

        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        mobileTxt = findViewById(R.id.txt_mobile);
        wxBindingStateTxt = findViewById(R.id.txt_wx_binding_state);
        // For 13812345678 the regex below gives 138****5678; a value without eleven consecutive
        // digits is shown unchanged.
        String mobile = UserUtil.getMobile(activity);
        // mask the middle four digits of the phone number
        mobileTxt.setText(String.format("绑定手机号为%s", mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")));
        String openId = UserUtil.getOpenId(activity);
        // isBlank treats null, empty and whitespace-only ids alike, so any of them shows the
        // unbound label.
        wxBindingStateTxt.setText(StringUtils.isBlank(openId) ? "未绑定" : "已绑定");
    }

    /**
     * Opens the password screen, which prefills the same stored number.
     */
    public void toMondiyPwd(View view) {
        startActivity(new Intent(activity, SettingModifyPasswordActivity.class));
    }
}
