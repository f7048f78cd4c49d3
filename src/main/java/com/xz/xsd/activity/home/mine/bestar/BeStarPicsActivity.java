/*
 * Lets the user fill six photo slots from the gallery and returns the chosen file paths as one
 * joined string. Each slot has an image view, a clear button and an entry in picPathArr, and a
 * visible clear button marks a filled slot. toAddPic records the tapped slot in curIndex and opens
 * the gallery; takeSuccess later writes the picked image into that slot, so curIndex links the
 * two. toConfirm requires at least three paths, joins them with the "/;/-/;/" separator and posts
 * them as an INPUT_PICS event. onCreate splits the same format to refill the slots.
 */
package com.xz.xsd.activity.home.mine.bestar;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseTakePhotoActivity;
import com.xz.xsd.common.enums.InputType;
import com.xz.xsd.common.events.BeStarInputEvent;
import com.xz.xsd.common.utils.DeviceUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.greenrobot.eventbus.EventBus;

/**
 * 获取照片界面
 */
public class BeStarPicsActivity extends BaseTakePhotoActivity implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Slot chosen by the last toAddPic or toClear. takeSuccess relies on it still pointing at the
     * slot the gallery was opened for.
     */
    private int curIndex;
    private ImageView[] picImgViewArr = new ImageView[6];
    private ImageButton[] clearImgBtnArr = new ImageButton[6];
    /**
     * File path for each slot, null for an empty slot. All three arrays share the indexes 0 to 5.
     */
    private String[] picPathArr = new String[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_star_pics);

        initViews();

        String content = getIntent().getStringExtra("content");
        if(StringUtils.isNotBlank(content)){

            // Paths are restored into slots 0, 1, 2 and so on in order, whichever slots they came
            // from, because toConfirm drops empty slots.
            String[] contentArr = content.split("/;/-/;/");
            for(int i=0;i<contentArr.length;i++){

                picPathArr[i] = contentArr[i];
                clearImgBtnArr[i].setVisibility(View.VISIBLE);

                // Loads a 250dp square, center-cropped preview. It skips Picasso's memory cache
                // and uses RGB_565, which takes two bytes per pixel instead of four.
                Picasso.get()
                        .load(new File(picPathArr[i]))
                        .resize(DeviceUtil.dp2px(250,activity), DeviceUtil.dp2px(250,activity))
                        .centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .into(picImgViewArr[i]);
            }
        }
    }

    @Override
    protected void setStatusBar() {

        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    //初始化界面
    private void initViews() {

        picImgViewArr[0] = findViewById(R.id.img_pic_0);
        picImgViewArr[1] = findViewById(R.id.img_pic_1);
        picImgViewArr[2] = findViewById(R.id.img_pic_2);
        picImgViewArr[3] = findViewById(R.id.img_pic_3);
        picImgViewArr[4] = findViewById(R.id.img_pic_4);
        picImgViewArr[5] = findViewById(R.id.img_pic_5);

        clearImgBtnArr[0] = findViewById(R.id.ib_clear_0);
        clearImgBtnArr[1] = findViewById(R.id.ib_clear_1);
        clearImgBtnArr[2] = findViewById(R.id.ib_clear_2);
        clearImgBtnArr[3] = findViewById(R.id.ib_clear_3);
        clearImgBtnArr[4] = findViewById(R.id.ib_clear_4);
        clearImgBtnArr[5] = findViewById(R.id.ib_clear_5);
    }

    //点击清除
    public void toClear(View view){

        RelativeLayout layout_pic = (RelativeLayout) view.getParent();
        // The slot index is the string tag of the clear button's parent layout, for example "2"
        // for the third slot.
        curIndex = Integer.parseInt((String) layout_pic.getTag());
        picImgViewArr[curIndex].setImageBitmap(null);
        clearImgBtnArr[curIndex].setVisibility(View.GONE);
        picPathArr[curIndex] = null;
    }

    //添加照片
    public void toAddPic(View view){

        curIndex = Integer.parseInt((String) view.getTag());
        // A filled slot ignores taps; it must be cleared first.
        if(clearImgBtnArr[curIndex].getVisibility() == View.VISIBLE){

            return;
        }

        getTakePhoto().onPickFromGallery();
    }

    //点击确定
    public void toConfirm(View view) {

        StringBuffer buffer = new StringBuffer();
        int count=0;
        for (String picPath:picPathArr){

            // Blank paths are skipped, so cleared slots leave no gaps in the result.
            if(StringUtils.isNotBlank(picPath)) {

                count++;
                buffer.append("/;/-/;/");
                buffer.append(picPath);
            }
        }

        if(count < 3){
            Toast.makeText(activity,"请至少选择三张照片",Toast.LENGTH_SHORT).show();
            return;
        }

        // Drops the leading 7-character separator. For example, paths a, b and c give
        // "/;/-/;/a/;/-/;/b/;/-/;/c", which becomes "a/;/-/;/b/;/-/;/c".
        String content = buffer.substring(7);

        BeStarInputEvent event = new BeStarInputEvent();
        event.inputType = InputType.INPUT_PICS;
        event.setContent(content);

        EventBus.getDefault().post(event);//发出消息
        finish();
    }

    //获取imageUri
    private Uri getImageUri() {

        //外部存储下的临时图片文件
        StringBuffer buffer = new StringBuffer();
        buffer.append("/temp/");
        buffer.append(System.currentTimeMillis());
        buffer.append(".jpg");

        // Builds a timestamped .jpg path in a temp folder under external storage, creates the
        // folder first if needed, and returns the path as a file Uri.
        File file = new File(Environment.getExternalStorageDirectory(), buffer.toString());

        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        return Uri.fromFile(file);
    }

    //拍照或选择照片成功
    @Override
    public void takeSuccess(TResult result) {

        //获取图片,存入临时变量
        String picPath = result.getImage().getOriginalPath();

        // The picker's original path is what gets stored in picPathArr; only the on-screen preview
        // is resized.
        Picasso.get()
                .load(new File(picPath))
                .resize(DeviceUtil.dp2px(250,activity), DeviceUtil.dp2px(250,activity))
                .centerCrop()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565)
                .into(picImgViewArr[curIndex]);

        clearImgBtnArr[curIndex].setVisibility(View.VISIBLE);

        picPathArr[curIndex] = picPath;
    }

    //选择照片取消
    @Override
    public void takeCancel() {

    }

    //选择照片失败
    @Override
    public void takeFail(TResult result, String msg) {

    }
}
