/*
 * Holds typed references to the views of the fragment_home layout, so callers can reach its
 * buttons, text views, group and progress bar without repeated lookups. Both inflate overloads
 * build the layout and hand the new root to bind. bind can also be called directly on a view that
 * is already inflated. It resolves every required child by ID and passes them all to the private
 * constructor. All fields are final and set once, so an instance keeps pointing at the view tree
 * it was built from, and getRoot returns that tree's top ConstraintLayout.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.sellanor.android.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btBoost;

  @NonNull
  public final MaterialButton btConnect;

  @NonNull
  public final MaterialButton btConnectBig;

  @NonNull
  public final MaterialButton btConnectionIcon;

  @NonNull
  public final MaterialButton btRepair;

  /**
   * A ConstraintLayout Group: setting its visibility applies to all the views it references, so
   * they can be shown or hidden together.
   */
  @NonNull
  public final Group groupTime;

  @NonNull
  public final ShapeableImageView ivAddTime;

  @NonNull
  public final ImageView ivCountryFlag;

  @NonNull
  public final ShapeableImageView ivInfo;

  @NonNull
  public final LinearLayout llCountryButton;

  @NonNull
  public final MaterialCardView materialCardView;

  @NonNull
  public final ProgressBar pbLoadingIndicator;

  @NonNull
  public final TextView tvConnectionState;

  @NonNull
  public final TextView tvCountryName;

  @NonNull
  public final TextView tvIp;

  @NonNull
  public final TextView tvLeftTime;

  @NonNull
  public final TextView tvTimeLeftTitle;

  /**
   * Private, so instances come only from bind, which passes a view here only after checking that
   * it is not null.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btBoost,
      @NonNull MaterialButton btConnect, @NonNull MaterialButton btConnectBig,
      @NonNull MaterialButton btConnectionIcon, @NonNull MaterialButton btRepair,
      @NonNull Group groupTime, @NonNull ShapeableImageView ivAddTime,
      @NonNull ImageView ivCountryFlag, @NonNull ShapeableImageView ivInfo,
      @NonNull LinearLayout llCountryButton, @NonNull MaterialCardView materialCardView,
      @NonNull ProgressBar pbLoadingIndicator, @NonNull TextView tvConnectionState,
      @NonNull TextView tvCountryName, @NonNull TextView tvIp, @NonNull TextView tvLeftTime,
      @NonNull TextView tvTimeLeftTitle) {
    this.rootView = rootView;
    this.btBoost = btBoost;
    this.btConnect = btConnect;
    this.btConnectBig = btConnectBig;
    this.btConnectionIcon = btConnectionIcon;
    this.btRepair = btRepair;
    this.groupTime = groupTime;
    this.ivAddTime = ivAddTime;
    this.ivCountryFlag = ivCountryFlag;
    this.ivInfo = ivInfo;
    this.llCountryButton = llCountryButton;
    this.materialCardView = materialCardView;
    this.pbLoadingIndicator = pbLoadingIndicator;
    this.tvConnectionState = tvConnectionState;
    this.tvCountryName = tvCountryName;
    this.tvIp = tvIp;
    this.tvLeftTime = tvLeftTime;
    this.tvTimeLeftTitle = tvTimeLeftTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's layout_*
    // attributes from XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params suited to it, but false defers
    // attaching. If attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child under rootView in a fixed order and stops at the first one that
   * is absent.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block: any failed lookup breaks straight to the throw below. Because id is
    // assigned before each lookup, it still holds the ID that failed. For example, if bt_boost is
    // found but bt_connect is not, id equals R.id.bt_connect when the break runs.
    missingId: {
      id = R.id.bt_boost;
      MaterialButton btBoost = ViewBindings.findChildViewById(rootView, id);
      if (btBoost == null) {
        break missingId;
      }

      id = R.id.bt_connect;
      MaterialButton btConnect = ViewBindings.findChildViewById(rootView, id);
      if (btConnect == null) {
        break missingId;
      }

      id = R.id.bt_ConnectBig;
      MaterialButton btConnectBig = ViewBindings.findChildViewById(rootView, id);
      if (btConnectBig == null) {
        break missingId;
      }

      id = R.id.bt_connectionIcon;
      MaterialButton btConnectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (btConnectionIcon == null) {
        break missingId;
      }

      id = R.id.bt_repair;
      MaterialButton btRepair = ViewBindings.findChildViewById(rootView, id);
      if (btRepair == null) {
        break missingId;
      }

      id = R.id.group_time;
      Group groupTime = ViewBindings.findChildViewById(rootView, id);
      if (groupTime == null) {
        break missingId;
      }

      id = R.id.iv_addTime;
      ShapeableImageView ivAddTime = ViewBindings.findChildViewById(rootView, id);
      if (ivAddTime == null) {
        break missingId;
      }

      id = R.id.iv_countryFlag;
      ImageView ivCountryFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivCountryFlag == null) {
        break missingId;
      }

      id = R.id.iv_info;
      ShapeableImageView ivInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivInfo == null) {
        break missingId;
      }

      id = R.id.ll_countryButton;
      LinearLayout llCountryButton = ViewBindings.findChildViewById(rootView, id);
      if (llCountryButton == null) {
        break missingId;
      }

      id = R.id.materialCardView;
      MaterialCardView materialCardView = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView == null) {
        break missingId;
      }

      id = R.id.pb_loadingIndicator;
      ProgressBar pbLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.tv_connectionState;
      TextView tvConnectionState = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionState == null) {
        break missingId;
      }

      id = R.id.tv_countryName;
      TextView tvCountryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryName == null) {
        break missingId;
      }

      id = R.id.tv_ip;
      TextView tvIp = ViewBindings.findChildViewById(rootView, id);
      if (tvIp == null) {
        break missingId;
      }

      id = R.id.tv_leftTime;
      TextView tvLeftTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTime == null) {
        break missingId;
      }

      id = R.id.tv_timeLeftTitle;
      TextView tvTimeLeftTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeLeftTitle == null) {
        break missingId;
      }

      // Reached only when all 17 lookups succeed. The cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new FragmentHomeBinding((ConstraintLayout) rootView, btBoost, btConnect, btConnectBig,
          btConnectionIcon, btRepair, groupTime, ivAddTime, ivCountryFlag, ivInfo, llCountryButton,
          materialCardView, pbLoadingIndicator, tvConnectionState, tvCountryName, tvIp, tvLeftTime,
          tvTimeLeftTitle);
    }
    // Converts the failing integer ID into its full resource name, so the exception message names
    // the view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
