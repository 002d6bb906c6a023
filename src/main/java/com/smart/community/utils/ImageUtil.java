/*
 * Makes a smaller upright JPEG copy of a local image in the app's internal cache. The image is
 * rotated by its stored orientation and scaled down to at most 1080 pixels wide. If decoding or
 * saving fails, the original path is returned.
 */
package com.smart.community.utils;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.PathUtils;

import java.io.File;

/**
 * 图片工具类
 */

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * 压缩本地路径的图片，并重新保存。（失败时返回原路径）
     *
     * @param picFilePath 本地路径
     */
    public static String compress(String picFilePath) {
        File file = new File(picFilePath);
        int degree = ImageUtils.getRotateDegree(picFilePath);
        Bitmap bitmap = ImageUtils.getBitmap(file);
        if (bitmap == null) {
            return picFilePath;
        }
        // getRotateDegree reads the EXIF orientation; rotating about the centre makes the saved
        // copy display upright.
        bitmap = ImageUtils.rotate(bitmap, degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        float width = 1080f;
        // A 4320-pixel-wide image gets scale 0.25 and becomes 1080 wide. Narrower images get a
        // scale above 1, which is capped so they are never enlarged.
        float scale = width / bitmap.getWidth();
        if (scale > 1) {
            scale = 1;
        }
        Bitmap out = ImageUtils.compressByScale(bitmap, scale, scale);
        // The copy keeps the original file name but is always written as JPEG, whatever the
        // extension.
        File targetFile = new File(PathUtils.getInternalAppCachePath() + "/" + file.getName());
        if (ImageUtils.save(out, targetFile, Bitmap.CompressFormat.JPEG)) {
            return targetFile.getAbsolutePath();
        }
        return picFilePath;
    }
}
