/*
 * Gives typed access to seven views of the repair_fragment layout: a back layout, three cards, a
 * progress bar, a button and a circle image. It declares no variables, so it only holds views. Its
 * inflate and bind factories create a binding for that layout or attach one to an existing view.
 * The non-deprecated overloads pass the default binding component to the deprecated ones, which do
 * the work.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sellanor.android.R;

/**
 * Abstract data binding for R.layout.repair_fragment with no bindable variables. The cards are
 * plain views; their rows are looked up by id.
 */
public abstract class RepairFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout backLayout;

  @NonNull
  public final CardView cardCommonWebsite;

  @NonNull
  public final CardView cardNetwork;

  @NonNull
  public final CardView cardVpnService;

  @NonNull
  public final ProgressBar mainProgress;

  @NonNull
  public final Button okButton;

  @NonNull
  public final ImageView progressBarCircle;

  /**
   * Subclasses call this with the views they found; each field is final and is set only here.
   */
  protected RepairFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout backLayout, CardView cardCommonWebsite, CardView cardNetwork,
      CardView cardVpnService, ProgressBar mainProgress, Button okButton,
      ImageView progressBarCircle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backLayout = backLayout;
    this.cardCommonWebsite = cardCommonWebsite;
    this.cardNetwork = cardNetwork;
    this.cardVpnService = cardVpnService;
    this.mainProgress = mainProgress;
    this.okButton = okButton;
    this.progressBarCircle = progressBarCircle;
  }

  @NonNull
  public static RepairFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters; with true, the inflated view
    // is also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RepairFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RepairFragmentBinding>inflateInternal(inflater, R.layout.repair_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static RepairFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root view gets no layout parameters from a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RepairFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RepairFragmentBinding>inflateInternal(inflater, R.layout.repair_fragment, null, false, component);
  }

  public static RepairFragmentBinding bind(@NonNull View view) {
    // Meant for a view already inflated from repair_fragment; returns the binding for that view.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RepairFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (RepairFragmentBinding)bind(component, view, R.layout.repair_fragment);
  }
}
