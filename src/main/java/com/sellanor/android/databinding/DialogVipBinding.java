/*
 * Binds the dialog_vip layout, exposing the root LinearLayout, the btn_cancel button and the
 * tv_vipVpn text view. It follows the same inflate-then-bind path as the other dialog bindings:
 * inflate builds the view tree and optionally attaches it, and bind looks up both children before
 * constructing the object.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.sellanor.android.R;

/**
 * A view binding for the {@link R.layout#dialog_vip} layout.
 */
public final class DialogVipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final TextView tvVipVpn;

  private DialogVipBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnCancel,
      @NonNull TextView tvVipVpn) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.tvVipVpn = tvVipVpn;
  }

  /**
   * Returns the view given to bind, typed as LinearLayout; the public fields all point into its
   * subtree.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVipBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // btn_cancel is checked before tv_vipVpn, so when both are missing the exception names
    // btn_cancel.
    missingId: {
      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.tv_vipVpn;
      TextView tvVipVpn = ViewBindings.findChildViewById(rootView, id);
      if (tvVipVpn == null) {
        break missingId;
      }

      return new DialogVipBinding((LinearLayout) rootView, btnCancel, tvVipVpn);
    }
    // Reached only by a break, never after the return inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
