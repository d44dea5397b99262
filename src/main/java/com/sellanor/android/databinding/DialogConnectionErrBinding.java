/*
 * Wraps the dialog_connection_err layout so callers get its root LinearLayout, its btn_ok button
 * and its tv_vipVpn text view as typed fields. Either inflate overload creates the view tree and
 * hands it to bind. bind looks up each required child by id and only then builds the object.
 * Callers that already hold an inflated view can call bind directly.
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
 * A view binding for the {@link R.layout#dialog_connection_err} layout.
 */
public final class DialogConnectionErrBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnOk;

  @NonNull
  public final TextView tvVipVpn;

  /**
   * Private so every instance comes from bind, which has already checked that both child views
   * exist.
   */
  private DialogConnectionErrBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnOk, @NonNull TextView tvVipVpn) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.tvVipVpn = tvVipVpn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConnectionErrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConnectionErrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater take layout params from the
    // parent without attaching. Attaching happens separately just after, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_connection_err, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConnectionErrBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    missingId: {
      id = R.id.btn_ok;
      MaterialButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.tv_vipVpn;
      TextView tvVipVpn = ViewBindings.findChildViewById(rootView, id);
      if (tvVipVpn == null) {
        break missingId;
      }

      return new DialogConnectionErrBinding((LinearLayout) rootView, btnOk, tvVipVpn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
