/*
 * Lets the signed-in user edit profile fields and change the avatar. On creation it fetches the
 * user from /api/user/find, saves the record through UserUtil and fills the form from that stored
 * copy. For the avatar, an action sheet offers capture or gallery; either path asks TakePhoto to
 * crop into a temporary file, and takeSuccess shows the compressed image and uploads it, keeping
 * the returned URL locally. Submitting validates nickname and email, posts every field with the
 * stored id and token, then updates the cached nickname and leaves through toBack.
 */
package com.xz.xsd.activity.user;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.squareup.picasso.Picasso;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseTakePhotoActivity;
import com.xz.xsd.common.Bean.User;
import com.xz.xsd.common.utils.CommonUtil;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

import org.apache.commons.lang3.StringUtils;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;

/**
 * Receives TakePhoto outcomes through takeSuccess, takeCancel and takeFail; the photo source is
 * chosen in the two nested button listeners.
 */
public class CompleteInfoActivity extends BaseTakePhotoActivity implements TakePhoto.TakeResultListener, InvokeListener {
    private ImageView avatarImgView;
    private EditText  nameEt,jobEt,companyEt,emailEt,qqEt;
    /**
     * Snapshot of the field text taken at submit time; these are the values sent to the server.
     */
    private String    name,job,company,email,qq;

    /**
     * Created anew on each submit, handed to HttpUtil.post, and dismissed in both the success and
     * failure callbacks.
     */
    private LoadingDialog loadingDialog;

