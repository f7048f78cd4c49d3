/*
 * Lets the user view an account balance and top it up through Alipay or WeChat Pay. The balance is
 * fetched from /api/balance/find on start and again after each successful top-up. The user picks a
 * preset amount or types one, and toConfirm validates it into chargeMoney. A bottom dialog then
 * picks the channel. Both channels first post to /api/recharge/add and hand the server's reply to
 * the payment SDK. The Alipay result comes back through mHandler and the WeChat result through an
 * EventBus WeChatPayEvent, and on success either one is posted to /api/recharge/commit/sync.
 */
package com.xz.xsd.activity.home.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.jaeger.library.StatusBarUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.Bean.order.WeChatPay;
import com.xz.xsd.common.enums.PayType;
import com.xz.xsd.common.events.WeChatPayEvent;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IWXAPIEventHandler so that the WeChat API's handleIntent can call back into it,
 * though both callbacks are empty.
 */
public class BalanceActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Stored in msg.what of the Alipay result message. handleMessage never reads it, so every
     * message mHandler receives is treated as an Alipay result.
     */
    private int SDK_PAY_FLAG = 100;
    private TextView balanceTxt;
    /**
     * Amount in yuan as text: a preset's tag, the typed text, or empty after switching to typed
     * mode. checkMoney parses it.
     */
    private String money;
    private TextView otherMoneyTxt;
    private LinearLayout confirmLyout;
    private TextView chargeMoneyTxt;
    private EditText otherMoneyEt;
    /**
     * Amount in hundredths of a yuan, set only by checkMoney. Both recharge requests send it as
     * "money". Example: "12.5" becomes 1250.
     */
    private Long chargeMoney;
    private TextView[] rechargeTxtArr;
    private LoadingDialog loadingDialog;
    /**
     * Set from the /api/recharge/add reply before the WeChat SDK is launched, together with
     * outTradeNoSign, and sent back in toCommitWeChatPayResult. A later WeChat order overwrites
     * both.
     */
    private String outTradeNo;
    private String outTradeNoSign;
    /**
     * Built once on first use and reused. alipayImgView and wechatPayImgView come from its content
     * view, so they are null until it exists.
     */
    private DialogPlus dialog;
    /**
     * 0 means no channel chosen, 1 means WeChat and 2 means Alipay. It is reset to 0 each time the
     * dialog opens.
     */
    private int payChannel;
    private ImageView alipayImgView;
    private ImageView wechatPayImgView;
    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main thread's looper. That lets handleMessage show dialogs even though payV2 runs on
     * a worker thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // This is the map payV2 returned in toAlipay.
            Map<String, String> map = (Map<String, String>) msg.obj;
            // Only status "9000" goes on to the server commit with the "result" string. Any other
            // status just shows the SDK's "memo" text in an alert.
            if ("9000".equals(map.get("resultStatus"))) {
                toCommitAlipayResult(map.get("result"));
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage(map.get("memo"))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        }
    };

    /**
     * Created in onCreate; toWxPay relies on it being set before any WeChat order.
     */
    private IWXAPI wxApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        initViews();
        // Both calls run only after initViews, since the balance callback writes to balanceTxt.
        toLoadBalance();
        initWeChatPay();
        // Must stay paired with unregister in onDestroy. Without it, the bus keeps a reference to
        // the destroyed activity and keeps delivering WeChatPayEvent to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initWeChatPay() {
        // The false argument turns off the SDK's app signature check.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Passes the launching intent so the SDK can call onReq or onResp. Both are empty, and
        // payment results arrive as WeChatPayEvent instead.
        wxApi.handleIntent(this.getIntent(), this);
    }


    private void initViews() {
        balanceTxt = findViewById(R.id.txt_balance);
        otherMoneyTxt = findViewById(R.id.txt_money_other);
        confirmLyout = findViewById(R.id.lyout_confirm);
        chargeMoneyTxt = findViewById(R.id.txt_charge_money);
        otherMoneyEt = findViewById(R.id.et_other_money);

        // The four preset amount buttons. Both selection handlers reset every one of them to the
        // unselected outline.
        rechargeTxtArr = new TextView[4];
        rechargeTxtArr[0] = findViewById(R.id.txt_money_1k);
        rechargeTxtArr[1] = findViewById(R.id.txt_money_2k);
        rechargeTxtArr[2] = findViewById(R.id.txt_money_5k);
        rechargeTxtArr[3] = findViewById(R.id.txt_money_1w);

        otherMoneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the preview text changes here. money is read from the field later, in
                // toConfirm.
                if (StringUtils.isBlank(s.toString())) {
                    chargeMoneyTxt.setText("￥0.00");
                } else {
                    // Text BigDecimal cannot parse, such as "." or "1.2.3", shows ￥0.00. The
                    // preview rounds half up to two places, so "1.005" shows as ￥1.01 while
                    // checkMoney still rejects it.
                    try {
                        chargeMoneyTxt.setText("￥" + new BigDecimal(s.toString()).setScale(2, RoundingMode.HALF_UP));
                    } catch (NumberFormatException e) {
                        chargeMoneyTxt.setText("￥0.00");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void toChargeHistory(View view) {
        Intent intent = new Intent(this, ChargeHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * Selects a preset: every button goes back to the orange outline, then the tapped one is
     * filled. The view must be a TextView whose tag is a String amount, or the casts throw
     * ClassCastException. Hiding confirmLyout also switches toConfirm to preset mode.
     */
    public void toSetRechargeMoney(View view) {
        for (TextView txt : rechargeTxtArr) {
            txt.setBackgroundResource(R.drawable.shape_radius_border_6_orange);
            txt.setTextColor(activity.getResources().getColor(R.color.orange));
        }
        otherMoneyTxt.setBackgroundResource(R.drawable.shape_radius_border_6_orange);
        otherMoneyTxt.setTextColor(activity.getResources().getColor(R.color.orange));
        confirmLyout.setVisibility(View.GONE);

        view.setBackgroundResource(R.drawable.shape_radius_border_6_orange_bg_orange);
        ((TextView) view).setTextColor(activity.getResources().getColor(R.color.white));
        money = (String) view.getTag();
    }

    /**
     * Switches to typed-amount mode. It clears the field, the preview and money, and shows
     * confirmLyout, whose visibility toConfirm reads as the mode flag.
     */
    public void toShowOtherMoney(View view) {
        for (TextView txt : rechargeTxtArr) {
            txt.setBackgroundResource(R.drawable.shape_radius_border_6_orange);
            txt.setTextColor(activity.getResources().getColor(R.color.orange));
        }
        otherMoneyTxt.setBackgroundResource(R.drawable.shape_radius_border_6_orange_bg_orange);
        otherMoneyTxt.setTextColor(activity.getResources().getColor(R.color.white));
        otherMoneyEt.setText("");
        chargeMoneyTxt.setText("￥0.00");
        // Clearing money keeps a preset picked earlier from carrying into this mode.
        money = "";
        confirmLyout.setVisibility(View.VISIBLE);
    }

    public void toConfirm(View view) {
        // In typed mode an empty field is not caught here. checkMoney catches it instead, and the
        // user sees the generic wrong-amount alert.
        if (confirmLyout.getVisibility() == View.VISIBLE) {//其他金额
            money = otherMoneyEt.getText().toString();
        } else {//选择的金额
            // Reached in preset mode only if no preset has been tapped yet, because
            // toSetRechargeMoney always sets money.
            if (StringUtils.isBlank(money)) {
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("请选择要充值的金额!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                return;
            }
        }
        // checkMoney also sets chargeMoney, which the channel requests send, so it must run before
        // toShowPayChannelDialog.
        if (!checkMoney()) {
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("请输入正确的充值金额!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return;
        }
        toShowPayChannelDialog();
    }

    private boolean checkMoney() {
        // Accepts a whole part with no leading zero, or a single 0, and at most two decimals.
        // Examples: "12.5" and "0.01" pass, while "012", "1.005" and "" fail. Because at most two
        // decimals pass, the value times 100 below is whole and longValue drops nothing.
        if (!Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$").matcher(money).matches()) {
            return false;
        }
        chargeMoney = new BigDecimal(money).multiply(new BigDecimal(100)).longValue();
        // "0" and "0.00" pass the pattern but give 0 here, so they are rejected too.
        return chargeMoney > 0;
    }

    /**
     * Asks the server to create a WeChat recharge order for chargeMoney. The loading dialog stays
     * up until either callback runs.
     */
    private void toConfirmWechatPay() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId",UserUtil.getId(activity));
        params.put("token",UserUtil.getToken(activity));
        params.put("userName",UserUtil.getNickname(activity));
        params.put("userMobile",UserUtil.getMobile(activity));
        params.put("money", chargeMoney);
        // payType is the only parameter that differs from the request in toConfirmAlipay.
        params.put("payType",PayType.WeiXin.getValue());
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpRequest httpRequest = HttpRequest.createPost("/api/recharge/add", new RequestParams(params));
        HttpUtil.post(activity,httpRequest, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                // Dismissed first in both callbacks, so the spinner ends whatever the outcome.
                loadingDialog.dismiss();
                JSONObject response = (JSONObject) result;
                // The same data object supplies the WeChatPay fields and the trade number with its
                // signature. They are stored before toWxPay, so they are in place when the
                // WeChatPayEvent arrives.
                JSONObject data = response.getJSONObject("data");
                WeChatPay weChatPay = JSONObject.toJavaObject(data, WeChatPay.class);
                outTradeNo = data.getString("outTradeNo");
                outTradeNoSign = data.getString("outTradeNoSign");
                toWxPay(weChatPay);
            }

            @Override
            public void onFailure(HttpException e) {
                loadingDialog.dismiss();
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage("充值失败,请稍候重试!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }));
    }

    /**
     * Copies the server-signed order fields one to one into a PayReq and hands it to the WeChat
     * app. The result does not come back here; it arrives as a WeChatPayEvent.
     */
    private void toWxPay(WeChatPay weChatPay) {
        PayReq req = new PayReq();
        req.appId = weChatPay.getAppid();
        req.partnerId = weChatPay.getPartnerid();
        req.prepayId = weChatPay.getPrepayid();
        req.packageValue = weChatPay.getPackagename();
        req.nonceStr = weChatPay.getNoncestr();
        req.timeStamp = weChatPay.getTimestamp();
        req.sign = weChatPay.getSign();
        wxApi.sendReq(req);
    }

    /**
     * Required by IWXAPIEventHandler; requests and responses delivered through handleIntent are
     * not acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so dialogs can be shown directly. Only ERR_OK
     * commits. ERR_COMM and ERR_USER_CANCEL show alerts, and any other status passes with no
     * message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WeChatPayEvent event) {
        if (event.status == BaseResp.ErrCode.ERR_OK) {
            toCommitWeChatPayResult();
        } else if (event.status == BaseResp.ErrCode.ERR_COMM) {
            new AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("支付失败!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        } else if (event.status == BaseResp.ErrCode.ERR_USER_CANCEL) {
            new AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("操作已取消!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    /**
     * Same request as the WeChat path except for payType. Here "data" is read as a plain string
     * and passed unchanged to the Alipay SDK as order info.
     */
    private void toConfirmAlipay() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId",UserUtil.getId(activity));
        params.put("token",UserUtil.getToken(activity));
        params.put("userName",UserUtil.getNickname(activity));
        params.put("userMobile",UserUtil.getMobile(activity));
        params.put("money", chargeMoney);
        params.put("payType",PayType.Alipay.getValue());
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpRequest httpRequest = HttpRequest.createPost("/api/recharge/add", new RequestParams(params));
        HttpUtil.post(activity,httpRequest, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();
                JSONObject response = (JSONObject) result;
                String data = response.getString("data");
                toAlipay(data);
            }

            @Override
            public void onFailure(HttpException e) {
                loadingDialog.dismiss();
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage("充值失败,请稍候重试!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }));
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map returns
     * to the main thread through mHandler.
     */
    private void toAlipay(final String orderInfo) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Sends the raw Alipay "result" string to the commit endpoint. On success, pressing the
     * alert's button reloads the balance; on failure, the exception message is shown.
     */
    private void toCommitAlipayResult(String result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId",UserUtil.getId(activity));
        params.put("token",UserUtil.getToken(activity));
        params.put("alipayResult", result);
        params.put("payType",PayType.Alipay.getValue());
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpRequest httpRequest = HttpRequest.createPost("/api/recharge/commit/sync", new RequestParams(params));
        HttpUtil.post(activity,httpRequest, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage("充值成功!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The balance refreshes only when this button is pressed, not when
                                // the alert is dismissed another way.
                                toLoadBalance();
                            }
                        }).show();
            }

            @Override
            public void onFailure(HttpException e) {
                loadingDialog.dismiss();
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage(e.getMessage())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }));
    }

    /**
     * Commits a WeChat payment using the trade number and signature stored from the order reply,
     * not anything carried by the event. It uses the same endpoint as the Alipay commit, with a
     * different payType.
     */
    private void toCommitWeChatPayResult() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId",UserUtil.getId(activity));
        params.put("token",UserUtil.getToken(activity));
        params.put("outTradeNo", outTradeNo);
        params.put("outTradeNoSign", outTradeNoSign);
        params.put("payType",PayType.WeiXin.getValue());
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpRequest httpRequest = HttpRequest.createPost("/api/recharge/commit/sync", new RequestParams(params));
        HttpUtil.post(httpRequest, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage("充值成功!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                toLoadBalance();
                            }
                        }).show();
            }

            @Override
            public void onFailure(HttpException e) {
                loadingDialog.dismiss();
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage(e.getMessage())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }));
    }

    /**
     * Fetches the balance with no loading dialog. Failures show the exception message in an alert.
     */
    private void toLoadBalance() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId",UserUtil.getId(activity));
        params.put("token",UserUtil.getToken(activity));
        HttpRequest httpRequest = HttpRequest.createPost("/api/balance/find", new RequestParams(params));
        HttpUtil.post(activity,httpRequest, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;
                Long balance = response.getLongValue("data");
                // The balance arrives in fen and is shown in yuan. Example: 123456 becomes 1234.56
                // and is shown as "1,234.56". A missing "data" counts as 0.
                BigDecimal balanceBigDecimal = new BigDecimal(balance).divide(new BigDecimal(100));
                // Dividing by 100 always gives a finite decimal, so the divide above needs no
                // rounding mode. This pattern always shows two decimals and groups thousands.
                DecimalFormat df = new DecimalFormat("#,##0.00");
                balanceTxt.setText(df.format(balanceBigDecimal));
            }

            @Override
            public void onFailure(HttpException e) {
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage(e.getMessage())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }));
    }

    /**
     * Builds the channel dialog on the first call only. Every call then clears the choice and both
     * check marks, so a choice from an earlier attempt never carries over.
     */
    private void toShowPayChannelDialog() {
        if (dialog == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_channel, null);
            ViewHolder holder = new ViewHolder(view);
            alipayImgView = view.findViewById(R.id.img_alipay);
            wechatPayImgView = view.findViewById(R.id.img_wx_pay);
            dialog = DialogPlus.newDialog(activity)
                    .setContentHolder(holder)
                    .setGravity(Gravity.BOTTOM)
                    .setOverlayBackgroundResource(R.color.transblack)
                    .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .create();
        }
        payChannel = 0;
        alipayImgView.setImageResource(R.mipmap.cart_status_uncheck);
        wechatPayImgView.setImageResource(R.mipmap.cart_status_uncheck);
        dialog.show();
    }


    /**
     * Only dismisses the dialog. payChannel keeps its value until the next open resets it, and
     * chargeMoney keeps its value until the next check.
     */
    public void toClosePayChannelDialog(View view) {
        dialog.dismiss();
    }

    /**
     * Marks WeChat and clears the Alipay mark. Nothing is sent until toConfirmPayChannel runs.
     */
    public void toWechatPayChannel(View view) {
        payChannel = 1;
        wechatPayImgView.setImageResource(R.mipmap.cart_status_checked);
        alipayImgView.setImageResource(R.mipmap.cart_status_uncheck);
    }

    /**
     * Marks Alipay and clears the WeChat mark, the mirror of toWechatPayChannel.
     */
    public void toAliPayChannel(View view) {
        payChannel = 2;
        alipayImgView.setImageResource(R.mipmap.cart_status_checked);
        wechatPayImgView.setImageResource(R.mipmap.cart_status_uncheck);
    }

    /**
     * With no channel chosen, the dialog stays open after the toast. Otherwise the chosen
     * channel's request starts and the dialog closes without waiting for it.
     */
    public void toConfirmPayChannel(View view) {
        if (payChannel == 0) {
            Toast.makeText(activity, "请先选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        } else if (payChannel == 1) {
            toConfirmWechatPay();
        } else if (payChannel == 2) {
            toConfirmAlipay();
        }
        dialog.dismiss();
    }

}
