/*
 * Starts a background file download through the Android DownloadManager, doing nothing when the
 * app context, storage-write permission or download service is unavailable.
 */
package com.smart.community.net;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.smart.community.app.SmartCommunityApplication;

import java.io.File;

/**
 * 下载类
 */
public class FileDownload {
    /**
     * @param url 下载链接
     * @param filePath 下载文件路径
     * */
    public static void downloadFile(String url, String filePath) {
        Context context = SmartCommunityApplication.getAppContext();
        if (context == null) {
            return;
        }

        // A denied permission stops the download; the method never asks for it, so the caller has
        // to obtain it first.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) SmartCommunityApplication.getAppContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);

        if (downloadManager == null) {
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Downloads run only on Wi-Fi, never while roaming, and show no notification, so the user
        // sees no progress.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                .setAllowedOverRoaming(false);
        // filePath becomes a file URI that sets where the downloaded file is written.
        request.setDestinationUri(Uri.fromFile(new File(filePath)));
        request.allowScanningByMediaScanner();
        // The download id returned by enqueue is discarded, so this download cannot be tracked
        // from here.
        downloadManager.enqueue(request);
    }
}
