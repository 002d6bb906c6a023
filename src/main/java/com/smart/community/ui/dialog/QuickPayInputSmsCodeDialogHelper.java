/*
 * Shows a bottom-sheet dialog with one text field for an SMS code tied to an order number. show()
 * builds the dialog and attaches a text watcher once, then stores the order number and opens the
 * keyboard. As soon as the field holds six characters, the watcher hides the keyboard, passes the
 * stored order number and the code to InputSmsCodeCallBack.onInput, and clears the field. The
 * close icon cancels the dialog and reports that no code was entered.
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

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 含有文本输入框的dialog
 */
public class QuickPayInputSmsCodeDialogHelper {
    private Dialog dialog;
    private Context context;

    @ViewInject(R.id.pay_smscode_et)
    private EditText pay_smscode_et;

    private InputSmsCodeCallBack callBack = null;
    /**
     * Read by the text watcher at the moment six characters are typed, so it is always the number
     * passed to the most recent show().
     */
    private String bizOrderNo;

    public QuickPayInputSmsCodeDialogHelper(Context context) {
        this.context = context;
    }

    public interface InputSmsCodeCallBack {
        /**
         * 输入满6位短信验证码后回调
         * @param bizOrderNo
         * @param smsCode
         */
        void onInput(String bizOrderNo,String smsCode);

        void onCloseDialogWithoutInputSmsCode();
    }

    @Event({R.id.close_iv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                close();
                if (callBack != null) {
                    callBack.onCloseDialogWithoutInputSmsCode();
                }
                break;
        }
    }

    /**
     * The first call builds the dialog and watcher; each later call only updates the order number
     * and shows the dialog again.
     */
    public void show(String bizOrderNo) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_paytype_qpay_inputsmscode, null);
            x.view().inject(this, rootView);
            dialog.setCancelable(false);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.setContentView(rootView);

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
                    // The callback fires at exactly six characters; shorter input waits, and the
                    // field is emptied right after a six-character entry so it never grows past
                    // that.
                    if(smsCode.length()==6){
                        if(callBack!=null){
                            KeyboardUtils.hideSoftInput(pay_smscode_et);
                            callBack.onInput(QuickPayInputSmsCodeDialogHelper.this.bizOrderNo,smsCode);
                        }
                        // Clearing runs the watcher again with empty text, which does nothing, so
                        // there is no loop; the code is cleared even when no callback is set, and
                        // is then lost.
                        s.clear();
                    }
                }
            });
        }
        // A different order number, with null handled by StringUtils.equals, clears any half-typed
        // code; showing again for the same order keeps what was already typed.
        if(!StringUtils.equals(bizOrderNo,QuickPayInputSmsCodeDialogHelper.this.bizOrderNo)){
            pay_smscode_et.getText().clear();
            QuickPayInputSmsCodeDialogHelper.this.bizOrderNo=bizOrderNo;
        }
        // The keyboard is requested for the field before the dialog is shown, on every call.
        KeyboardUtils.showSoftInput(pay_smscode_et);
        dialog.show();
    }

    /**
     * Does nothing if show() was never called.
     */
    public void close() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public void setCallBack(InputSmsCodeCallBack callBack) {
        this.callBack = callBack;
    }
}
