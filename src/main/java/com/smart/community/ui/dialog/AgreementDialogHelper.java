/*
 * Shows a centered, non-cancelable dialog asking the user to read the service and privacy
 * agreements, with both titles in the text shown as blue, enlarged, tappable links. Confirm,
 * cancel and link taps are passed to a DialogClickListener together with the dialog, leaving
 * dismissal to the listener; with no listener, the buttons simply dismiss. show() builds the
 * dialog once and rebuilds the styled text on every call, and close() cancels it.
 */
package com.smart.community.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.smart.community.R;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AgreementDialogHelper {
    private Context context;
    /**
     * Created lazily on the first show() and reused by later calls.
     */
    private Dialog dialog;

    @ViewInject(R.id.content_tv)
    private TextView content_tv;

    private DialogClickListener dialogClickListener;

    public AgreementDialogHelper(Context context, DialogClickListener dialogClickListener) {
        this.context = context;
        this.dialogClickListener = dialogClickListener;
    }

    /**
     * Registered on both buttons when show() injects the inflated view.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.cancel_tv, R.id.confirm_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                if (dialogClickListener != null) {
                    dialogClickListener.onCancel(dialog);
                } else {
                    if (dialog != null)
                        dialog.dismiss();
                }
                break;
            case R.id.confirm_tv:
                if (dialogClickListener != null) {
                    dialogClickListener.onConfirm(dialog);
                } else {
                    if (dialog != null)
                        dialog.dismiss();
                }
                break;
        }

    }

    public void show() {

        // This guard keeps a second show() from inflating and injecting a new view.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null);
            x.view().inject(this, contentView);
            // Non-cancelable: back presses and outside touches leave it open.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The width is 440dp scaled by AutoSizeUtils, and the height wraps the content.
            attributes.width = AutoSizeUtils.dp2px(context, 440);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
            dialog.setContentView(contentView);
        }

        // Offsets are counted in characters of this string. Eleven characters lead up to the first
        // title, which occupies 11 to 17, a single joining character follows, and the second title
        // runs 18 to 24. Any change in wording needs new offsets.
        String content = "请充分阅读并理解我们的《服务协议》和《隐私协议》，这将帮助您了解我们对设备权限的使用和信息收集的方式。";
        SpannableString spannableString = new SpannableString(content);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (dialogClickListener != null) {
                    // Link taps do nothing when no listener was given.
                    dialogClickListener.onClickServiceAgreement(dialog);
                }
            }
        };
        spannableString.setSpan(clickableSpan1, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (dialogClickListener != null) {
                    dialogClickListener.onClickPrivacyAgreement(dialog);
                }
            }

        };
        spannableString.setSpan(clickableSpan2, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 23sp is converted to pixels and applied as an absolute pixel size (dip flag false) to
        // both titles, along with the blue color.
        int textSize = AutoSizeUtils.sp2px(context, 23);
        spannableString.setSpan(new AbsoluteSizeSpan(textSize, false), 11, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ColorUtils.getColor(R.color.colorBlue)), 11, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(textSize, false), 18, 24, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ColorUtils.getColor(R.color.colorBlue)), 18, 24, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        content_tv.setText(spannableString);
        // Needed for the ClickableSpans to react to taps.
        content_tv.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.show();
    }

    /**
     * Does nothing before the first show(). cancel() also triggers any cancel listener on the
     * dialog.
     */
    public void close() {
        if (dialog != null)
            dialog.cancel();
    }


    /**
     * Every callback gets the dialog, so the caller decides when it closes.
     */
    public interface DialogClickListener {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog);

        void onClickServiceAgreement(Dialog dialog);

        void onClickPrivacyAgreement(Dialog dialog);
    }

}
