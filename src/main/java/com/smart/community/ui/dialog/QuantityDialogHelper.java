/*
 * Shows a centered dialog for entering a quantity from 1 to 50, prefilled with the current count,
 * and reports both the new value and its difference from the old one. show stores the old count in
 * oCnt, builds the dialog on the first call only and brings up the keyboard shortly after the
 * dialog appears. Confirm validates the input and calls the callback before closing; cancel just
 * hides the keyboard and closes.
 */
package com.smart.community.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.blankj.utilcode.util.KeyboardUtils;
import com.smart.community.R;
import com.smart.community.utils.CustomToastUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class QuantityDialogHelper {

    private static final String TAG = "QuantityDialogHelper";

    private Context context;
    private Dialog dialog;

    @ViewInject(R.id.content)
    private EditText content;

    /**
     * The count passed to the last show call, used as the baseline for the difference passed to
     * the callback.
     */
    private int oCnt;
    private QuantitySelectedCallBack callBack = null;

    public QuantityDialogHelper(Context context) {
        this.context = context;
    }

    @Event(type = View.OnClickListener.class, value = {R.id.button_confirm, R.id.button_cancel})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_confirm:
                Integer v;
                // Empty or non-numeric input throws NumberFormatException and gets the same range
                // toast, leaving the dialog open.
                try {
                    v = Integer.parseInt(content.getText().toString());
                } catch (NumberFormatException e) {
                    CustomToastUtils.showShort("请输入1~50");
                    return;
                }
                if (0 >= v || v > 50) {
                    CustomToastUtils.showShort("请输入1~50");
                    return;
                }

                // Example: with oCnt 3, entering 5 gives a difference of 2, and entering 1 gives
                // -2.
                int diffV = v - oCnt;

                if (callBack != null) {
                    // Exceptions from the callback are logged and swallowed so that the keyboard
                    // is still hidden and the dialog is still closed.
                    try {
                        callBack.onQuantitySelected(v, diffV);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }

                KeyboardUtils.hideSoftInput(content);
                dialog.dismiss();
                break;
            case R.id.button_cancel:
                KeyboardUtils.hideSoftInput(content);
                if (dialog != null) dialog.dismiss();
                break;
        }
    }

    public void show(int oCnt) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_quantity, null);

            x.view().inject(this, view);

            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Sizes the window from the screen size: on a 1080×1920 display it is 788 px wide
            // (1080 × 0.73) and 518 px high (1920 × 0.27).
            int height = context.getResources().getDisplayMetrics().heightPixels;
            wlp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.73);
            wlp.height = (int) (height * 0.27);
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);

            dialog.setContentView(view);
        }

        this.oCnt = oCnt;
        content.setText(oCnt + "");
        // Moves the cursor to the end of the prefilled number so typing adds to it.
        content.setSelection(content.length());

        dialog.show();
        
        // The keyboard request is delayed 200 ms so it runs after the dialog window is showing and
        // the field can take focus.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                KeyboardUtils.showSoftInput(content);
            }
        }, 200);
    }

    public void close() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public interface QuantitySelectedCallBack {
        void onQuantitySelected(int cnt, int diff);
    }

    public void setCallBack(QuantitySelectedCallBack callBack) {
        this.callBack = callBack;
    }
}
