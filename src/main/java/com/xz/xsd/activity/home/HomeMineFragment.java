/*
 * Backs the home screen's "mine" tab: it shows the user's name, avatar and balance, and sends taps
 * on its items to other screens. onCreateView binds the views and registers for login events.
 * onResume and login events refresh the header from UserUtil, and onResume also fetches the
 * balance from the server. The agent and star entries first post to the server and pick the next
 * screen from the returned status, with a loading dialog up during the request. The host activity
 * captured in onAttach is the context for its dialogs, toasts, intents and user lookups.
 */
package com.xz.xsd.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.xz.xsd.R;
import com.xz.xsd.activity.home.mine.CollectActivity;
import com.xz.xsd.activity.home.mine.InviteFriendsActivity;
import com.xz.xsd.activity.home.mine.NotificationActivity;
import com.xz.xsd.activity.home.mine.OrderActivity;
import com.xz.xsd.activity.home.mine.agent.AgentAddActivity;
import com.xz.xsd.activity.home.mine.agent.AgentBalanceActivity;
import com.xz.xsd.activity.home.mine.agent.AgentStatusActivity;
import com.xz.xsd.activity.home.mine.balance.BalanceActivity;
import com.xz.xsd.activity.home.mine.bestar.BeStarActivity;
import com.xz.xsd.activity.home.mine.bestar.BeStarApplyStatusActivity;
import com.xz.xsd.activity.home.mine.bestar.BeStarOrderActivity;
import com.xz.xsd.activity.home.mine.setting.SettingActivity;
import com.xz.xsd.activity.user.CompleteInfoActivity;
import com.xz.xsd.activity.user.LoginMobileActivity;
import com.xz.xsd.common.Bean.agent.Agent;
import com.xz.xsd.common.events.LoginTransitionEvent;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeMineFragment extends Fragment {

    /**
     * Takes no arguments and puts nothing in the fragment's arguments, so callers get a plain
     * instance.
     */
    public static HomeMineFragment newInstance() {
        return new HomeMineFragment();
    }

    /**
     * Set in onAttach and read by every helper below. The cast requires the fragment to be
     * attached to an Activity; any other Context makes onAttach throw ClassCastException.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing here means that edits made while another screen was on top show once this
        // fragment resumes. By this point in the lifecycle, onCreateView has already bound the
        // views that both calls write to.
        updateUserInfo();
        toLoadBalance();
    }

    /**
     * Bound in initViews. updateUserInfo and toLoadBalance write to these, so neither may run
     * before onCreateView.
     */
    private TextView nameTxt;
    private ImageView avatarImgView;
    private TextView balanceTxt;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home_mine, container, false);
        initViews(view);
        // Registration happens once per view creation so that a login event refreshes the name and
        // avatar without waiting for onResume; onDestroyView unregisters.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView. Without it, the bus would keep a reference and
        // go on delivering login events to a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so updateUserInfo can touch views directly. Only the name and
     * avatar refresh here; the balance waits for the next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginSuccess(LoginTransitionEvent event) {
        updateUserInfo();
    }

    private void initViews(View view) {
        nameTxt = view.findViewById(R.id.txt_name);
        avatarImgView = view.findViewById(R.id.img_avatar);
        // Runs before balanceTxt is bound, which is fine because it uses only nameTxt and
        // avatarImgView, both set just above.
        updateUserInfo();

        balanceTxt = view.findViewById(R.id.txt_balance);

        // The listener holds no state and routes by view id, so these separate instances all share
        // the same logic in onClick.
        ImageView notificationImg = view.findViewById(R.id.img_notification);
        notificationImg.setOnClickListener(new MineItemOnClickListener());
        avatarImgView.setOnClickListener(new MineItemOnClickListener());
        nameTxt.setOnClickListener(new MineItemOnClickListener());
        ImageView topArrowImg = view.findViewById(R.id.img_top_arrow);
        topArrowImg.setOnClickListener(new MineItemOnClickListener());
        ConstraintLayout walletLyout = view.findViewById(R.id.clyout_wallet);
        walletLyout.setOnClickListener(new MineItemOnClickListener());
        ConstraintLayout beStarLyout = view.findViewById(R.id.clyout_bestar);
        beStarLyout.setOnClickListener(new MineItemOnClickListener());
        LinearLayout collectLyout = view.findViewById(R.id.lyout_collect);
        collectLyout.setOnClickListener(new MineItemOnClickListener());
        LinearLayout orderLyout = view.findViewById(R.id.lyout_order);
        orderLyout.setOnClickListener(new MineItemOnClickListener());
        LinearLayout dhzxLyout = view.findViewById(R.id.lyout_dhzx);
        dhzxLyout.setOnClickListener(new MineItemOnClickListener());
        LinearLayout yqhyLyout = view.findViewById(R.id.lyout_yqhy);
        yqhyLyout.setOnClickListener(new MineItemOnClickListener());
        LinearLayout dlsLyout = view.findViewById(R.id.lyout_dls);
        dlsLyout.setOnClickListener(new MineItemOnClickListener());
        LinearLayout settingLyout = view.findViewById(R.id.lyout_setting);
        settingLyout.setOnClickListener(new MineItemOnClickListener());
    }

    /**
     * Reads the user from UserUtil on each call. When logged in, it shows the nickname, or a
     * placeholder prompt when the nickname is blank, and loads the avatar URL with Picasso, or the
     * default image when the URL is blank. When logged out, it shows a login prompt and the
     * default image.
     */
    private void updateUserInfo() {
        if (UserUtil.isLogin(activity)) {
            nameTxt.setText(StringUtils.isBlank(UserUtil.getNickname(activity)) ? "设置昵称" : UserUtil.getNickname(activity));
            if (StringUtils.isNotBlank(UserUtil.getAvatar(activity))) {
                Picasso.get().load(UserUtil.getAvatar(activity)).into(avatarImgView);
            }
            else {
                avatarImgView.setImageResource(R.mipmap.img_user_photo_def);
            }
        }
        else {
            nameTxt.setText("点击登录");
            avatarImgView.setImageResource(R.mipmap.img_user_photo_def);
        }
    }

    public void toLoadBalance() {
        // A logged-out user sees 0.00 and no request is sent.
        if (UserUtil.isNotLogin(activity)) {
            balanceTxt.setText("0.00");
            return;
        }

        // The same token and userId pair forms the body of all three requests in this class.
        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("token", UserUtil.getToken(activity));
        bodyMap.put("userId", UserUtil.getId(activity));

        // The result arrives through the listener, and onSuccess treats it as a fastjson
        // JSONObject.
        HttpUtil.post(HttpRequest.createPost("/api/balance/find", new RequestParams(bodyMap)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject resultJob = (JSONObject) result;

                // A missing or null "data" counts as 0.
                Long data = resultJob.getLongValue("data");

                // Dividing by 100 gives two decimal places. Division by 100 always terminates, so
                // divide with no scale or rounding mode cannot throw. Example: data 123456 becomes
                // 1234.56; data 5 becomes 0.05.
                BigDecimal balance = new BigDecimal(data.longValue()).divide(new BigDecimal(100));

                // The pattern groups thousands with commas and always prints two decimals, so
                // 1234.56 shows as "1,234.56" and 0 shows as "0.00".
                DecimalFormat df = new DecimalFormat("#,##0.00");

                balanceTxt.setText(df.format(balance));
            }

            @Override
            public void onFailure(HttpException e) {
                // A failure with code -99 quietly shows 0.00. Any other failure shows its message
                // in a dialog.
                if (e.getCode() == -99) {
                    balanceTxt.setText("0.00");
                }
                else {
                    new AlertDialog.Builder(activity)
                            .setTitle("温馨提示")
                            .setMessage(e.getMessage())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirm retries the whole request, which opens another
                                    // dialog if it fails again. Cancel only closes the dialog and
                                    // leaves the previous balance text.
                                    toLoadBalance();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }
        }));
    }

    /**
     * Shared by toLoadAgentInfo and toLoadBeStar. Each call replaces it with a new dialog before
     * its request, and the callbacks dismiss whatever this field holds when they run.
     */
    private LoadingDialog loadingDialog;

    /**
     * Run from the agent entry. It fetches the user's agent record and opens one of three screens
     * based on it. The click listener has already sent logged-out users to login, so this early
     * return only repeats that check.
     */
    private void toLoadAgentInfo() {
        if (UserUtil.isNotLogin(activity)) {
            return;
        }

        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("token", UserUtil.getToken(activity));
        bodyMap.put("userId", UserUtil.getId(activity));

        loadingDialog = new LoadingDialog(activity, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        // The activity and the loading dialog are passed along with the request, and the callbacks
        // below also dismiss the dialog themselves.
        HttpUtil.post(activity, loadingDialog, HttpRequest.createPost("/api/agent/find", new RequestParams(bodyMap)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();

                JSONObject resultJob = (JSONObject) result;
                JSONObject agentJob = resultJob.getJSONObject("data");

                // No data means there is no agent record yet, so the user goes to the form for
                // adding one.
                if (null == agentJob) {
                    //没有提交
                    Intent intent = new Intent(activity, AgentAddActivity.class);
                    activity.startActivity(intent);
                }
                else {
                    // fastjson maps the data object onto Agent; the routing below uses its status,
                    // readState, inviteCode and id.
                    Agent agent = JSONObject.toJavaObject(agentJob, Agent.class);

                    int status = agent.getStatus();

                    // When readState is 1 and status is not 1, a direct screen opens: status 2
                    // opens the agent balance screen with the invite code, and any other status
                    // opens the add form again. In every other case (readState not 1, or status
                    // 1), the status screen opens with status, invite code and id. Example:
                    // readState 1 with status 3 opens the add form; readState 0 with status 2
                    // opens the status screen.
                    if (agent.getReadState() == 1 && status != 1) {
                        if (status == 2) {
                            Intent intent = new Intent(activity, AgentBalanceActivity.class);
                            intent.putExtra("inviteCode", agent.getInviteCode());
                            activity.startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(activity, AgentAddActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                    else {
                        Intent intent = new Intent(activity, AgentStatusActivity.class);
                        intent.putExtra("status", status);
                        intent.putExtra("inviteCode", agent.getInviteCode());
                        intent.putExtra("id", agent.getId());
                        activity.startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e) {
                loadingDialog.dismiss();

                // On failure the dialog closes and a toast appears, and the user stays on this
                // screen.
                Toast.makeText(activity, "信息加载失败!",
                        Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Works like toLoadAgentInfo but for the star application: it fetches the application's status
     * and picks a screen from the result.
     */
    private void toLoadBeStar() {
        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("token", UserUtil.getToken(activity));
        bodyMap.put("userId", UserUtil.getId(activity));

        loadingDialog = new LoadingDialog(activity, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        HttpUtil.post(activity, loadingDialog, HttpRequest.createPost("/api/star/status", new RequestParams(bodyMap)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();

                JSONObject resultJob = (JSONObject) result;
                // Read as a plain Object so a missing value can be tested for null before the cast
                // to JSONObject below.
                Object beStarObj = resultJob.get("data");

                if (null == beStarObj) {
                    //没有提交
                    Intent intent = new Intent(activity, BeStarActivity.class);
                    activity.startActivity(intent);
                }
                else {
                    JSONObject beStarJob = (JSONObject) beStarObj;

                    // getIntValue returns 0 when the key is missing, so the checks below treat
                    // that case as state 0.
                    int status = beStarJob.getIntValue("state");

                    // When readState is 1 and state is nonzero, a direct screen opens: state 1
                    // opens the order screen with starId, state 2 opens the application form
                    // again, and any other state opens nothing. Otherwise the application-status
                    // screen opens with state, starId and id. Example: readState 1 with state 1
                    // opens the order screen; readState 0 with state 1 opens the status screen.
                    if (beStarJob.getIntValue("readState") == 1 && status != 0) {
                        if (status == 1) {
                            Intent intent = new Intent(activity, BeStarOrderActivity.class);
                            intent.putExtra("starId", beStarJob.getLong("starId"));
                            startActivity(intent);
                        }
                        else if (status == 2){
                            Intent intent = new Intent(activity, BeStarActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                    else {
                        Intent intent = new Intent(activity, BeStarApplyStatusActivity.class);
                        intent.putExtra("status", status);
                        intent.putExtra("starId", beStarJob.getLong("starId"));
                        intent.putExtra("id", beStarJob.getLong("id"));
                        activity.startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e) {
                loadingDialog.dismiss();

                Toast.makeText(activity, "信息加载失败!",
                        Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Handles taps on every clickable item bound in initViews, choosing the action by view id.
     */
    private class MineItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // These ids need a signed-in user and redirect to the login screen otherwise. The top
            // arrow, star entry, customer-service entry and settings skip this check and go
            // straight to the switch.
            if (v.getId() == R.id.img_avatar
                    || v.getId() == R.id.txt_name
                    || v.getId() == R.id.clyout_wallet
                    || v.getId() == R.id.lyout_collect
                    || v.getId() == R.id.lyout_order
                    || v.getId() == R.id.lyout_yqhy
                    || v.getId() == R.id.lyout_dls
                    || v.getId() == R.id.img_notification) {
                if (UserUtil.isNotLogin(activity)) {
                    Intent intent = new Intent(activity, LoginMobileActivity.class);
                    activity.startActivity(intent);
                    return;
                }
            }

            // The avatar, name and top arrow share one target, CompleteInfoActivity.
            switch (v.getId()) {
                case R.id.img_notification:
                    Intent notificationIntent = new Intent(activity, NotificationActivity.class);
                    activity.startActivity(notificationIntent);
                    break;
                case R.id.img_avatar:
                case R.id.txt_name:
                case R.id.img_top_arrow:
                    Intent completeInfoIntent = new Intent(activity, CompleteInfoActivity.class);
                    activity.startActivity(completeInfoIntent);
                    break;
                case R.id.clyout_wallet:
                    Intent balanceIntent = new Intent(activity, BalanceActivity.class);
                    activity.startActivity(balanceIntent);
                    break;
                case R.id.clyout_bestar:
                    toLoadBeStar();
                    break;
                case R.id.lyout_collect:
                    Intent collectIntent = new Intent(activity, CollectActivity.class);
                    activity.startActivity(collectIntent);
                    break;
                case R.id.lyout_order:
                    Intent orderIntent = new Intent(activity, OrderActivity.class);
                    activity.startActivity(orderIntent);
                    break;
                case R.id.lyout_dhzx:
                    // Shows a fixed message in a dialog whose single button only closes it.
                    new AlertDialog.Builder(activity)
                            .setTitle("温馨提示")
                            .setMessage("请添加官方客服微信：10000000000")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    break;
                case R.id.lyout_yqhy:
                    Intent yqhyIntent = new Intent(activity, InviteFriendsActivity.class);
                    activity.startActivity(yqhyIntent);
                    break;
                // The agent and star entries do not open a screen directly; they fetch server
                // state first, and the callback picks the screen.
                case R.id.lyout_dls:
                    toLoadAgentInfo();
                    break;
                case R.id.lyout_setting:
                    Intent settingIntent = new Intent(activity, SettingActivity.class);
                    activity.startActivity(settingIntent);
                    break;
            }
        }
    }

}
