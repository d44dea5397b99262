/*
 * Binds the fragment_time_watched layout: two MaterialButtons, two AppCompatImageViews, an
 * ImageView, four text views and two FrameLayouts under a ConstraintLayout root. inflate builds
 * the layout and passes the root to bind. bind checks the eleven children in a fixed order and
 * either constructs the binding or throws naming the first missing ID. Several IDs (iv_circle,
 * repairHead, view1, view2) are also used by FragmentTimeSelectBinding. Each lookup searches only
 * under its own rootView, so the two bindings do not pick up each other's views.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.sellanor.android.R;

public final class FragmentTimeWatchedBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. The ConstraintLayout type comes from the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView appCompatImageView;

  @NonNull
  public final MaterialButton btNextAd;

  @NonNull
  public final MaterialButton btnGoPremium;

  @NonNull
  public final AppCompatImageView ivCircle;

  @NonNull
  public final ImageView repairHead;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView tvTimeAdd;

  @NonNull
  public final TextView tvWatchedAds;

  @NonNull
  public final FrameLayout view1;

  @NonNull
  public final FrameLayout view2;

  /**
   * Private, so only bind constructs instances, after confirming that all eleven views are
   * present.
   */
  private FragmentTimeWatchedBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView appCompatImageView, @NonNull MaterialButton btNextAd,
      @NonNull MaterialButton btnGoPremium, @NonNull AppCompatImageView ivCircle,
      @NonNull ImageView repairHead, @NonNull TextView textView7, @NonNull TextView textView8,
      @NonNull TextView tvTimeAdd, @NonNull TextView tvWatchedAds, @NonNull FrameLayout view1,
      @NonNull FrameLayout view2) {
    this.rootView = rootView;
    this.appCompatImageView = appCompatImageView;
    this.btNextAd = btNextAd;
    this.btnGoPremium = btnGoPremium;
    this.ivCircle = ivCircle;
    this.repairHead = repairHead;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.tvTimeAdd = tvTimeAdd;
    this.tvWatchedAds = tvWatchedAds;
    this.view1 = view1;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimeWatchedBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout_* attributes from XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTimeWatchedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params. Attaching is done separately below, and it
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_time_watched, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTimeWatchedBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block to the throw. The id variable is set before each
    // lookup, so it identifies the view that was missing. For example, with tv_timeAdd absent, the
    // loop of checks stops there and reports tv_timeAdd, and tv_watchedAds, view1 and view2 are
    // never looked up.
    missingId: {
      id = R.id.appCompatImageView;
      AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, id);
      if (appCompatImageView == null) {
        break missingId;
      }

      id = R.id.bt_nextAd;
      MaterialButton btNextAd = ViewBindings.findChildViewById(rootView, id);
      if (btNextAd == null) {
        break missingId;
      }

      id = R.id.btn_goPremium;
      MaterialButton btnGoPremium = ViewBindings.findChildViewById(rootView, id);
      if (btnGoPremium == null) {
        break missingId;
      }

      id = R.id.iv_circle;
      AppCompatImageView ivCircle = ViewBindings.findChildViewById(rootView, id);
      if (ivCircle == null) {
        break missingId;
      }

      id = R.id.repairHead;
      ImageView repairHead = ViewBindings.findChildViewById(rootView, id);
      if (repairHead == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.tv_timeAdd;
      TextView tvTimeAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeAdd == null) {
        break missingId;
      }

      id = R.id.tv_watchedAds;
      TextView tvWatchedAds = ViewBindings.findChildViewById(rootView, id);
      if (tvWatchedAds == null) {
        break missingId;
      }

      id = R.id.view1;
      FrameLayout view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      FrameLayout view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // Only reached when every lookup returned a view. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new FragmentTimeWatchedBinding((ConstraintLayout) rootView, appCompatImageView,
          btNextAd, btnGoPremium, ivCircle, repairHead, textView7, textView8, tvTimeAdd,
          tvWatchedAds, view1, view2);
    }
    // Resolves the failing ID to its resource name, so the NullPointerException message is
    // readable rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
