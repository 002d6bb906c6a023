// Stand-in for UpdateAppUtils' UpdateAppManager: asks the HttpManager for the update, shows a dialog, downloads and installs.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import java.io.File;
import java.util.Map;

public class UpdateAppManager {
    private final Builder b;
    private UpdateAppBean bean;

    private UpdateAppManager(Builder builder) {
        b = builder;
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private boolean post;
        private Map<String, String> params;
        private String targetPath;
        private String updateUrl;
        private IUpdateDialogFragmentListener dialogListener;

        public Builder setActivity(Activity activity) { this.activity = activity; return this; }

        public Builder setHttpManager(HttpManager httpManager) { this.httpManager = httpManager; return this; }

        public Builder setPost(boolean post) { this.post = post; return this; }

        public Builder setParams(Map<String, String> params) { this.params = params; return this; }

        public Builder setTargetPath(String targetPath) { this.targetPath = targetPath; return this; }

        public Builder setUpdateUrl(String updateUrl) { this.updateUrl = updateUrl; return this; }

        /** No notification progress is shown by this stand-in anyway. */
        public Builder dismissNotificationProgress() { return this; }

        public Builder setUpdateDialogFragmentListener(IUpdateDialogFragmentListener l) { dialogListener = l; return this; }

        public UpdateAppManager build() { return new UpdateAppManager(this); }
    }

    public void checkNewApp(final UpdateCallback callback) {
        HttpManager.Callback cb = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                UpdateAppBean parsed;
                try {
                    parsed = callback.parseJson(result);
                } catch (Exception e) {
                    callback.noNewApp("解析异常");
                    return;
                }
                if (parsed != null && parsed.isUpdate()) {
                    bean = parsed;
                    callback.hasNewApp(parsed, UpdateAppManager.this);
                } else {
                    callback.noNewApp("没有新版本");
                }
            }

            @Override
            public void onError(String error) {
                callback.noNewApp(error);
            }
        };
        if (b.post) b.httpManager.asyncPost(b.updateUrl, b.params, cb);
        else b.httpManager.asyncGet(b.updateUrl, b.params, cb);
    }

    /**
     * A plain AlertDialog built from the bean stands in for the library's own update dialog
     * fragment. When the bean is marked constraint, the dialog gets no cancel button and cannot be
     * dismissed.
     */
    public void showDialogFragment() {
        if (bean == null || b.activity == null || b.activity.isFinishing()) return;
        String size = bean.getTargetSize();
        String log = bean.getUpdateLog();
        String msg = (size == null || size.isEmpty() ? "" : "新版本大小：" + size + "\n\n") + (log == null ? "" : log);
        AlertDialog.Builder d = new AlertDialog.Builder(b.activity)
                .setTitle("是否升级到" + bean.getNewVersion() + "版本？")
                .setMessage(msg)
                .setCancelable(!bean.isConstraint())
                .setPositiveButton("立即更新", (dialog, w) -> download());
        if (!bean.isConstraint()) {
            d.setNegativeButton("以后再说", (dialog, w) -> cancelled());
            d.setOnCancelListener(dialog -> cancelled());
        }
        d.show();
    }

    private void cancelled() {
        if (b.dialogListener != null) b.dialogListener.onUpdateNotifyDialogCancel(bean);
    }

    @SuppressWarnings("deprecation")
    private void download() {
        final Activity a = b.activity;
        String name = Uri.parse(bean.getApkFileUrl()).getLastPathSegment();
        if (name == null || name.isEmpty()) name = "update.apk";
        String dir = b.targetPath != null ? b.targetPath : a.getCacheDir().getAbsolutePath();
        final ProgressDialog pd = new ProgressDialog(a);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载");
        pd.setMax(100);
        pd.setCancelable(false);
        pd.show();
        b.httpManager.download(bean.getApkFileUrl(), dir, name, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onProgress(float progress, long total) {
                pd.setProgress((int) (progress * 100));
            }

            @Override
            public void onResponse(File file) {
                pd.dismiss();
                install(a, file);
            }

            @Override
            public void onError(String error) {
                pd.dismiss();
                Toast.makeText(a, error, Toast.LENGTH_SHORT).show();
                if (bean.isConstraint()) showDialogFragment(); else cancelled();
            }
        });
    }

    private static void install(Activity a, File file) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            Uri uri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(a, a.getPackageName() + ".provider", file) : Uri.fromFile(file);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            a.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(a, "安装失败", Toast.LENGTH_SHORT).show();
        }
    }
}
