/*
 * Lets the user write a personal introduction of up to 200 characters and hands it back through
 * the default EventBus. onCreate builds the views and attaches a text watcher, then prefills any
 * "content" extra. The watcher keeps the remaining-count label in step and trims input past the
 * limit. toConfirm, a click handler, rejects blank text; otherwise it posts a BeStarInputEvent of
 * type INPUT_INTRO and closes the screen.
 */
package com.xz.xsd.activity.home.mine.bestar;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.enums.InputType;
import com.xz.xsd.common.events.BeStarInputEvent;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 输入个人介绍信息界面
 */
public class BeStarIntroActivity extends BaseActivity {

    private TextView countTxt;
    private EditText inputEt;
    /**
     * Character limit shared by the counter and the watcher's trimming. The counter shows this
     * value minus the current length.
     */
    private int count = 200;//可以滴字数
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_star_intro);

        initViews();

        // Prefilled after initViews, so setText passes through the watcher, which updates the
        // counter and trims text over the limit.
        content = getIntent().getStringExtra("content");
        if(StringUtils.isNotBlank(content)){

            inputEt.setText(content);
            // Puts the cursor after the prefilled text so typing continues at the end.
            inputEt.setSelection(content.length());
            countTxt.setText(String.valueOf(count-content.length()));
        }
    }

    @Override
    protected void setStatusBar() {

        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    //初始化页面
    private void initViews() {

        countTxt = findViewById(R.id.txt_count);
        inputEt = findViewById(R.id.et_input);
        inputEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                temp = s;
                System.out.println("s="+s);
            }

            @Override
            public void afterTextChanged(Editable s) {

                int number = BeStarIntroActivity.this.count - s.length();
                countTxt.setText(String.valueOf(number));

                selectionStart = inputEt.getSelectionStart();
                selectionEnd = inputEt.getSelectionEnd();
                // temp is the text last given to onTextChanged. Once it is longer than the limit,
                // the character before the cursor is removed. For example, after typing a 201st
                // character with the cursor at 201, delete(200, 201) leaves 200 characters, and
                // setText runs the watcher again, which shows 0.
                if (temp.length() > BeStarIntroActivity.this.count) {

                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionEnd;
                    inputEt.setText(s);
                    inputEt.setSelection(tempSelection);//设置光标在最后
                }
            }
        });
    }

    //点击确定
    public void toConfirm(View view) {

        String content = inputEt.getText().toString();
        // Blank means empty or whitespace only, so text made only of spaces is rejected and
        // nothing is posted.
        if(StringUtils.isBlank(content)){
            Toast.makeText(activity,"介绍不能为空!",Toast.LENGTH_SHORT).show();
            return;
        }

        BeStarInputEvent event = new BeStarInputEvent();
        event.inputType = InputType.INPUT_INTRO;
        event.setContent(content);

        EventBus.getDefault().post(event);//发出消息
        finish();
    }
}
