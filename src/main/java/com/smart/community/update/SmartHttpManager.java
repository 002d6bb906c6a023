/*
 * Implements the update library's HttpManager on top of the app's Retrofit service from
 * SmartCommunityRestClient. asyncGet calls the fixed app-update endpoint and passes the raw body
 * text, or an error, to the library callback. download first makes sure the target directory
 * exists, then fetches the URL. On a non-null body it hands the response to a new thread that
 * streams it to disk. From that thread, every listener call (onBefore, onProgress, onResponse,
 * onError) is posted to the main looper, so the listener always runs on the UI thread.
 */
package com.smart.community.update;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smart.community.net.SmartCommunityRestClient;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class SmartHttpManager implements HttpManager {

    private static final String TAG = "SmartHttpManager";

    /**
     * @param url      请求地址
     * @param params   参数
     * @param callBack 回调
     */
    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        // The url and params arguments are not used; appupdate() alone decides which endpoint is
        // called.
        SmartCommunityRestClient.getClient().getSmartCommunityService().appupdate().enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        // string() reads the whole body into memory, and it can only be consumed
                        // once, so the result is kept in a local. A read failure is reported
                        // through onError instead of onResponse.
                        String result = response.body().string();
                        callBack.onResponse(result);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError("异常");
                    }
                } else {
                    callBack.onError("异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, "onResponse: --err--" + t.toString());
                callBack.onError("异常");
            }
        });
    }

    /**
     * @param url      请求地址
     * @param params   参数
     * @param callBack 回调
     */
    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callBack) {
    }

    /**
     * @param url         下载连接
     * @param saveDir     储存下载文件的SDCard目录
     * @param fileName    存储文件名称
     * @param fileCallback 下载监听
     */
    @Override
    public void download(String url, final String saveDir, String fileName, final FileCallback fileCallback) {
        // mkdirs can fail without throwing, so existence is checked again below. If the directory
        // still does not exist, onError is reported and no request is made.
        final File file = new File(saveDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file.exists()) {
            fileCallback.onError("本地文件无访问权限");
            return;
        }
        final File downloadFile = new File(saveDir, fileName);
        SmartCommunityRestClient.getClient().getSmartCommunityService().downloadFile(url).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    // Retrofit on Android delivers callbacks on the main thread, so the disk write
                    // runs on a separate thread to keep blocking I/O off it.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            writeFile2Disk(response, downloadFile, fileCallback);
                        }
                    }.start();
                } else {
                    fileCallback.onError("异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, "onResponse: --err--" + t.toString());
                fileCallback.onError("异常");
            }
        });
    }

    /**
     * Runs on the worker thread started by download. The listener's callbacks are posted to the
     * main looper in this order: onBefore, then onProgress per chunk, then onResponse or onError.
     * The streams are closed in finally whether the copy succeeds or fails.
     */
    private void writeFile2Disk(Response<ResponseBody> response, File file, FileCallback downloadListener) {
        long currentLength = 0;
        OutputStream os = null;
        InputStream is = null;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                downloadListener.onBefore();
            }
        });

        is = response.body().byteStream();
        // OkHttp reports -1 when the length is unknown. That case is handled after the loop
        // instead of by the percentage check.
        final long totalLength = response.body().contentLength();

        try {
            os = new FileOutputStream(file);
            int len = 0;
            byte[] buff = new byte[1024];
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
                currentLength += len;
                Log.e(TAG, "当前进度: " + currentLength);
                // Fraction of bytes received, for example 512 of 2048 gives 0.25. It is captured
                // as a final local so the posted Runnable sees this chunk's value.
                final float current = (float) currentLength / totalLength;
                // A Runnable is posted for every 1024-byte chunk, so a large file queues many
                // progress updates on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        downloadListener.onProgress(current, totalLength);
                    }
                });
                // Integer division keeps this below 100 until the last byte is written; for
                // example, 2047 of 2048 bytes gives 99. Completion is signalled from inside the
                // loop when the length is known.
                if (totalLength > 0 && (int) (100 * currentLength / totalLength) == 100) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onResponse(file);
                        }
                    });

                }
            }
            // With no usable length, completion is posted once, after the stream reports end of
            // data.
            if (totalLength <= 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        downloadListener.onResponse(file);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the copy is reported to the listener on the main thread. A file
            // already opened for writing keeps whatever bytes were written.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    downloadListener.onError("下载出错");
                }
            });
        } finally {
            if(os != null){
                try {
                    os.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if(is != null){
                try {
                    is.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

    }
   
}
