/*
 * Loads one order by the id passed in the launching intent and fills a detail screen with it.
 * onCreate reads the id, then caches every view in initViews. toLoadData posts the user's id,
 * token and the order id to the order detail endpoint, converts the returned data object to an
 * Order, and hands it to updateViews. On failure a dialog offers two choices: retry, which repeats
 * the whole request, or cancel, which closes the screen.
 */
package com.xz.xsd.activity.home.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.squareup.picasso.Picasso;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.Bean.order.Order;
import com.xz.xsd.common.enums.PayType;
import com.xz.xsd.common.utils.AmountUnit;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class OrderDetailActivity extends BaseActivity {

    private LoadingDialog loadingDialog;

    private TextView outTradeNoTxt, xqxmTxt, serviceFeeTxt, payMoneyTxt, clasifyTxt, nameTxt, tagTxtArray[];
    private ImageView avatarImgView, tagIconImgArray[];
    private TextView requireTxt, tradeNoTxt, payTypeTxt, createTimeTxt, payTimeTxt, completeTimeTxt;

    private Long orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // If the extra is absent, orderId becomes -1, and that value is still sent as the id in
        // the request.
        orderId = getIntent().getLongExtra("orderId", -1l);

        initViews();

        toLoadData();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    /**
     * Must run before updateViews, which writes to every field cached here. The tag arrays hold
     * exactly three slots, one for each of the img_tag and txt_tag view pairs.
     */
    private void initViews(){

        // 头部信息
        outTradeNoTxt = findViewById(R.id.txt_out_trade_no);
        xqxmTxt = findViewById(R.id.txt_xqxm);
        serviceFeeTxt = findViewById(R.id.txt_service_fee);
        payMoneyTxt = findViewById(R.id.txt_pay_money);

        // 明星信息
        clasifyTxt = findViewById(R.id.txt_classify);
        avatarImgView = findViewById(R.id.img_avatar);
        nameTxt = findViewById(R.id.txt_name);
        tagIconImgArray = new ImageView[3];
        tagIconImgArray[0] = findViewById(R.id.img_tag_1);
        tagIconImgArray[1] = findViewById(R.id.img_tag_2);
        tagIconImgArray[2] = findViewById(R.id.img_tag_3);
        tagTxtArray = new TextView[3];
        tagTxtArray[0] = findViewById(R.id.txt_tag_1);
        tagTxtArray[1] = findViewById(R.id.txt_tag_2);
        tagTxtArray[2] = findViewById(R.id.txt_tag_3);
        requireTxt = findViewById(R.id.txt_require);

        // 订单详情
        tradeNoTxt = findViewById(R.id.txt_trade_no);
        payTypeTxt = findViewById(R.id.txt_pay_type);
        createTimeTxt = findViewById(R.id.txt_create_time);
        payTimeTxt = findViewById(R.id.txt_pay_time);
        completeTimeTxt = findViewById(R.id.txt_complete_time);
    }

    public void updateViews(Order order){

        outTradeNoTxt.setText(order.getOutTradeNo());
        xqxmTxt.setText(order.getStarServiceName());
        // Amounts arrive in fen and AmountUnit converts them to yuan before the yuan sign is
        // prefixed; for example, a fee of 1990 fen stands for 19.90 yuan.
        serviceFeeTxt.setText("￥" + AmountUnit.fenToYuan(order.getStarServiceFee()));
        payMoneyTxt.setText("￥" + AmountUnit.fenToYuan(order.getPaymentAmount()));
        clasifyTxt.setText(order.getCategoryName());
        // trimToNull turns a blank or whitespace-only avatar URL into null, so Picasso never
        // receives an empty path string.
        Picasso.get().load(StringUtils.trimToNull(order.getStarAvatar())).into(avatarImgView);
        nameTxt.setText(order.getStarName());
        // Starts as an empty array, so a blank or missing tag string hides all three tag rows.
        String[] tagName = new String[]{};
        if (StringUtils.isNotBlank(order.getStarTags())){
            tagName = order.getStarTags().split(";");
        }
        // Tags are separated by semicolons, and only the first three are shown; each tag text and
        // its icon are shown or hidden together. For example, "a;b" fills rows 0 and 1 and hides
        // row 2, while a fourth tag is never displayed.
        for (int i=0; i<3; i++){
            if (i < tagName.length){
                tagTxtArray[i].setVisibility(View.VISIBLE);
                tagIconImgArray[i].setVisibility(View.VISIBLE);
                tagTxtArray[i].setText(tagName[i]);
            } else {
                tagTxtArray[i].setVisibility(View.GONE);
                tagIconImgArray[i].setVisibility(View.GONE);
            }
        }
        requireTxt.setText(order.getInfo());
        tradeNoTxt.setText(order.getTradeNo());
        // PayType turns the order's pay type code into the display name.
        payTypeTxt.setText(PayType.getPayName(order.getPayType()));
        createTimeTxt.setText(order.getCreateOrderTimeStr());
        payTimeTxt.setText(order.getPayTimeStr());
        completeTimeTxt.setText(order.getCompleteTimeStr());
    }

    /**
     * Called from onCreate and again from the retry button of the failure dialog. Each call
     * rebuilds the parameters from the current user id and token.
     */
    public void toLoadData(){

        HashMap<String,Object> map = new HashMap<>();
        map.put("userId", UserUtil.getId(activity));
        map.put("token", UserUtil.getToken(activity));
        map.put("id", orderId);

        HttpUtil.post(activity,null, HttpRequest.createPost("/api/order/detail",new RequestParams(map)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object returnData) {
                JSONObject jsonObject = (JSONObject)returnData;
                // The order is read from the data key of the response object, and updateViews runs
                // with the parsed result on the same callback.
                Order order = JSONObject.toJavaObject(jsonObject.getJSONObject("data"), Order.class);
                updateViews(order);
            }

            @Override
            public void onFailure(HttpException exception) {
                // Retry re-enters toLoadData, so each repeated failure shows a new dialog. Cancel
                // finishes the activity instead of leaving a screen with unfilled fields.
                new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage(exception.getMessage())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                toLoadData();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
            }
        }));
    }
}
