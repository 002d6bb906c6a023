/*
 * Shows a single remote image in a centred dialog with an optional caption, and lets the user save
 * that image as a JPEG in external storage. The dialog and its injected views are built once, on
 * the first show(), and every show() starts a fresh Glide bitmap load that sizes the image view to
 * the picture's aspect ratio. The save button goes through a storage-permission check to
 * saveFile(), which loads the same imageUrl again, writes it to disk and reports the result with a
 * toast. Set imageUrl and infoStr before calling show().
 */
package com.smart.community.ui.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.smart.community.R;
import com.smart.community.utils.CustomToastUtils;

import java.io.File;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ClassName: ImageDialogHelper
 */
public class ImageDialogHelper {
    /**
     * Context used for inflation, Glide requests, dp conversion and the media-scan broadcast.
     */
    private Context context;
    private String imageUrl;
    private Dialog dialog;
    /**
     * Caption text; it is read only while the dialog is first built, so changes made after the
     * first show() never reach the screen.
     */
    private String infoStr;

    /**
     * Filled by x.view().inject in show(); null until the dialog has been built once.
     */
    @ViewInject(R.id.info_tv)
    private TextView info_tv;
    @ViewInject(R.id.iv)
    private ImageView iv;

    public ImageDialogHelper(Context context) {
        this.context = context;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getInfoStr() {
        return infoStr;
    }

    public void setInfoStr(String infoStr) {
        this.infoStr = infoStr;
    }

    public void show() {
        // The dialog is built lazily and then reused, so the layout, caption and window size are
        // set up only on the first call.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_image, null);
            // Injection fills info_tv and iv and wires the @Event click handler; it has to run
            // before info_tv is used below.
            x.view().inject(this, view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            // A null, empty or whitespace-only caption hides the caption view entirely.
            if (!StringUtils.isTrimEmpty(this.infoStr)) {
                info_tv.setText(this.infoStr);
                info_tv.setVisibility(View.VISIBLE);
            } else {
                info_tv.setVisibility(View.GONE);
            }

            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();

            // Fixed width of 500dp converted to pixels, with the height following the content.
            params.width = AutoSizeUtils.dp2px(context, 500);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            dialog.setContentView(view);
        }
        // The bitmap is reloaded on every call, so an imageUrl changed between calls is picked up
        // even though the dialog is reused.
        Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();

                        // Scales the image to a 480dp width and keeps the aspect ratio with
                        // integer arithmetic; for example, a 1000x500 bitmap with resultWidth 960
                        // px gets height 500*960/1000 = 480.
                        int resultWidth = AutoSizeUtils.dp2px(context, 480);
                        int resultHeight = (int) (height * resultWidth / width);

                        // The image view's existing layout params are changed in place, and then
                        // the bitmap is set.
                        ViewGroup.LayoutParams params = iv.getLayoutParams();
                        params.height = resultHeight;
                        params.width = resultWidth;
                        iv.setImageBitmap(resource);
                    }
                });
        // The dialog appears at once; the image fills in when the asynchronous load completes.
        dialog.show();
    }

    public void close() {
        if (dialog != null) {
            // Uses cancel() rather than dismiss(), so any cancel listener on the dialog also
            // fires.
            dialog.cancel();
        }
    }

    /**
     * xUtils calls this by reflection for taps on the cancel and save views of the injected
     * layout.
     */
    @Event(value = {R.id.cancel_tv, R.id.save_tv})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                dialog.dismiss();
                break;
            case R.id.save_tv:
                String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // If the permission is already held, the save starts at once. Otherwise a system
                // request is made and the save runs only from onGranted, while a denial does
                // nothing.
                boolean granted = PermissionUtils.isGranted(PERMISSIONS);
                if (!granted) {
                    PermissionUtils.permission(PERMISSIONS).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            saveFile();
                        }

                        @Override
                        public void onDenied() {

                        }
                    }).request();
                } else {
                    saveFile();
                }

                break;
        }
    }

    /**
     * Loads imageUrl as a bitmap with preload(), so no view is the target and all the work happens
     * in the listener. The listener returns true from both callbacks to mark the event as handled.
     */
    private void saveFile() {
        Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // A failed download only shows a toast; no file is created.
                        ThreadUtils.runOnUiThread(() -> CustomToastUtils.showShort("下载资源失败，请稍后重试"));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Target folder "hlsqzj" under the external storage root, created if it
                        // does not exist.
                        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hlsqzj";
                        LogUtils.d("保存目录：" + dir);
                        FileUtils.createOrExistsDir(dir);
                        // Naming the file by the current time in milliseconds stops separate saves
                        // from overwriting each other, unless two land in the same millisecond.
                        String fileName = System.currentTimeMillis() + ".jpg";
                        String savePath = dir + "/" + fileName;

                        boolean fileFlag = FileUtils.createOrExistsFile(savePath);

                        LogUtils.d("保存地址：" + savePath + " flag:" + fileFlag);
                        // The JPEG is written only when the empty file could be created; a failure
                        // at either step leads to the failure toast.
                        if (fileFlag) {
                            fileFlag = ImageUtils.save(resource, new File(savePath), Bitmap.CompressFormat.JPEG);
                        }

                        if (fileFlag) {
                            // Asks the media scanner to index the new file so that gallery apps
                            // can show it.
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath))));
                            ThreadUtils.runOnUiThread(() -> CustomToastUtils.showShort("保存成功"));
                        } else {
                            ThreadUtils.runOnUiThread(() -> CustomToastUtils.showShort("保存失败"));
                        }
                        return true;
                    }
                })
                .preload();
    }
}
