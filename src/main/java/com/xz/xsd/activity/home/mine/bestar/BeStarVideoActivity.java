/*
 * Lets the user pick one video through the system content picker and resolves it to a file path.
 * If the file is larger than MAX_LENGTH the pick is refused; otherwise a thumbnail and a clear
 * button are shown. A prefilled path from the "content" extra goes through the same resetVideo
 * check. Confirming posts the path as a BeStarInputEvent of type INPUT_VIDEO and closes the
 * screen.
 */
package com.xz.xsd.activity.home.mine.bestar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.enums.InputType;
import com.xz.xsd.common.events.BeStarInputEvent;
import com.xz.xsd.common.utils.DeviceUtil;
import com.xz.xsd.common.utils.FileUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 添加星视频
 * */
public class BeStarVideoActivity extends BaseActivity {
    /**
     * 800 * 1024 * 1024 = 838,860,800 bytes, which still fits in an int.
     */
    private final static int MAX_LENGTH = 800 * 1024 * 1024;

    // 开始选择视频
    private static final int REQUEST_VIDEO_CODE = 1001;

    private RelativeLayout videoRlyout;
    private ImageView videoImgView;
    private ImageView videoCompleteImgView;
    private ImageButton clearImgBtn;
    // 视频路径
    private String videoPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_star_video);

        initViews();

        this.videoPath = getIntent().getStringExtra("content");
        if (StringUtils.isNotBlank(this.videoPath)) {
            resetVideo();
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        videoRlyout = findViewById(R.id.lyout_video);
        videoImgView = findViewById(R.id.img_video);
        videoCompleteImgView = findViewById(R.id.img_video_complete);
        clearImgBtn = findViewById(R.id.ib_clear);

        // 设置高度
        int screenPx = DeviceUtil.screenDpWidth(activity) - 40;
        screenPx = DeviceUtil.dp2px(screenPx, activity);
        ConstraintLayout.LayoutParams videoLp = (ConstraintLayout.LayoutParams) videoRlyout.getLayoutParams();
        videoLp.height = (int) (screenPx * 0.47350994f);
        videoRlyout.setLayoutParams(videoLp);
    }

    /**
     * 选择视频
     * */
    public void toAddVideo(View view) {
        // resetVideo shows the clear button and toClear hides it, so picking is blocked while a
        // video is shown.
        if (clearImgBtn.getVisibility() == View.VISIBLE) return;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_VIDEO_CODE);

    }

    /**
     * 移除视频
     * */
    public void toClear(View view) {
        // With the path cleared, toConfirm refuses until another video is picked.
        this.videoPath = null;

        clearImgBtn.setVisibility(View.GONE);
        videoCompleteImgView.setVisibility(View.GONE);
        videoImgView.setImageBitmap(null);
    }

    /**
     * 确定添加视频
     * */
    public void toConfirm(View view) {
        // A blank path means nothing was picked, or the last pick was refused by the size check.
        if (StringUtils.isBlank(this.videoPath)) {
            Toast.makeText(activity, "请先上传视频!", Toast.LENGTH_SHORT).show();
            return;
        }

        BeStarInputEvent event = new BeStarInputEvent();
        event.inputType = InputType.INPUT_VIDEO;
        event.setContent(this.videoPath); // 内容直接设置为path
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes leave the current video as it is.
        if (requestCode == REQUEST_VIDEO_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();

            // FileUtil turns the content Uri into a file path, which resetVideo then reads.
            this.videoPath = FileUtil.getPath(activity, uri);
            resetVideo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 重置显示视频信息
     * */
    private void resetVideo() {
        // 计算大小
        long fileSize = 0;
        // If reading the size throws, fileSize stays 0 and the size check passes.
        try {
            fileSize = FileUtil.getFileSize(new File(this.videoPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On refusal the picked video is dropped, and no thumbnail or clear button is shown.
        if (fileSize > MAX_LENGTH) {
            Toast.makeText(activity, "视频大小超出限制，最大100MB", Toast.LENGTH_SHORT).show();
            this.videoPath = null;
            return;
        }

        // 显示图片
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(this.videoPath,
                MediaStore.Images.Thumbnails.MICRO_KIND);
        // 保存sdcard
        FileUtil.saveBitmapToSDCard(bitmap, System.currentTimeMillis() + ".jpg");

        videoImgView.setImageBitmap(bitmap);
        videoCompleteImgView.setVisibility(View.VISIBLE);
        clearImgBtn.setVisibility(View.VISIBLE);
    }

}
