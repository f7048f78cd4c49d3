/*
 * Shows one recharge record whose fields arrive as Intent extras from ChargeHistoryActivity;
 * initViews binds the text views and fills each one from the extra with the matching key.
 */
package com.xz.xsd.activity.home.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;

import java.math.BigDecimal;

public class ChargeHistoryDetailActivity extends BaseActivity {

    private TextView rechargeStatusTxt;
    private TextView rechargeMoneyTxt;
    private TextView tradeNoTxt;
    private TextView orderNoTxt;
    private TextView payTypeTxt;
    private TextView createTimeTxt;
    private TextView payTimeTxt;
    private TextView completeTimeTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_history_detail);

        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        rechargeStatusTxt = findViewById(R.id.txt_recharge_status);
        rechargeMoneyTxt = findViewById(R.id.txt_recharge_money);
        tradeNoTxt = findViewById(R.id.txt_trade_no);
        orderNoTxt = findViewById(R.id.txt_order_no);
        payTypeTxt = findViewById(R.id.txt_pay_type);
        createTimeTxt = findViewById(R.id.txt_create_time);
        payTimeTxt = findViewById(R.id.txt_pay_time);
        completeTimeTxt = findViewById(R.id.txt_complete_time);

        Intent intent = getIntent();

        int status = intent.getIntExtra("status",0);
        // A missing status extra defaults to 0 and shows the unpaid label; 1 shows the success
        // label, and any other value shows the failure label.
        rechargeStatusTxt.setText(status == 0 ? "未支付" : (status == 1 ? "充值成功" : "充值失败"));

        // The list puts the amount as a Long in fen; it is shown in yuan, e.g. 123450 -> 1234.50.
        long totalAmount = intent.getLongExtra("totalAmount", 0);

        // Dividing a whole number by 100 always gives an exact result, so no MathContext is
        // needed; 123450 / 100 gives 1234.5 with scale 1.
        BigDecimal b = new BigDecimal(totalAmount).divide(new BigDecimal(100));

        // setScale(2) only pads here, because the quotient never has more than two decimal places,
        // so no rounding mode is required: 5 becomes 0.05 and 100 becomes 1.00.
        rechargeMoneyTxt.setText("￥" + b.setScale(2));

        // getStringExtra returns null for a key that was not put, so each text view can receive
        // null.
        tradeNoTxt.setText(intent.getStringExtra("tradeNo"));
        orderNoTxt.setText(intent.getStringExtra("orderNo"));
        payTypeTxt.setText(intent.getStringExtra("rechargeType"));
        createTimeTxt.setText(intent.getStringExtra("createTimeStr"));
        payTimeTxt.setText(intent.getStringExtra("payTimeStr"));
        completeTimeTxt.setText(intent.getStringExtra("completeTimeStr"));


    }
}
