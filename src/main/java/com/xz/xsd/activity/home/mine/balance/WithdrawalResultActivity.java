/*
 * Shows the outcome of a withdrawal request using only the extras it was started with. A non-blank
 * alipayAccount means success, which shows the masked account and the amount; otherwise it shows
 * errInfo or a default failure message. The confirm button just closes the screen.
 */
package com.xz.xsd.activity.home.mine.balance;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * 提现申请结果
 */
public class WithdrawalResultActivity extends BaseActivity {

    private String alipayAccount;
    private String amount;
    private String errInfo;
    private ImageView iconImgView;
    private TextView tipTxt;
    private LinearLayout infoLyout;
    private TextView alipayAccountTxt;
    private TextView amountTxt;
    private TextView successTipTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_result);

        // Each extra may be absent, which gives null. WithdrawalActivity sends either account plus
        // amount or errInfo, never both.
        alipayAccount = getIntent().getStringExtra("alipayAccount");
        amount = getIntent().getStringExtra("amount");
        errInfo = getIntent().getStringExtra("errInfo");

        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        iconImgView = findViewById(R.id.img_icon);
        tipTxt = findViewById(R.id.txt_tip);
        infoLyout = findViewById(R.id.lyout_info);
        alipayAccountTxt = findViewById(R.id.txt_alipay_account);
        amountTxt = findViewById(R.id.txt_amount);
        successTipTxt = findViewById(R.id.txt_success_tip);

        // Success is decided by the account extra alone; errInfo is only read on the failure path.
        if(StringUtils.isBlank(alipayAccount)){
            iconImgView.setImageResource(R.mipmap.withdrawal_error_icon);
            successTipTxt.setVisibility(View.INVISIBLE);
            tipTxt.setText(StringUtils.isBlank(errInfo) ? "提现申请失败" : errInfo);
        } else {
            iconImgView.setImageResource(R.mipmap.withdrawal_success_icon);
            tipTxt.setText("提现申请成功");
            successTipTxt.setVisibility(View.VISIBLE);

            infoLyout.setVisibility(View.VISIBLE);

            String accountNum = alipayAccount;
            int len = alipayAccount.length();
            // Same masking as WithdrawalActivity: more than 7 characters keeps the first 3 and
            // last 4.
            if (len > 7)
                accountNum = accountNum.substring(0, 3) + "****" + accountNum.substring(len - 4, len);

            alipayAccountTxt.setText(accountNum);
            // amount is the yuan text the user typed, shown as is after the currency sign.
            amountTxt.setText("￥" + amount);
        }
    }

    /**
     * Closing after a failure returns to the still-open WithdrawalActivity; after a success that
     * screen has already finished.
     */
    public void toConfirm(View view) {
        finish();
    }

}
