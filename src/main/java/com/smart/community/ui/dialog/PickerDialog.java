/*
 * Supplies the dialog shell for a pickerview picker. When the picker calls onCreate, its view is
 * inserted into a custom layout with cancel, confirm and title views, and the result becomes a
 * bottom, full-width dialog. Confirm asks the listener first and only then dismisses and commits
 * the picker; cancel dismisses and then notifies the listener.
 */
package com.smart.community.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.community.R;

import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.dialog.OnPickerChooseListener;
import org.jaaksi.pickerview.picker.BasePicker;

public class PickerDialog implements IPickerDialog, View.OnClickListener {
    /**
     * Static and shared by every instance; it is read when each dialog is created, so a change
     * affects only dialogs created later.
     */
    public static boolean sDefaultCanceledOnTouchOutside = true;
    protected OnPickerChooseListener mOnPickerChooseListener;
    private TextView mBtnCancel;
    private TextView mBtnConfirm;
    private TextView mTvTitle;
    private Dialog dialog;
    private BasePicker picker;

    public PickerDialog() {
    }

    public void setOnPickerChooseListener(OnPickerChooseListener l) {
        this.mOnPickerChooseListener = l;
    }

    /**
     * Null until onCreate has run.
     */
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void onCreate(BasePicker picker) {
        this.picker = picker;

        LinearLayout contentView = picker.view();
        Context context = contentView.getContext();

        LinearLayout mRootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pickerview_custom, null);
        mBtnCancel = mRootView.findViewById(R.id.btn_cancel);
        mBtnConfirm = mRootView.findViewById(R.id.btn_confirm);
        mTvTitle = mRootView.findViewById(R.id.tv_title);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // Index 1 places the picker view right after the first child of the custom layout.
        mRootView.addView(contentView, 1);

        (dialog = new Dialog(context, R.style.dialog_pickerview) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Window animation, size and gravity are applied in the dialog's own onCreate,
                // which runs the first time the dialog is shown.
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setWindowAnimations(R.style.picker_dialog_anim); // 进出动画
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.BOTTOM);
                }
            }
        }).setCanceledOnTouchOutside(sDefaultCanceledOnTouchOutside);
        dialog.setContentView(mRootView);
    }

    @Override
    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Clicks on either button are ignored while the picker reports it cannot select.
        if (!picker.canSelected()) {
            return;
        }
        if (v == getBtnConfirm()) {
            // A listener that returns false keeps the dialog open and the picker uncommitted; with
            // no listener, confirm always goes through.
            if (mOnPickerChooseListener == null
                    || mOnPickerChooseListener.onConfirm()) {
                dialog.dismiss();
                picker.onConfirm();
            }
        } else if (v == getBtnCancel()) {
            onCancel();
            if (mOnPickerChooseListener != null) {
                mOnPickerChooseListener.onCancel();
            }
        }
    }

    public View getBtnCancel() {
        return mBtnCancel;
    }

    public View getBtnConfirm() {
        return mBtnConfirm;
    }

    public TextView getTitleView() {
        return mTvTitle;
    }

    /**
     * Only dismisses; the listener is notified by onClick, not here.
     */
    public void onCancel() {
        dialog.dismiss();
    }
}
