/*
 * Returns a readable path for a Uri from a file picker. A file Uri gives its own path directly;
 * any other scheme is streamed through the ContentResolver into a new cache file, whose path is
 * returned. getInstance builds a fresh object on each call, holding only the application context.
 */
package com.smart.community.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's Uri into a path. A content Uri is copied into the cache folder, since
 * its real path may be unknown or unreadable.
 */
public class FileChooseUtil {

    private final Context context;

    private FileChooseUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FileChooseUtil getInstance(Context context) {
        return new FileChooseUtil(context);
    }

    /** The file's path, or null when it cannot be read. */
    public String getChooseFileResultPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The millisecond timestamp gives each copy its own name in the cache folder.
        File file = new File(context.getCacheDir(), "choose_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
