/*
 * Connects the TakePhoto library to the activity lifecycle. Creation, state saving and activity
 * results are all forwarded to one TakePhotoImpl, which is built on first use. Runtime permissions
 * go through PermissionManager. invoke checks permission before an operation and keeps the request
 * when the answer is WAIT, so onRequestPermissionsResult can pass it back. The three take
 * callbacks are empty for subclasses to override.
 */
package com.xz.xsd.activity.base;

import android.content.Intent;
import android.os.Bundle;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.InvokeParam;
import org.devio.takephoto.permission.PermissionManager;

/**
 * 需要拍照或从相册选图的页面的基类
 */
public class BaseTakePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Built on the first getTakePhoto call, with this activity serving as both host and result
     * listener.
     */
    private TakePhoto takePhoto;
    /**
     * Set only when a permission check answers WAIT; it is handed back once the user responds.
     */
    private InvokeParam invokeParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Forwarded before super.onCreate, which makes this the first getTakePhoto call and builds
        // the instance before anything else touches it.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type =
                PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This activity is passed as both the host and the invoke listener, so a granted request
        // comes back through invoke.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    public TakePhoto getTakePhoto() {
        // Lazy: the first caller builds the instance and every later call returns that same
        // instance.
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(this, invokeParam);
        // WAIT means the system dialog is still pending; any other result goes straight back to
        // the library.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}
