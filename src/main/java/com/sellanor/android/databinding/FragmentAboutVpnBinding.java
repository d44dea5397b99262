/*
 * Binds the fragment_about_vpn layout, whose root is a ConstraintLayout, and exposes two
 * MaterialButtons, a TableLayout and two TextViews by their ids. inflate creates the tree from the
 * layout resource and always finishes in bind. bind resolves all five children in declaration
 * order and returns a binding only when every one is found. Otherwise it throws, naming the first
 * missing id.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.sellanor.android.R;

/**
 * A view binding for the {@link R.layout#fragment_about_vpn} layout.
 */
public final class FragmentAboutVpnBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btWatchAds;

  @NonNull
  public final MaterialButton btnGoPremium;

  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  /**
   * Private: bind is the only caller, so a binding never exists with any of its five view fields
   * unset.
   */
  private FragmentAboutVpnBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btWatchAds, @NonNull MaterialButton btnGoPremium,
      @NonNull TableLayout tableLayout, @NonNull TextView textView5, @NonNull TextView textView6) {
    this.rootView = rootView;
    this.btWatchAds = btWatchAds;
    this.btnGoPremium = btnGoPremium;
    this.tableLayout = tableLayout;
    this.textView5 = textView5;
    this.textView6 = textView6;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentAboutVpnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutVpnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_about_vpn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutVpnBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Five lookups run in the order bt_watchAds, btn_goPremium, tableLayout, textView5, textView6.
    // If tableLayout is absent, for example, id holds R.id.tableLayout at the break and the two
    // TextViews are never searched.
    missingId: {
      id = R.id.bt_watchAds;
      MaterialButton btWatchAds = ViewBindings.findChildViewById(rootView, id);
      if (btWatchAds == null) {
        break missingId;
      }

      id = R.id.btn_goPremium;
      MaterialButton btnGoPremium = ViewBindings.findChildViewById(rootView, id);
      if (btnGoPremium == null) {
        break missingId;
      }

      id = R.id.tableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout; any other root type
      // fails here with ClassCastException even when all five children were found.
      return new FragmentAboutVpnBinding((ConstraintLayout) rootView, btWatchAds, btnGoPremium,
          tableLayout, textView5, textView6);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
