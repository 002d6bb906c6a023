/*
 * Binds one area row: a single TextView shows the model's name and, on click, passes the model to
 * the AreaDialog. Each setter stores its variable and marks dirty bits. executeBindings, run by
 * the binding framework after requestRebind, takes and clears those bits under the lock and
 * updates only the parts they name. Only the model schedules a rebind, because the click listener
 * reads the handler and the model at click time.
 */
package com.smart.community.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.smart.community.BR;
import com.smart.community.ui.dialog.area.AreaDialog;
import com.smart.community.ui.dialog.area.ProvinceCityArea;

public class ItemAreaBindingImpl extends ItemAreaBinding {
    @NonNull
    private final TextView mboundView0;
    // listener binding: itemEventHandler.onItemClick(model), read at click time
    private final View.OnClickListener mCallback1 = v -> {
        // Reading the fields at click time means setItemEventHandler needs no rebind. A click
        // before any handler is set does nothing, and a null model is passed through as is.
        AreaDialog itemEventHandler = mItemEventHandler;
        if (itemEventHandler != null) {
            itemEventHandler.onItemClick(mModel);
        }
    };
    // flag 0x1: model, 0x2: null
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemAreaBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 1 is the number of bound views: only the root TextView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private ItemAreaBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (TextView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 alone still passes the 0x3 test for the text, so a full rebind refreshes both
            // the listener and the name.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns false for an unknown id, which tells the caller that this layout has no such
        // variable.
        if (BR.model == variableId) {
            setModel((ProvinceCityArea) variable);
        } else if (BR.viewHolder == variableId) {
            setViewHolder((RecyclerView.ViewHolder) variable);
        } else if (BR.itemEventHandler == variableId) {
            setItemEventHandler((AreaDialog) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel(@Nullable ProvinceCityArea Model) {
        this.mModel = Model;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    public void setViewHolder(@Nullable RecyclerView.ViewHolder ViewHolder) {
        // No dirty bit is set, since nothing in the layout reads the holder.
        this.mViewHolder = ViewHolder;
    }

    public void setItemEventHandler(@Nullable AreaDialog ItemEventHandler) {
        this.mItemEventHandler = ItemEventHandler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProvinceCityArea model = mModel;
        String modelName = null;
        // Either bit reloads the name. A null model leaves modelName null, and that null is what
        // the text receives.
        if ((dirtyFlags & 0x3L) != 0 && model != null) {
            modelName = model.getName();
        }
        // Attached only on a full invalidation, since the same listener object serves every later
        // model.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView0.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView0, modelName);
        }
    }
}
