/*
 * Binds the fragment_time_select layout: four MaterialButtons, image views, two text views and two
 * FrameLayouts under a ConstraintLayout root. An inflate overload creates the layout and passes
 * the root to bind. bind can also wrap a view that is already inflated. bind resolves all twelve
 * children by ID in a fixed order, then calls the private constructor, or throws naming the first
 * ID it could not find. Fields are final, so a binding always refers to the tree it was built
 * from.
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

public final class FragmentTimeSelectBinding implements ViewBinding {
  /**
   * Private and returned by getRoot. It has the ConstraintLayout type because bind casts the root
   * view to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btn10ads;

  @NonNull
  public final MaterialButton btn1ad;

  @NonNull
  public final MaterialButton btn3ads;

  @NonNull
  public final MaterialButton btn5ads;

  /**
   * Declared as AppCompatImageView rather than ImageView, so bind's lookup must find that subclass
   * at iv_circle.
   */
  @NonNull
  public final AppCompatImageView ivCircle;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final AppCompatImageView ivLock;

  @NonNull
  public final ImageView repairHead;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView tvLeftTime;

  @NonNull
  public final FrameLayout view1;

  @NonNull
  public final FrameLayout view2;

  /**
   * Private, so the only way to get an instance is bind, which guarantees every argument is
   * non-null.
   */
  private FragmentTimeSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btn10ads, @NonNull MaterialButton btn1ad,
      @NonNull MaterialButton btn3ads, @NonNull MaterialButton btn5ads,
      @NonNull AppCompatImageView ivCircle, @NonNull ImageView ivClose,
      @NonNull AppCompatImageView ivLock, @NonNull ImageView repairHead,
      @NonNull TextView textView, @NonNull TextView tvLeftTime, @NonNull FrameLayout view1,
      @NonNull FrameLayout view2) {
    this.rootView = rootView;
    this.btn10ads = btn10ads;
    this.btn1ad = btn1ad;
    this.btn3ads = btn3ads;
    this.btn5ads = btn5ads;
    this.ivCircle = ivCircle;
    this.ivClose = ivClose;
    this.ivLock = ivLock;
    this.repairHead = repairHead;
    this.textView = textView;
    this.tvLeftTime = tvLeftTime;
    this.view1 = view1;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimeSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's XML layout params are dropped and the caller must
    // size the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTimeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params. The explicit addView then
    // attaches the view when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_time_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTimeSelectBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed lookup skip the constructor. Because id is updated before each
    // lookup, the message below names the exact view that was missing. For example, if btn_10ads
    // through iv_lock are found but repairHead is not, id holds R.id.repairHead.
    missingId: {
      id = R.id.btn_10ads;
      MaterialButton btn10ads = ViewBindings.findChildViewById(rootView, id);
      if (btn10ads == null) {
        break missingId;
      }

      id = R.id.btn_1ad;
      MaterialButton btn1ad = ViewBindings.findChildViewById(rootView, id);
      if (btn1ad == null) {
        break missingId;
      }

      id = R.id.btn_3ads;
      MaterialButton btn3ads = ViewBindings.findChildViewById(rootView, id);
      if (btn3ads == null) {
        break missingId;
      }

      id = R.id.btn_5ads;
      MaterialButton btn5ads = ViewBindings.findChildViewById(rootView, id);
      if (btn5ads == null) {
        break missingId;
      }

      id = R.id.iv_circle;
      AppCompatImageView ivCircle = ViewBindings.findChildViewById(rootView, id);
      if (ivCircle == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_lock;
      AppCompatImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.repairHead;
      ImageView repairHead = ViewBindings.findChildViewById(rootView, id);
      if (repairHead == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.tv_leftTime;
      TextView tvLeftTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTime == null) {
        break missingId;
      }

      // view1 and view2 are looked up as FrameLayout, so a view of another type under these IDs
      // would not match the declared type.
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

      // Runs only after all twelve lookups succeed. The cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new FragmentTimeSelectBinding((ConstraintLayout) rootView, btn10ads, btn1ad, btn3ads,
          btn5ads, ivCircle, ivClose, ivLock, repairHead, textView, tvLeftTime, view1, view2);
    }
    // Turns the integer ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
