package com.sellanor.android;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sellanor.android.databinding.FragmentSettingsBindingImpl;
import com.sellanor.android.databinding.ItemSectionBindingImpl;
import com.sellanor.android.databinding.ItemSettings2lineBindingImpl;
import com.sellanor.android.databinding.ItemSettingsBindingImpl;
import com.sellanor.android.databinding.RepairFragmentBindingImpl;

/**
 * Maps data binding layouts to their hand-written *BindingImpl classes (there is no binding
 * compiler). Such a layout is written in the compiler's output form, without a layout/data
 * wrapper: its root view carries android:tag="layout/NAME_0" (NAME = the layout's file name), each
 * view an Impl binds carries android:tag="binding_N" (N = its index in the Impl's bindings array,
 * the root being 0), and an included data binding layout is a direct child of a tagged view,
 * declared in the Impl's IncludedLayouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String[] NAMES = {"item_section", "item_settings", "item_settings_2line",
            "fragment_settings", "repair_fragment"};
    private static final int[] IDS = {R.layout.item_section, R.layout.item_settings,
            R.layout.item_settings_2line, R.layout.fragment_settings, R.layout.repair_fragment};
    private static final String[] BR_NAMES = {"_all", "color", "icon", "summary", "title"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int i = 0;
        while (i < IDS.length && IDS[i] != layoutId) i++;
        if (i == IDS.length) return null;
        Object tag = view.getTag();
        if (!("layout/" + NAMES[i] + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + NAMES[i] + " is invalid. Received: " + tag);
        }
        switch (i) {
            case 0: return new ItemSectionBindingImpl(component, view);
            case 1: return new ItemSettingsBindingImpl(component, view);
            case 2: return new ItemSettings2lineBindingImpl(component, view);
            case 3: return new FragmentSettingsBindingImpl(component, view);
            default: return new RepairFragmentBindingImpl(component, view);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (int i = 0; i < NAMES.length; i++) {
            if (("layout/" + NAMES[i] + "_0").equals(tag)) return IDS[i];
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }
}
