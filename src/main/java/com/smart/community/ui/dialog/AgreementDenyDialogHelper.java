/*
 * Builds and shows a centered, non-cancelable dialog telling the user that declining the service
 * and privacy agreements affects use of the app, with the two agreement titles as tappable links.
 * Button taps and link taps are all forwarded to a DialogClickListener along with the dialog, so
 * the listener decides whether to dismiss it. The dialog is created on the first show() and reused
 * afterwards, and close() cancels it.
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

public class AgreementDenyDialogHelper {
    private Context context;
    /**
     * Created lazily by show() and kept for later calls.
     */
    private Dialog dialog;

    @ViewInject(R.id.content_tv)
    private TextView content_tv;

    private DialogClickListener dialogClickListener;

    public AgreementDenyDialogHelper(Context context, DialogClickListener dialogClickListener) {
        this.context = context;
        this.dialogClickListener = dialogClickListener;
    }

    /**
     * xUtils binds this handler to both buttons during the injection in show().
     */
    @Event(value = {R.id.cancel_tv, R.id.confirm_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                // With a listener, dismissing is left to it; without one, the button just
                // dismisses.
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

        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_agreement_deny, null);
            x.view().inject(this, contentView);
            // The back key and outside taps do not close it, so the user must tap one of the two
            // buttons.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // 440dp wide, converted through AutoSizeUtils, with the height fitted to the content.
            attributes.width = AutoSizeUtils.dp2px(context, 440);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
            dialog.setContentView(contentView);
        }

        // The span offsets below are tied to this text. The first five characters come before the
        // first title, so that title spans 5 to 11, one joining character sits at 11, and the
        // second title spans 12 to 18. Update the offsets whenever the text changes.
        String content = "若您不同意《服务协议》和《隐私协议》，这将影响您使用本应用。";
        SpannableString spannableString = new SpannableString(content);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (dialogClickListener != null) {
                    dialogClickListener.onClickServiceAgreement(dialog);
                }
            }
        };
        spannableString.setSpan(clickableSpan1, 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (dialogClickListener != null) {
                    dialogClickListener.onClickPrivacyAgreement(dialog);
                }
            }

        };
        spannableString.setSpan(clickableSpan2, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Passing false to AbsoluteSizeSpan means the pixel value from sp2px is used as is.
        int textSize = AutoSizeUtils.sp2px(context, 23);
        spannableString.setSpan(new AbsoluteSizeSpan(textSize, false), 5, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ColorUtils.getColor(R.color.colorBlue)), 5, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(textSize, false), 12, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ColorUtils.getColor(R.color.colorBlue)), 12, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        content_tv.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        content_tv.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.show();
    }

    /**
     * Does nothing before the first show(). cancel() also fires any cancel listener set on the
     * dialog.
     */
    public void close() {
        if (dialog != null)
            dialog.cancel();
    }


    /**
     * Each callback receives the helper's dialog, and the listener handles closing it.
     */
    public interface DialogClickListener {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog);

        void onClickServiceAgreement(Dialog dialog);

        void onClickPrivacyAgreement(Dialog dialog);
    }

}
