/*
 * Gathers the data for a star application (avatar, nickname, tags, fan count, type, phone, intro,
 * pictures and video) and hands it all to BeStarStep2Activity once every field is filled in. Most
 * fields are edited on separate input screens, which receive the current value as an extra and
 * report the new value back through a BeStarInputEvent on the EventBus. onEventInput stores that
 * value and updates the matching label. The avatar comes from the camera or the gallery through
 * TakePhoto, with a square crop and compression. The type is picked in a bottom DialogPlus sheet,
 * where a choice counts only after it is confirmed. A BeStarFinishEvent closes the screen.
 */
package com.xz.xsd.activity.home.mine.bestar;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.squareup.picasso.Picasso;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseTakePhotoActivity;
import com.xz.xsd.common.enums.InputType;
import com.xz.xsd.common.events.BeStarFinishEvent;
import com.xz.xsd.common.events.BeStarInputEvent;

import java.io.File;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

import org.apache.commons.lang3.StringUtils;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我要做达人页面
 */
public class BeStarActivity extends BaseTakePhotoActivity implements TakePhoto.TakeResultListener, InvokeListener {

    private ImageView avatarImgView;
    /**
     * Check marks of the three type options, indexed by selectDrType; they are filled only when
     * the type dialog is first built.
     */
    private ImageView[] drTypeImgViewArr = new ImageView[3];
    private TextView drTxt;
    private TextView tagsTxt;
    private TextView nicknameTxt;
    private TextView fansTxt;
    private TextView mobileTxt;
    private TextView introTxt;
    private TextView picTxt;
    private TextView videoTxt;
    private PromptDialog promptDialog;


    /**
     * Values reported back by the input screens; each is sent back as an extra when its screen is
     * reopened, so editing resumes from the current value, and toConfirm requires all of them to
     * be non-blank.
     */
    private String tags;
    private String nickname;
    private String fans;
    private String intro;
    private String pics;
    private String video;
    /**
     * Committed type index as a string, set only by toConfirmDrType; tempDrType and selectDrType
     * hold the pending label and index while the sheet is open.
     */
    private String drType;
    private String tempDrType;
    private String mobile;
    /**
     * Path of the compressed avatar image, set in takeSuccess and required by toConfirm.
     */
    private String avatarPath;
    private int selectDrType;

    private DialogPlus dialog;

