/*
 * Shows an order passed in through Intent extras and pays for it with one of three channels:
 * account balance, WeChat or Alipay. onCreate fills the views from the extras, creates the WeChat
 * API handle and loads the balance. The user then picks a channel with toChoosePayChannel, which
 * stores payType, and toConfirmPay dispatches on it. The outcome of the balance password screen
 * comes back as a PayPasswordCheckedEvent, the WeChat result as a WeChatPayEvent, and the Alipay
 * result from a worker thread through mHandler. Every server call sends userId and token and
 * reuses the single loadingDialog field, and both SDK channels end with a call to
 * /api/order/commit/sync.
 */
package com.xz.xsd.activity.home.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jaeger.library.StatusBarUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.activity.home.mine.PayPasswordSettingActivity;
import com.xz.xsd.common.Bean.order.WeChatPay;
import com.xz.xsd.common.enums.LoadType;
import com.xz.xsd.common.events.LoadDataEvent;
import com.xz.xsd.common.events.PayPasswordCheckedEvent;
import com.xz.xsd.common.events.WeChatPayEvent;
import com.xz.xsd.common.utils.AmountUnit;
import com.xz.xsd.common.utils.L;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <li>描述:订单确认界面
 */
public class OrderConfirmActivity extends BaseActivity implements IWXAPIEventHandler {
    //明星Id 会话中直接复制上个界面的
    private Long starId;
    //业务订单Id
    private String orderId;
    //外部订单号
    private String outTradeNo;
    //服务分类
    private Integer serviceCategory;
    //支付渠道 1:余额;2:微信;3:支付宝
    private String payType;

    private TextView outTradeNoTxt;
    private TextView createTimeTxt;
    private TextView xqxmTxt;
    private TextView serviceFeeTxt;
    private TextView payMoneyTxt;
    //需求
    private EditText requireEt;
    private TextView clasifyTxt;
    //支付总额
    private Long paymentAmount;

    private ImageView avatarImgView;
    private TextView nameTxt;
    /**
     * Stays null until the first /api/balance/find succeeds, and toBalancePay treats null as
     * "balance unknown". It is compared directly with paymentAmount, so both hold the same integer
     * unit.
     */
    private Long balanceAmount;
    private TextView balanceTxt;

    private ImageView payBalanceImgView;
    private ImageView payWxImgView;
    private ImageView payAlipayImgView;

    /**
     * Holds three tag slots, paired by index with tagTxtArray; initViews shows or hides both
     * members of a pair together.
     */
    private ImageView tagIconImgArray[];
    private TextView tagTxtArray[];
    /**
     * Created in initWeChatPay before any intent is handed to it; onNewIntent and toWxPay both
     * depend on it being non-null.
     */
    private IWXAPI wxApi;
    /**
     * Each request replaces this one field with a new dialog, so every callback dismisses
     * whichever dialog was created most recently.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set as msg.what on the Alipay result message; mHandler does not read it.
     */
    private int SDK_PAY_FLAG = 100;
    /**
     * Holds the password from the most recent PayPasswordCheckedEvent, so a retry in
     * toBalancePayConfirm sends the same value again.
     */
    private String payPassword;


