/*
 * Shows the invite screen with two click handlers: one opens the invite history list, and the
 * other starts the share flow inherited from BaseActivity.
 */
package com.xz.xsd.activity.home.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;

public class InviteFriendsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    /**
     * Both public methods take a View so they can be bound as click handlers; neither uses the
     * argument.
     */
    public void toInviteHistory(View view){
        startActivity(new Intent(activity, InviteFriendsHistoryActivity.class));
    };
    public void toInviteFriends(View view){
        toShare();
    }

}
