/*
 * A single-line input screen whose limit, hint, title, keyboard type, prefilled text and result
 * type all come from Intent extras. onCreate reads the extras before initViews, which needs them
 * to set the hint and the initial remaining count; the title is applied afterwards. A text watcher
 * keeps the counter equal to the limit minus the length and trims input beyond the limit.
 * toConfirm rejects blank text and posts a BeStarInputEvent whose type is mapped from the
 * beStarInputType extra, then finishes.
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
 * 获取输入单行信息界面
 */
public class BeStarLineInputActivity extends BaseActivity {

    private TextView titleTxt;
    private TextView countTxt;
    private EditText inputEt;
    /**
     * Maximum length, taken from the "count" extra and 15 when that extra is absent. The counter
     * shows this value minus the current length.
     */
    private int count;
    private String hint;//输入框提示的文字
    private String title;//标题
    /**
     * Integer code that InputType.getInputType turns into the event type when the result is
     * posted. It is 0 when the extra is absent.
     */
    private int beStarInputType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_star_line_input);

        // These reads must run before initViews, which uses count and hint. For example, with no
        // extras the limit is 15 and an empty field shows 15.
        count = getIntent().getIntExtra("count",15);
        hint = getIntent().getStringExtra("hint");
        title = getIntent().getStringExtra("title");
        beStarInputType = getIntent().getIntExtra("beStarInputType",0);

        initViews();
        titleTxt.setText(title);
    }

    @Override
    protected void setStatusBar() {

        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    //初始化界面
    private void initViews() {

        titleTxt = findViewById(R.id.txt_title);
        countTxt = findViewById(R.id.txt_count);
        inputEt = findViewById(R.id.et_input);

        //设置输入类型
        int inputType = getIntent().getIntExtra("inputType",0);
        // The extra is passed straight through as Android input type flags, which select the
        // keyboard and text handling for the field.
        inputEt.setInputType(inputType);

        //设置默认已输入内容
        String content = getIntent().getStringExtra("content");
        if(StringUtils.isNotBlank(content)){
            // Set before the watcher is added; the counter below counts it.
            inputEt.setText(content);
        }

        inputEt.setHint(hint);
        // Shows the limit minus any prefilled text, as the watcher does after each edit.
        countTxt.setText(String.valueOf(count - inputEt.length()));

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

                int number = BeStarLineInputActivity.this.count - s.length();
                countTxt.setText(String.valueOf(number));

                selectionStart = inputEt.getSelectionStart();
                selectionEnd = inputEt.getSelectionEnd();
                // Same trimming as on the intro screen: past the limit, the character before the
                // cursor is deleted and the text is set again, which re-runs this watcher. For
                // example, with a limit of 15 and a 16th character typed at the end, the call is
                // delete(15, 16).
                if (temp.length() > BeStarLineInputActivity.this.count) {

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
        if(StringUtils.isBlank(content)){
            Toast.makeText(activity,"内容不能为空!",Toast.LENGTH_SHORT).show();
            return;
        }

        BeStarInputEvent event = new BeStarInputEvent();
        // The event type depends on the caller's beStarInputType, so one screen can return
        // different kinds of input.
        event.inputType = InputType.getInputType(beStarInputType);
        event.setContent(content);

        EventBus.getDefault().post(event);//发出消息
        finish();
    }
}
