/*
 * Base class for a data binding of the item_settings layout, a single-line variant with an icon
 * image view and a title TextView. It declares three bindable variables: color, icon and title.
 * Their setters are abstract, and their getters return the stored fields. Inflating or binding
 * goes through ViewDataBinding with R.layout.item_settings and the default component unless one is
 * passed.
 */
package com.sellanor.android.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.sellanor.android.R;

public abstract class ItemSettingsBinding extends ViewDataBinding {
  @NonNull
  public final ShapeableImageView ivInfo;

  @NonNull
  public final TextView tvTitle;

  /**
   * Nullable Integer, so the field can also hold null, which a plain int could not.
   */
  @Bindable
  protected Integer mColor;

  @Bindable
  protected Drawable mIcon;

  @Bindable
  protected String mTitle;

  protected ItemSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ShapeableImageView ivInfo, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivInfo = ivInfo;
    this.tvTitle = tvTitle;
  }

  /**
   * Abstract: the implementing binding decides how the color reaches the views and requests the
   * rebind.
   */
  public abstract void setColor(@Nullable Integer color);

  @Nullable
  public Integer getColor() {
    // Reads the field, not the image view's current state.
    return mColor;
  }

  public abstract void setIcon(@Nullable Drawable icon);

  @Nullable
  public Drawable getIcon() {
    return mIcon;
  }

  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    // Returns the last title given to setTitle, which may lead tvTitle until pending bindings run.
    return mTitle;
  }

  @NonNull
  public static ItemSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Delegates to inflateInternal with the item_settings layout, attaching to root only when
    // attachToRoot is true.
    return ViewDataBinding.<ItemSettingsBinding>inflateInternal(inflater, R.layout.item_settings, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSettingsBinding>inflateInternal(inflater, R.layout.item_settings, null, false, component);
  }

  /**
   * The view passed in must be the root of an inflated item_settings layout, or the cast in the
   * next overload fails.
   */
  public static ItemSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemSettingsBinding)bind(component, view, R.layout.item_settings);
  }
}
