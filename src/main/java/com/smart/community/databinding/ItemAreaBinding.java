/*
 * Declares the binding of the item_area layout with three variables: the area shown, its view
 * holder and the dialog that handles clicks. The protected fields hold them, and
 * ItemAreaBindingImpl writes them through the abstract setters. inflate returns the binding that
 * DataBindingUtil builds for item_area.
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

import com.smart.community.R;
import com.smart.community.ui.dialog.area.AreaDialog;
import com.smart.community.ui.dialog.area.ProvinceCityArea;

public abstract class ItemAreaBinding extends ViewDataBinding {
    /**
     * Each getter returns whatever its setter last stored, and null before any set.
     */
    protected ProvinceCityArea mModel;
    protected RecyclerView.ViewHolder mViewHolder;
    protected AreaDialog mItemEventHandler;

    protected ItemAreaBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * The implementation stores the model and schedules a rebind, so the row's text follows the
     * new area.
     */
    public abstract void setModel(@Nullable ProvinceCityArea model);

    @Nullable
    public ProvinceCityArea getModel() {
        return mModel;
    }

    public abstract void setViewHolder(@Nullable RecyclerView.ViewHolder viewHolder);

    @Nullable
    public RecyclerView.ViewHolder getViewHolder() {
        return mViewHolder;
    }

    public abstract void setItemEventHandler(@Nullable AreaDialog itemEventHandler);

    @Nullable
    public AreaDialog getItemEventHandler() {
        return mItemEventHandler;
    }

    @NonNull
    public static ItemAreaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_area, root, attachToRoot);
    }
}
