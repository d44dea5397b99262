/*
 * Gives typed access to the item_app_select layout: an icon, a SwitchMaterial selection toggle and
 * a name TextView inside a LinearLayout root. inflate builds the views without attaching them,
 * optionally adds them to the parent, then calls bind. bind finds each child by ID and constructs
 * the binding only when all three are present. vgMainContainer refers to the same LinearLayout
 * that getRoot returns.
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

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.sellanor.android.R;

public final class ItemAppSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final SwitchMaterial swItemSelected;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final LinearLayout vgMainContainer;

  private ItemAppSelectBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIcon,
      @NonNull SwitchMaterial swItemSelected, @NonNull TextView tvName,
      @NonNull LinearLayout vgMainContainer) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.swItemSelected = swItemSelected;
    this.tvName = tvName;
    this.vgMainContainer = vgMainContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false so inflate returns the item's own root, which bind casts to
    // LinearLayout. Attaching to the parent is done separately below.
    View root = inflater.inflate(R.layout.item_app_select, parent, false);
    if (attachToParent) {
      // Passing attachToParent as true with a null parent throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppSelectBinding bind(@NonNull View rootView) {
    int id;
    // The order is icon, switch, name. The first ID that cannot be found stops the search and
    // becomes the one reported.
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.sw_item_selected;
      SwitchMaterial swItemSelected = ViewBindings.findChildViewById(rootView, id);
      if (swItemSelected == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Not a lookup: the root is reused as the main container, so it adds no failure case.
      LinearLayout vgMainContainer = (LinearLayout) rootView;

      return new ItemAppSelectBinding((LinearLayout) rootView, ivIcon, swItemSelected, tvName,
          vgMainContainer);
    }
    // The integer ID is turned into its resource name so the exception shows which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
