/*
 * Base class for a data binding of the item_common_website layout. It holds eight view references:
 * a progress bar, a status image and three pairs of image and text views. It declares no bindable
 * variables, only final view fields set through the protected constructor. Instances come from
 * inflate, which calls ViewDataBinding.inflateInternal, or from bind. Both let the library choose
 * the concrete binding class for R.layout.item_common_website.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sellanor.android.R;

public abstract class ItemCommonWebsiteBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar commonProgress;

  @NonNull
  public final ImageView imgCommonWebsite;

  @NonNull
  public final ImageView imgFacebook;

  @NonNull
  public final ImageView imgGoogle;

  @NonNull
  public final TextView tvCommonWebsite;

  @NonNull
  public final TextView tvFacebook;

  @NonNull
  public final TextView tvGoogle;

  @NonNull
  public final ImageView websiteStatus;

  /**
   * The library supplies the component, root and local field count, which go straight to
   * ViewDataBinding. The view arguments are stored as given; this constructor does not check them.
   */
  protected ItemCommonWebsiteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar commonProgress, ImageView imgCommonWebsite, ImageView imgFacebook,
      ImageView imgGoogle, TextView tvCommonWebsite, TextView tvFacebook, TextView tvGoogle,
      ImageView websiteStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commonProgress = commonProgress;
    this.imgCommonWebsite = imgCommonWebsite;
    this.imgFacebook = imgFacebook;
    this.imgGoogle = imgGoogle;
    this.tvCommonWebsite = tvCommonWebsite;
    this.tvFacebook = tvFacebook;
    this.tvGoogle = tvGoogle;
    this.websiteStatus = websiteStatus;
  }

  /**
   * Overloads without a component argument fill in DataBindingUtil.getDefaultComponent(). The two
   * paths therefore differ only in where the component comes from.
   */
  @NonNull
  public static ItemCommonWebsiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCommonWebsiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and creates the binding, attaching to root only when
    // attachToRoot is true.
    return ViewDataBinding.<ItemCommonWebsiteBinding>inflateInternal(inflater, R.layout.item_common_website, root, attachToRoot, component);
  }

  @NonNull
  public static ItemCommonWebsiteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCommonWebsiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The component-only form always inflates detached, with a null parent and attach set to
    // false.
    return ViewDataBinding.<ItemCommonWebsiteBinding>inflateInternal(inflater, R.layout.item_common_website, null, false, component);
  }

  /**
   * The view must be the root of an inflated item_common_website layout, because bind looks it up
   * against that layout ID.
   */
  public static ItemCommonWebsiteBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemCommonWebsiteBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on ViewDataBinding.bind returning the binding mapped to
    // R.layout.item_common_website for this view.
    return (ItemCommonWebsiteBinding)bind(component, view, R.layout.item_common_website);
  }
}