    /**
     * The crop aspect is 800:800, so the crop is square; compression caps the longer side at 800
     * pixels and the size at 100 * 1024 = 102400.
     */
    private int AVATAR_HEIGHT = 800;
    private int AVATAR_WIDTH = 800;
    private int AVATAR_MAX_SIZE = 100 * 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_star);
        // Registered here and unregistered in onDestroy, so input and finish events reach this
        // instance only while it exists.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setStatusBar() {
        // Dark status bar colour, then light mode, then transparent; the order matches the other
        // screens of this flow.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventInput(BeStarInputEvent event) {
        // Dispatches on the event's inputType, and any type not listed is ignored; tags, nickname,
        // fans and mobile are shown as entered, while intro, pictures and video only show a status
        // label.
        if (event.inputType == InputType.INPUT_TAGS) {
            this.tags = event.getContent();
            tagsTxt.setText(tags);
        } else if (event.inputType == InputType.INPUT_NICKNAME) {
            this.nickname = event.getContent();
            nicknameTxt.setText(event.getContent());
        } else if (event.inputType == InputType.INPUT_FANS) {
            this.fans = event.getContent();
            fansTxt.setText(event.getContent());
        } else if (event.inputType == InputType.INPUT_MOBILE) {
            this.mobile = event.getContent();
            mobileTxt.setText(event.getContent());
        } else if (event.inputType == InputType.INPUT_INTRO) {
            this.intro = event.getContent();
            introTxt.setText("已编辑");
        } else if (event.inputType == InputType.INPUT_PICS) {
            this.pics = event.getContent();
            // Pictures arrive as one string joined by the /;/-/;/ separator, so the count is the
            // number of pieces, e.g. "a.jpg/;/-/;/b.jpg" gives 2.
            int length = pics.split("/;/-/;/").length;
            picTxt.setText("已上传("+length+")");
        } else if (event.inputType == InputType.INPUT_VIDEO) {
            this.video = event.getContent();
            videoTxt.setText("已上传");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFinishSuccess(BeStarFinishEvent event) {
        // BeStarApplyStatusActivity posts this from its back action, so the form closes together
        // with the status screen.
        finish();
    }
    
    private void initViews() {
        avatarImgView = findViewById(R.id.img_avatar);
        tagsTxt = findViewById(R.id.txt_tags);
        nicknameTxt = findViewById(R.id.txt_nickname);
        fansTxt = findViewById(R.id.txt_fans);
        drTxt = findViewById(R.id.txt_dr);
        mobileTxt = findViewById(R.id.txt_mobile);
        introTxt = findViewById(R.id.txt_intro);
        picTxt = findViewById(R.id.txt_pics);
        videoTxt = findViewById(R.id.txt_video);
    }

    public void toChangeAvatar(View view) {
        // A new PromptDialog is built on each tap; its camera and gallery buttons both end in
        // takeSuccess when a picture is obtained.
        promptDialog = new PromptDialog(activity);
        PromptButton cancelBtn = new PromptButton("取消", null);
        cancelBtn.setTextColor(Color.parseColor("#0076ff"));
        promptDialog.showAlertSheet("", true, cancelBtn,
                new PromptButton("拍照", new PromptTakeButtonListener()),
                new PromptButton("相册", new PromptSelectButtonListener()));
    }

    public void toChangeNickname(View view) {
        // The same line input screen serves nickname, fans and mobile; beStarInputType names the
        // field being edited, and hint, count and title set up the screen.
        Intent intent = new Intent(activity, BeStarLineInputActivity.class);
        intent.putExtra("hint", "请输入昵称");
        intent.putExtra("count", 15);
        intent.putExtra("title", "填写昵称");
        intent.putExtra("inputType", 1);
        intent.putExtra("beStarInputType", InputType.INPUT_NICKNAME.getValue());
        intent.putExtra("content", nickname);
        startActivity(intent);
    }

    public void toChangeTags(View view) {
        // Tags use their own screen and pass the current value as the tags extra rather than
        // content.
        Intent intent = new Intent(activity, BeStarTagsActivity.class);
        intent.putExtra("hint", "请输入标签");
        intent.putExtra("count", 5);
        intent.putExtra("title", "标签填写");
        intent.putExtra("inputType", 1);
        intent.putExtra("tags", tags);
        startActivity(intent);
    }

    public void toChangeFans(View view) {
        Intent intent = new Intent(activity, BeStarLineInputActivity.class);
        intent.putExtra("hint", "请输入粉丝数量");
        intent.putExtra("count", 15);
        intent.putExtra("title", "粉丝数量");
        intent.putExtra("inputType", 1);
        intent.putExtra("beStarInputType", InputType.INPUT_FANS.getValue());
        intent.putExtra("content", fans);
        startActivity(intent);
    }

    public void toChangeDrType(View view) {
        // The sheet is built once and reused, so the marks keep the last pick between openings;
        // building it also fills drTypeImgViewArr, which toChooseDrType relies on.
        if (dialog == null) {
            View myView = LayoutInflater.from(activity).inflate(R.layout.dialog_dr_type_choose, null);
            ViewHolder myHolder = new ViewHolder(myView);
            drTypeImgViewArr[0] = myView.findViewById(R.id.img_dr_1);
            drTypeImgViewArr[1] = myView.findViewById(R.id.img_dr_2);
            drTypeImgViewArr[2] = myView.findViewById(R.id.img_dr_3);

            dialog = DialogPlus.newDialog(activity)
                    .setContentHolder(myHolder)
                    .setGravity(Gravity.BOTTOM)
                    .setOverlayBackgroundResource(R.color.transblack)
                    .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .create();
        }

        dialog.show();
    }

    public void toChangeMobile(View view) {
        Intent intent = new Intent(activity, BeStarLineInputActivity.class);
        intent.putExtra("hint", "请输入联系电话");
        intent.putExtra("count", 11);
        intent.putExtra("title", "联系电话");
        intent.putExtra("inputType", 3);
        intent.putExtra("beStarInputType", InputType.INPUT_MOBILE.getValue());
        intent.putExtra("content", mobile);
        startActivity(intent);
    }

    public void toChangeIntro(View view) {
        Intent intent = new Intent(activity, BeStarIntroActivity.class);
        intent.putExtra("content", intro);
        startActivity(intent);
    }

    public void toChangePics(View view) {
        Intent intent = new Intent(activity, BeStarPicsActivity.class);
        intent.putExtra("content", pics);
        startActivity(intent);
    }

    public void toChangeVideo(View view) {
        Intent intent = new Intent(activity, BeStarVideoActivity.class);
        intent.putExtra("content", video);
        startActivity(intent);
    }

    public void toConfirm(View view) {
        // Checks run in form order and stop at the first missing field with its toast;
        // StringUtils.isBlank treats null, empty and whitespace-only as missing, so untouched
        // fields fail here.
        if (StringUtils.isBlank(avatarPath)) {
            Toast.makeText(activity, "请先上传头像!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(nickname)) {
            Toast.makeText(activity, "昵称不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(tags)) {
            Toast.makeText(activity, "标签不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(fans)) {
            Toast.makeText(activity, "粉丝数量不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(drType)) {
            Toast.makeText(activity, "达人类型不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(mobile)) {
            Toast.makeText(activity, "联系电话不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(intro)) {
            Toast.makeText(activity, "自我介绍不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(pics)) {
            Toast.makeText(activity, "照片素材不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(video)) {
            Toast.makeText(activity, "介绍视频不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every value goes on as a string; drType is the option index, not the label shown in
        // drTxt.
        Intent intent = new Intent(activity, BeStarStep2Activity.class);
        intent.putExtra("avatarPath", avatarPath);
        intent.putExtra("nickname", nickname);
        intent.putExtra("tags", tags);
        intent.putExtra("fans", fans);
        intent.putExtra("drType", drType);
        intent.putExtra("mobile", mobile);
        intent.putExtra("intro", intro);
        intent.putExtra("pics", pics);
        intent.putExtra("video", video);
        startActivity(intent);
    }

    public void toChooseDrType(View view) {
        // The tapped option carries its label as its tag, and its parent RelativeLayout carries
        // the index as a string, e.g. "1" selects drTypeImgViewArr[1]; all marks are cleared, then
        // only that one is checked.
        tempDrType = (String)view.getTag();
        selectDrType = Integer.parseInt((String) ((RelativeLayout) view.getParent()).getTag());

        for (ImageView imageView : this.drTypeImgViewArr) {
            imageView.setImageResource(R.mipmap.cart_status_uncheck);
        }
        this.drTypeImgViewArr[selectDrType].setImageResource(R.mipmap.cart_status_checked);
    }

    public void toCloseDrTypeMenu(View view) {
        // Closes without committing; the pending pick stays in tempDrType and selectDrType, so a
        // later confirm can still commit it.
        dialog.dismiss();
    }

    public void toConfirmDrType(View view) {
        // Nothing is picked yet, so there is nothing to confirm.
        if (tempDrType == null) {
            return;
        }
        // Commits the pending pick: the index goes to drType for submission and the label to
        // drTxt.
        drType = String.valueOf(selectDrType);
        drTxt.setText(tempDrType);
        dialog.dismiss();
    }

    /**
     * 相机拍照
     */
    private class PromptTakeButtonListener implements PromptButtonListener {

        @Override
        public void onClick(PromptButton button) {
            // Each capture writes to a fresh timestamped file from getImageUri and uses the square
            // crop from getCropOptions.
            Uri imageUri = getImageUri();
            getTakePhoto().onPickFromCaptureWithCrop(imageUri, getCropOptions());
        }
    }

    /**
     * 从相册选取
     */
    private class PromptSelectButtonListener implements PromptButtonListener {

        @Override
        public void onClick(PromptButton button) {
            Uri imageUri = getImageUri();
            // Same target file scheme and crop as the camera path, but the source is the gallery.
            getTakePhoto().onPickFromGalleryWithCrop(imageUri, getCropOptions());
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        // The compressed path is read because getTakePhoto enables compression on every call;
        // Picasso then shows that file in the avatar view.
        this.avatarPath = result.getImage().getCompressPath();
        //加载剪切后的图片
        Picasso.get()
                .load(new File(avatarPath))
                .into(avatarImgView);
    }

    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    public void takeCancel() {

    }

    @Override
    public TakePhoto getTakePhoto() {
        // Rebuilds the compression config on every call and applies it to the base instance before
        // returning it; setMaxPixel gets the larger of width and height, 800 here, and
        // enableReserveRaw keeps the uncompressed original.
        TakePhoto takePhoto = super.getTakePhoto();

        CompressConfig compressConfig = new CompressConfig
                .Builder()
                .setMaxSize(AVATAR_MAX_SIZE)//压缩后的最大大小
                .setMaxPixel(AVATAR_WIDTH >= AVATAR_HEIGHT ? AVATAR_WIDTH : AVATAR_HEIGHT) //压缩后的最大尺寸
                .enableReserveRaw(true)
                .create();
        takePhoto.onEnableCompress(compressConfig, true);  //设置为需要压缩
        return takePhoto;
    }

    private CropOptions getCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        // An aspect of 800:800 reduces to 1:1, a square crop.
        builder.setAspectX(AVATAR_WIDTH).setAspectY(AVATAR_HEIGHT);
        return builder.create();
    }

    private Uri getImageUri() {
        // Names the file by the current time in milliseconds under a temp folder of external
        // storage, and creates that folder on first use so the capture can be written there.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }
}
