/*
 * Binds the dialog_rate layout, whose only exposed view is its root LinearLayout. There are no
 * child lookups, so bind just checks and casts the view it is given.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sellanor.android.R;

/**
 * A view binding for the {@link R.layout#dialog_rate} layout.
 */
public final class DialogRateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DialogRateBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRateBinding bind(@NonNull View rootView) {
    // With no child lookup to fail first, this explicit check is what turns a null argument into a
    // NullPointerException naming rootView. The @NonNull annotation alone does not stop a null at
    // run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DialogRateBinding((LinearLayout) rootView);
  }
}
