/*
 * Gives typed access to the item_vpn_gettaway layout: a MaterialCheckBox, two ImageViews for icon
 * and payed state, and a country TextView inside a LinearLayout root. inflate creates the tree
 * detached, adds it to the parent only on request, then hands the root to bind. bind resolves the
 * four children by ID in a fixed order. It throws a NullPointerException naming the first missing
 * one, so a returned binding always has every view. vgMainContainer and getRoot return the same
 * LinearLayout.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.sellanor.android.R;

public final class ItemVpnGettawayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCheckBox cbItemSelected;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivPayed;

  @NonNull
  public final TextView tvCounty;

  @NonNull
  public final LinearLayout vgMainContainer;

  private ItemVpnGettawayBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCheckBox cbItemSelected, @NonNull ImageView ivIcon,
      @NonNull ImageView ivPayed, @NonNull TextView tvCounty,
      @NonNull LinearLayout vgMainContainer) {
    this.rootView = rootView;
    this.cbItemSelected = cbItemSelected;
    this.ivIcon = ivIcon;
    this.ivPayed = ivPayed;
    this.tvCounty = tvCounty;
    this.vgMainContainer = vgMainContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVpnGettawayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVpnGettawayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false so the item root, not the parent, is what bind receives and casts
    // to LinearLayout.
    View root = inflater.inflate(R.layout.item_vpn_gettaway, parent, false);
    if (attachToParent) {
      // Passing attachToParent as true with a null parent fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVpnGettawayBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is checkbox, icon, payed image, country text. If several are absent, only the
    // first of these is reported.
    missingId: {
      id = R.id.cb_item_selected;
      MaterialCheckBox cbItemSelected = ViewBindings.findChildViewById(rootView, id);
      if (cbItemSelected == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_payed;
      ImageView ivPayed = ViewBindings.findChildViewById(rootView, id);
      if (ivPayed == null) {
        break missingId;
      }

      id = R.id.tv_county;
      TextView tvCounty = ViewBindings.findChildViewById(rootView, id);
      if (tvCounty == null) {
        break missingId;
      }

      // The container is the root itself rather than a child found by ID, so it needs no null
      // check.
      LinearLayout vgMainContainer = (LinearLayout) rootView;

      return new ItemVpnGettawayBinding((LinearLayout) rootView, cbItemSelected, ivIcon, ivPayed,
          tvCounty, vgMainContainer);
    }
    // Converts the failing ID into its resource name, such as package:id/tv_county, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
