/*
 * Base class for a data binding of the item_settings_2line layout. It exposes a ShapeableImageView
 * and two TextViews for title and summary. It also declares four bindable variables: color, icon,
 * title and summary. Each variable has an abstract setter and a getter that returns the stored
 * field. How each value reaches the views is left to the concrete binding that the library creates
 * for R.layout.item_settings_2line. Instances are obtained through the inflate and bind overloads,
 * which use the default component unless one is given.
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

public abstract class ItemSettings2lineBinding extends ViewDataBinding {
  @NonNull
  public final ShapeableImageView ivInfo;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvTitle;

  /**
   * A boxed Integer, so the field can also hold null, which a plain int could not.
   */
  @Bindable
  protected Integer mColor;

  /**
   * The Drawable is kept by reference in this field.
   */
  @Bindable
  protected Drawable mIcon;

  @Bindable
  protected String mTitle;

  @Bindable
  protected String mSummary;

  protected ItemSettings2lineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ShapeableImageView ivInfo, TextView tvSummary, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivInfo = ivInfo;
    this.tvSummary = tvSummary;
    this.tvTitle = tvTitle;
  }

  /**
   * Setters are abstract: the implementing binding stores the value and schedules the view update.
   */
  public abstract void setColor(@Nullable Integer color);

  @Nullable
  public Integer getColor() {
    // Returns the stored field, not anything read back from ivInfo.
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
    // May lead tvTitle's text until the pending bindings have run.
    return mTitle;
  }

  public abstract void setSummary(@Nullable String summary);

  @Nullable
  public String getSummary() {
    // Holds whatever setSummary last stored; null until the summary is set.
    return mSummary;
  }

  @NonNull
  public static ItemSettings2lineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSettings2lineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the two-line layout through inflateInternal, attaching to root only when
    // attachToRoot is true.
    return ViewDataBinding.<ItemSettings2lineBinding>inflateInternal(inflater, R.layout.item_settings_2line, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSettings2lineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSettings2lineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSettings2lineBinding>inflateInternal(inflater, R.layout.item_settings_2line, null, false, component);
  }

  public static ItemSettings2lineBinding bind(@NonNull View view) {
    // Uses the default component. The view must be the root of an item_settings_2line layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSettings2lineBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemSettings2lineBinding)bind(component, view, R.layout.item_settings_2line);
  }
}