    /**
     * Used both as the crop aspect ratio (800:800, a square) and, through the larger of the two,
     * as the compression pixel limit of 800.
     */
    private int AVATAR_WIDTH = 800;
    private int AVATAR_HEIGHT = 800;
    /**
     * Compression size cap in bytes: 100 * 1024 = 102400.
     */
    private int AVATAR_MAX_SIZE = 100 * 1024;

    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);
        // Views must be bound before toLoadData, because its callback writes into the EditTexts
        // and the avatar ImageView.
        initViews();
        toLoadData();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));//透明度，状态栏颜色
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews(){
        avatarImgView = findViewById(R.id.img_avatar);
        nameEt = findViewById(R.id.et_name);
        jobEt = findViewById(R.id.et_job);
        companyEt = findViewById(R.id.et_company);
        emailEt = findViewById(R.id.et_email);
        qqEt = findViewById(R.id.et_qq);
    }

    /**
     * Builds a fresh sheet on every call, with a cancel button that has no listener plus capture
     * and gallery options.
     */
    public void toUpdateAvatar(View v){
        promptDialog = new PromptDialog(activity);
        PromptButton cancelButton = new PromptButton("取消", null);
        cancelButton.setTextColor(Color.parseColor("#0076ff"));
        promptDialog.showAlertSheet("", true, cancelButton,
                new PromptButton("拍照", new PromptTakeButtonListener()),
                new PromptButton("相册", new PromptSelectButtonListener()));
    }

    public void toCompleteInfo(View v){
        name = nameEt.getText().toString();
        job = jobEt.getText().toString();
        company = companyEt.getText().toString();
        email = emailEt.getText().toString();
        qq = qqEt.getText().toString();

        // A blank nickname or one over 12 characters stops the submit, so a 13-character name
        // shows a toast and nothing is sent; job, company and qq are not checked and may be empty.
        if (StringUtils.isBlank(name) || name.length() > 12){
            Toast.makeText(activity, "请输入正确的昵称", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!CommonUtil.isEmail(email)){
            Toast.makeText(activity, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both "id" and "userId" carry the stored user id, and the stored token goes with them.
        Map<String, Object> datasMap = new HashMap<>();
        datasMap.put("nickname", name);
        datasMap.put("job", job);
        datasMap.put("company", company);
        datasMap.put("email", email);
        datasMap.put("qq", qq);
        datasMap.put("id", UserUtil.getId(activity));
        datasMap.put("userId", UserUtil.getId(activity));
        datasMap.put("token", UserUtil.getToken(activity));

        loadingDialog = new LoadingDialog(activity, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        HttpUtil.post(activity, loadingDialog, HttpRequest.createPost("/api/user/update/info", new RequestParams(datasMap)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                nameEt.setEnabled(false);
                jobEt.setEnabled(true);
                companyEt.setEnabled(false);
                companyEt.setEnabled(true);
                emailEt.setEnabled(false);
                emailEt.setEnabled(true);
                qqEt.setEnabled(false);
                qqEt.setEnabled(true);
                // The cached nickname is taken from the field text rather than from the server
                // response.
                UserUtil.setNickname(activity, nameEt.getText().toString());
                toBack(null);
            }
            @Override
            public void onFailure(HttpException error) {
                loadingDialog.dismiss();
                // On failure the server message appears in a dialog whose button only closes it;
                // the fields keep their input so the user can submit again.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("温馨提示").setMessage(error.getMessage()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        }));
    }

    private void toLoadData() {
        // The id and token for the lookup come from the locally stored user.
        User localUser = UserUtil.getUser(activity);
        Map<String, Object> datasMap = new HashMap<>();
        datasMap.put("id", localUser.getId());
        datasMap.put("userId", localUser.getId());
        datasMap.put("token", localUser.getToken());
        // Passes no dialog, so this load shows no loading indicator, and a failure shows only a
        // toast.
        HttpUtil.post(activity, null, HttpRequest.createPost("/api/user/find", new RequestParams(datasMap)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject jObject = ((JSONObject) obj).getJSONObject("data");
                // The response is saved first and then read back, so the form is filled from the
                // stored User rather than from the raw JSON.
                UserUtil.saveUser(activity, jObject);
                User user = UserUtil.getUser(activity);
                nameEt.setText(user.getNickname());
                jobEt.setText(user.getJob());
                companyEt.setText(user.getCompany());
                emailEt.setText(user.getEmail());
                qqEt.setText(user.getQq());
                // A blank avatar uses the default image, and a failed load also falls back to it
                // through error().
                if (StringUtils.isNotBlank(user.getAvatar())) {
                    Picasso.get().load(user.getAvatar()).error(R.mipmap.img_user_photo).into(avatarImgView);
                } else {
                    avatarImgView.setImageResource(R.mipmap.img_user_photo);
                }
            }

            @Override
            public void onFailure(HttpException error) {
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));

    }

    /**
     * Applies the same size and pixel limits as getTakePhoto, but with raw-image keeping off and
     * false as the second onEnableCompress argument.
     */
    private void configCompress(TakePhoto takePhoto){
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(AVATAR_MAX_SIZE)//- 常用 ≥ 100kb
                .setMaxPixel(AVATAR_WIDTH >= AVATAR_HEIGHT ? AVATAR_WIDTH : AVATAR_HEIGHT)//- 常用 ≥ 800*800
                .enableReserveRaw(false)
                .create();
        takePhoto.onEnableCompress(config,false);
    }

    @Override
    public void takeSuccess(TResult result) {
        // The preview uses the first image's compressed path, while the upload below reads
        // result.getImage().
        String compressPicPath = result.getImages().get(0).getCompressPath();
        Picasso.get().load(new File(compressPicPath)).into(avatarImgView);

        Map<String, Object> datasMap = new HashMap<>();
        datasMap.put("userId", UserUtil.getId(activity));
        datasMap.put("token", UserUtil.getToken(activity));
        datasMap.put("file", new File(result.getImage().getCompressPath()));
        // Multipart upload through createUpload with no loading dialog; the preview already shows
        // the new image before the server answers.
        HttpUtil.post(HttpRequest.createUpload("/api/user/update/avatar", new RequestParams(datasMap)), new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object obj) {
                // The response data is the avatar URL, and it is stored locally only on success.
                String url = ((JSONObject)obj).getString("data");
                UserUtil.setAvatar(activity, url);
            }

            @Override
            public void onFailure(HttpException error) {
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));

    }

    /**
     * Cancelling leaves the current avatar unchanged.
     */
    @Override
    public void takeCancel() {

    }

    /**
     * A failed capture or pick shows nothing to the user and leaves the avatar unchanged.
     */
    @Override
    public void takeFail(TResult result, String msg) {

    }

    /**
     * Every call re-applies the compression settings to the base instance, so both capture and
     * gallery picks are compressed to at most 102400 bytes and 800 pixels, with the raw file kept.
     */
    @Override
    public TakePhoto getTakePhoto() {
        TakePhoto takePhoto = super.getTakePhoto();
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(AVATAR_MAX_SIZE)//- 常用 ≥ 100kb
                .setMaxPixel(AVATAR_WIDTH >= AVATAR_HEIGHT ? AVATAR_WIDTH : AVATAR_HEIGHT)//- 常用 ≥ 800*800
                .enableReserveRaw(true)
                .create();
        takePhoto.onEnableCompress(config,true);
        return takePhoto;
    }

    /**
     * An aspect of 800 by 800 gives a square crop.
     */
    private CropOptions getCropOptions(){
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setAspectX(AVATAR_WIDTH).setAspectY(AVATAR_HEIGHT);
        return builder.create();
    }

    /**
     * Builds a path such as <external storage>/temp/<current millis>.jpg, so each pick gets its
     * own file, and creates the temp directory when it is missing.
     */
    private Uri getImageUri(){
        String path = "/temp/" + System.currentTimeMillis() + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }

    /**
     * Capture with the camera, then crop into a new temp file.
     */
    private class PromptTakeButtonListener implements PromptButtonListener {
        @Override
        public void onClick(PromptButton button) {
            Uri imageUri = getImageUri();
            getTakePhoto().onPickFromCaptureWithCrop(imageUri, getCropOptions());
        }
    }

    /**
     * Pick from the gallery, then crop into a new temp file.
     */
    private class PromptSelectButtonListener implements PromptButtonListener {
        @Override
        public void onClick(PromptButton button) {
            Uri imageUri = getImageUri();
            getTakePhoto().onPickFromGalleryWithCrop(imageUri, getCropOptions());
        }
    }

}
