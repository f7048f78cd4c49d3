/*
 * Editor for a list of short tags. The launching intent gives a title, a hint, a per-tag character
 * limit and an existing ";"-joined tag string, which is split into tagList and drawn. Each added
 * tag is appended to tagList and placed in rows of horizontal LinearLayouts. A new row starts when
 * the next tag would pass the usable screen width, and preX and curLyout track the row being
 * filled. Removing a tag rebuilds every row from tagList. Confirming with at least two tags posts
 * the joined string as a BeStarInputEvent of type INPUT_TAGS.
 */
package com.xz.xsd.activity.home.mine.bestar;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.enums.InputType;
import com.xz.xsd.common.events.BeStarInputEvent;
import com.xz.xsd.common.utils.DeviceUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class BeStarTagsActivity extends BaseActivity {
    /**
     * tag item左边最小间隔
     * */
    private static final int TAG_LEFT_MARGIN = 15;
    private String hint;
    private String title;
    private String tags;
    /**
     * Maximum characters per tag; defaults to 15 when the intent has no "count" extra.
     */
    private int count;

    private Button confirmBtn;
    private EditText inputEt;
    private TextView titleTxt;
    private TextView countTxt;

    private LinearLayout tagParentLyout;

    /**
     * The views are always rebuilt from this list, so a tag's position here is the index stored on
     * its close button.
     */
    private ArrayList<String> tagList = new ArrayList<String>();


    /**
     * Row currently receiving tags; null means the next addTagView must start a new row.
     */
    private LinearLayout curLyout;
    // 当前行x之和
    private int preX = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_star_tags);

        this.count = getIntent().getIntExtra("count", 15);
        this.hint = getIntent().getStringExtra("hint");
        this.title = getIntent().getStringExtra("title");
        this.tags = getIntent().getStringExtra("tags");

        initViews();

        // Splitting runs before the rebuild so that prefilled tags are drawn on start.
        toCutTag(this.tags);
        toResetAllTags();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        titleTxt = findViewById(R.id.txt_title);
        titleTxt.setText(this.title);

        inputEt = findViewById(R.id.et_input);
        inputEt.setHint(this.hint);
        inputEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Kept so that afterTextChanged can compare the whole text length with the limit.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the remaining characters; for example, a limit of 15 with 4 typed shows
                // 11.
                int surplus = BeStarTagsActivity.this.count - s.length();
                countTxt.setText(String.valueOf(surplus));


                selectionStart = inputEt.getSelectionStart();
                selectionEnd = inputEt.getSelectionEnd();
                // Here count is the activity's limit. When the text is longer, the character
                // before the cursor is deleted and the cursor restored, so typing past the limit
                // has no effect.
                if (temp.length() > count) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    inputEt.setText(s);
                    inputEt.setSelection(tempSelection);
                }
            }
        });
        inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the send key and the done key add the typed tag; other actions return false
                // for default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        toAddTagConfirm();
                        return true;
                    case EditorInfo.IME_ACTION_DONE:
                        toAddTagConfirm();
                        return true;
                    default:
                        return false;
                }
            }
        });

        countTxt = findViewById(R.id.txt_count);
        countTxt.setText(String.valueOf(this.count));

        confirmBtn = findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toConfirm();
            }
        });

        tagParentLyout = findViewById(R.id.lyout_tag_parent);
    }

    private void toAddTagConfirm() {
        String tag = inputEt.getText().toString();
        if (StringUtils.isBlank(tag)) {
            Toast.makeText(activity, "标签内容不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both the ASCII and the full-width semicolon are refused, because tags are joined and
        // split on ";".
        if (tag.indexOf(";") > -1 || tag.indexOf("；") > -1) {
            Toast.makeText(activity, "标签不能包含';'!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Drawn with the index the tag will have once appended, so its close button matches its
        // list position.
        addTagView(tag, tagList.size());
        tagList.add(tag);

        // 清空输入框
        inputEt.setText("");
    }


    /**
     * 确定添加标签
     * */
    public void toConfirm() {
        // With fewer than two tags, confirming only offers to leave. The positive button finishes
        // without posting any event, and the negative button keeps the screen open.
        if (tagList.size() < 2) {
            new AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("设定两个标签不足两个，是否确定取消设置?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    }).show();
            return;
        }

        BeStarInputEvent event = new BeStarInputEvent();
        event.inputType = InputType.INPUT_TAGS;
        // Tags are joined with ";"; for example, ["a","b"] becomes "a;b".
        event.setContent(toJoinTag(tagList));
        EventBus.getDefault().post(event);

        finish();
    }

    private void addTagView(String tagName, int index) {
        // The first tag after a reset has no row yet.
        if (curLyout == null) {
            initCurLyout();
        }

        LinearLayout tagItemLyout = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.layout_bestar_tag, null);
        // 设置名字
        TextView tagNameTxt = tagItemLyout.findViewById(R.id.txt_tag);
        tagNameTxt.setText(tagName);
        // 关闭按钮，移除标签
        ImageButton closeImgBtn = tagItemLyout.findViewById(R.id.imgbtn_close);
        // The list index is stored as a String tag and parsed back on click.
        closeImgBtn.setTag(String.valueOf(index));
        closeImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt((String)v.getTag());
                // Removing a tag shifts later positions, so all views are rebuilt to renumber
                // their close buttons.
                tagList.remove(index);
                // 重新构建
                toResetAllTags();
            }
        });

        // 测量数据
        tagItemLyout.measure(0, 0);
        LinearLayout tagItemLyout_1 = tagItemLyout.findViewById(R.id.lyout_tag_item);
        LinearLayout.LayoutParams tagItemParams = (LinearLayout.LayoutParams)
                tagItemLyout_1.getLayoutParams();
        // Only a tag that is not first in its row gets the left gap.
        if (preX > 0) {
            tagItemParams.leftMargin = TAG_LEFT_MARGIN;
            tagItemLyout.setLayoutParams(tagItemParams);
        }
        // 判断x之和是否大于屏幕宽度，大于换行
        int screenWidth = DeviceUtil.screenWidth(activity);
        // Usable width leaves 20dp on each side.
        screenWidth = screenWidth - DeviceUtil.dp2px(20, activity) * 2;
        int itemWidth = tagItemLyout.getMeasuredWidth();
        // Example: with a usable width of 960, preX 900 and a tag 80 wide give 995, so a new row
        // starts. With preX 800 the sum is 895, and the tag stays in this row.
        if ((preX + TAG_LEFT_MARGIN + itemWidth) < screenWidth) {
            // 当前这一行x之和+itemWidth小于屏幕宽度
            curLyout.addView(tagItemLyout);
            preX = preX + tagItemParams.leftMargin + itemWidth;
        } else {
            // 进行换行
            preX = 0;
            initCurLyout();
            // Retried on the fresh row with preX 0, so the tag is placed at its start.
            addTagView(tagName, index);
        }

    }

    /**
     * 初始化线性布局
     * */
    private void initCurLyout() {
        curLyout = new LinearLayout(activity);
        LinearLayout.LayoutParams curLyoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtil.dp2px(40, activity));
        // Each row after the first sits 7dp below the previous one.
        if (tagParentLyout.getChildCount() > 0) {
            curLyoutParams.topMargin = DeviceUtil.dp2px(7, activity);
        }
        curLyout.setLayoutParams(curLyoutParams);
        tagParentLyout.addView(curLyout);
    }

    /**
     * 重新设置标签
     * */
    private void toResetAllTags() {
        // Clears all rows and the row state so that addTagView starts from an empty parent.
        tagParentLyout.removeAllViews();
        preX = 0;
        curLyout = null;
        for (int i = 0; i < tagList.size(); i++) {
            addTagView(tagList.get(i), i);
        }
    }

    private String toJoinTag(ArrayList<String> tagList) {
        StringBuffer buffer = new StringBuffer();
        for (String tag : tagList) {
            // Each tag gets a leading ";", and the first one is cut afterwards. toConfirm calls
            // this only with two or more tags, so the buffer is not empty here.
            buffer.append(";");
            buffer.append(tag);
        }
        // 去掉第一个;
        return buffer.substring(1);
    }

    private void toCutTag(String tags) {
        if (StringUtils.isBlank(tags)) return;
        // Entries are added exactly as split, so "a;;b" yields "a", an empty entry and "b".
        String[] tagArray = tags.split(";");
        for (String tag : tagArray) {
            tagList.add(tag);
        }
    }
}