    /**
     * setContentView must run before initViews, because initViews looks up views and fills them
     * from the extras. The balance request starts before EventBus registration; EventBus does not
     * deliver plain events posted before registration to this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_confirm);

        // Missing extras fall back to 0 here and for serviceCategory.
        starId = getIntent().getLongExtra("starId",0);

        serviceCategory = getIntent().getIntExtra("serviceCategory",0);

        //初始化控件
        initViews();

        initWeChatPay();

        //首次加载余额
        toLoadBalance();

        // Registration lets the WeChatPayEvent and PayPasswordCheckedEvent subscribers below
        // receive results while this screen exists.
        EventBus.getDefault().register(this);

        //更新个人购物车
        LoadDataEvent loadDataEvent = new LoadDataEvent();
        loadDataEvent.loadType = LoadType.CART_LIST;
        EventBus.getDefault().post(loadDataEvent);

    }

    /**
     * Unregisters so a screen left earlier does not pay its order on a later password check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



    @Override
    protected void setStatusBar() {
        // Colour and light mode are applied first and transparency last, so the transparent
        // setting is the one that stays on the bar.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent. handleIntent then lets the
        // WeChat SDK dispatch to onReq or onResp if the intent carries a WeChat callback.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


    private void initViews(){
        outTradeNoTxt = findViewById(R.id.txt_out_trade_no);
        createTimeTxt = findViewById(R.id.txt_create_time);
        xqxmTxt = findViewById(R.id.txt_xqxm);
        serviceFeeTxt = findViewById(R.id.txt_service_fee);
        payMoneyTxt = findViewById(R.id.txt_pay_money);
        clasifyTxt = findViewById(R.id.txt_classify);
        avatarImgView = findViewById(R.id.img_avatar);
        nameTxt = findViewById(R.id.txt_name);

        payBalanceImgView = findViewById(R.id.img_balance_pay);
        payWxImgView = findViewById(R.id.img_wx_pay);
        payAlipayImgView = findViewById(R.id.img_alipay);

        tagIconImgArray = new ImageView[3];
        tagIconImgArray[0] = findViewById(R.id.img_tag_1);
        tagIconImgArray[1] = findViewById(R.id.img_tag_2);
        tagIconImgArray[2] = findViewById(R.id.img_tag_3);

        tagTxtArray = new TextView[3];
        tagTxtArray[0] = findViewById(R.id.txt_tag_1);
        tagTxtArray[1] = findViewById(R.id.txt_tag_2);
        tagTxtArray[2] = findViewById(R.id.txt_tag_3);



        // orderId and outTradeNo are kept in fields because every pay and commit request sends
        // them. The other extras are used only for display.
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        outTradeNo = intent.getStringExtra("outTradeNo");

        String categoryName = intent.getStringExtra("categoryName");
        String createTimeStr = intent.getStringExtra("createTimeStr");

        String starServiceName = intent.getStringExtra("starServiceName");
        // Prices arrive as whole numbers in hundredths, and a missing extra becomes 0.
        Long starServicePrice = intent.getLongExtra("starServicePrice",0);
        Long starServiceFee = intent.getLongExtra("starServiceFee",0);
        paymentAmount = intent.getLongExtra("paymentAmount",0);


        outTradeNoTxt.setText(outTradeNo);
        createTimeTxt.setText(createTimeStr);
        xqxmTxt.setText(starServiceName);
        // Dividing by 100 turns the stored integer into a currency amount. For example, a fee of
        // 1999 gives 19.99 and is shown as "￥19.99".
        BigDecimal serviceFeeDecimal = new BigDecimal(starServiceFee)
                .divide(new BigDecimal(100));

        // An integer divided by 100 never has more than two decimals, so setScale(2) only pads and
        // cannot throw. For example, 2000 divides to 20 and is shown as "￥20.00".
        serviceFeeTxt.setText("￥"+serviceFeeDecimal.setScale(2));

        // paymentAmount stays in the field and is also the limit that toBalancePay checks the
        // balance against.
        BigDecimal paymentAmountDecimal = new BigDecimal(paymentAmount)
                .divide(new BigDecimal(100));

        payMoneyTxt.setText("￥"+paymentAmountDecimal.setScale(2));

        //需求初始化
        requireEt = findViewById(R.id.et_require);

        clasifyTxt.setText(categoryName);

        String starAvatar = intent.getStringExtra("starAvatar");
        Picasso.get().load(starAvatar).into(avatarImgView);

        String starName = intent.getStringExtra("starName");
        nameTxt.setText(starName);

        String starTags = intent.getStringExtra("starTags");
        // The default empty array keeps the loop below safe when starTags is null or blank; in
        // that case all three tags are hidden.
        String tagArray[] = new String[]{};

        if(StringUtils.isNotBlank(starTags)){
            // String.split drops trailing empty pieces, so "a;b;" gives two tags. An empty middle
            // piece, as in "a;;b", still takes a visible slot.
            tagArray = starTags.split(";");
        }

        // There are always exactly three slots. For example, "x;y" shows slots 0 and 1 and hides
        // slot 2, and "a;b;c;d" shows only a, b and c.
        for(int i = 0;i<3;i++){
            if(i<tagArray.length){
                tagTxtArray[i].setVisibility(View.VISIBLE);
                tagIconImgArray[i].setVisibility(View.VISIBLE);
                tagTxtArray[i].setText(tagArray[i]);
            }else{
                tagTxtArray[i].setVisibility(View.GONE);
                tagIconImgArray[i].setVisibility(View.GONE);
            }
        }



        balanceTxt = findViewById(R.id.txt_balance);


    }

    private void initWeChatPay() {
        // The final false disables the SDK's signature check when the API handle is created.
        wxApi = WXAPIFactory.createWXAPI(OrderConfirmActivity.this, "YOUR_WECHAT_APP_ID", false);
        // The launch intent is passed to the SDK in the same way onNewIntent passes later intents.
        wxApi.handleIntent(getIntent(), this);
    }

    /**
     * Takes a View as an onClick handler would. The view's tag must be a String; "1", "2" and "3"
     * select balance, WeChat and Alipay.
     */
    public void toChoosePayChannel(View v){
        payType = (String) v.getTag();

        // All three marks are reset before one is set, so at most one channel appears checked.
        payBalanceImgView.setImageResource(R.mipmap.cart_status_uncheck);
        payWxImgView.setImageResource(R.mipmap.cart_status_uncheck);
        payAlipayImgView.setImageResource(R.mipmap.cart_status_uncheck);



        int payIndex = -1;

        // A null tag makes this String switch throw a NullPointerException.
        switch (payType){
            case "1": payIndex = 0;break;
            case "2": payIndex = 1;break;
            case "3": payIndex = 2;break;
            default:payIndex = -1;
        }

        // An unknown tag gives -1 and matches no case, so every mark stays unchecked while payType
        // still holds that tag.
        switch (payIndex){

            case 0: payBalanceImgView.setImageResource(R.mipmap.cart_status_checked);break;
            case 1: payWxImgView.setImageResource(R.mipmap.cart_status_checked);break;
            case 2: payAlipayImgView.setImageResource(R.mipmap.cart_status_checked);break;
        }
    }


