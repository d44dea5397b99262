/*
 * Binds the fragment_app_launch layout, whose root is a SwipeRefreshLayout holding the rv_apps
 * RecyclerView. inflate builds the tree and passes it to bind. bind needs only that one child
 * lookup, then exposes the root twice: through getRoot and as srlRefresher.
 */
package com.sellanor.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sellanor.android.R;

/**
 * A view binding for the {@link R.layout#fragment_app_launch} layout.
 */
public final class FragmentAppLaunchBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView rvApps;

  /**
   * Same object as rootView, not a separate child; changing refresh state through either reference
   * affects the one view.
   */
  @NonNull
  public final SwipeRefreshLayout srlRefresher;

  private FragmentAppLaunchBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView rvApps, @NonNull SwipeRefreshLayout srlRefresher) {
    this.rootView = rootView;
    this.rvApps = rvApps;
    this.srlRefresher = srlRefresher;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppLaunchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_app_launch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppLaunchBinding bind(@NonNull View rootView) {
    // With a single required child there is no labeled block: a failed lookup goes straight to the
    // throw.
    int id;

    id = R.id.rv_apps;
    RecyclerView rvApps = ViewBindings.findChildViewById(rootView, id);
    if (rvApps == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root view itself is the refresher
    SwipeRefreshLayout srlRefresher = (SwipeRefreshLayout) rootView;

    // rootView is cast twice to the same type; both casts fail together with ClassCastException if
    // the layout root is not a SwipeRefreshLayout.
    return new FragmentAppLaunchBinding((SwipeRefreshLayout) rootView, rvApps, srlRefresher);
  }
}
