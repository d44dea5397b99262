/*
 * Binds one two-line settings row: a tinted icon, a title and a summary. Each setter stores its
 * value, sets its own dirty bit, notifies observers of the property and schedules a rebind.
 * executeBindings then copies and clears the bits and rewrites only the views whose bit, or the
 * full-invalidation bit 0x10, is set. setVariable routes the four variable ids to these setters,
 * so a containing layout can set them by id.
 */
package com.sellanor.android.databinding;

import android.content.res.ColorStateList;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.databinding.ViewDataBinding;

/**
 * Writes color (icon tint), icon, title and summary into the views at bindings[1] (ivInfo),
 * bindings[2] (tvTitle) and bindings[3] (tvSummary); bindings[0] is the root.
 */
public class ItemSettings2lineBindingImpl extends ItemSettings2lineBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemSettings2lineBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root and the three tagged views, with no includes and no lookups by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemSettings2lineBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.imageview.ShapeableImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tags that were used to locate these views during mapping.
        this.mboundView0.setTag(null);
        this.ivInfo.setTag(null);
        this.tvSummary.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the one bit no setter uses; every mask in executeBindings contains it,
                // so a full invalidation rewrites all four values.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This row contains no other bindings, so only its own flags count.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Each branch casts to its setter's type, so a value of another type throws
        // ClassCastException; an unknown id returns false and changes nothing.
        if (com.sellanor.android.BR.color == variableId) {
            setColor((java.lang.Integer) variable);
        }
        else if (com.sellanor.android.BR.icon == variableId) {
            setIcon((android.graphics.drawable.Drawable) variable);
        }
        else if (com.sellanor.android.BR.title == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (com.sellanor.android.BR.summary == variableId) {
            setSummary((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setColor(@Nullable java.lang.Integer Color) {
        // All four setters keep the same order: store the field, set the bit under the lock,
        // notify, then schedule a rebind, so the field is already written when executeBindings
        // reads it.
        this.mColor = Color;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.sellanor.android.BR.color);
        super.requestRebind();
    }

    @Override
    public void setIcon(@Nullable android.graphics.drawable.Drawable Icon) {
        this.mIcon = Icon;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.sellanor.android.BR.icon);
        super.requestRebind();
    }

    @Override
    public void setTitle(@Nullable java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.sellanor.android.BR.title);
        super.requestRebind();
    }

    @Override
    public void setSummary(@Nullable java.lang.String Summary) {
        this.mSummary = Summary;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(com.sellanor.android.BR.summary);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so the null test and the conversion below see the same value.
        java.lang.Integer color = mColor;
        // 0x11 is color's bit 0x1 plus the full-invalidation bit 0x10. For example, after only
        // setTitle the flags are 0x4, so only the 0x14 test passes and only the title text is
        // rewritten.
        if ((dirtyFlags & 0x11L) != 0) {

            // A null color clears the tint; otherwise ColorStateList.valueOf makes a single tint
            // used for every view state.
            ImageViewCompat.setImageTintList(this.ivInfo, color == null ? null : ColorStateList.valueOf(color));
        }
        if ((dirtyFlags & 0x12L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivInfo, mIcon);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, mTitle);
        }
        // 0x18 is summary's bit 0x8 or a full invalidation.
        if ((dirtyFlags & 0x18L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSummary, mSummary);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): color
        flag 1 (0x2L): icon
        flag 2 (0x4L): title
        flag 3 (0x8L): summary
        flag 4 (0x10L): null
    flag mapping end*/
}
