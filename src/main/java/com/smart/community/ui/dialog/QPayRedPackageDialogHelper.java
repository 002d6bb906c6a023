/*
 * Shows a full-screen, non-cancelable window for claiming a red-packet entity and hands the actual
 * claim and close decisions to a CallBack. The dialog is built once, on the first call to show,
 * and then reused, with each show replacing the entity and refreshing the amount and info text.
 * The caller performs the claim in onOpt and then calls receivedSuccess, which sets receivedFlag
 * so that later submit taps only show a toast.
 */
package com.smart.community.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.smart.community.R;
import com.smart.community.net.entity.ReceiveRedPackageEntity;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.StringUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * QPay红包领取窗口
 */
public class QPayRedPackageDialogHelper {

    private Context context;
    private ReceiveRedPackageEntity entity;
    private Dialog dialog;

    @ViewInject(R.id.label_tv)
    private TextView label_tv;
    @ViewInject(R.id.amount_tv)
    private TextView amount_tv;
    @ViewInject(R.id.info_tv)
    private TextView info_tv;
    @ViewInject(R.id.submit_tv)
    private TextView submit_tv;
    @ViewInject(R.id.bg_iv)
    private ImageView bg_iv;

    /**
     * show does not reset this, so a reused helper keeps its received state until setReceivedFlag
     * is called.
     */
    private boolean receivedFlag = false;
    private CallBack callBack;

    public QPayRedPackageDialogHelper(Context context) {
        this.context = context;
    }

    @Event(value = {R.id.submit_tv, R.id.close_v})
    private void onClickEvent(View v) {
        // Locks the tapped view for 200 ms to stop a double tap from firing the callback twice.
        v.setClickable(false);
        ThreadUtils.runOnUiThreadDelayed(() -> v.setClickable(true), 200);

        switch (v.getId()) {
            case R.id.submit_tv:
                if (!receivedFlag) {
                    if (callBack != null) {
                        callBack.onOpt(entity);
                    }
                } else {
                    CustomToastUtils.showShort("已领取，不可重复领取");
                }
                break;
            case R.id.close_v:
                // With a callback, closing is left to it, and it gets 1 if the packet was received
                // or 0 if not; without one, the dialog is closed here.
                if (callBack != null) {
                    callBack.onClose(receivedFlag ? 1 : 0);
                } else {
                    close();
                }
                break;
        }
    }

    public void show(ReceiveRedPackageEntity entity) {
        this.entity = entity;
        // Dialog creation, view injection and window sizing happen only on the first show; later
        // calls reuse the same views.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_qpay_redpackage, null);

            x.view().inject(this, view);

            // Back and outside touches cannot close the window, so it closes only through the
            // close button path or an explicit close().
            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);

            dialog.setContentView(view);
        }

        initData();

        dialog.show();
    }

    public void close() {
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
        }
    }

    private void initData() {
        if (entity == null) return;

        // Blank rebContent leaves whatever text the info view already had, which can be text left
        // over from an earlier entity.
        if (!StringUtils.isTrimEmpty(entity.getRebContent())) {
            info_tv.setText(entity.getRebContent());
        }

        amount_tv.setText(StringUtil.priceF2YStr(entity.getRedPackageAmount().intValue()) + "元红包");
    }

    /**
     * The flag is set even when the dialog is not showing; the views are updated only while it is
     * visible.
     */
    public void receivedSuccess() {
        receivedFlag = true;
        if (dialog != null && dialog.isShowing()) {
            label_tv.setVisibility(View.VISIBLE);
            amount_tv.setVisibility(View.VISIBLE);
            info_tv.setVisibility(View.VISIBLE);

            submit_tv.setText("已放入钱包余额");
        }
    }

    public interface CallBack {
        void onOpt(ReceiveRedPackageEntity entity);

        void onClose(int receivedFlag);
    }

    public ReceiveRedPackageEntity getEntity() {
        return entity;
    }

    public void setReceivedFlag(boolean receivedFlag) {
        this.receivedFlag = receivedFlag;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
