/*
 * Gives typed access to the dialog_disconnect layout: its root LinearLayout plus the
 * btn_disconnect and btn_later buttons. Inflation goes through inflate, which always ends in bind.
 * bind resolves the two buttons in order and either returns a complete binding or throws, so a
 * returned object never holds a missing view.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sellanor.android.R;

/**
 * A view binding for the {@link R.layout#dialog_disconnect} layout.
 */
public final class DialogDisconnectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDisconnect;

  @NonNull
  public final Button btnLater;

  private DialogDisconnectBinding(@NonNull LinearLayout rootView, @NonNull Button btnDisconnect,
      @NonNull Button btnLater) {
    this.rootView = rootView;
    this.btnDisconnect = btnDisconnect;
    this.btnLater = btnLater;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDisconnectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDisconnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_disconnect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If btn_disconnect is found but btn_later is not, id is left at R.id.btn_later when the labeled
   * block is exited, so the exception message names that resource. The root is cast to
   * LinearLayout, which throws ClassCastException if the layout's root is another type.
   */
  @NonNull
  public static DialogDisconnectBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    missingId: {
      id = R.id.btn_disconnect;
      Button btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.btn_later;
      Button btnLater = ViewBindings.findChildViewById(rootView, id);
      if (btnLater == null) {
        break missingId;
      }

      return new DialogDisconnectBinding((LinearLayout) rootView, btnDisconnect, btnLater);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
