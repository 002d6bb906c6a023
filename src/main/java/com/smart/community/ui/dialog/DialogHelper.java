/*
 * Builds and shows the app's stock dialogs from two layouts: a bottom sheet of rows and a centred
 * alert. Public methods choose texts and buttons, bottom and alert fill the views and attach the
 * caller's listener, and create and size set the style, outside-touch cancel, gravity and width.
 * The list and delete-address dialogs come from DialogCreater, and the head image dialog is built
 * directly.
 */
package com.smart.community.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.ShopPhoneItem;

import java.util.List;

/**
 * 描述：常用对话框. Every method shows its dialog. Button clicks go to the caller's listener, which
 * switches on the view id and dismisses the dialog itself (showCommonOneTip closes on its own).
 */
public class DialogHelper {
    /**
     * Position i of the items array fills BOTTOM_ITEMS[i]: slots 0 to 2 are the photo rows, slots
     * 3 to 5 the ll rows.
     */
    private static final int[] BOTTOM_ITEMS = {R.id.take_pic, R.id.select_pic, R.id.check_pic, R.id.ll1, R.id.ll2, R.id.ll3};
    /**
     * Every alert button is hidden first; alert then shows only the ones a method asks for.
     */
    private static final int[] ALERT_BUTTONS = {R.id.button_cancel, R.id.close, R.id.button_confirm, R.id.alert_button};

    /**
     * 底部选择框: item1 is take_pic, item2 select_pic, item3 check_pic; a null item is hidden.
     */
    public static Dialog bottomDialog(Context context, String item1, String item2, String item3, View.OnClickListener listener) {
        // The three ll slots are null, so only the photo rows can show.
        return bottom(context, listener, item1, item2, item3, null, null, null);
    }

    /**
     * 商家电话: the first three numbers on rows ll1 to ll3.
     */
    public static Dialog shopPhoneBottomDialog(Context context, List<ShopPhoneItem> phoneList, View.OnClickListener listener) {
        // Slots 0 to 2 stay null to hide the photo rows; two numbers fill ll1 and ll2 and hide
        // ll3, and an empty list leaves only the cancel button.
        String[] items = new String[6];
        for (int i = 0; i < 3 && i < phoneList.size(); i++) {
            items[3 + i] = phoneList.get(i).getPhone();
        }
        return bottom(context, listener, items);
    }

    public static Dialog showCameraDialog(Context context, View.OnClickListener listener) {
        // Shows only close and alert_button, both wired to the listener.
        return alert(context, "权限提示", "需要相机权限，请前往设置开启", listener, R.id.close, R.id.alert_button);
    }

    public static Dialog showPhoneDialog(Context context, View.OnClickListener listener) {
        return alert(context, "权限提示", "需要读取通讯录权限，请前往设置开启", listener, R.id.close, R.id.alert_button);
    }

    public static Dialog showPasswordDialog(Context context, String code, View.OnClickListener listener) {
        // Only close is shown; the code is the message, enlarged to 30sp, and close is relabelled.
        Dialog dialog = alert(context, "开门密码", code, listener, R.id.close);
        ((TextView) dialog.findViewById(R.id.message)).setTextSize(30);
        ((TextView) dialog.findViewById(R.id.close)).setText("关闭");
        return dialog;
    }

    /**
     * 确认框. An empty msg keeps the default question.
     */
    public static Dialog showCommonTip(Context context, String msg, View.OnClickListener listener) {
        return alert(context, "提示", msg == null || msg.isEmpty() ? "确定要删除吗？" : msg, listener,
                R.id.button_cancel, R.id.button_confirm);
    }

    public static Dialog showCommonOneTip(Context context, String msg, String btnText, View.OnClickListener listener) {
        // alert gets no listener here, so the only click handler is the one set below, which
        // dismisses before calling the listener; with a null listener the button just closes.
        Dialog dialog = alert(context, "提示", msg, null, R.id.button_confirm);
        TextView button = dialog.findViewById(R.id.button_confirm);
        button.setText(btnText);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return dialog;
    }

    /**
     * 单行输入框: the input is the EditText R.id.content, filled with content.
     */
    public static Dialog showCommonAlert(Context context, String title, String content, String hint, View.OnClickListener listener) {
        // A null message hides the message row and leaves the input row visible.
        Dialog dialog = alert(context, title, null, listener, R.id.button_cancel, R.id.button_confirm);
        EditText editText = dialog.findViewById(R.id.content);
        editText.setText(content);
        editText.setHint(hint);
        // Puts the cursor at the end of the prefilled text.
        editText.setSelection(editText.length());
        return dialog;
    }

