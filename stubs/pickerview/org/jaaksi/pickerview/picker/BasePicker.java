// Stand-in for jaaksi pickerview's BasePicker: a row of PickerView wheels, shown in the dialog made by sDefaultDialogCreator.
package org.jaaksi.pickerview.picker;

import android.content.Context;
import android.widget.LinearLayout;

import org.jaaksi.pickerview.dialog.IGlobalDialogCreator;
import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.widget.PickerView;

public abstract class BasePicker {
    /** Makes each picker's dialog; without it dialog() returns null. */
    public static IGlobalDialogCreator sDefaultDialogCreator;

    public interface Interceptor {
        void intercept(PickerView pickerView, LinearLayout.LayoutParams params);
    }

    protected final Context mContext;
    private final LinearLayout container;
    private final Interceptor interceptor;
    private IPickerDialog dialog;

    protected BasePicker(Context context, Interceptor interceptor) {
        mContext = context;
        this.interceptor = interceptor;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
    }

    /** Adds a wheel tagged with tag, after the interceptor has seen it. */
    protected PickerView addWheel(int tag) {
        PickerView wheel = new PickerView(mContext);
        wheel.setTag(tag);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        if (interceptor != null) interceptor.intercept(wheel, params);
        container.addView(wheel, params);
        return wheel;
    }

    protected void createDialog() {
        // With no creator this stub leaves the dialog null, unlike the library, which falls back
        // to its own default picker dialog.
        if (sDefaultDialogCreator == null) return;
        dialog = sDefaultDialogCreator.create(mContext);
        dialog.onCreate(this);
    }

    public LinearLayout view() {
        return container;
    }

    public IPickerDialog dialog() {
        return dialog;
    }

    /** Wheels settle as soon as the finger lifts (no fling), so a selection is always ready. */
    public boolean canSelected() {
        return true;
    }

    public abstract void onConfirm();
}
