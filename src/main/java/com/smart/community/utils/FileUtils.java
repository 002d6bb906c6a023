/*
 * Manages the app's "smartCommunity" folder, which lives on external storage when it is mounted
 * and in the app's internal files directory otherwise. Relative names are resolved against it
 * using the application context. The class also saves a Retrofit response body under such a name
 * and deletes directory trees recursively. Directories are created on demand by the getters.
 */
package com.smart.community.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.smart.community.app.SmartCommunityApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * 文件读写
 */

public class FileUtils {
    private static final String TAG = "FileUtils";


    /**
     * Creates the folder on each call if it is missing; a failing mkdirs is not reported, so the
     * path is returned either way.
     */
    public static String getRootDir(Context context) {
        String path;
        String state = Environment.getExternalStorageState();
        if (!TextUtils.isEmpty(state) && Environment.MEDIA_MOUNTED.equals(state)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            path = context.getFilesDir().getAbsolutePath();
        }

        Log.d(TAG, "path: " + path);
        File file = new File(path, "smartCommunity");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }


    public static String getLogDir(Context context) {
        File file = new File(getRootDir(context), "log");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }


    /**
     * The dir argument is relative to the root folder. Without an application context, nothing is
     * deleted.
     */
    public static void clearDir(String dir) {
        Context context = SmartCommunityApplication.getAppContext();
        if (context == null) {
            return;
        }
        String tempPath = getAbsolutePath(dir);

        delFolder(tempPath);
    }

    /**
     * Returns null when the application context is not yet available. Otherwise "apk" becomes
     * "<root>/smartCommunity/apk".
     */
    public static String getAbsolutePath(String dir) {
        Context context = SmartCommunityApplication.getAppContext();
        if (context == null) {
            return null;
        }
        return getRootDir(context) + File.separator + dir;
    }

    /**
     * Copies the body in 4096-byte chunks to the path resolved from name. It returns that File, or
     * null when there is no context or any read, write or close fails.
     */
    public static File writeResponseBodyToDisk(ResponseBody body, String name) {
        try {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                Context context = SmartCommunityApplication.getAppContext();
                if (context == null) {
                    return null;
                }
                String tempPath = getAbsolutePath(name);

                File futureStudioIconFile = new File(tempPath);
                // deleteOnExit only schedules removal when the VM exits, so the file is still
                // returned and usable now.
                futureStudioIconFile.deleteOnExit();

                byte[] fileReader = new byte[4096];

                // Used only for the log line; it is -1 when the server gives no length.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                    fileSizeDownloaded += read;
                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                // Buffered bytes are flushed before returning; the streams are then closed in
                // finally.
                outputStream.flush();
                return futureStudioIconFile;
            } catch (IOException e) {
                return null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // 关闭流失败时同样视为写入失败
            return null;
        }
    }

    /**
     * Returns true when the path already exists, even if it is a file rather than a directory.
     * Otherwise it returns the result of mkdirs.
     */
    public static boolean makeDir(String cacheFileName) {
        File file = new File(cacheFileName);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }


    /**
     * 删除文件夹和文件夹里面的文件
     *
     * @param path 要删除的目录的文件路径
     */

    public static void delFolder(String path) {

        try {
            // File.delete removes only empty directories, so the contents are removed first.
            delAllFile(path); //删除完里面所有内容

            File myFilePath = new File(path);

            myFilePath.delete(); //删除空文件夹


        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param path 文件夹完整绝对路径
     */

    public static boolean delAllFile(String path) {

        // The result is true only when at least one subdirectory was found and removed. It is
        // false for a missing path, a path that is not a directory, or a directory holding only
        // files.
        boolean flag = false;

        File file = new File(path);

        if (!file.exists()) {

            return flag;

        }

        if (!file.isDirectory()) {

            return flag;

        }

        String[] tempList = file.list();

        File temp = null;


        for (int i = 0; i < tempList.length; i++) {

            // Avoids a doubled separator when the caller's path already ends with one.
            if (path.endsWith(File.separator)) {

                temp = new File(path + tempList[i]);

            } else {

                temp = new File(path + File.separator + tempList[i]);

            }

            if (temp.isFile()) {

                temp.delete();

            }

            if (temp.isDirectory()) {

                // Each subdirectory is emptied recursively and then removed, working depth-first.
                delAllFile(path + "/" + tempList[i]); //先删除文件夹里面的文件

                delFolder(path + "/" + tempList[i]); //再删除空文件夹

                flag = true;

            }

        }

        return flag;

    }
}
