/*
 * Shows a bottom share sheet with a cancel button and two share targets, and reports the user's
 * choice to a ShareCallBack as a code from 0 to 2. The constructor builds the dialog right away
 * through init, so show and dismiss only toggle its visibility. Each tap reports the code at once
 * and closes the sheet 150 ms later.
 */
package com.smart.community.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.ThreadUtils;
import com.smart.community.R;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class ShareDialogHelper {

    private Context context;
    private ShareCallBack shareCallBack;

    private Dialog dialog;
    private View mainView;

    public ShareDialogHelper(Context context, ShareCallBack shareCallBack) {
        this.context = context;
        this.shareCallBack = shareCallBack;

        init();
    }

    public void init() {
        mainView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        dialog = new Dialog(context, R.style.BottomDialogStyle);
        dialog.setContentView(mainView);
        x.view().inject(this, mainView);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Asks for a full-width, 300dp-high window anchored at the bottom-left with no offset.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = AutoSizeUtils.dp2px(context, 300);
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.x = AutoSizeUtils.dp2px(context, 0);
        lp.y = AutoSizeUtils.dp2px(context, 0);
    }

    @Event(value = {
            R.id.cancel_btn,
            R.id.wx_session_iv,
            R.id.wx_friend_iv
        }
    )
    private void onClick(View view) {
        // Each branch locks the tapped view and closes the sheet after 150 ms, but calls the
        // callback right away, so the callback runs while the sheet is still visible.
        switch (view.getId()) {
            case R.id.cancel_btn:
                view.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    view.setClickable(true);
                    dismiss();
                }, 150L);

                // Cancel is reported as well (code 0), so the callback sees every way the sheet is
                // closed through these buttons.
                if (shareCallBack != null) shareCallBack.onShare(0);
                break;
            case R.id.wx_session_iv:
                view.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    view.setClickable(true);
                    dismiss();
                }, 150L);

                if (shareCallBack != null) shareCallBack.onShare(1);
                break;
            case R.id.wx_friend_iv:
                view.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    view.setClickable(true);
                    dismiss();
                }, 150L);

                if (shareCallBack != null) shareCallBack.onShare(2);
                break;
        }
    }

    public void show() {
        if (dialog != null) dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public interface ShareCallBack {
        /**
         *
         * @param shareType 0取消，1微信会话，2微信朋友
         */
        public void onShare(int shareType);
    }
}
