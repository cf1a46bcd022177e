/*
 * Starts the camera or the system gallery through a subclass's onStartActivityForResult, then maps
 * the returned result to a file path. takePhoto creates the target file under
 * FileUtils.getRootPath and remembers it in shootFile, so a shoot result must be read on the same
 * instance. Gallery results are resolved from the returned Uri: file Uris are used directly, other
 * Uris through the content resolver. The protected constructor lets subclasses swap the capture
 * action, pick Uri and suffix, as VideoSystem does.
 */
package com.android.fanrui.charschool.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 拍照或从相册选图。页面实现 onStartActivityForResult 去启动，
 * 结果回来后用 getPhotoResultPath 取得文件路径。
 */
public abstract class PhotoSystemOrShoot {

    /**
     * Request codes handed to onStartActivityForResult and matched again in getPhotoResultPath.
     */
    public static final int REQUEST_SHOOT = 1101;
    public static final int REQUEST_SYSTEM = 1102;

    private Activity activity;
    private String captureAction;
    private Uri pickUri;
    private String suffix;
    /**
     * Set by takePhoto and read when the shoot result arrives; null before the first shot.
     */
    private File shootFile;

    public PhotoSystemOrShoot(Activity activity) {
        this(activity, MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ".jpg");
    }

    protected PhotoSystemOrShoot(Activity activity, String captureAction, Uri pickUri, String suffix) {
        this.activity = activity;
        this.captureAction = captureAction;
        this.pickUri = pickUri;
        this.suffix = suffix;
    }

    /**
     * The subclass must launch the intent with this code, so that the code comes back to
     * getPhotoResultPath.
     */
    public abstract void onStartActivityForResult(Intent intent, int RESULT_TYPE);

    /**
     * 拍摄，文件存到 getRootPath() 下
     */
    public void takePhoto() {
        // The file name is the current millisecond time plus the suffix, e.g. 123.jpg at
        // millisecond 123.
        shootFile = new File(FileUtils.getRootPath(), System.currentTimeMillis() + suffix);
        Uri uri;
        // From Android N on, a file Uri passed to another app is refused, so a FileProvider
        // content Uri with this authority is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, "com.android.fanrui.charschool.fileprovider", shootFile);
        } else {
            uri = Uri.fromFile(shootFile);
        }
        Intent intent = new Intent(captureAction);
        // EXTRA_OUTPUT tells the camera app to write into shootFile, which is why a shoot result
        // ignores the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        onStartActivityForResult(intent, REQUEST_SHOOT);
    }

    /**
     * 从系统相册选
     */
    public void getSystemPhoto() {
        onStartActivityForResult(new Intent(Intent.ACTION_PICK, pickUri), REQUEST_SYSTEM);
    }

    /**
     * 取回结果的文件路径，取消或不是这里发起的请求时返回 null
     */
    public String getPhotoResultPath(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns null before the request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (requestCode == REQUEST_SHOOT) {
            return shootFile == null ? null : shootFile.getAbsolutePath();
        }
        if (requestCode != REQUEST_SYSTEM || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        // A file Uri already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Other Uris are resolved through the DATA column; path stays null when the cursor is null
        // or empty.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
