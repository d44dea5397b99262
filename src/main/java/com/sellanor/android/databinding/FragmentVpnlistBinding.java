/*
 * Gives typed access to the views of the fragment_vpnlist layout: a LinearLayout root holding a
 * toggle container FrameLayout, a RecyclerView and a MaterialToolbar. Both inflate overloads build
 * the view tree and hand its root to bind. bind looks up each child by ID and only then calls the
 * private constructor, so a returned binding always has all three views. Any view that is missing
 * makes bind throw a NullPointerException that names the resource.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.sellanor.android.R;

public final class FragmentVpnlistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flToggleContainer;

  @NonNull
  public final RecyclerView rvVpnList;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentVpnlistBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flToggleContainer, @NonNull RecyclerView rvVpnList,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.flToggleContainer = flToggleContainer;
    this.rvVpnList = rvVpnList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVpnlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVpnlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout params apply, with attach fixed to false. The
    // returned view is then the layout root, not the parent, which bind needs because it casts
    // that root to LinearLayout.
    View root = inflater.inflate(R.layout.fragment_vpnlist, parent, false);
    if (attachToParent) {
      // Asking to attach while passing a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVpnlistBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view that was
    // not found, so the code after the block can name it. A full match returns from inside the
    // block.
    missingId: {
      id = R.id.fl_toggleContainer;
      FrameLayout flToggleContainer = ViewBindings.findChildViewById(rootView, id);
      if (flToggleContainer == null) {
        break missingId;
      }

      id = R.id.rv_vpnList;
      RecyclerView rvVpnList = ViewBindings.findChildViewById(rootView, id);
      if (rvVpnList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new FragmentVpnlistBinding((LinearLayout) rootView, flToggleContainer, rvVpnList,
          toolbar);
    }
    // getResourceName returns the full resource name, for example package:id/rv_vpnList, rather
    // than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
