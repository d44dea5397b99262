/*
 * Binds the fragment_log layout, a LinearLayout holding a refresh button, a radio group with two
 * radio buttons and a text view. inflate creates the layout and passes its root to bind. bind
 * finds each of the five children by ID and builds the binding, or throws naming the first one it
 * cannot find.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sellanor.android.R;

public final class FragmentLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final RadioButton rbApp;

  @NonNull
  public final RadioButton rbFenlavikTracker;

  @NonNull
  public final RadioGroup rgType;

  @NonNull
  public final TextView tvLog;

  /**
   * Private, so only bind creates instances, and only after all five lookups have returned
   * non-null views.
   */
  private FragmentLogBinding(@NonNull LinearLayout rootView, @NonNull Button btnRefresh,
      @NonNull RadioButton rbApp, @NonNull RadioButton rbFenlavikTracker,
      @NonNull RadioGroup rgType, @NonNull TextView tvLog) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.rbApp = rbApp;
    this.rbFenlavikTracker = rbFenlavikTracker;
    this.rgType = rgType;
    this.tvLog = tvLog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params but is not attached here. When attachToParent is true and
    // parent is null, addView throws.
    View root = inflater.inflate(R.layout.fragment_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves the failing ID in id. For example, a missing
    // rg_type reports rg_type even though the buttons before it were found.
    missingId: {
      id = R.id.btnRefresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.rb_app;
      RadioButton rbApp = ViewBindings.findChildViewById(rootView, id);
      if (rbApp == null) {
        break missingId;
      }

      id = R.id.rb_fenlavikTracker;
      RadioButton rbFenlavikTracker = ViewBindings.findChildViewById(rootView, id);
      if (rbFenlavikTracker == null) {
        break missingId;
      }

      id = R.id.rg_type;
      RadioGroup rgType = ViewBindings.findChildViewById(rootView, id);
      if (rgType == null) {
        break missingId;
      }

      id = R.id.tv_log;
      TextView tvLog = ViewBindings.findChildViewById(rootView, id);
      if (tvLog == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout.
      return new FragmentLogBinding((LinearLayout) rootView, btnRefresh, rbApp, rbFenlavikTracker,
          rgType, tvLog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
