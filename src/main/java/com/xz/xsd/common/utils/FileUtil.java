/*
 * Helpers for files. getPath turns a picked Uri into a readable path by trying three routes in
 * order: a file Uri's own path, the content resolver's DATA column when that file exists, and
 * finally a copy of the stream into the cache directory. saveBitmapToSDCard writes a Bitmap as
 * JPEG under external storage. deleteChildren empties a directory tree. All of them log errors
 * through L and return null or nothing, except getFileSize, which throws a checked Exception.
 */
package com.xz.xsd.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 由Uri得到文件路径：file Uri直接取路径；content Uri先查媒体库的路径，查不到时复制到缓存目录
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file Uri returns its path straight away, without checking that the file exists.
            return uri.getPath();
        }
        // try-with-resources skips closing a null cursor, so a query that returns null just falls
        // through.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // The DATA column can be null or point to a file that is gone; in either case the
                // code falls back to copying.
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // A failed query is only logged; the copy route below still runs.
            L.e(e.toString());
        }
        // Copies go into the cache directory under a time-stamped name; nothing here deletes them
        // later.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
        // If openInputStream returns null, the read below throws and the catch returns null.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // For a non-empty buffer, read returns at least one byte or -1 at the end of the
            // stream, so > 0 ends the loop exactly at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            L.e(e.toString());
            return null;
        }
    }

    /**
     * 文件大小(字节)
     */
    public static long getFileSize(File file) throws Exception {
        // A checked plain Exception, so callers must catch or declare it.
        if (!file.exists()) {
            throw new Exception("文件不存在: " + file.getPath());
        }
        // The length is in bytes; an existing empty file gives 0, so 0 does not mean the file is
        // missing.
        return file.length();
    }

    /**
     * 图片保存到SD卡的temp目录，返回保存的文件
     */
    public static File saveBitmapToSDCard(Bitmap bitmap, String fileName) {
        // A null bitmap returns null before any directory is created.
        if (bitmap == null) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "temp");
        // The result of mkdirs is ignored; if the folder cannot be created, opening the stream
        // throws and the method returns null.
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            // Always JPEG at quality 90, whatever extension fileName has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (Exception e) {
            L.e(e.toString());
            return null;
        }
    }

    /**
     * 删除目录下的全部文件和子目录，目录本身保留
     */
    public static void deleteChildren(File dir) {
        // listFiles gives null for a file that is not a directory or cannot be read, so recursing
        // into plain files ends here.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Emptying the child first is needed because File.delete fails on a non-empty
            // directory.
            deleteChildren(child);
            // The delete result is ignored, so a file that cannot be deleted stays in place
            // without notice.
            child.delete();
        }
    }
}
