/*
 * Declares the data binding for the fragment_settings layout. Its six final fields are bindings
 * for the settings rows, two of the two-line row type and four of the single-line type. Every
 * inflate overload goes to ViewDataBinding.inflateInternal with this layout's ID, and bind goes to
 * ViewDataBinding.bind. The overloads without a component argument use
 * DataBindingUtil.getDefaultComponent.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sellanor.android.R;

public abstract class FragmentSettingsBinding extends ViewDataBinding {
  @NonNull
  public final ItemSettings2lineBinding vgAbout;

  @NonNull
  public final ItemSettings2lineBinding vgLanguage;

  @NonNull
  public final ItemSettingsBinding vgPrivacy;

  @NonNull
  public final ItemSettingsBinding vgRateApp;

  @NonNull
  public final ItemSettingsBinding vgReportProblem;

  @NonNull
  public final ItemSettingsBinding vgShareApp;

  /**
   * Protected, so instances come from a concrete subclass. _localFieldCount goes to
   * ViewDataBinding, which uses it to track the observable fields the layout listens to.
   */
  protected FragmentSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ItemSettings2lineBinding vgAbout, ItemSettings2lineBinding vgLanguage,
      ItemSettingsBinding vgPrivacy, ItemSettingsBinding vgRateApp,
      ItemSettingsBinding vgReportProblem, ItemSettingsBinding vgShareApp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.vgAbout = vgAbout;
    this.vgLanguage = vgLanguage;
    this.vgPrivacy = vgPrivacy;
    this.vgRateApp = vgRateApp;
    this.vgReportProblem = vgReportProblem;
    this.vgShareApp = vgShareApp;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the process-wide default component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a DataBindingComponent passed as Object.
   */
  @NonNull
  @Deprecated
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSettingsBinding>inflateInternal(inflater, R.layout.fragment_settings, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a DataBindingComponent passed as Object.
   */
  @NonNull
  @Deprecated
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and no attach, the same as the other inflate overloads, which ignores the
    // root's layout_* attributes.
    return ViewDataBinding.<FragmentSettingsBinding>inflateInternal(inflater, R.layout.fragment_settings, null, false, component);
  }

  public static FragmentSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a DataBindingComponent passed as Object.
   */
  @Deprecated
  public static FragmentSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from fragment_settings, whose ID is passed
    // so ViewDataBinding can pick the matching binding class.
    return (FragmentSettingsBinding)bind(component, view, R.layout.fragment_settings);
  }
}
