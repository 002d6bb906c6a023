/*
 * Shows a bottom, full-width dialog whose code field reports the code, with the payment info the
 * dialog was opened for, as soon as six characters are typed. show() builds the dialog once and
 * keeps partial input only when it is reopened for the same order number. The close icon cancels
 * the dialog and reports a close without a code.
 */
package com.smart.community.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.smart.community.R;
import com.smart.community.net.itf.PayInfoItf;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PayInputSmsCodeDialogHelper {


    private Context context;

    private Dialog dialog;
    @ViewInject(R.id.pay_smscode_et)
    private EditText pay_smscode_et;
    private InputSmsCodeCallBack callBack = null;
    /**
     * The payment the entered code belongs to; it is replaced only when show() receives a
     * different order number.
     */
    private volatile PayInfoItf payInfoItf;

    public PayInputSmsCodeDialogHelper(Context context) {
        this.context = context;
    }

    @Event(value = {R.id.close_iv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.close_iv://关闭
                close();
                if (callBack != null) {
                    callBack.onCloseDialogWithoutInputSmsCode();
                }
                break;
        }
    }

    public interface InputSmsCodeCallBack {
        void onInput(PayInfoItf payInfoItf, String smsCode);

        void onCloseDialogWithoutInputSmsCode();
    }


    public void show(PayInfoItf payInfoItf) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View bottomView = LayoutInflater.from(context).inflate(R.layout.dialog_pay_inputsmscode, null);
            //绑定到x
            x.view().inject(this, bottomView);
            // Back press does not cancel; the close icon is the exit.
            dialog.setCancelable(false);
            //设置内容宽度
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            //设置边距为0
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(bottomView);

            pay_smscode_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String smsCode = s.toString();
                    // Fires at exactly six characters. The field is then cleared, which runs this
                    // listener again with empty text that does nothing.
                    if (smsCode.length() == 6) {
                        if (callBack != null) {
                            KeyboardUtils.hideSoftInput(pay_smscode_et);
                            callBack.onInput(PayInputSmsCodeDialogHelper.this.payInfoItf, smsCode);
                        }
                        // Clearing happens even when no callback is set, so in that case a
                        // six-character code is simply discarded.
                        s.clear();
                    }
                }
            });
        }
        // Reopening for the same order number keeps the typed text and the earlier payInfoItf
        // object; a first or different order clears the field first.
        if (this.payInfoItf == null || !StringUtils.equals(this.payInfoItf.getUniqueBizOrderNo(), payInfoItf.getUniqueBizOrderNo())) {
            pay_smscode_et.getText().clear();
            this.payInfoItf = payInfoItf;
        }
        // Asks for the soft keyboard on the field before the dialog is shown.
        KeyboardUtils.showSoftInput(pay_smscode_et);
        dialog.show();
    }

    public void close() {
        if (dialog != null) {
            dialog.cancel();
        }
    }


    public void setCallBack(InputSmsCodeCallBack callBack) {
        this.callBack = callBack;
    }


}
