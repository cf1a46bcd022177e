/*
 * Provides the app folder CharSchool on external storage, creating it on demand, and writes a
 * Bitmap into it as a JPEG named after the current millisecond time. BitmapToFile goes through
 * getRootPath, so the folder exists before the file is opened.
 */
package com.android.fanrui.charschool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 应用文件目录：外部存储/CharSchool，没有就创建
     */
    public static String getRootPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "CharSchool");
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 把图片存成 jpg 文件（放在 getRootPath() 下）
     */
    public static File BitmapToFile(Context context, Bitmap bitmap) {
        File file = new File(getRootPath(), System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream even when writing fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // The File is returned even after an IOException, so the file it names may be missing
            // or incomplete.
            e.printStackTrace();
        }
        return file;
    }
}