    public void toConfirmPay(View v){
        // isBlank covers both null, before any channel is chosen, and whitespace-only values.
        if(StringUtils.isBlank(payType)){
            //尚未选择支付方式
            new AlertDialog.Builder(OrderConfirmActivity.this)
                    .setTitle("温馨提示")
                    .setMessage("请选择支付方式！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }else{

            // This uses the same tag-to-index mapping as toChoosePayChannel. The default branch
            // catches a payType that is set but is not "1" to "3".
            int payIndex = -1;

            switch (payType){
                case "1": payIndex = 0;break;
                case "2": payIndex = 1;break;
                case "3": payIndex = 2;break;
                default:payIndex = -1;
            }

            switch (payIndex){
                case 0: toBalancePay();break;
                case 1: toWxPay();break;
                case 2: toAlipay();break;
                default: new AlertDialog.Builder(OrderConfirmActivity.this)
                        .setTitle("温馨提示")
                        .setMessage("请选择支付方式！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        }
    }


    /**
     * Pays only after three checks pass: the balance is known, it covers the order, and a payment
     * password has been set.
     */
    private void toBalancePay() {

        // The dialog offers a reload, but the user has to press pay again after it succeeds; the
        // payment does not resume on its own.
        if(balanceAmount == null){
            //我的资产请求失败，尝试再次请求
            new AlertDialog.Builder(OrderConfirmActivity.this)
                    .setTitle("温馨提示")
                    .setMessage("资产查询失败，是否重新查询?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toLoadBalance();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }else if(balanceAmount<paymentAmount){
            // Reached when the balance is below the order total, for example a balance of 1500
            // against a paymentAmount of 2000. Equal amounts pass on to the password step.
            new AlertDialog.Builder(OrderConfirmActivity.this)
                    .setTitle("温馨提示")
                    .setMessage("余额不足，请先充值或选择其他支付方式!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }else{
            //检查支付密码是否设置
            String balancePayState = UserUtil.getBalancePayState(activity);
            // Only the exact value "1" counts as a password being set; null or any other value
            // shows this prompt.
            if (!"1".equals(balancePayState)) {
                new AlertDialog.Builder(OrderConfirmActivity.this)
                        .setTitle("温馨提示")
                        .setMessage("您还没有设置支付密码，是否立即设置?")
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opening the settings screen does not continue the payment; the
                                // user must confirm again afterwards.
                                Intent intent = new Intent(OrderConfirmActivity.this.activity, PayPasswordSettingActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                return;
            }
            //密码验证
            startActivity(new Intent(activity, OrderPayPasswordCheckActivity.class));
            // No payment happens here. The check screen started above reports back through the
            // PayPasswordCheckedEvent subscriber, which calls toBalancePayConfirm.
            return;
        }
    }





    /**
     * Sends the same /api/order/pay request as the other channels, with payType "2". The server's
     * reply supplies the parameters that the SDK request needs.
     */
    private void toWxPay() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("outTradeNo", outTradeNo);
        params.put("payType", payType);
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));

        String require = requireEt.getText().toString();
        // The requirement text from the edit box goes with every pay request but not with the
        // commit requests.
        params.put("info", require);

        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpUtil.post(
                HttpRequest.createPost("/api/order/pay", new RequestParams(params)),
                new HttpResultHandle(new HttpResultListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The reply must hold a "data" object; fastjson maps its fields onto
                        // WeChatPay by name.
                        com.alibaba.fastjson.JSONObject jsonData = ((com.alibaba.fastjson.JSONObject) obj).getJSONObject("data");
                        WeChatPay weChatPay = com.alibaba.fastjson.JSONObject.toJavaObject(jsonData, WeChatPay.class);
                        toWxPay(weChatPay);
                        // The dialog closes once the request has been handed to WeChat; the
                        // payment result comes later as a WeChatPayEvent.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e) {
                        new AlertDialog.Builder(OrderConfirmActivity.this.activity)
                                .setTitle("温馨提示")
                                .setMessage("支付失败,请稍候重试!")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                        loadingDialog.dismiss();
                    }
                })
        );
    }

    private void toWxPay(WeChatPay weChatPay) {
        // Copies each field of the server reply one-to-one into the SDK request. The server's sign
        // is passed on unchanged, so the fields must not be edited here.
        PayReq request = new PayReq();
        request.appId = weChatPay.getAppid();
        request.partnerId = weChatPay.getPartnerid();
        request.prepayId = weChatPay.getPrepayid();
        request.packageValue = weChatPay.getPackagename();
        request.nonceStr = weChatPay.getNoncestr();
        request.timeStamp = weChatPay.getTimestamp();
        request.sign = weChatPay.getSign();
        wxApi.sendReq(request);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WeChatPayEvent event) {
        // Only ERR_OK reports the payment to the server. A failure or a cancel shows just a toast,
        // and any other status code does nothing.
        if (event.status == BaseResp.ErrCode.ERR_OK) {
            // 支付成功
            toCommitWeChatPayResult();
        } else if (event.status == BaseResp.ErrCode.ERR_COMM) {
            // 支付失败
            Toast.makeText(OrderConfirmActivity.this, "支付失败!", Toast.LENGTH_SHORT).show();
        } else if (event.status == BaseResp.ErrCode.ERR_USER_CANCEL) {
            // 用户取消支付
            Toast.makeText(OrderConfirmActivity.this, "取消支付!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tells the server that the WeChat payment finished so it can update the order. This request
     * carries no SDK payload, unlike the Alipay commit.
     */
    private void toCommitWeChatPayResult() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));
        params.put("orderId", orderId);
        params.put("outTradeNo", outTradeNo);
        params.put("payType", payType);
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpUtil.post(
                HttpRequest.createPost("/api/order/commit/sync", new RequestParams(params)),
                new HttpResultHandle(new HttpResultListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        loadingDialog.dismiss();
                        new AlertDialog.Builder(OrderConfirmActivity.this.activity)
                                .setTitle("温馨提示")
                                .setMessage("支付成功!")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The screen closes only when the user acknowledges
                                        // success; on failure it stays open with the server's
                                        // message.
                                        OrderConfirmActivity.this.finish();
                                    }
                                })
                                .show();

                    }

                    @Override
                    public void onFailure(HttpException e) {
                        loadingDialog.dismiss();
                        new AlertDialog.Builder(OrderConfirmActivity.this.activity)
                                .setTitle("温馨提示")
                                .setMessage(e.getMessage())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                })
        );
    }

    /**
     * Built with no Looper argument during field initialization, so it binds to the main thread's
     * looper. That lets the Alipay worker thread hand results back for UI work.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message is treated as the result map from payV2, whatever its what value.
            Map<String, String> resultMap = (Map<String, String>) msg.obj;
            String resultStatus = resultMap.get("resultStatus");

            // Only resultStatus "9000" takes the success path. Every other status shows the SDK's
            // memo text.
            if ("9000".equals(resultStatus)) {
                // 支付成功
                String results = resultMap.get("result");
                // The raw result string is forwarded to the server unchanged in the commit
                // request.
                toCommitAlipayResult(results);

            } else {
                // 支付失败
                new AlertDialog.Builder(OrderConfirmActivity.this.activity)
                        .setTitle("温馨提示")
                        .setMessage(resultMap.get("memo"))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        }
    };

    /**
     * Same request as the WeChat path, but here payType is "3" and the reply is read as a plain
     * string.
     */
    private void toAlipay() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("outTradeNo", outTradeNo);
        params.put("payType", payType);
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));

        String require = requireEt.getText().toString();
        params.put("info", require);

        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpUtil.post(
                HttpRequest.createPost("/api/order/pay", new RequestParams(params)),
                new HttpResultHandle(new HttpResultListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        com.alibaba.fastjson.JSONObject jsonData = (com.alibaba.fastjson.JSONObject) obj;
                        // The "data" field is used as the complete order string handed to the
                        // Alipay SDK.
                        String orderInfo = jsonData.getString("data");
                        toAlipay(orderInfo);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e) {
                        new AlertDialog.Builder(OrderConfirmActivity.this.activity)
                                .setTitle("温馨提示")
                                .setMessage("支付失败,请稍候重试!")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                        loadingDialog.dismiss();
                    }
                })
        );
    }

    private void toAlipay(final String orderInfo) {

        // payV2 blocks until the Alipay flow returns, so it runs on its own new thread instead of
        // the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderConfirmActivity.this.activity);
                // The true argument asks the SDK to show its own loading indicator while it works.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map crosses back to the main thread through mHandler.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Reports a successful Alipay payment together with the SDK's result string. It mirrors
     * toCommitWeChatPayResult apart from the alipayResult field.
     */
    private void toCommitAlipayResult(String alipayResult) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));
        params.put("alipayResult", alipayResult);
        params.put("orderId", orderId);
        params.put("outTradeNo", outTradeNo);
        params.put("payType", payType);
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpUtil.post(
                HttpRequest.createPost("/api/order/commit/sync", new RequestParams(params)),
                new HttpResultHandle(new HttpResultListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        loadingDialog.dismiss();
                        new AlertDialog.Builder(OrderConfirmActivity.this.activity)
                                .setTitle("温馨提示")
                                .setMessage("支付成功!")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        OrderConfirmActivity.this.finish();
                                    }
                                })
                                .show();

                    }

                    @Override
                    public void onFailure(HttpException e) {
                        loadingDialog.dismiss();
                        new AlertDialog.Builder(OrderConfirmActivity.this.activity)
                                .setTitle("温馨提示")
                                .setMessage(e.getMessage())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                })
        );
    }


    /**
     * 余额资产查询
     */
    public void toLoadBalance(){
        // Called from onCreate, from the reload prompt in toBalancePay and from its own retry
        // button. Each call creates a fresh loading dialog.
        HashMap<String, Object> params = new HashMap();
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));
        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpUtil.post(
                HttpRequest.createPost("/api/balance/find", new RequestParams(params)),
                new HttpResultHandle(new HttpResultListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        loadingDialog.dismiss();
                        com.alibaba.fastjson.JSONObject data = (com.alibaba.fastjson.JSONObject) obj;
                        // fastjson's getLongValue returns 0 when "data" is absent, so
                        // balanceAmount is never left null after a successful reply.
                        balanceAmount = data.getLongValue("data");
                        balanceTxt.setText(AmountUnit.fenToYuan(balanceAmount) + "元");

                    }

                    @Override
                    public void onFailure(HttpException e) {
                        loadingDialog.dismiss();
                        new AlertDialog.Builder(OrderConfirmActivity.this.activity)
                                .setTitle("温馨提示")
                                .setMessage(e.getMessage())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry calls the method again; there is no limit on how
                                        // many times the user can retry.
                                        toLoadBalance();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel closes the whole screen, because without a
                                        // balance the order cannot be shown as intended.
                                        OrderConfirmActivity.this.finish();
                                    }
                                })
                                .show();

                    }
                })
        );
    }


    /**
     * Posted once the password check screen accepts a password. The password is stored and balance
     * payment starts at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayPasswordCheckedEvent event) {
        this.payPassword = event.password;
        toBalancePayConfirm();
    }

    /**
     * Sends the balance payment with the stored password. Unlike the SDK channels, a successful
     * reply here completes the payment with no separate commit call.
     */
    private void toBalancePayConfirm() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("outTradeNo", outTradeNo);
        params.put("payType", payType);
        params.put("userId", UserUtil.getId(activity));
        params.put("token", UserUtil.getToken(activity));
        // Only this request sends payPassword; the WeChat and Alipay pay requests leave it out.
        params.put("payPassword", payPassword);

        String require = requireEt.getText().toString();
        params.put("info", require);

        loadingDialog = new LoadingDialog(this, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        HttpUtil.post(
                HttpRequest.createPost("/api/order/pay", new RequestParams(params)),
                new HttpResultHandle(new HttpResultListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The success dialog appears before the loading dialog is dismissed;
                        // confirming it closes the screen.
                        new AlertDialog.Builder(OrderConfirmActivity.this.activity)
                                .setTitle("温馨提示")
                                .setMessage("支付成功!")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        OrderConfirmActivity.this.finish();
                                    }
                                })
                                .show();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e) {
                        new AlertDialog.Builder(OrderConfirmActivity.this.activity)
                                .setTitle("温馨提示")
                                .setMessage("支付失败,是否重试?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A retry resends the same payPassword and requirement
                                        // text; the dialog has no cancel button.
                                        toBalancePayConfirm();
                                    }
                                })
                                .show();
                        loadingDialog.dismiss();
                    }
                })
        );
    }

    /**
     * WeChat requests to this app are not handled here.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only logs; the branching on the WeChat payment outcome is done in the WeChatPayEvent
        // subscriber.
        L.e("....");
    }

}
