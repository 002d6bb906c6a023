/*
 * Exposes the views of the bottom-sheet picker layout as final fields: the cancel, province, city
 * and area labels and the list. The layout binds no variables, so callers work with the views
 * directly. inflate builds the binding through DataBindingUtil for layout_bottom_sheet_dialog.
 */
package com.smart.community.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.community.R;

public abstract class LayoutBottomSheetDialogBinding extends ViewDataBinding {
    @NonNull
    public final TextView areaTv;
    @NonNull
    public final TextView cancelTv;
    @NonNull
    public final TextView cityTv;
    @NonNull
    public final TextView provinceTv;
    @NonNull
    public final RecyclerView rv;

    /**
     * The subclass passes in the views that mapBindings found. The parameter order here differs
     * from the slot order there, so the two must be kept matched by hand.
     */
    protected LayoutBottomSheetDialogBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                             TextView areaTv, TextView cancelTv, TextView cityTv, TextView provinceTv, RecyclerView rv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.areaTv = areaTv;
        this.cancelTv = cancelTv;
        this.cityTv = cityTv;
        this.provinceTv = provinceTv;
        this.rv = rv;
    }

    @NonNull
    public static LayoutBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.layout_bottom_sheet_dialog, root, attachToRoot);
    }
}
