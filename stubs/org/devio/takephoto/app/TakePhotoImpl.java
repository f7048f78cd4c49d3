// Stand-in for TakePhoto: starts the gallery or camera intent, then copies, centre-crops and compresses the image into real files.
package org.devio.takephoto.app;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.InvokeParam;
import org.devio.takephoto.permission.PermissionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * If the activity implements InvokeListener, every pick first asks it invoke(InvokeParam) and goes
 * on only on GRANTED or NOT_NEED (on WAIT the activity later runs the param through
 * PermissionManager.handlePermissionsResult). The camera gets the output file through the
 * FileProvider "<package>.fileprovider" when the manifest declares one (API 24+), else a file Uri.
 */
public class TakePhotoImpl implements TakePhoto {
    public static final int REQUEST_GALLERY = 1001;
    public static final int REQUEST_CAPTURE = 1002;

    /** Longer side the image is decoded at for cropping. */
    private static final int CROP_DECODE_LIMIT = 2048;
    private static final String KEY_OUTPUT = "takephoto.output";
    private static final String KEY_CROP = "takephoto.crop";
    private static final String KEY_COMPRESS = "takephoto.compress";
    private static final String KEY_CAPTURE = "takephoto.capture";

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outputUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private File captureFile;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromGallery() {
        outputUri = null;
        cropOptions = null;
        pickFromGallery();
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        outputUri = outPutUri;
        cropOptions = options;
        pickFromGallery();
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        outputUri = outPutUri;
        cropOptions = options;
        captureFile = originalFile();
        captureFile.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareableUri(captureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outputUri = savedInstanceState.getParcelable(KEY_OUTPUT);
            cropOptions = (CropOptions) savedInstanceState.getSerializable(KEY_CROP);
            compressConfig = (CompressConfig) savedInstanceState.getSerializable(KEY_COMPRESS);
            String capturePath = savedInstanceState.getString(KEY_CAPTURE);
            captureFile = capturePath == null ? null : new File(capturePath);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUTPUT, outputUri);
        outState.putSerializable(KEY_CROP, cropOptions);
        outState.putSerializable(KEY_COMPRESS, compressConfig);
        outState.putString(KEY_CAPTURE, captureFile == null ? null : captureFile.getPath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        Uri source;
        if (requestCode == REQUEST_CAPTURE) {
            source = captureFile == null ? null : Uri.fromFile(captureFile);
        } else {
            source = data == null ? null : data.getData();
        }
        if (resultCode != Activity.RESULT_OK || source == null) {
            listener.takeFail(TResult.of(null), "没有取得图片");
            return;
        }
        TImage image;
        try {
            image = process(source, requestCode == REQUEST_CAPTURE ? captureFile : originalFile());
        } catch (IOException e) {
            listener.takeFail(TResult.of(null), "图片处理失败: " + e.getMessage());
            return;
        }
        listener.takeSuccess(TResult.of(image));
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Reading the picked content needs no permission; writing to the asked file does.
        String[] permissions = outputUri == null
                ? new String[0] : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        start(intent, REQUEST_GALLERY, permissions);
    }

    private void start(final Intent intent, final int requestCode, String[] permissions) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivityForResult(intent, requestCode);
                } catch (ActivityNotFoundException e) {
                    listener.takeFail(TResult.of(null), "没有可用的应用");
                }
            }
        };
        if (activity instanceof InvokeListener) {
            PermissionManager.TPermissionType type =
                    ((InvokeListener) activity).invoke(new InvokeParam(permissions, action));
            if (type != PermissionManager.TPermissionType.GRANTED
                    && type != PermissionManager.TPermissionType.NOT_NEED) {
                return;
            }
        }
        action.run();
    }

    private Uri shareableUri(File file) {
        String authority = activity.getPackageName() + ".fileprovider";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && activity.getPackageManager().resolveContentProvider(authority, 0) != null) {
            return FileProvider.getUriForFile(activity, authority, file);
        }
        return Uri.fromFile(file);
    }

    /** The asked output file, or a new file under the cache dir when none (or no file Uri) was asked. */
    private File originalFile() {
        if (outputUri != null && "file".equals(outputUri.getScheme())) {
            return new File(outputUri.getPath());
        }
        return cacheFile("IMG_");
    }

    private File cacheFile(String prefix) {
        return new File(new File(activity.getCacheDir(), "takephoto"), prefix + System.currentTimeMillis() + ".jpg");
    }

    /** Writes the (cropped) image to original and, when enabled, the compressed one. */
    private TImage process(Uri source, File original) throws IOException {
        if (cropOptions != null) {
            Bitmap bitmap = centerCrop(decode(source, CROP_DECODE_LIMIT),
                    cropOptions.getAspectX(), cropOptions.getAspectY());
            writeFile(original, jpeg(bitmap, 100));
        } else if (!("file".equals(source.getScheme()) && new File(source.getPath()).equals(original))) {
            copy(source, original);
        }
        File compressed = original;
        if (compressConfig != null) {
            if (compressConfig.isReserveRaw()) {
                compressed = cacheFile("IMG_compress_");
            }
            compress(original, compressed);
        }
        return new TImage(original.getPath(), compressed.getPath());
    }

    /** Scales the longer side down to maxPixel, then lowers the JPEG quality (and size) until it fits maxSize. */
    private void compress(File source, File target) throws IOException {
        int maxPixel = compressConfig.getMaxPixel();
        int maxSize = compressConfig.getMaxSize();
        Bitmap bitmap = decode(Uri.fromFile(source), maxPixel);
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && longer > maxPixel) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * maxPixel / longer),
                    Math.max(1, bitmap.getHeight() * maxPixel / longer), true);
        }
        int quality = 90;
        byte[] bytes = jpeg(bitmap, quality);
        while (maxSize > 0 && bytes.length > maxSize) {
            if (quality > 10) {
                quality -= 10;
            } else if (bitmap.getWidth() > 1 || bitmap.getHeight() > 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 3 / 4),
                        Math.max(1, bitmap.getHeight() * 3 / 4), true);
                quality = 90;
            } else {
                break;
            }
            bytes = jpeg(bitmap, quality);
        }
        writeFile(target, bytes);
    }

    /** Decodes with the largest power-of-two sample that keeps the longer side at least maxSide. */
    private Bitmap decode(Uri uri, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (maxSide > 0 && longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        in = open(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        return bitmap;
    }

    private static Bitmap centerCrop(Bitmap bitmap, int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
    }

    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private void copy(Uri source, File target) throws IOException {
        target.getParentFile().mkdirs();
        InputStream in = open(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void writeFile(File target, byte[] bytes) throws IOException {
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
