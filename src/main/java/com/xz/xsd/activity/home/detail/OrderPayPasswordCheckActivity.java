/*
 * Collects a six-character pay password in an edit text mirrored by six indicator images, then
 * checks it with the server. A text watcher updates the indicators on every change. Once six
 * characters are present, it posts the user id, token and password to the check endpoint behind a
 * loading dialog. On success, the password is posted in a PayPasswordCheckedEvent on the default
 * EventBus and the screen closes. On failure, an alert clears the field and reopens the keyboard;
 * the keyboard is raised through the handler after a delay on start, or directly by toInputPwd.
 */
package com.xz.xsd.activity.home.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.events.PayPasswordCheckedEvent;
import com.xz.xsd.common.utils.DeviceUtil;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class OrderPayPasswordCheckActivity extends BaseActivity {

    /**
     * A new dialog is created for each check and dismissed in both result callbacks.
     */
    private LoadingDialog loadingDialog = null;

    private EditText pwdEt;
    private LinearLayout pwdLyout;
    private ImageView[] pwdIndicatorImgArr;

    /**
     * Built on the main thread along with the activity, so the timer thread in onStart can post
     * here and reach the views. Every message just focuses the field and shows the keyboard.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            InputMethodManager inputManager = (InputMethodManager) OrderPayPasswordCheckActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                pwdEt.requestFocus();
                inputManager.showSoftInput(pwdEt, 0);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_password_check);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so each return to this screen schedules a new timer, which ends
        // its thread once it has fired. The delay lets the window take focus first, since showing
        // the soft keyboard too early is ignored.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(0);
                timer.cancel();
            }
        }, 300); // 延迟300毫秒弹出软键盘
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        pwdEt = findViewById(R.id.et_pwd);

        pwdLyout = findViewById(R.id.lyout_pwd);
        ViewGroup.LayoutParams pwdLayoutParams = pwdLyout.getLayoutParams();
        // Integer dp arithmetic: on a 360 dp wide screen, (360 - 31) / 6 = 54 dp, which dp2px
        // converts to pixels for the device density.
        int boxSizeDp = (DeviceUtil.screenDpWidth(activity) - 31) / 6;
        int boxSizePx = DeviceUtil.dp2px(boxSizeDp, activity);
        pwdLayoutParams.height = boxSizePx;
        pwdLyout.setLayoutParams(pwdLayoutParams);

        // Indicator i stands for the (i+1)th entered character; the size must match the 6 looped
        // over in the text watcher.
        pwdIndicatorImgArr = new ImageView[6];
        pwdIndicatorImgArr[0] = findViewById(R.id.img_pwd_indicator_0);
        pwdIndicatorImgArr[1] = findViewById(R.id.img_pwd_indicator_1);
        pwdIndicatorImgArr[2] = findViewById(R.id.img_pwd_indicator_2);
        pwdIndicatorImgArr[3] = findViewById(R.id.img_pwd_indicator_3);
        pwdIndicatorImgArr[4] = findViewById(R.id.img_pwd_indicator_4);
        pwdIndicatorImgArr[5] = findViewById(R.id.img_pwd_indicator_5);

        pwdEt.addTextChangedListener(textWatcher);
    }

    /**
     * The View parameter is not used, which lets the failure dialog call this with null.
     */
    public void toInputPwd(View v) {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            pwdEt.requestFocus();
            inputManager.showSoftInput(pwdEt, 0);
        }
    }

    /**
     * 设置密码框值变化监听
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // With 3 characters, indicators 0 to 2 show and 3 to 5 hide; an empty field hides all
            // six.
            int len = pwdEt.getText().toString().length();
            for (int i = 0; i < 6; i++) {
                pwdIndicatorImgArr[i].setVisibility(len > i ? View.VISIBLE : View.GONE);
            }
            // Fires each time the length becomes exactly six, including after a retry clears and
            // refills the field.
            if (len == 6) {
                toCheckPayPassword();
            }
        }
    };

    private void toCheckPayPassword() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", UserUtil.getId(activity));
        map.put("token", UserUtil.getToken(activity));
        // The typed password is sent together with the id and token read through UserUtil.
        map.put("password", pwdEt.getText().toString());
        loadingDialog = new LoadingDialog(activity, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpRequest req = HttpRequest.createPost("/api/user/pay/check", new RequestParams(map));
        HttpUtil.post(req, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();
                PayPasswordCheckedEvent e = new PayPasswordCheckedEvent();
                e.password = pwdEt.getText().toString();
                // Subscribers to PayPasswordCheckedEvent receive the checked password, and the
                // activity then closes.
                EventBus.getDefault().post(e);
                finish();
            }

            @Override
            public void onFailure(HttpException e) {
                // Every HttpException arrives here and gets the same wrong-password message.
                loadingDialog.dismiss();
                new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("密码输入错误, 请重新输入!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the text runs the watcher again, hiding all indicators,
                                // before the keyboard is raised for a new attempt.
                                pwdEt.setText("");
                                toInputPwd(null);
                            }
                        }).show();
            }
        }));
    }
}
