/*
 * Checks a server for a newer app version with the update_app library and reports the outcome
 * through UpdateListener. The two checkUpdate overloads do the same work for two activity base
 * types. Each builds an UpdateAppManager that uses SmartHttpManager and a GET request with empty
 * params, sets a download folder under the app root dir, then calls checkNewApp. The library
 * passes the reply to parseJson, which returns a bean marked "Yes" only when appUpdate has a
 * non-empty updateUrl and a versionCode above CommonParams.versionCode. The listener's onNoUpdate
 * follows noNewApp, and onCancel follows a cancel from the update dialog.
 */
package com.smart.community.manager;

import android.text.TextUtils;

import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.req.CommonParams;
import com.smart.community.ui.activity.BaseActivity;
import com.smart.community.update.SmartHttpManager;
import com.smart.community.utils.FileUtils;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测更新
 */
public class UploadManager {

    /**
     * Reports the two outcomes that do not lead to a download: no newer version, and the update
     * dialog being cancelled.
     */
    public interface UpdateListener {
        void onNoUpdate();

        void onCancel();
    }

    // 检测是否有新版本
    public static void checkUpdate(final BaseActivity activity, UpdateListener updateListener) {
        // The APK goes to a "download" folder under FileUtils.getRootDir(activity), joined with
        // the platform separator.
        String path = FileUtils.getRootDir(activity) + File.separator + "download";

        // A new manager is built for each call and not kept, so each call starts its own request
        // and dialog.
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(activity)
                //实现httpManager接口的对象
                .setHttpManager(new SmartHttpManager())
                //使用GET请求
                .setPost(false)
                //设置请求参数
                .setParams(new HashMap<>())
                //下载存储路径
                .setTargetPath(path)
                //更新地址
                .setUpdateUrl("&&&")
                //不显示通知栏进度条
                .dismissNotificationProgress()
                .setUpdateDialogFragmentListener(new IUpdateDialogFragmentListener() {
                    @Override
                    public void onUpdateNotifyDialogCancel(UpdateAppBean updateAppBean) {
                        // updateListener is called without a null check, so callers must pass a
                        // listener.
                        updateListener.onCancel();
                    }
                })
                .build()
                //检测是否有新版本
                .checkNewApp(new UpdateCallback() {
                    /**
                     * 解析json,自定义协议
                     *
                     * @param json 服务器返回的json
                     * @return UpdateAppBean
                     */
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        // A fresh bean is built per reply. If the reply has no appUpdate object,
                        // the bean is returned without any update flag set, unlike the other
                        // no-update paths.
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        try {
                            // Throws JSONException when the reply is not a JSON object, which the
                            // catch below treats as no update.
                            JSONObject data = new JSONObject(json);
                            JSONObject appUpdate = data.optJSONObject("appUpdate");
                            if (appUpdate != null) {
                                String updateUrl = appUpdate.optString("updateUrl");
                                // optInt gives 0 when versionCode is missing or not a number, so
                                // such a reply never beats a positive installed version.
                                int versionCode = appUpdate.optInt("versionCode");

                                // 存在新版本
                                if (!TextUtils.isEmpty(updateUrl) && versionCode > CommonParams.versionCode) {
                                    // Example: installed versionCode 12 and a reply with
                                    // versionCode 13 and an updateUrl give "Yes", while
                                    // versionCode 12 gives "No". Only updateType 1 makes the
                                    // update forced; a missing or other value leaves it optional.
                                    updateAppBean
                                            // （必须）是否更新Yes，No
                                            .setUpdate("Yes")
                                            // （必须）新版本号，
                                            .setNewVersion(appUpdate.optString("versionName", ""))
                                            // （必须）下载地址
                                            .setApkFileUrl(updateUrl)
                                            //（必须）文件大小
                                            .setTargetSize(appUpdate.optString("updateSize"))
                                            //本次版本更新内容
                                            .setUpdateLog(appUpdate.optString("updateContent",""))
                                            // 是否强制更新。
                                            .setConstraint(appUpdate.optInt("updateType", 0)==1);
                                    // Returns early so the "No" branches below are not reached for
                                    // a real update.
                                    return updateAppBean;
                                } else {
                                    //无新版本
                                    updateAppBean.setUpdate("No");
                                }

                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed and then reported as no update, so
                            // the user sees no error.
                            e.printStackTrace();
                            //无新版本
                            updateAppBean.setUpdate("No");
                        }
                        return updateAppBean;
                    }

                    // The library calls this when no update is offered; the error text is dropped
                    // and the listener gets no detail.
                    @Override
                    public void noNewApp(String error) {
                        updateListener.onNoUpdate();
                    }
                });
    }

    // 检测是否有新版本
    public static void checkUpdate(final XUtilsBaseActivity activity, UpdateListener updateListener) {
        // Identical to the BaseActivity overload apart from the activity type, so any change to
        // the request or to the parsing must be made in both.
        String path = FileUtils.getRootDir(activity) + File.separator + "download";

        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(activity)
                //实现httpManager接口的对象
                .setHttpManager(new SmartHttpManager())
                //使用GET请求
                .setPost(false)
                //设置请求参数
                .setParams(new HashMap<>())
                //下载存储路径
                .setTargetPath(path)
                //更新地址
                .setUpdateUrl("&&&")
                //不显示通知栏进度条
                .dismissNotificationProgress()
                .setUpdateDialogFragmentListener(new IUpdateDialogFragmentListener() {
                    @Override
                    public void onUpdateNotifyDialogCancel(UpdateAppBean updateAppBean) {
                        updateListener.onCancel();
                    }
                })
                .build()
                //检测是否有新版本
                .checkNewApp(new UpdateCallback() {
                    /**
                     * 解析json,自定义协议
                     *
                     * @param json 服务器返回的json
                     * @return UpdateAppBean
                     */
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        try {
                            JSONObject data = new JSONObject(json);
                            JSONObject appUpdate = data.optJSONObject("appUpdate");
                            // Same rule as the first overload: a missing appUpdate object returns
                            // the bean with no update flag set.
                            if (appUpdate != null) {
                                String updateUrl = appUpdate.optString("updateUrl");
                                int versionCode = appUpdate.optInt("versionCode");

                                // 存在新版本
                                if (!TextUtils.isEmpty(updateUrl) && versionCode > CommonParams.versionCode) {
                                    updateAppBean
                                            // （必须）是否更新Yes，No
                                            .setUpdate("Yes")
                                            // （必须）新版本号，
                                            .setNewVersion(appUpdate.optString("versionName", ""))
                                            // （必须）下载地址
                                            .setApkFileUrl(updateUrl)
                                            //（必须）文件大小
                                            .setTargetSize(appUpdate.optString("updateSize"))
                                            //本次版本更新内容
                                            .setUpdateLog(appUpdate.optString("updateContent",""))
                                            // 是否强制更新。
                                            .setConstraint(appUpdate.optInt("updateType", 0)==1);
                                    // Early return for a real update, skipping the "No" paths.
                                    return updateAppBean;
                                } else {
                                    //无新版本
                                    updateAppBean.setUpdate("No");
                                }

                            }
                        } catch (JSONException e) {
                            // Malformed JSON is printed and treated as no update, as in the first
                            // overload.
                            e.printStackTrace();
                            //无新版本
                            updateAppBean.setUpdate("No");
                        }
                        return updateAppBean;
                    }

                    @Override
                    public void noNewApp(String error) {
                        // Error detail from the library is dropped here too.
                        updateListener.onNoUpdate();
                    }
                });
    }
}
