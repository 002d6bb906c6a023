/*
 * Static factories for two kinds of centered dialog: a plain string list, and an alert with a
 * title, a message and two buttons. Each inflates its layout, wires the listeners, sizes the
 * window from the screen metrics and returns the dialog without showing it. The caller therefore
 * calls show() and handles closing.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.smart.community.R;

/**
 *  描述：创建各种类型的Dialog
 **/
public class DialogCreater {
    /**
     * 列表选择框
     * @param adapter
     * @return
     */
    public static Dialog listDialog(Context context, String[] adapter, AdapterView.OnItemClickListener listener){
        final Dialog dialog = new Dialog(context, R.style.BottomDialogStyle);
        final View contentView = View.inflate(context, R.layout.dialog_item_choose, null);
        ListView listview = (ListView) contentView.findViewById(R.id.listview);
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, adapter);
        listview.setAdapter(stringArrayAdapter);
        // The listener gets the tapped position in the given array; the dialog is not dismissed
        // for it.
        listview.setOnItemClickListener(listener);
        int length=adapter.length;
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes=window.getAttributes();
        // Height grows with the item count. Up to 15 items use the count, so 5 items give 0.042 +
        // 0.25, or 29.2% of the screen height. More than 15 items are sized as 20 rows.
        int actualLenght=length>15?20:length;
        attributes.width = (int) (screenWidth * 0.72);
        attributes.height = (int) (screenHeight*(0.042+0.05f*actualLenght));
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        return dialog;
    }

    /**
     * 警告框
     * @param content
     * @param confirmText
     * @param cancelText
     * @return
     */
    public static Dialog alertDialog(Context context,String title,String content,
                                     String confirmText, String cancelText,
                                     DialogAlertCallBack callBack){
        // The short form uses colorBlack for the title and colorGray for the message.
        return alertDialog(context,title,R.color.colorBlack,content,R.color.colorGray,confirmText,
                cancelText,callBack);
    }

    /**
     * 警告框
     * @param title
     * @param titleColor
     * @param content
     * @param contentColor
     * @param confirmText
     * @param cancelText
     * @param callBack
     * @return
     */
    public static Dialog alertDialog(Context context,String title,int titleColor,
                                     String content,int contentColor,
                                     String confirmText, String cancelText,
                                     DialogAlertCallBack callBack){
        final Dialog dialog = new Dialog(context, R.style.BottomDialogStyle);
        final View contentView = View.inflate(context, R.layout.dialog_alert, null);
        TextView dialog_title_tv=contentView.findViewById(R.id.dialog_title_tv);
        TextView dialog_content_tv=contentView.findViewById(R.id.dialog_message_tv);
        TextView confirm_tv=contentView.findViewById(R.id.confirm_tv);
        TextView cancel_tv=contentView.findViewById(R.id.cancel_tv);
        dialog_title_tv.setText(title);
        dialog_content_tv.setText(content);
        confirm_tv.setText(confirmText);
        cancel_tv.setText(cancelText);
        // The color arguments are resource ids resolved through ColorUtils, not color values.
        dialog_title_tv.setTextColor(ColorUtils.getColor(titleColor));
        dialog_content_tv.setTextColor(ColorUtils.getColor(contentColor));
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callBack!=null){
                    // The dialog is passed along so the callback can dismiss it; nothing here
                    // closes it.
                    callBack.confirm(dialog);
                }
            }
        });
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callBack!=null){
                    callBack.cancel(dialog);
                }
            }
        });
        dialog.setContentView(contentView);
        // A touch outside still closes it, even when the callback is null and the button taps do
        // nothing.
        dialog.setCanceledOnTouchOutside(true);
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes=window.getAttributes();
        // 75% of the screen width, with the height following the content.
        attributes.width = (int) (screenWidth * 0.75);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        return dialog;
    }

    public interface DialogAlertCallBack{
        void confirm(Dialog dialog);
        void cancel(Dialog dialog);
    }
}
