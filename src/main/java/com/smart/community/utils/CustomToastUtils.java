/*
 * Shows a centred toast built from a custom layout with a title line and a content line, using
 * ToastUtils. Every shorthand variant uses the default title "提示" and differs only in whether the
 * long duration is used.
 */
package com.smart.community.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.smart.community.R;

/**
 * 自定义Toast工具类
 */

public class CustomToastUtils {

    public static void showShort(String content) {
        showDefaultTip("提示", content, false);
    }

    public static void showLong(String content) {
        showDefaultTip("提示", content, true);
    }

    public static void showDefaultTip(String content, boolean isLong) {
        showDefaultTip("提示", content, isLong);
    }

    public static void showDefaultTip(String title, String content, boolean isLong) {
        // The layout is inflated with the application context from Utils.getApp(), so a toast can
        // be shown without an Activity. The root is null because ToastUtils shows the view itself.
        View v = LayoutInflater.from(Utils.getApp()).inflate(R.layout.dialog_default_toast, null);
        TextView titleTv = (TextView) v.findViewById(R.id.title_tv);
        TextView contentTv = (TextView) v.findViewById(R.id.content_tv);

        titleTv.setText(title);
        contentTv.setText(content);

        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                .setDurationIsLong(isLong)
                .show(v);

    }
}
