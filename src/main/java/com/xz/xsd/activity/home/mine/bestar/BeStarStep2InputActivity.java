/*
 * Editor for one service item. It fills name and price from the launching intent, validates the
 * input and posts the result as a BeStarServiceEvent before closing, so BeStarStep2Activity can
 * fill whichever row it marked.
 */
package com.xz.xsd.activity.home.mine.bestar;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.events.BeStarServiceEvent;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 添加服务项目
 * */
public class BeStarStep2InputActivity extends BaseActivity {
    private EditText nameEt;
    private EditText priceEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_star_step2_input);

        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        nameEt = findViewById(R.id.et_name);
        priceEt = findViewById(R.id.et_price);

        // 初始化
        String name = getIntent().getStringExtra("name");
        String price = getIntent().getStringExtra("price");
        if (StringUtils.isNotBlank(name)) {
            nameEt.setText(name);
            // Puts the cursor at the end so typing appends to the existing name.
            nameEt.setSelection(name.length());
        }
        if (StringUtils.isNotBlank(price)) {
            priceEt.setText(price);
            priceEt.setSelection(price.length()); // 光标在字符后面
        }
    }

    /**
     * 确定添加服务项目
     * */
    public void toConfirm(View view) {
        String inputName = nameEt.getText().toString();
        String inputPrice = priceEt.getText().toString();

        // Checks run in order: name, price, then non-zero price. The first failure shows a toast
        // and keeps the screen open.
        if (StringUtils.isBlank(inputName)) {
            Toast.makeText(activity, "服务名称不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(inputPrice)) {
            Toast.makeText(activity, "服务价格不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The price is parsed as an int, so "000" counts as zero and is refused.
        if (Integer.parseInt(inputPrice) == 0) {
            Toast.makeText(activity, "服务价格不能为0!", Toast.LENGTH_SHORT).show();
            return;
        }

        BeStarServiceEvent event = new BeStarServiceEvent();
        event.name = inputName;
        // Formatting the parsed number drops leading zeros; for example, "0050" is posted as "50".
        event.price = String.valueOf(Integer.parseInt(inputPrice)); // 解析去掉数字前的多余的0
        // Posting before finish lets the subscriber update its row while this screen closes.
        EventBus.getDefault().post(event);
        finish();
    }


}
