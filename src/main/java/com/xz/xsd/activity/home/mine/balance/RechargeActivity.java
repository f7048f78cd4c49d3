/*
 * Runs a balance top-up: the user picks a preset or typed amount, which is validated and turned
 * into cents, then chooses WeChat Pay or Alipay in a bottom sheet; the server creates a recharge
 * order, that payment SDK takes it, and a successful SDK result is reported to the server's sync
 * commit endpoint. The fields money, chargeMoney and payChannel carry the choice from toConfirm
 * through checkMoney and toConfirmPayChannel into the order request. WeChat results return as
 * WeChatPayEvent over EventBus and need outTradeNo and outTradeNoSign kept from the order
 * response; Alipay results return from a worker thread through mHandler.
 */
package com.xz.xsd.activity.home.mine.balance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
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
import com.xz.xsd.activity.home.mine.ChargeHistoryActivity;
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
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in initWeChatPay and used by toWxPay to hand the pay request to WeChat.
     */
    private IWXAPI wxApi;

    /**
     * Set as msg.what on the message that the Alipay worker thread posts to mHandler.
     */
    private int SDK_PAY_FLAG = 100;
    /**
     * 其它的充值采用输入框的方式进行充值
     */
    private TextView otherMoneyTxt;
    /**
     * 这个View采用修改ViewGroup的visibility进行隐藏和显示
     */
    private LinearLayout confirmLyout;

    /**
     * Shows the typed amount. Only the text watcher and toShowOtherMoney write it; choosing a
     * preset leaves it unchanged.
     */
    private TextView chargeMoneyTxt;

    private EditText otherMoneyEt;

    /**
     * The four preset buttons. Each selection first resets all of them, plus otherMoneyTxt, to the
     * unselected orange-border style.
     */
    private TextView[] rechargeTxtArr;

    /**
     * Amount in yuan as text, taken from a preset's tag or from the typed field. It starts null,
     * and in preset mode toConfirm treats null or blank as nothing chosen.
     */
    private String money;
    /**
     *充值的金额，单位为(分)
     */
    private Long chargeMoney;

    private LoadingDialog loadingDialog;

    /**
     * The pay-channel bottom sheet, built on first use in toShowPayChannelDialog and reused
     * afterwards together with the two check icons.
     */
    private DialogPlus dialog;

    private ImageView alipayImgView, wechatPayImgView;

    /**
     * Kept with outTradeNoSign from the WeChat order response and sent back by
     * toCommitWeChatPayResult; the Alipay path does not set either.
     */
    private String outTradeNo;

    private String outTradeNoSign;

    /**
     * 0代表没有选支付渠道
     * 1代表选中微信
     * 2代表选中支付宝
     */
    private int payChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initViews();
        // handleIntent gives the launching intent to the SDK with this screen as handler. Because
        // onResp and onReq are empty, WeChat pay results reach this screen only through the
        // WeChatPayEvent subscriber.
        initWeChatPay();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters so a screen left earlier does not commit its recharge again on a later WeChat Pay result.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this,getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initWeChatPay(){
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(),this);
    }

    private void initViews(){
        otherMoneyTxt = findViewById(R.id.txt_money_other);
        confirmLyout = findViewById(R.id.lyout_confirm);
        chargeMoneyTxt = findViewById(R.id.txt_charge_money);
        otherMoneyEt = findViewById(R.id.et_other_money);
        rechargeTxtArr = new TextView[4];
        rechargeTxtArr[0] = findViewById(R.id.txt_money_1k);
        rechargeTxtArr[1] = findViewById(R.id.txt_money_2k);
        rechargeTxtArr[2] = findViewById(R.id.txt_money_5k);
        rechargeTxtArr[3] = findViewById(R.id.txt_money_1w);
        // Mirrors the typed amount in the summary, rounded half up to two places, e.g. "12.345"
        // shows "￥12.35"; a blank field or text that is no number, such as ".", shows "￥0.00".
        otherMoneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Only the summary text changes here; money is read from the field later, in
            // toConfirm.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(StringUtils.isBlank(s.toString())){
                    chargeMoneyTxt.setText("￥0.00");
                }else{
                    try {
                        chargeMoneyTxt.setText("￥"+new BigDecimal(s.toString()).setScale(2,RoundingMode.HALF_UP));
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

    public void toChargeHistory(View v){
        Intent intent = new Intent(this, ChargeHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * Click handler for a preset. It hides the typed-amount area, which switches toConfirm to
     * preset mode, then highlights the tapped view and takes the amount from its tag. The view
     * must be a TextView and its tag a String, or the casts throw. A view with no tag leaves money
     * null, which toConfirm rejects.
     */
    public void toSetRechargeMoney(View v){
        for(TextView textView : rechargeTxtArr){
            textView.setBackgroundResource(R.drawable.shape_radius_border_6_orange);
            textView.setTextColor(activity.getResources().getColor(R.color.orange));
        }
        otherMoneyTxt.setBackgroundResource(R.drawable.shape_radius_border_6_orange);
        otherMoneyTxt.setTextColor(activity.getResources().getColor(R.color.orange));
        confirmLyout.setVisibility(View.GONE);
        v.setBackgroundResource(R.drawable.shape_radius_border_6_orange_bg_orange);
        ((TextView)v).setTextColor(activity.getResources().getColor(R.color.white));
        money = (String)v.getTag();
    }

    /**
     * Switches to typed mode. It clears the field and money so an earlier preset is not reused,
     * and shows the area whose visibility toConfirm checks.
     */
    public void toShowOtherMoney(View v){
        for(TextView textView : rechargeTxtArr){
            textView.setBackgroundResource(R.drawable.shape_radius_border_6_orange);
            textView.setTextColor(activity.getResources().getColor(R.color.orange));
        }
        otherMoneyTxt.setBackgroundResource(R.drawable.shape_radius_border_6_orange_bg_orange);
        otherMoneyTxt.setTextColor(activity.getResources().getColor(R.color.white));
        otherMoneyEt.setText("");
        chargeMoneyTxt.setText("￥0.00");
        money = "";
        confirmLyout.setVisibility(View.VISIBLE);
    }

    public void toConfirm(View v){
        // The visibility of confirmLyout is the mode flag. In typed mode an empty field skips the
        // blank check below and fails checkMoney instead, so the user sees the wrong-amount alert
        // rather than the choose-amount one.
        if(confirmLyout.getVisibility() == View.VISIBLE){
            money = otherMoneyEt.getText().toString();
        }else{
            if(StringUtils.isBlank(money)){
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("请选择要充值的金额!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                return;
            }
        }

        if(!checkMoney()){
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("请输入正确的充值金额!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return;
        }
        // The pay-channel sheet opens only after chargeMoney holds a positive cent value.
        toShowPayChannelDialog();
    }

    /**
     * Accepts an integer part without leading zeros, or a single 0, with an optional dot and at
     * most two digits after it, then stores yuan times 100 in chargeMoney. Examples: "12.5" gives
     * 1250 and passes, and "12." matches and gives 1200. "012", "1.234" and "" fail the pattern.
     * "0.00" matches but gives 0 and fails. With at most two decimals the product has no fraction,
     * so longValue drops nothing there.
     */
    private boolean checkMoney(){
        Pattern pattern = Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$");
        Matcher matcher = pattern.matcher(money);
        boolean result = matcher.matches();
        if(!result){
            return false;
        }else{
            chargeMoney = new BigDecimal(money).multiply(new BigDecimal(100)).longValue();
        }
        // Rejects zero amounts such as "0" or "0.0". chargeMoney keeps that 0 even though false is
        // returned.
        if(chargeMoney > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Creates a WeChat recharge order for chargeMoney cents, sending the user's id, token,
     * nickname and mobile. The response data holds the SDK parameters plus outTradeNo and
     * outTradeNoSign, which must be kept for the commit after payment.
     */
    private void toConfirmWechatPay(){
        Map<String, Object> map = new HashMap<>();
        map.put("userId", UserUtil.getId(activity));
        map.put("token", UserUtil.getToken(activity));
        map.put("userName", UserUtil.getNickname(activity));
        map.put("userMobile", UserUtil.getMobile(activity));
        map.put("money", chargeMoney);
        map.put("payType",PayType.WeiXin.getValue());
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        HttpUtil.post(activity,loadingDialog,
                HttpRequest.createPost("/api/recharge/add", new RequestParams(map)),new HttpResultHandle(
                        new HttpResultListener() {
                            @Override
                            public void onSuccess(Object response) {
                                loadingDialog.dismiss();
                                // The response is cast to a fastjson JSONObject, and its data
                                // object is mapped onto WeChatPay by field name before the two
                                // order keys are read from it.
                                JSONObject jsonObject = ((JSONObject)response).getJSONObject("data");
                                WeChatPay weChatPay = JSONObject.toJavaObject(jsonObject, WeChatPay.class);
                                outTradeNo = jsonObject.getString("outTradeNo");
                                outTradeNoSign = jsonObject.getString("outTradeNoSign");
                                toWxPay(weChatPay);
                            }
                            @Override
                            public void onFailure(HttpException exception) {
                                loadingDialog.dismiss();
                                new AlertDialog.Builder(activity)
                                        .setTitle("温馨提示")
                                        .setMessage("充值失败,请稍候重试!")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            }
                        }
                ));
    }

    /**
     * Copies the server-supplied parameters into a PayReq and sends it. The outcome does not
     * return here; it arrives later as a WeChatPayEvent.
     */
    private void toWxPay(WeChatPay weChatPay){
        PayReq request = new PayReq();
        request.appId = weChatPay.getAppid();
        request.partnerId = weChatPay.getPartnerid();
        request.prepayId= weChatPay.getPrepayid();
        request.packageValue = weChatPay.getPackagename();
        request.nonceStr= weChatPay.getNoncestr();
        request.timeStamp= weChatPay.getTimestamp();
        request.sign= weChatPay.getSign();

        wxApi.sendReq(request);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the dialogs can be shown directly.
     * Success commits the result, ERR_COMM and user cancel each show an alert, and any other
     * status code shows nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WeChatPayEvent weChatPayEvent){
        if(weChatPayEvent.status == BaseResp.ErrCode.ERR_OK){
            toCommitWeChatPayResult();
        }else if(weChatPayEvent.status == BaseResp.ErrCode.ERR_COMM){
            new AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("支付失败!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }else if(weChatPayEvent.status == BaseResp.ErrCode.ERR_USER_CANCEL){
            new AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("操作已取消!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

    /**
     * Sends the same order request with the Alipay pay type. Here the data field is a plain order
     * string passed to toAlipay, and no trade number is kept, because the later commit sends the
     * SDK's own result string.
     */
    private void toConfirmAlipay(){
        Map<String, Object> map = new HashMap<>();
        map.put("userId", UserUtil.getId(activity));
        map.put("token", UserUtil.getToken(activity));
        map.put("userName", UserUtil.getNickname(activity));
        map.put("userMobile", UserUtil.getMobile(activity));
        map.put("money", chargeMoney);
        map.put("payType",PayType.Alipay.getValue());
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        HttpUtil.post(activity,loadingDialog, HttpRequest.createPost("/api/recharge/add", new RequestParams(map)),new HttpResultHandle(
                        new HttpResultListener() {
                            @Override
                            public void onSuccess(Object response) {
                                loadingDialog.dismiss();
                                String orderStr = ((JSONObject)response).getString("data");
                                toAlipay(orderStr);
                            }
                            @Override
                            public void onFailure(HttpException exception) {
                                loadingDialog.dismiss();
                                new AlertDialog.Builder(activity)
                                        .setTitle("温馨提示")
                                        .setMessage("充值失败,请稍候重试!")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            }
                        }
                ));
    }

    /**
     * PayTask.payV2 blocks until the payment ends, so it runs on a new thread. The result map goes
     * to mHandler, which handles it on the main thread, where dialogs may be shown.
     */
    private void toAlipay(final String orderInfo){
        Runnable payRunnable = new Runnable() {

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

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created by the no-argument Handler constructor while the activity is constructed on the main
     * thread, so it is bound to the main looper and its callbacks may touch the UI.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            Map<String, String> resultMap = (Map<String, String>) msg.obj;
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultStatus = resultMap.get("resultStatus");
            // Only resultStatus "9000" leads to the server commit with the SDK's result string.
            // Any other status shows the SDK's memo text, and nothing is sent.
            if (TextUtils.equals(resultStatus, "9000")) {
                toCommitAlipayResult(resultMap.get("result"));
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage(resultMap.get("memo"))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        }
    };

    /**
     * Reports the raw Alipay result string to the sync commit endpoint. Success and failure each
     * end in an alert, and failure shows the exception message.
     */
    private void toCommitAlipayResult(String result){
        Map<String, Object> map = new HashMap<>();
        map.put("userId", UserUtil.getId(activity));
        map.put("token", UserUtil.getToken(activity));
        map.put("alipayResult", result);
        map.put("payType", PayType.Alipay.getValue());
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        HttpUtil.post(activity,loadingDialog,
                HttpRequest.createPost("/api/recharge/commit/sync", new RequestParams(map)),new HttpResultHandle(
                        new HttpResultListener() {
                            @Override
                            public void onSuccess(Object response) {
                                loadingDialog.dismiss();
                                new AlertDialog.Builder(activity)
                                        .setTitle("温馨提示")
                                        .setMessage("充值成功!")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            }
                            @Override
                            public void onFailure(HttpException exception) {
                                loadingDialog.dismiss();
                                new AlertDialog.Builder(activity)
                                        .setTitle("温馨提示")
                                        .setMessage(exception.getMessage())
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            }
                        }
                ));
    }

    /**
     * Reports the WeChat payment using the outTradeNo and outTradeNoSign saved in
     * toConfirmWechatPay, so that call's success must have come first.
     */
    private void toCommitWeChatPayResult(){
        Map<String, Object> map = new HashMap<>();
        map.put("userId", UserUtil.getId(activity));
        map.put("token", UserUtil.getToken(activity));
        map.put("outTradeNo", outTradeNo);
        map.put("outTradeNoSign", outTradeNoSign);
        map.put("payType", PayType.WeiXin.getValue());
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        // This post uses the overload without activity and dialog arguments, so the dialog is
        // closed only by the listener below.
        HttpUtil.post(
                HttpRequest.createPost("/api/recharge/commit/sync", new RequestParams(map)),new HttpResultHandle(
                        new HttpResultListener() {
                            @Override
                            public void onSuccess(Object response) {
                                loadingDialog.dismiss();
                                new AlertDialog.Builder(activity)
                                        .setTitle("温馨提示")
                                        .setMessage("充值成功!")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            }
                            @Override
                            public void onFailure(HttpException exception) {
                                loadingDialog.dismiss();
                                new AlertDialog.Builder(activity)
                                        .setTitle("温馨提示")
                                        .setMessage(exception.getMessage())
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            }
                        }
                ));
    }

    /**
     * Builds the sheet once. Each opening resets payChannel and both icons to unchecked, so a
     * choice from an earlier opening is not carried over.
     */
    private void toShowPayChannelDialog(){
        if(dialog==null){
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_channel, null);
            ViewHolder viewHolder = new ViewHolder(view);
            alipayImgView = view.findViewById(R.id.img_alipay);
            wechatPayImgView = view.findViewById(R.id.img_wx_pay);
            dialog = DialogPlus.newDialog(activity)
                    .setContentHolder(viewHolder)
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

    public void toClosePayChannelDialog(View v){
        dialog.dismiss();
    }

    public void toWechatPayChannel(View v){
        payChannel = 1;
        wechatPayImgView.setImageResource(R.mipmap.cart_status_checked);
        alipayImgView.setImageResource(R.mipmap.cart_status_uncheck);
    }

    public void toAliPayChannel(View v){
        payChannel = 2;
        alipayImgView.setImageResource(R.mipmap.cart_status_checked);
        wechatPayImgView.setImageResource(R.mipmap.cart_status_uncheck);
    }

    /**
     * With no channel chosen, the return skips dismiss and the sheet stays open. Otherwise the
     * order request starts and the sheet closes at once, before the server answers.
     */
    public void toConfirmPayChannel(View v){
        if(payChannel == 0){
            Toast.makeText(activity,"请先选择支付方式",Toast.LENGTH_SHORT).show();
            return;
        }else if(payChannel ==1){
            toConfirmWechatPay();
        }else if(payChannel==2){
            toConfirmAlipay();
        }
        dialog.dismiss();
    }

    /**
     * Empty, as is onReq; the subscriber onEventMainThread handles WeChat pay results.
     */
    @Override
    public void onResp(BaseResp resp) {

    }

    @Override
    public void onReq(BaseReq req) {

    }
}