    /**
     * 手机号输入框; phone_choose opens the contacts.
     */
    public static Dialog showPhoneChooseAlert(Context context, View.OnClickListener listener) {
        Dialog dialog = alert(context, "免费短信分享", null, listener, R.id.button_cancel, R.id.button_confirm);
        EditText editText = dialog.findViewById(R.id.content);
        editText.setHint("请输入手机号码");
        View phoneChoose = dialog.findViewById(R.id.phone_choose);
        phoneChoose.setVisibility(View.VISIBLE);
        // phone_choose shares the listener with the buttons, so the caller tells them apart by
        // view id.
        phoneChoose.setOnClickListener(listener);
        return dialog;
    }

    public static Dialog showListChooseDialog(Context context, String[] items, AdapterView.OnItemClickListener listener) {
        // Unlike the other methods, the dialog comes from DialogCreater and is shown here.
        Dialog dialog = DialogCreater.listDialog(context, items, listener);
        dialog.show();
        return dialog;
    }

    public static void showHeadAlert(Context context, String imageUrl) {
        Dialog dialog = new Dialog(context, R.style.BottomDialogStyle);
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(imageView);
        dialog.setCanceledOnTouchOutside(true);
        // Width is 90% of the screen, e.g. 972px on a 1080px screen; tapping the image or outside
        // it closes the dialog.
        size(dialog, Gravity.CENTER, (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9));
        ImagManager.loadImgOrigin(context, imageUrl, imageView);
        dialog.show();
    }

    public static void showDeleteAddressWarnDialog(Context context, Runnable onConfirm) {
        // Confirm dismisses before running onConfirm; cancel only dismisses.
        DialogCreater.alertDialog(context, "提示", "确定要删除该地址吗？", "删除", "取消",
                new DialogCreater.DialogAlertCallBack() {
                    @Override
                    public void confirm(Dialog dialog) {
                        dialog.dismiss();
                        onConfirm.run();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * items needs at least six entries, one per BOTTOM_ITEMS row; a null entry hides its row and
     * gets no listener.
     */
    private static Dialog bottom(Context context, View.OnClickListener listener, String... items) {
        Dialog dialog = create(context, R.layout.dialog_helper_bottom, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < BOTTOM_ITEMS.length; i++) {
            TextView item = dialog.findViewById(BOTTOM_ITEMS[i]);
            if (items[i] == null) {
                item.setVisibility(View.GONE);
            } else {
                item.setText(items[i]);
                item.setOnClickListener(listener);
            }
        }
        // cancel_bt goes to the same listener and is not dismissed here, so the caller must close
        // the dialog for it as well.
        dialog.findViewById(R.id.cancel_bt).setOnClickListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * Centred dialog with the given buttons; a null message shows the input row instead.
     */
    private static Dialog alert(Context context, String title, String message, View.OnClickListener listener, int... buttons) {
        // Width is 75% of the screen, e.g. 810px on a 1080px screen; height wraps the content.
        Dialog dialog = create(context, R.layout.dialog_helper_alert, Gravity.CENTER,
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75));
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        if (message == null) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
            // With a message the input row is hidden, so message and input never show together.
            dialog.findViewById(R.id.input_ll).setVisibility(View.GONE);
        }
        for (int id : ALERT_BUTTONS) {
            dialog.findViewById(id).setVisibility(View.GONE);
        }
        for (int id : buttons) {
            View button = dialog.findViewById(id);
            button.setVisibility(View.VISIBLE);
            // Each requested id must exist in the layout, since the findViewById result is used
            // directly.
            button.setOnClickListener(listener);
        }
        dialog.show();
        return dialog;
    }

    private static Dialog create(Context context, int layoutId, int gravity, int width) {
        // Used by bottom and alert: dialog style, cancel on outside touch, then size.
        Dialog dialog = new Dialog(context, R.style.BottomDialogStyle);
        dialog.setContentView(layoutId);
        dialog.setCanceledOnTouchOutside(true);
        size(dialog, gravity, width);
        return dialog;
    }

    private static void size(Dialog dialog, int gravity, int width) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Only width varies between callers; height always wraps and gravity places the window.
        attributes.width = width;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = gravity;
        window.setAttributes(attributes);
    }
}
