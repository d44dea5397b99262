/*
 * Binds a settings screen whose root LinearLayout holds six included row layouts, and fills each
 * row's icon and title from resources. The constructor maps the views, registers each row binding
 * as contained and calls invalidateAll. invalidateAll marks this binding and all six rows dirty
 * and schedules a rebind. executeBindings then writes the constants after each full invalidation
 * and runs each row's own pending bindings in the same pass. There are no variables or observed
 * fields, so after the first pass nothing is rewritten here unless invalidateAll is called again.
 */
package com.sellanor.android.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sellanor.android.R;

/**
 * The six settings rows are included layouts at bindings[1..6]; their titles and icons are the
 * layout's constant expressions, set from resources on the first bind.
 */
public class FragmentSettingsBindingImpl extends FragmentSettingsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Seven slots: slot 0 is the root and slots 1 to 6 are the included rows. setIncludes(0,
        // ...) places all six includes directly under the root, with slots 1 and 6 using the
        // two-line row layout and slots 2 to 5 the one-line row.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0,
            new String[] {"item_settings_2line", "item_settings", "item_settings", "item_settings", "item_settings", "item_settings_2line"},
            new int[] {1, 2, 3, 4, 5, 6},
            new int[] {R.layout.item_settings_2line, R.layout.item_settings, R.layout.item_settings,
                R.layout.item_settings, R.layout.item_settings, R.layout.item_settings_2line});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills the seven-slot array described by
        // sIncludes; sViewsWithIds is null, so no view is looked up by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The row bindings are passed in the superclass's parameter order, not slot order; the two
        // two-line rows come from slots 6 and 1, which are the slots registered with the two-line
        // layout.
        super(bindingComponent, root, 0
            , (ItemSettings2lineBinding) bindings[6]
            , (ItemSettings2lineBinding) bindings[1]
            , (ItemSettingsBinding) bindings[5]
            , (ItemSettingsBinding) bindings[2]
            , (ItemSettingsBinding) bindings[4]
            , (ItemSettingsBinding) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tag that was used to locate the root view during mapping.
        this.mboundView0.setTag(null);
        // Registering each row as contained ties its rebinds to this binding, so the rows are
        // refreshed from this binding's executeBindings.
        setContainedBinding(this.vgAbout);
        setContainedBinding(this.vgLanguage);
        setContainedBinding(this.vgPrivacy);
        setContainedBinding(this.vgRateApp);
        setContainedBinding(this.vgReportProblem);
        setContainedBinding(this.vgShareApp);
        setRootTag(root);
        // Sets flag 0x1 so that the first executeBindings writes the icons and titles.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigning rather than OR-ing is enough here because 0x1 is the only flag this binding
        // uses.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // The rows are invalidated too, so their views are rewritten in the same pass even if
        // their values did not change.
        vgLanguage.invalidateAll();
        vgRateApp.invalidateAll();
        vgShareApp.invalidateAll();
        vgReportProblem.invalidateAll();
        vgPrivacy.invalidateAll();
        vgAbout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // True while this binding or any row still has dirty flags; a row's setter marks that row
        // dirty even when this binding's own flags are clear.
        return vgLanguage.hasPendingBindings() || vgRateApp.hasPendingBindings()
            || vgShareApp.hasPendingBindings() || vgReportProblem.hasPendingBindings()
            || vgPrivacy.hasPendingBindings() || vgAbout.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // This layout declares no variables, so every id is reported as not set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a bit set by another thread during
        // the pass is kept for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only a full invalidation sets 0x1. For example, after the first pass the flags are 0, so
        // a later rebind skips the resource lookups and only runs the rows' bindings.
        if ((dirtyFlags & 0x1L) != 0) {
            Resources res = getRoot().getResources();
            vgLanguage.setIcon(getDrawableFromResource(getRoot(), R.drawable.ic_settings_language));
            vgLanguage.setTitle(res.getString(R.string.settings_language_title));
            vgRateApp.setIcon(getDrawableFromResource(getRoot(), R.drawable.ic_settings_rate));
            vgRateApp.setTitle(res.getString(R.string.settings_rate_title));
            vgShareApp.setIcon(getDrawableFromResource(getRoot(), R.drawable.ic_settings_share));
            vgShareApp.setTitle(res.getString(R.string.settings_share_title));
            vgReportProblem.setIcon(getDrawableFromResource(getRoot(), R.drawable.ic_settings_report));
            vgReportProblem.setTitle(res.getString(R.string.settings_report_title));
            vgPrivacy.setIcon(getDrawableFromResource(getRoot(), R.drawable.ic_settings_privacy));
            vgPrivacy.setTitle(res.getString(R.string.settings_privacy_title));
            vgAbout.setIcon(getDrawableFromResource(getRoot(), R.drawable.ic_settings_about));
            vgAbout.setTitle(res.getString(R.string.settings_about_title));
        }
        // Runs each row's pending bindings now, so the icons and titles just set appear in this
        // pass rather than on a later frame.
        executeBindingsOn(vgLanguage);
        executeBindingsOn(vgRateApp);
        executeBindingsOn(vgShareApp);
        executeBindingsOn(vgReportProblem);
        executeBindingsOn(vgPrivacy);
        executeBindingsOn(vgAbout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
