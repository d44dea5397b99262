/*
 * Binds the dialog_time layout, exposing its root LinearLayout, the btn_addMoreTime and btn_useVpn
 * buttons, and the tv_addedHoursSummary and tv_addedHoursTitle text views. inflate creates the
 * view tree and passes it to bind. bind resolves the four children in a fixed order and builds the
 * binding only when all are present.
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
 * A view binding for the {@link R.layout#dialog_time} layout.
 */
public final class DialogTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddMoreTime;

  @NonNull
  public final MaterialButton btnUseVpn;

  @NonNull
  public final TextView tvAddedHoursSummary;

  @NonNull
  public final TextView tvAddedHoursTitle;

  private DialogTimeBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddMoreTime, @NonNull MaterialButton btnUseVpn,
      @NonNull TextView tvAddedHoursSummary, @NonNull TextView tvAddedHoursTitle) {
    this.rootView = rootView;
    this.btnAddMoreTime = btnAddMoreTime;
    this.btnUseVpn = btnUseVpn;
    this.tvAddedHoursSummary = tvAddedHoursSummary;
    this.tvAddedHoursTitle = tvAddedHoursTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTimeBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Each lookup overwrites id before searching, so a break leaves id naming exactly the view
    // that failed. For example, if both buttons are found but tv_addedHoursSummary is not, the
    // last lookup is skipped and the message reports tv_addedHoursSummary. Because views are
    // checked in this order, only the first missing one is ever reported.
    missingId: {
      id = R.id.btn_addMoreTime;
      MaterialButton btnAddMoreTime = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMoreTime == null) {
        break missingId;
      }

      id = R.id.btn_useVpn;
      MaterialButton btnUseVpn = ViewBindings.findChildViewById(rootView, id);
      if (btnUseVpn == null) {
        break missingId;
      }

      id = R.id.tv_addedHoursSummary;
      TextView tvAddedHoursSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvAddedHoursSummary == null) {
        break missingId;
      }

      id = R.id.tv_addedHoursTitle;
      TextView tvAddedHoursTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAddedHoursTitle == null) {
        break missingId;
      }

      return new DialogTimeBinding((LinearLayout) rootView, btnAddMoreTime, btnUseVpn,
          tvAddedHoursSummary, tvAddedHoursTitle);
    }
    // getResourceName turns the int id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
